public class ItemUseState {
	public static int usedItemInterface;
}
