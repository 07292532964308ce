/**
 * Holds two static Strings, javaVendor and javaVersion, which are null until assigned.
 */
public class Platform {
	public static String javaVendor;
	public static String javaVersion;
}
