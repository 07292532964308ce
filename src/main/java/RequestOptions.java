/**
 * Holds one shared static GameString, requestSuffix, which stays null until it is assigned.
 */
public class RequestOptions {
	public static GameString requestSuffix;
}
