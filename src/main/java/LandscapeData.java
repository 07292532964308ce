public class LandscapeData {
	public static int[] landscapeIds;
	public static AbstractRenderer rightPanel;
}
