/**
 * Holds one shared static GameString, requestPath, which stays null until it is assigned.
 */
public class RequestPaths {
	public static GameString requestPath;
}
