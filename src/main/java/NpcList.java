/**
 * A static holder for one int, localCount, which starts at 0.
 */
public class NpcList {
	public static int localCount;
}
