/**
 * Has only clearStatics, whose body is empty, so the flag it takes is ignored.
 */
public class SoundNode {

	public static void clearStatics(boolean flag) {
	}
}
