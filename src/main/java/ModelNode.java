/**
 * A static holder for one int, spareCounter, which starts at zero.
 */
public class ModelNode {
	public static int spareCounter;
}
