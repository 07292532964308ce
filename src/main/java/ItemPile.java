/**
 * Holds one static int, action10Count, which starts at zero.
 */
public class ItemPile {
	public static int action10Count;
}
