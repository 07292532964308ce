public class TableSizes {
	public static int subTableCount;
}
