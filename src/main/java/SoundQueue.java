/**
 * Has only an empty clearStatics, so calling it changes no state.
 */
public class SoundQueue {

	public static void clearStatics() {
	}
}
