public class RegionBase {
	public static int baseX;
}
