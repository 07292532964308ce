public class ItemDefinition {
	public static int updateFlag;
	public static int usedItemSlot;
}
