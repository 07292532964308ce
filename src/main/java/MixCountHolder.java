/**
 * A static holder for one int counter, mixCount, which starts at 0.
 */
public class MixCountHolder {
	public static int mixCount;
}
