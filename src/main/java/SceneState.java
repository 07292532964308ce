public class SceneState {
	public static int scenePlane;
	public static boolean refreshFlag;

	/**
	 * Selects the spell of component widgetId, child childIndex (-1 the component itself): its
	 * targets are mask (bit 1 ground items, 2 creatures, 4 objects, 8 players, 16 items in an
	 * interface); the spell packets send the two.
	 */
	public static void selectSpell(int guard, int widgetId, int mask, int childIndex) {
		// Four statics set together; spellSelected comes last, once the widget, child and mask are
		// in place.
		SubTable.spellWidgetId = widgetId;
		ModelBuilder.spellChildIndex = childIndex;
		ItemDefinition.spellTargetMask = mask;
		ItemCache.spellSelected = true;
	}

	/** The option text the selected spell shows on its targets: the component's own (optionText). */
	public static GameString findTarget(int guard, Widget widget) {
		// No lookup is done: the widget's own optionText is returned, null if it has none.
		return widget.optionText;
	}
}
