/**
 * The notes one program plays in a song (notes[note] is 1 when used); key is the program.
 */
public class NoteSet extends ResourceCache {
	public byte[] notes;

	public NoteSet(byte[] notes) {
		this.notes = notes;
	}
}
