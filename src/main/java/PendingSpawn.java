public class PendingSpawn extends ResourceCache {

	// Key ring of 128 entries, read in step with GameState.keyCodes.
	public static int[] keyChars = new int[128];

	public int localX;
	public int localY;
	public int plane;
	public int duration;
	public int layer;
	public int delay;
	public int objectId;
	public int objectType;
	public int rotation;
	public int previousId;
	public int previousType;
	public int previousRotation;

}
