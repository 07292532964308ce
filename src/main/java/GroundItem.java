public class GroundItem extends Renderable {

	public static int cameraSpeed;
	public static int songFile;

	public int itemId;
	public int amount;

	/**
	 * The item's model for the stack size, as its definition builds it.
	 */
	@Override
	public Model getModel(int i) {
		return TileCache.loadItemDefinition(true, itemId).getCachedModel(amount, 0);
	}
}
