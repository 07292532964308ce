/**
 * Holds three shared counters and the index of a selected item.
 */
public class MenuBuffer {
	public static int countA;
	public static int countB;
	public static int countC;
	public static int itemSelected;
}
