/**
 * Holds a shared GameString and a shared CachedArchive, store10, both null until assigned.
 */
public class StoreIndex {
	public static GameString stage80Text;
	public static CachedArchive store10;
}
