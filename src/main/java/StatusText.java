/**
 * Holds pleaseWait, a shared GameString left null until something assigns it.
 */
public class StatusText {
	public static GameString pleaseWait;
}
