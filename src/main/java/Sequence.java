public class Sequence extends CacheableNode {

	public static LoginCache cache = new LoginCache(64);

	public int[] frameIds;
	public int[] frameDurations;
	public int[] frameSounds;
	public int loopBackFrames;
	public int priority;
	public int replayMode;
	public int sequenceType;
	public int moveWhileAnimating;
	public int idleWhileAnimating;
	public int alwaysRestart;
	/**
	 * The skeleton transforms a movement playing beside this sequence keeps (applyWith), sorted
	 * and ended by a value above every transform; null for none.
	 */
	public int[] mask;

	/**
	 * A copy of model (Model.copyToTemp, shared until the next call) posed at the sequence's
	 * frame: frameIds hold the frame set's group << 16 | the frame's index in the set. The copy is
	 * left unposed while the frame set is not loaded.
	 */
	public Model applyFrame(int frame, byte check, Model model) {
		// frame must be below frameIds.length; a sequence with no frames throws here for any
		// frame.
		int packed = frameIds[frame];
		// The high 16 bits of the packed id name the frame set's group.
		GameLogic frames = (GameLogic) ModalMenu.getCachedEntry(packed >> 16, (byte) 83);
		// Frame set not yet loaded: an unposed copy comes back, so the caller still has a model to
		// draw.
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
		// Only the quarter turn counts: rotation 5 turns once.
		int turns = rotation & 3;
		for (int turn = 0; turn < turns; turn++)
			posed.rotateLeft90();
		posed.applyFrame(frames, index);
		for (int turn = 0; turn < turns; turn++)
			posed.rotateRight90();
		return posed;
	}

	/**
	 * As applyTo (no turn), with movement playing beside this sequence: the transforms the mask
	 * lists come from movement's frame moveFrame, the rest from this sequence's frame
	 * (Model.blendFrames). Without a movement or a mask, or while the movement's frame set is
	 * not loaded, this is applyTo's pose.
	 */
	public Model applyWith(int frame, Sequence movement, int moveFrame, Model model) {
		// With no movement or no mask there is nothing to blend in.
		if (movement == null || mask == null)
			return applyTo(0, (byte) 0, frame, model);
		int packed = frameIds[frame];
		int movePacked = movement.frameIds[moveFrame];
		GameLogic frames = (GameLogic) ModalMenu.getCachedEntry(packed >> 16, (byte) 83);
		GameLogic moveFrames = (GameLogic) ModalMenu.getCachedEntry(movePacked >> 16, (byte) 83);
		// Either frame set missing: this sequence's pose alone, and the movement is left out for
		// this frame.
		if (frames == null || moveFrames == null)
			return applyTo(0, (byte) 0, frame, model);
		int index = packed & 0xffff;
		int moveIndex = movePacked & 0xffff;
		Model posed = model.copyToScratch(!frames.isEntryHidden(32, index) && !moveFrames.isEntryHidden(32, moveIndex));
		posed.blendFrames(frames, index, moveFrames, moveIndex, mask);
		return posed;
	}
}
