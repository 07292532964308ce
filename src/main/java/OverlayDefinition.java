/** A floor overlay definition: colour as hue/saturation/lightness, texture, secondary colour. */
public class OverlayDefinition extends CacheableNode {
	public int hueA;
	public int satA;
	public int lightA;
	public int hueB;
	public int satB;
	public int lightB;
	public int textureId;
	public int secondaryId;
	public int transparentColour;
	/** False for overlays that do not hide the floor edge (IntLookupTable blend test). */
	public boolean visible;
	public static int[][][] heights;
}
