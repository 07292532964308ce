public class SlotSelector {
	public static void select(int widgetId, boolean flag, int childIndex) {
		throw new UnsupportedOperationException("not written");
	}
}
