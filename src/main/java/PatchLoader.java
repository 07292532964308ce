/**
 * Wraps the data from archive.getFile(5, id, 0) in an InstrumentPatch, or returns null when there
 * is none.
 */
public class PatchLoader {
	public static InstrumentPatch load(boolean guard, int id, Archive archive) {
		byte[] data = archive.getFile(5, id, 0);
		if (data == null) {
			return null;
		}
		return new InstrumentPatch(data);
	}
}
