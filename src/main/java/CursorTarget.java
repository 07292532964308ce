/**
 * Holds three shared counters and a target type, and has no logic.
 */
public class CursorTarget {
	public static int counterA;
	public static int counterB;
	public static int counterC;
	public static int targetType;
}
