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

	/**
	 * A copy of model (Model.copyToTemp, shared until the next call) posed at the sequence's
	 * frame: frameIds hold the frame set's group << 16 | the frame's index in the set. The copy is
	 * left unposed while the frame set is not loaded.
	 */
	public Model applyFrame(int frame, byte check, Model model) {
		int packed = frameIds[frame];
		GameLogic frames = (GameLogic) ModalMenu.getCachedEntry(packed >> 16, (byte) 83);
		if (frames == null)
			return model.copyToTemp(true);
		int index = packed & 0xffff;
		Model posed = model.copyToTemp(!frames.isEntryHidden(32, index));
		posed.applyFrame(frames, index);
		return posed;
	}

	/**
	 * As applyFrame for a placed object's model turned by rotation quarter turns (as
	 * LocDefinition turns it): the copy (Model.copyToScratch) is turned back, posed and turned
	 * again, so the frame moves the parts as the unturned model has them.
	 */
	public Model applyTo(int rotation, byte check, int frame, Model model) {
		int packed = frameIds[frame];
		GameLogic frames = (GameLogic) ModalMenu.getCachedEntry(packed >> 16, (byte) 83);
		if (frames == null)
			return model.copyToScratch(true);
		int index = packed & 0xffff;
		Model posed = model.copyToScratch(!frames.isEntryHidden(32, index));
		int turns = rotation & 3;
		for (int turn = 0; turn < turns; turn++)
			posed.rotateLeft90();
		posed.applyFrame(frames, index);
		for (int turn = 0; turn < turns; turn++)
			posed.rotateRight90();
		return posed;
	}
}
