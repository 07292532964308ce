public class TextFactory {
	// Filled with one chat block at a time; the block size is an unsigned byte, so 256 bytes hold
	// any block.
	public static Buffer scratchBuffer = new Buffer(new byte[256]);
}
