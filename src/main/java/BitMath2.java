/**
 * Shared interface ids (both -1 at start), counters and a 100-entry history of message ids, plus a
 * bitwise OR helper and the audio output setup.
 */
public class BitMath2 {
	public static int actionType;
	public static int blockOffset;
	public static int dialogInterfaceId = -1;
	public static int mainInterfaceId = -1;
	public static int noiseX;
	public static int[] offsetTable;
	public static int pendingUpdates;
	public static int pendingWidget;
	public static long[] recentMessageIds = new long[100];

	/**
	 * Sets the given bits in value, for example or(4, 3) returns 7.
	 */
	public static int or(int value, int bits) {
		return value | bits;
	}

	/** The output format every sound player opens with. */
	public static void configureAudio(int sampleRate, int guard, byte check, boolean stereo) {
		MidiProgram.sampleRate = sampleRate;
		AudioMode.stereo = stereo;
	}
	public static int selectedObj;
}
