/**
 * One data-store request. As an update-server request it waits in the request tables keyed by
 * archive << 16 | group (archive, expectedCrc, padding); as a disk task it waits in the disk
 * thread's queue (type 0 write, 1 read; store, data) keyed by the group id.
 */
public class FileRequest extends CacheableNode {
	public CachedArchive archive;
	public int expectedCrc;
	/** Bytes reserved after the data: 2 for the version trailer of a group, 0 for an index. */
	public byte padding;
	public int type;
	public SoundMixer store;
	public byte[] data;
	public static int friendCount = 0;
}
