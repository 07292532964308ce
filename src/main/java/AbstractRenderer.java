import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An image the frame is drawn into: pixels holds pixelOffset (width) x pixelLength (height)
 * packed RGB ints, and image shows them on a component.
 */
public abstract class AbstractRenderer {
	public int[] pixels;
	public int pixelOffset;
	public int pixelLength;
	public Image image;

	public static GameString nameA = ActionHandler.createEncodedText("framemid1", -101);
	public static LinkedQueue2 normalRequests = new LinkedQueue2(4096);
	public static GameString spacer;
	public static GameString stage20Text;

	public abstract void display(int pixelLength, int pixelOffset, Component component, int flag);

	public abstract void paint(Graphics graphics, int x, int y, byte mode);

	/**
	 * Makes this renderer's pixels the 2D drawing target.
	 */
	public void flushPixels(int guard) {
		Rasterizer2D.setTarget(pixels, pixelOffset, pixelLength);
	}

	public static void processSubs(byte guard, int interfaceId) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clearStatics(boolean flag) {
		nameA = null;
		normalRequests = null;
		spacer = null;
		stage20Text = null;
	}
}
