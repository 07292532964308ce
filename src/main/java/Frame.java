public class Frame {

	public Skeleton skeleton;
	public int transformCount;
	public int[] transformIndices;
	public int[] transformX;
	public int[] transformY;
	public int[] transformZ;
	/** Whether the frame changes face alpha (a type 5 transform), so a posed copy needs its own. */
	public boolean hidden;

	/**
	 * A frame file (a file of the frames' archive): u16 its skeleton's id (read by GameLogic), u8
	 * the number of transforms, then per transform u8 the skeleton transform it applies and s16
	 * dx, dy, dz (the origin offset, translation, rotation in 256ths of a turn, scale in
	 * 128ths, or alpha step, by the transform's type).
	 */
	public Frame(byte[] data, Skeleton skeleton) {
		this.skeleton = skeleton;
		Buffer buffer = new Buffer(data);
		// Skips the u16 skeleton id.
		buffer.position = 2;
		transformCount = buffer.readUByte((byte) -50);
		transformIndices = new int[transformCount];
		transformX = new int[transformCount];
		transformY = new int[transformCount];
		transformZ = new int[transformCount];
		for (int index = 0; index < transformCount; index++) {
			// The transform index must be below the length of the skeleton's transformTypes, which
			// it indexes.
			transformIndices[index] = buffer.readUByte((byte) -50);
			// Signed 16-bit values, so offsets and steps may be negative.
			transformX[index] = buffer.readShort(-4853);
			transformY[index] = buffer.readShort(-4853);
			transformZ[index] = buffer.readShort(-4853);
			if (skeleton.transformTypes[transformIndices[index]] == 5)
				hidden = true;
		}
	}
}
