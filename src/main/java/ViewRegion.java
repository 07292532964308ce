public class ViewRegion {
	public static AbstractRenderer renderer;
}
