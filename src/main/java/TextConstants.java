/**
 * Holds colonSeparator, a shared GameString that stays null until assigned.
 */
public class TextConstants {
	public static GameString colonSeparator;
}
