/**
 * Holds one static GameString, nullName, which is null until assigned.
 */
public class ItemText {
	public static GameString nullName;
}
