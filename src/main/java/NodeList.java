/**
 * A static holder for the action5Count counter and the loadingText string.
 */
public class NodeList {
	public static int action5Count;
	public static GameString loadingText;
}
