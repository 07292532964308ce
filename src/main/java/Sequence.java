public class Sequence extends CacheableNode {

	public static LoginCache cache = new LoginCache(64);

	public int[] frameIds;
	public int[] frameDurations;
	public int[] frameSounds;
	public int loopCount;
	public int priority;
	public int replayMode;
	public int sequenceType;
	public int moveWhileAnimating;
	public int idleWhileAnimating;
	public int flagA;

	public Model applyFrame(int frame, byte check, Model model) {
		throw new UnsupportedOperationException("not written");
	}

	public Model applyTo(int rotation, byte check, int frame, Model model) {
		throw new UnsupportedOperationException("not written");
	}
}
