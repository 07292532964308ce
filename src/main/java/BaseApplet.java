/**
 * The shell the client runs in, as an applet on a page (startGame) or in its own window
 * (startApplication). It calls setUp(true) once, then tick and render in a loop, and
 * cleanupStatics and shutDown when it stops.
 */
public abstract class BaseApplet extends java.applet.Applet {

	public abstract void setUp(boolean enabled);

	public abstract void tick(int guard);

	public abstract void render(boolean active);

	public abstract void shutDown(boolean clearText);

	public abstract void cleanupStatics(int guard);

	public void startApplication(int height, int guard, int seed, int revision, String name, int count, int width) {
		throw new UnsupportedOperationException("not written");
	}

	public void startGame(byte guard, int width, int height, int revision, int seed) {
		throw new UnsupportedOperationException("not written");
	}

	public boolean checkArguments(byte guard) {
		throw new UnsupportedOperationException("not written");
	}

	public void replaceCanvas(int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public void showError(String error, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clearStatics(byte guard) {
	}
}
