public class SelectableEntity {
	public static boolean pendingSelect;
}
