public class Frame {

	public Skeleton skeleton;
	public int transformCount;
	public int[] transformIndices;
	public int[] transformX;
	public int[] transformY;
	public int[] transformZ;
	public boolean hidden;

	public Frame(byte[] data, Skeleton skeleton) {
		throw new UnsupportedOperationException("not written");
	}
}
