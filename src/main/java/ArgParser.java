/**
 * Holds one renderable with its hash, height, flags, rotation and x/z offsets, plus shared static
 * state.
 */
public class ArgParser {
	public int hash;
	public Renderable model;
	/** A wall decoration of the scene (Layer.addWallDecoration). */
	public int info;
	public int height;
	public int flags;
	public int rotation;
	public int offsetX;
	public int offsetZ;
	public static int dragOriginX;
	/**
	 * Eight bytes, room for exactly one writeLong or two writeInt calls.
	 */
	public static Buffer headerBuffer = new Buffer(8);
	public static int lightOffset;
	public static int mouseX;
	public static AbstractRenderer sceneRenderer;
	public static int selectedX;
	public static GameString stage90Text;
}
