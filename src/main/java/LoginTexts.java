/**
 * Holds one info text, three header lines and an integer login result.
 */
public class LoginTexts {
	public static GameString infoA;
	public static int loginResult;
	public static GameString headerLine1;
	public static GameString headerLine2;
	public static GameString headerLine3;
}
