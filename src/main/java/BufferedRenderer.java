/*
 * Renders frames into an int pixel array that backs a BufferedImage, then draws that image onto a
 * Graphics. display sizes the array and builds the image around it, and paint draws the image at
 * the given position with the stored component as observer.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class BufferedRenderer extends AbstractRenderer {
	public Component component;

	@Override
	public void display(int pixelLength, int pixelOffset, Component component,
			int flag) {
		if (flag != 0)
			this.component = null;
		this.width = pixelOffset;
		pixels = new int[pixelLength * this.width + 1];
		this.height = pixelLength;
		// The buffer wraps pixels without copying, so writes to pixels show in image on the next
		// draw.
		DataBufferInt buffer = new DataBufferInt(pixels, pixels.length);
		// The masks take red, green and blue from the upper three bytes of each 32-bit int.
		DirectColorModel colorModel = new DirectColorModel(32, 16711680, 65280,
				255);
		WritableRaster raster = Raster.createWritableRaster(colorModel
				.createCompatibleSampleModel(this.width, this.height),
				buffer, null);
		image = new BufferedImage(colorModel, raster, false, new Hashtable());
		this.component = component;
		flushPixels(-66);
	}

	@Override
	public void paint(Graphics graphics, int x, int y, byte mode) {
		if (mode >= -123)
			display(-100, -119, null, -26);
		graphics.drawImage(image, x, y, component);
	}
}
