public class SceneState {
	public static int currentTileX;
	public static boolean refreshFlag;

	public static void setTarget(int guard, int widgetId, int mask, int childIndex) {
		throw new UnsupportedOperationException("not written");
	}

	public static GameString findTarget(int guard, Widget widget) {
		throw new UnsupportedOperationException("not written");
	}
}
