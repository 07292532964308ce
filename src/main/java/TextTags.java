/**
 * Holds lineBreak, a shared GameString that stays null until assigned.
 */
public class TextTags {
	public static GameString lineBreak;
}
