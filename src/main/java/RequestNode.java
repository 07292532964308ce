/**
 * Holds one shared static GameString, toLabel, which stays null until it is assigned.
 */
public class RequestNode {
	public static GameString toLabel;
}
