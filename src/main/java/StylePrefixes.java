/**
 * Holds two shared GameString values, colorPrefix4Alt and colorPrefix9Alt, both null until
 * assigned.
 */
public class StylePrefixes {
	public static GameString colorPrefix4Alt;
	public static GameString colorPrefix9Alt;
}
