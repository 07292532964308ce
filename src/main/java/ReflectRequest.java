/**
 * Holds a request's count, id and per-entry arrays of error codes, kinds, indices, field and
 * method targets, and argument bytes; usageError prints the command line usage and exits with
 * status 1.
 */
public class ReflectRequest extends ResourceCache {
	public int count;
	public int id;
	public int[] errorCodes;
	public int[] kinds;
	public int[] indices;
	public LinkedNode[] fieldTargets;
	public LinkedNode[] methodTargets;
	public byte[][][] argBytes;

	public static void clearStatics(int guard) {
	}

	public static void usageError(int guard) {
		System.out.println("Usage: worldid, [live/office/local], [live/rc/wip], [lowmem/highmem], [free/members], [english/german]");
		System.exit(1);
	}
}
