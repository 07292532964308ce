/**
 * Has only an empty clearStatics, which leaves all state as it is.
 */
public class SpriteCursor {

	public static void clearStatics() {
	}
}
