public class CanvasHolder {

	public static GameString textSpritesName = ActionHandler.createEncodedText("scrollbuttons", -80);
}
