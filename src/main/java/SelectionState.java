/**
 * Holds one shared static int, selectedSlot, which starts at zero until assigned.
 */
public class SelectionState {
	public static int selectedSlot;
}
