/**
 * Has only clearStatics, whose body is empty, so calling it changes nothing.
 */
public class Settings {
	public static void clearStatics(byte guard) {
	}
}
