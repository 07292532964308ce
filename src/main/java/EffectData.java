/**
 * Holds a shared table of five ints, effectRange.
 */
public class EffectData {
	public static int[] effectRange = new int[5];
}
