/**
 * Holds one static int, varpCount, which starts at 0.
 */
public class SoundRenderer {
	public static int varpCount;
}
