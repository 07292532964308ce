/**
 * Holds one static GameString, ignoreSuffix, which is null until assigned.
 */
public class IgnoreNode {
	public static GameString ignoreSuffix;
}
