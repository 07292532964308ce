public class SceneProjector {
	// Projects the world point (x, height, y) to the screen: ProjectedEntity.noFrame and
	// BitmapPool.activeIndex, -1 when it is not visible.
	public static void project(int x, int height, int y, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
