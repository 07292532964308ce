/**
 * The texture source Rasterizer3D reads (BitMath is the one implementation).
 */
public interface EntryProvider {
	int[] getEntryData(byte guard, int id);

	int getEntryLength(boolean flag, int id);

	boolean isReady(int guard, int id);

	boolean isFullSize(byte guard, int id);
}
