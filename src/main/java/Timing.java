/**
 * Holds one static GameString field, null until something assigns it.
 */
public class Timing {
	public static GameString separatorText;
}
