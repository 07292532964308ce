/**
 * Holds one shared text value, defaultName, and has no logic.
 */
public class DefaultsNode {
	public static GameString defaultName;
}
