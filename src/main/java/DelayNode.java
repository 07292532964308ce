public class DelayNode {
	/** One delay per queued sound effect; at most 50 are queued (Node.soundEffectCount < 50). */
	public static int[] soundEffectDelays = new int[50];
}
