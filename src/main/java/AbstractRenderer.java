import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An image the frame is drawn into: pixels holds width x height
 * packed RGB ints, and image shows them on a component.
 */
public abstract class AbstractRenderer {
	public int[] pixels;
	public int width;
	public int height;
	public Image image;

	public static GameString nameA = ActionHandler.createEncodedText("framemid1", -101);
	public static LinkedQueue2 normalRequests = new LinkedQueue2(4096);
	public static GameString stage20Text;

	public abstract void display(int pixelLength, int pixelOffset, Component component, int flag);

	public abstract void paint(Graphics graphics, int x, int y, byte mode);

	/**
	 * Makes this renderer's pixels the 2D drawing target.
	 */
	public void flushPixels(int guard) {
		// guard is not read.
		Rasterizer2D.setTarget(pixels, width, height);
	}

	/**
	 * An interface just opened: once it is loaded, each of its components with a load script
	 * (handlerArgs) runs it. An id of -1 is no interface.
	 */
	public static void processSubs(byte guard, int interfaceId) {
		// Nothing runs until the interface is loaded. An id of -1 returns first, so it never
		// indexes SubTable.entries.
		if (interfaceId == -1 || !SubValidator.validate(0, interfaceId))
			return;
		Widget[] widgets = SubTable.entries[interfaceId];
		for (int index = 0; index < widgets.length; index++) {
			// Empty slots and components without a load script are skipped.
			if (widgets[index] != null && widgets[index].handlerArgs != null)
				UiEvents.runWidgetScript(4, widgets[index], widgets[index].handlerArgs, null, 0, 0, 0);
		}
	}

	public static void clearStatics(boolean flag) {
		// After this, nameA, normalRequests and stage20Text read as null.
		nameA = null;
		normalRequests = null;
		stage20Text = null;
	}
}
