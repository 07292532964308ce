/**
 * Holds appearances, 2048 Buffer slots that are all null until filled.
 */
public class AppearanceSource {
	public static Buffer[] appearances = new Buffer[2048];
}
