public class SpriteSheet extends ResourceCache {
	public static GameString label11C;

	// A new sheet is grown on first write (ModelBuilder.setSlotValue reads the lengths at once).
	public int[] slotKeys = new int[0];
	public int[] slotValues = new int[0];
}
