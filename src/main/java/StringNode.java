public class StringNode {
	// One slot per queued sound effect; the queue holds at most 50 (see Buffer.soundEffects).
	public static int[] soundEffectIds = new int[50];
}
