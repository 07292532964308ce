/*
 * Draws ViewBuffer.buffer onto the game canvas at 553, 205 and sums layout margins into an offset.
 * A LoginCache is created at class load; releaseLayout nulls it and the queue.
 */
import java.awt.Graphics;

public class LayoutMetrics {
	public static int drawCount;

	public static LoginCache cache;

	public static int hintArrowTileY = 0;

	public static int sizeX;

	public static int sizeY;

	public static int sizeZ;

	public static int unusedB = 0;

	public static int computeCount;

	public static LinkedQueue2 queue;

	public static void drawScreen(int mode) {
		try {
			Graphics graphics = GameFrame.canvas.getGraphics();
			ViewBuffer.buffer.paint(graphics, 553, 205, (byte) -126);
			if (mode != 14366)
				hintArrowTileY = -106;
		} catch (Exception exception) {
			// Any exception while drawing falls back to a canvas repaint.
			GameFrame.canvas.repaint();
		}
		drawCount++;
	}

	/**
	 * threshold 22 or less returns -20; otherwise the sum of the margins picked by includeSecond
	 * and includeFirst, 0 when neither.
	 */
	public static int computeOffset(int threshold, boolean includeFirst,
			boolean includeSecond) {
		int offset = 0;
		computeCount++;
		if (threshold <= 22)
			return -20;
		if (includeSecond)
			offset += LayoutNode.marginX + LayoutBox.marginY;
		if (includeFirst)
			offset += ConfigEntry.offsetX + FrameCounter.frameOffset;
		return offset;
	}

	public static void releaseLayout(int divisor) {
		cache = null;
		queue = null;
		int unusedQuotient = -109 / ((1 - divisor) / 53);
	}

	static {
		cache = new LoginCache(64);
	}
}
