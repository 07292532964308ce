/**
 * Holds two static ints, accountValue and idleTime, both starting at zero.
 */
public class IdleTracker {
	public static int accountValue;
	public static int idleTime;
}
