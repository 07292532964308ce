/**
 * Holds the loc file bytes for each region slot; TileMap.processLoading fetches them, and a slot
 * stays null until its file arrives or when the store lacks it.
 */
public class TerrainData {
	public static byte[][] landscapeData;
}
