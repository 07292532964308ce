/**
 * Holds suffixText, a shared GameString that is null until assigned.
 */
public class TextParts {
	public static GameString suffixText;
}
