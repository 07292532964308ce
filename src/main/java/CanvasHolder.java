public class CanvasHolder {

	public static GameString textSpritesName;
}
