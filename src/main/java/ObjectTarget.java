public class ObjectTarget {
	public static int lastIndex;
}
