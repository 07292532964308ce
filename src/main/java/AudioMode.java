/**
 * Holds the shared stereo flag, which BitMath2.configureAudio sets with the sample rate.
 */
public class AudioMode {
	public static boolean stereo;
}
