/**
 * Holds unusedTick, a shared int that starts at 0.
 */
public class TickNode {
	public static int unusedTick;
}
