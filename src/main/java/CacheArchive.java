public class CacheArchive {

	public static GameString firstIconPrefix;
	public static GameString rankOneTag;
}
