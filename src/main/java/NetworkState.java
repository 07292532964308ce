public class NetworkState {
	/** The game connection while logging in. */
	public static Connection connection;
}
