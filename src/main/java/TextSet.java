/**
 * Holds label25B, a shared GameString left null until assigned.
 */
public class TextSet {
	public static GameString label25B;
}
