/**
 * Holds label20B, a shared GameString that is null until assigned.
 */
public class TimerHolder {
	public static GameString label20B;
}
