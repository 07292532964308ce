/**
 * A static holder for one CachedArchive reference named store8.
 */
public class NpcEntity {
	public static CachedArchive store8;
}
