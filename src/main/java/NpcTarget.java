public class NpcTarget {
	public static int lastIndex;
}
