public class ArgParser {
	public int hash;
	public Renderable model;
	public static int dragOriginX;
	public static Buffer headerBuffer = new Buffer(8);
	public static int lightOffset;
	public static int mouseX;
	public static AbstractRenderer sceneRenderer;
	public static int selectedX;
	public static GameString stage90Text;
}
