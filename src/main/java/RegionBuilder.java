public class RegionBuilder {
	public static int tempCounter;
}
