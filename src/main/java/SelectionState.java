public class SelectionState {
	public static Widget pendingTarget;
	public static int selectedSlot;
	public static int targetId;
}
