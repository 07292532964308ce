/**
 * Holds a shared int array of map ids, null until assigned.
 */
public class MapIndex {
	public static int[] mapIds;
}
