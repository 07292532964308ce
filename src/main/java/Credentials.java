/**
 * Holds the username and password text, both starting as BitMath.emptyText.
 */
public class Credentials {
	public static GameString username = BitMath.emptyText;
	public static GameString password = BitMath.emptyText;
}
