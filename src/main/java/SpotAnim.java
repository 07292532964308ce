/**
 * Plays a graphic placed at startX/startY on a level, stepping through its Sequence frames by
 * elapsed time. advanceFrame adds time and moves frameIndex on until the last frame passes, then
 * sets finished. getModel asks the graphic definition for a model transformed by the current
 * frame, or by -1 once finished. The constructor marks the graphic finished at once when its
 * definition has no sequence.
 */
public class SpotAnim extends Renderable {

	public static GameString offLabel;
	public int endTime;
	public static GameString mapsceneLabel;
	public int startX;
	public int startY;
	public boolean finished = false;
	public int frameIndex;
	public static int getChildCount;
	public int frameTime;
	public static GameString currentLabel;
	public int animId;
	public static SubValidator validator;
	public int level;
	public Sequence sequence;
	public static int[] masks = new int[32];
	public static int noFrame;
	public int frameStart;
	public static Archive archive;
	public static int clearCount;
	public static int advanceCount;

	static {
		// masks[n] = 2^(n + 1) - 1
		int i = 2;
		// The loop runs for bit 0 to 31. Doubling overflows i to 0 at the end, so masks[31] is -1,
		// meaning all 32 bits set.
		for (int bit = 0; -33 < ~bit; bit++) {
			masks[bit] = -1 + i;
			i += i;
		}
		mapsceneLabel = ActionHandler.createEncodedText("mapscene", -79);
		offLabel = ActionHandler.createEncodedText("OFF", -94);
		noFrame = -1;
		currentLabel = offLabel;
	}

	@Override
	public Model getModel(int i) {
		if (i != 64)
			clearCaches(55);
		getChildCount++;
		GraphicDefinition definition = GameLogic
				.loadGraphic(animId, 32);
		Model model;
		if (!finished)
			model = definition
					.getTransformedModel(frameIndex, 16664);
		else
			model = definition
					.getTransformedModel(-1, 16664);
		if (model == null)
			return null;
		return model;
	}

	public static void clearCaches(int i) {
		masks = null;
		if (i < -75) {
			mapsceneLabel = null;
			currentLabel = null;
			offLabel = null;
			validator = null;
			archive = null;
		}
	}

	public static void clearSounds(boolean valid) {
		if (SoundState.lock != null) {
			synchronized (SoundState.lock) {
				SoundState.lock = null;
			}
		}
		clearCount++;
		if (!valid)
			clearSounds(true);
	}

	/**
	 * Consumes whole frame durations from frameTime. For example, with durations 4, 4, 4,
	 * frameTime 3 and elapsed 6, the total of 9 becomes 5 at frame 1 and then 1 at frame 2, where
	 * it stops.
	 */
	public void advanceFrame(int elapsed, byte check) {
		advanceCount++;
		if (!finished) {
			frameTime += elapsed;
			int remainder = -82 % ((check - -50) / 58);
			do {
				if (frameTime <= sequence.frameDurations[frameIndex])
					break;
				frameTime -= sequence.frameDurations[frameIndex];
				frameIndex++;
				// Running past the last frame ends the animation for good, and getModel then uses
				// frame -1.
				if (frameIndex >= sequence.frameIds.length) {
					finished = true;
					break;
				}
			} while (true);
		}
	}

	public SpotAnim(int _animId, int _startX, int _startY, int _level,
			int _frameStart, int _animTime, int _time) {
		frameIndex = 0;
		frameTime = 0;
		startY = _startY;
		startX = _startX;
		endTime = _animTime + _time;
		animId = _animId;
		frameStart = _frameStart;
		level = _level;
		int sequenceId = GameLogic.loadGraphic(animId, 32).sequenceId;
		// The complemented test means sequenceId != -1. A graphic without a sequence starts
		// finished and never advances.
		if (~sequenceId != 0) {
			finished = false;
			sequence = SequenceLoader.getSequence(2238, sequenceId);
		} else
			finished = true;
	}
}
