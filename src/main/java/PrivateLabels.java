/**
 * Holds one static GameString, fromLabel, which is null until some code sets it.
 */
public class PrivateLabels {
	public static GameString fromLabel;
}
