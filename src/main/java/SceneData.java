/**
 * Holds two renderers, a 4 by 104 by 104 grid of ground item queues, a projectile queue and start
 * offsets.
 */
public class SceneData {
	public static AbstractRenderer bufferA;
	public static AbstractRenderer bufferB;
	public static LinkedQueue[][][] groundItems = new LinkedQueue[4][104][104];
	public static LinkedQueue projectiles = new LinkedQueue();
	public static int[] startOffsets;
}
