public class GraphicsStore {
	public static LinkedQueue graphics;
}
