/**
 * Holds one static GameString field, null until something assigns it.
 */
public class TimerTexts {
	public static GameString timerMissingText;
}
