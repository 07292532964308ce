/**
 * clearStatics sets the three LoginTexts header lines to null, dropping their references.
 */
public class RouteFinder {

	public static void clearStatics(byte guard) {
		LoginTexts.headerLine1 = null;
		LoginTexts.headerLine2 = null;
		LoginTexts.headerLine3 = null;
	}
}
