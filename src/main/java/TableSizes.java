/**
 * Holds the shared itemCount, an int that stays 0 until assigned.
 */
public class TableSizes {
	public static int itemCount;
}
