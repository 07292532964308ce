public class Skeleton extends ResourceCache {

	public int id;
	public int[] transformTypes;
	public int[][] transformLabels;

	/**
	 * A skeleton file (a file of the frame bases' archive): u8 the number of transforms, then per
	 * transform u8 its type (0 origin, 1 translate, 2 rotate, 3 scale, 5 face alpha, as
	 * Model.transformLabelGroups applies them), u8 the number of label groups it moves and one u8
	 * per group.
	 */
	public Skeleton(int id, byte[] data) {
		this.id = id;
		Buffer buffer = new Buffer(data);
		// The transform count is one unsigned byte, so a skeleton has 0 to 255 transforms. Zero
		// gives empty arrays.
		int count = buffer.readUByte((byte) -50);
		transformTypes = new int[count];
		transformLabels = new int[count][];
		for (int transform = 0; transform < count; transform++) {
			transformTypes[transform] = buffer.readUByte((byte) -50);
			// Each transform may move 0 to 255 label groups. Zero leaves an empty label array, not
			// null.
			int[] labels = new int[buffer.readUByte((byte) -50)];
			for (int index = 0; index < labels.length; index++)
				labels[index] = buffer.readUByte((byte) -50);
			transformLabels[transform] = labels;
		}
	}
}
