public class Projectile extends Renderable {

	public static GameString nameA = ActionHandler.createEncodedText("frameright1", -109);

	public int targetCycle;
	public int minCycle;
	public int maxCycle;
	public int targetIndex;
	public int offsetY;
	public double posX;
	public double posY;
	public double posZ;
	public int spriteId;
	/**
	 * The flight as moveTo sets it up: speed per game cycle along x, y and up (speedZ, growing by
	 * accelerationZ a cycle); updateRotation moves by it and turns the model along it (yaw and
	 * pitch in 2048ths of a turn). The graphic's animation runs at frameIndex, frameTime cycles
	 * into that frame.
	 */
	public double speedX;
	public double speedY;
	public double speedZ;
	public double accelerationZ;
	public int yaw;
	public int pitch;
	public GraphicDefinition graphic;
	public int frameIndex;
	public int frameTime;

	public Projectile(int graphicId, int plane, int startY, int startX, int startHeight, int startCycle, int endCycle,
			int slope, int startDistance, int targetIndex, int endHeight) {
		throw new UnsupportedOperationException("not written");
	}

	public void moveTo(int targetY, int targetHeight, int targetX, int cycle, byte check) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * Moves the projectile on by cycles game cycles, turns it to face along its flight and runs
	 * its graphic's animation on (looping).
	 */
	public void updateRotation(int cycles, int check) {
		posX += speedX * cycles;
		posY += speedY * cycles;
		posZ += speedZ * cycles + 0.5 * accelerationZ * cycles * cycles;
		speedZ += accelerationZ * cycles;
		yaw = (int) (Math.atan2(speedX, speedY) * 325.949) + 1024 & 0x7ff;
		pitch = (int) (Math.atan2(speedZ, Math.sqrt(speedX * speedX + speedY * speedY)) * 325.949) & 0x7ff;
		if (graphic != null && graphic.sequenceId != -1) {
			Sequence sequence = SequenceLoader.getSequence(2238, graphic.sequenceId);
			frameTime += cycles;
			while (frameTime > sequence.frameDurations[frameIndex]) {
				frameTime -= sequence.frameDurations[frameIndex];
				frameIndex++;
				if (frameIndex >= sequence.frameIds.length)
					frameIndex = 0;
			}
		}
	}
}
