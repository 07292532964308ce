/**
 * Holds only an empty clearStatics, so calling it has no effect.
 */
public class MusicPlayerState {

	public static void clearStatics(byte guard) {
	}
}
