/** The floor of a tile without an overlay shape (Layer.addTile with shape 0). */
public class SettingsLoader {
	public int height;
	public int heightEast;
	public int heightNorthEast;
	public int heightNorth;
	public int colour;
	public int colourEast;
	public int colourNorthEast;
	public int colourNorth;
	public int textureId;
	/** The tile's colour on the minimap. */
	public int rgb;
}
