public class RegionOffset {
	public static int baseY;
}
