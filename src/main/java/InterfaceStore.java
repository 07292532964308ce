/**
 * Holds one static int, action7Count, which starts at zero.
 */
public class InterfaceStore {
	public static int action7Count;
}
