public class Skeleton extends ResourceCache {

	public int id;
	public int[] transformTypes;
	public int[][] transformLabels;

	public Skeleton(int id, byte[] data) {
		throw new UnsupportedOperationException("not written");
	}
}
