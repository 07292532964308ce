public class RegionChunks {
	// Per plane and 8x8 chunk of the 13x13 chunk layout: the packed source chunk, or -1.
	public static int[][][] tileFlags = new int[4][13][13];
}
