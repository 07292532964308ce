/**
 * Holds one static GameString, infoC, which is null until assigned.
 */
public class InfoTexts {
	public static GameString infoC;
}
