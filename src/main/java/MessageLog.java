/**
 * Holds one stage text and two cached archive handles as shared statics.
 */
public class MessageLog {
	public static GameString stage40Text;
	public static CachedArchive store12;
	public static CachedArchive store14;
}
