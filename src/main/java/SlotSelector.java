public class SlotSelector {
	/**
	 * The continue option of a component (menu opcode 15): opcode 186 with the component id (int)
	 * and its child (short + 128), TaskQueue.sendContinueOption writes it.
	 */
	public static void select(int widgetId, boolean flag, int childIndex) {
		TaskQueue.sendContinueOption(widgetId, flag, childIndex);
	}
}
