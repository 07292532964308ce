/**
 * A pending change to one object slot on a tile, kept in BitFieldDefinition.entries.
 */
public class EntryRecord extends ResourceCache {
	public int flags;
	public int idHigh;
	public int script;
	public int idLow;
	public int heading;
	public int location;
	public int action;
	public int visual;
	public int arg3;
}
