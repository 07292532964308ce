/**
 * Holds one shared static int, lastSampleX, which starts at zero until assigned.
 */
public class SampleNode {
	public static int lastSampleX;
}
