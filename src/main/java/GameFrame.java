/*
 * Holds the shared AWT canvas; its clearStatics leaves everything unchanged.
 */
import java.awt.Canvas;

public class GameFrame {

	public static void clearStatics(int guard) {
	}
	public static Canvas canvas;
}
