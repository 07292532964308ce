public class ObjectLayers {
	/**
	 * Scene layer of each loc type (ItemCache.addLocation): 0 walls (types 0-3), 1 wall
	 * decorations (4-8), 2 interactive objects (9-21), 3 ground decorations (22).
	 */
	public static int[] layerForType = { 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3 };
}
