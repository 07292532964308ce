public class EdgeColors {
	public static int edgeColor;
}
