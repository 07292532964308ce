public class Projectile extends Renderable {

	public static GameString nameA = ActionHandler.createEncodedText("frameright1", -109);

	public int plane;
	public int minCycle;
	public int maxCycle;
	public int targetIndex;
	public int endHeight;
	public double posX;
	public double posY;
	public double posZ;
	/**
	 * updateRotation moves the projectile by the speeds moveTo sets and turns the model along its
	 * flight: yaw is the turn the scene draws it at, pitch its tilt (getModel), in
	 * 2048ths of a turn. The graphic's animation runs at frameIndex, frameTime cycles into that
	 * frame.
	 */
	public int yaw;
	public int pitch;
	public GraphicDefinition graphic;
	public int frameIndex;
	public int frameTime;

	public int graphicId;
	public int startX;
	public int startY;
	public int startHeight;
	public int slope;
	public int startDistance;
	public boolean moving;
	public double speedX;
	public double speedY;
	public double speedXY;
	public double speedZ;
	public double accelZ;

	/**
	 * A projectile of graphic graphicId on plane, leaving fine position (x,
	 * y) at height at cycle startCycle (minCycle) and arriving at endCycle (maxCycle). It sets off
	 * startDistance units from its start toward the target, climbing at slope (256 steps to a
	 * circle); targetIndex is the actor it follows (above 0 a creature index + 1, below 0 -(player
	 * index + 1), 0 none) and endHeight its height above the target's ground at the end.
	 */
	public Projectile(int graphicId, int plane, int x, int y, int height, int startCycle, int endCycle,
			int slope, int startDistance, int targetIndex, int endHeight) {
		this.graphicId = graphicId;
		// The definition is looked up once here and kept. It may be null, which updateRotation
		// allows for.
		this.graphic = GameLogic.loadGraphic(graphicId, 32);
		this.plane = plane;
		this.startX = x;
		this.startY = y;
		this.startHeight = height;
		this.minCycle = startCycle;
		this.maxCycle = endCycle;
		this.slope = slope;
		this.startDistance = startDistance;
		this.targetIndex = targetIndex;
		this.endHeight = endHeight;
		// With moving false, the first moveTo places the projectile and sets its climb.
		this.moving = false;
	}

	/**
	 * Aims at fine position (targetX, targetY) and height targetHeight at cycle: the speeds that
	 * arrive there at maxCycle. The first call places the projectile and sets its climb; later
	 * calls (a moving target) keep the climb and bend the fall (accelZ) to land on the target.
	 */
	public void moveTo(int targetY, int targetHeight, int targetX, int cycle, byte check) {
		if (!moving) {
			double dx = targetX - startX;
			double dy = targetY - startY;
			double distance = Math.sqrt(dx * dx + dy * dy);
			// The projectile starts startDistance along the straight line from start to target.
			posX = startX + dx * startDistance / distance;
			posY = startY + dy * startDistance / distance;
			posZ = startHeight;
		}
		// The +1 counts the arrival cycle, so at cycle == maxCycle one cycle is left. For example,
		// cycle 100 with maxCycle 130 gives 31.
		double cyclesLeft = maxCycle + 1 - cycle;
		speedX = (targetX - posX) / cyclesLeft;
		speedY = (targetY - posY) / cyclesLeft;
		speedXY = Math.sqrt(speedX * speedX + speedY * speedY);
		// 0.02454369 is 2π/256 and turns slope steps into radians. For example, slope 16 is 22.5°,
		// so speedZ = -0.414 × speedXY.
		if (!moving)
			speedZ = -speedXY * Math.tan(slope * 0.02454369);
		// This solves targetHeight = posZ + speedZ·t + accelZ·t²/2 for accelZ. For example, posZ
		// 0, target 40, speedZ -2 and t 20 give 2(40 + 40)/400 = 0.4.
		accelZ = 2.0 * (targetHeight - posZ - speedZ * cyclesLeft) / (cyclesLeft * cyclesLeft);
		moving = true;
	}

	/**
	 * Moves the projectile on by cycles game cycles, turns it to face along its flight and runs
	 * its graphic's animation on (looping).
	 */
	public void updateRotation(int cycles, int check) {
		posX += speedX * cycles;
		posY += speedY * cycles;
		// This is the exact constant-acceleration step, so one call with n cycles lands where n
		// one-cycle calls would.
		posZ += speedZ * cycles + 0.5 * accelZ * cycles * cycles;
		speedZ += accelZ * cycles;
		// 325.949 is 2048/2π and turns radians into 2048ths. The + binds before &, so (angle +
		// 1024) & 0x7ff adds half a turn and wraps into 0..2047.
		yaw = (int) (Math.atan2(speedX, speedY) * 325.949) + 1024 & 0x7ff;
		pitch = (int) (Math.atan2(speedZ, Math.sqrt(speedX * speedX + speedY * speedY)) * 325.949) & 0x7ff;
		if (graphic != null && graphic.sequenceId != -1) {
			Sequence sequence = SequenceLoader.getSequence(2238, graphic.sequenceId);
			frameTime += cycles;
			// The test is strictly greater, so a frame shows for its full duration. The loop skips
			// several frames when cycles is large and wraps to 0 at the end.
			while (frameTime > sequence.frameDurations[frameIndex]) {
				frameTime -= sequence.frameDurations[frameIndex];
				frameIndex++;
				if (frameIndex >= sequence.frameIds.length)
					frameIndex = 0;
			}
		}
	}

	/** The graphic's model at the animation's frame, tilted to the flight's pitch; null while not loaded. */
	@Override
	public Model getModel(int i) {
		Model model = graphic.getTransformedModel(frameIndex, 16664);
		if (model == null)
			return null;
		model.rotateX(pitch);
		return model;
	}
}
