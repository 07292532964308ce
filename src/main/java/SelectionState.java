public class SelectionState {
	public static int selectedSlot;
	public static int targetId;
}
