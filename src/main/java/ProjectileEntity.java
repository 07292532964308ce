/**
 * Keeps a GameString made from "mapdots", and clearStatics sets it back to null.
 */
public class ProjectileEntity {
	public static GameString bufferSpritesName = ActionHandler.createEncodedText("mapdots", -80);

	public static void clearStatics(int guard) {
		bufferSpritesName = null;
	}
}
