/**
 * Holds one shared static int, stateCounter, which starts at zero until assigned.
 */
public class ScoreTimer {
	public static int stateCounter;
}
