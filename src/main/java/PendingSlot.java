public class PendingSlot {
	// -1: no interface in this slot.
	public static int pendingIndex = -1;
}
