public class ItemDefinition {
	public static int updateFlag;
}
