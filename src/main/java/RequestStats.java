/**
 * Shares two static int counters, normalInFlight and requestCount, both starting at zero.
 */
public class RequestStats {
	public static int normalInFlight;
	public static int requestCount;
}
