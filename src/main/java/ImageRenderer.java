/*
 * Acts as its own AWT ImageProducer: display sizes an int pixel array, has the component create an
 * image from this producer and pushes the pixels to the attached consumer, and paint pushes them
 * again before drawing. One consumer is held at a time, shared by the synchronized add, remove,
 * check and push methods. The class also holds static texts, joins GameString arrays with
 * concatBuffers, removes input listeners from a component, and picks which items of a ground tile
 * are passed to the scene map.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public class ImageRenderer extends AbstractRenderer
		implements
			ImageProducer,
			ImageObserver {
	public static int startCount;

	public static int[] rowBuffer;

	public static int concatCount;

	public static int notifyCount;

	public static int requestCount;

	public static int addCount;

	public static GameString updatedMessageB;

	public static GameString purpleLabel;

	public static GameString glow1Label;

	public static GameString glowLabelA;

	public static boolean jinglePlaying = false;

	public static int modeFlag = 1;

	public ImageConsumer imageConsumer;

	public static GameString muteOptionText;

	public static int imageUpdateCount;

	public static GameString purpleLabelA;

	public static GameString purpleLabelB;

	public static int unusedSentinel = -1;

	public static int removeConsumerCount;

	public static GameString glowLabelB;

	public static int consumerCheckCount2;

	public static int unusedOne = 1;

	// Picks the entry with the highest cost on the tile, moves it to the
	// front and hands it, with up to two entries of other ids, to the path
	// finder; an empty tile is marked blocked
	public static void updateGroundItemPile(int y, int x, int threshold) {
		spawnCount++;
		// The list for this tile on the current plane; no list removes the pile from the scene
		// map.
		LinkedQueue tile = SceneData.groundItems[ClientState.plane][x][y];
		if (tile == null)
			Connection.sceneMap.removeGroundItemPile(ClientState.plane, x, y);
		else {
			GroundItem top = null;
			// A non-empty tile is left untouched unless threshold is below -14.
			if (threshold < -14) {
				GroundItem node = (GroundItem) tile.first(-1);
				// Cost is renderPriority, times 1 plus amount for items whose stackable is 1; only
				// a strictly higher cost replaces the best, so the first of equal costs wins.
				// Priority 10 stacked 4 gives 50.
				int bestCost = -99999999;
				for (; node != null; node = (GroundItem) tile.next(1)) {
					ObjectDefinition locDef = TileCache.loadItemDefinition(true, node.itemId);
					int cost = locDef.renderPriority;
					if (locDef.stackable == 1)
						cost *= 1 + node.amount;
					if (~bestCost > ~cost) {
						top = node;
						bestCost = cost;
					}
				}
				if (top == null)
					Connection.sceneMap.removeGroundItemPile(ClientState.plane, x, y);
				else {
					// top is re-inserted with insertLast before the second pass reads the list
					// again.
					tile.insertLast((byte) 87, top);
					GroundItem second = null;
					GroundItem entry = (GroundItem) tile.first(-1);
					GroundItem third = null;
					// second is the first item whose id differs from top, third the first whose id
					// differs from both, so repeats of one id fill one slot.
					for (; entry != null; entry = (GroundItem) tile.next(1)) {
						if (~entry.itemId != ~top.itemId) {
							if (second == null)
								second = entry;
							if (entry.itemId != second.itemId && third == null)
								third = entry;
						}
					}
					// The height call gets 128*y+64 and 128*x+64; the key is 0x60000000 plus x
					// plus y<<7, as 63408295 mod 32 is 7, so x 3, y 2 add 259.
					Connection.sceneMap.queueMove(ClientState.plane, x, y,
							ArchiveCleaner.getTileHeight(128, 128 * y + 64,
									ClientState.plane, x * 128 - -64), top,
							1610612736 + x - -(y << 63408295), second, third);
				}
			}
		}
	}

	public static int displayCount;

	@Override
	public void startProduction(ImageConsumer consumer) {
		startCount++;
		// Attaching sends dimensions, colour model and hints; pixels follow on the next
		// notifyConsumer.
		addConsumer(consumer);
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		// No resend happens here; each notifyConsumer sends the full frame anyway.
		requestCount++;
	}

	/**
	 * Joins count strings from buffers[start] on into one GameString in two passes, lengths then
	 * copies. Null slots are replaced in the caller's array with BitMath.emptyText. Lengths 3 and
	 * 5 give total 8, copied at offsets 0 and 3.
	 */
	public static GameString concatBuffers(int start, GameString[] buffers,
			int unused, int count) {
		concatCount++;
		int total = 0;
		// ~count < ~index means index < count.
		for (int index = 0; ~count < ~index; index++) {
			if (buffers[index + start] == null)
				buffers[index + start] = BitMath.emptyText;
			total += buffers[index + start].length;
		}
		byte[] bs = new byte[total];
		int offset = 0;
		int index = 0;
		if (unused != -17838)
			removeListeners((byte) 76, null);
		for (; index < count; index++) {
			GameString part = buffers[start - -index];
			ByteUtils.copy(part.bytes, 0, bs, offset, part.length);
			offset += part.length;
		}
		GameString result = new GameString();
		result.bytes = bs;
		result.length = total;
		return result;
	}

	public static int drawCount2;

	@Override
	public void paint(Graphics graphics, int x, int y, byte mode) {
		drawCount2++;
		// Pushes the current buffer before drawing; this class is also the observer.
		notifyConsumer((byte) 13);
		if (mode > -123)
			glowLabelA = null;
		graphics.drawImage(image, x, y, this);
	}

	@Override
	public synchronized boolean isConsumer(ImageConsumer consumer) {
		consumerCheckCount2++;
		if (imageConsumer != consumer)
			return false;
		return true;
	}

	@Override
	public void display(int pixelLength, int pixelOffset, Component component,
			int flag) {
		displayCount++;
		// pixelOffset is the width and pixelLength the height; the array holds width times height
		// plus one ints, so 640 by 480 gives 307201.
		this.width = pixelOffset;
		pixels = new int[1 + pixelLength * pixelOffset];
		this.height = pixelLength;
		this.colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		// The image takes this object as producer, so its pixels arrive through addConsumer and
		// notifyConsumer.
		image = component.createImage(this);
		notifyConsumer((byte) 13);
		// Each prepareImage may start production and attach a consumer; the following
		// notifyConsumer pushes pixels to whichever one is attached.
		component.prepareImage(image, this);
		if (flag != 0)
			concatBuffers(112, null, -89, -88);
		notifyConsumer((byte) 13);
		component.prepareImage(image, this);
		notifyConsumer((byte) 13);
		component.prepareImage(image, this);
		flushPixels(-100);
	}

	@Override
	public boolean imageUpdate(Image image, int infoFlags, int x, int y,
			int width, int height) {
		imageUpdateCount++;
		// Returning true asks AWT to keep sending updates for the image.
		return true;
	}

	@Override
	public synchronized void removeConsumer(ImageConsumer consumer) {
		removeConsumerCount++;
		// Only the current consumer is dropped; any other argument leaves it attached.
		if (imageConsumer == consumer)
			imageConsumer = null;
	}

	public static GameString muteLabel;

	public static int unusedIndex;

	public static void releaseStatics(byte seed) {
		unexpectedReply = null;
		updatedMessageB = null;
		purpleLabelB = null;
		actorCache = null;
		rowBuffer = null;
		glowLabelB = null;
		glowLabelA = null;
		purpleLabel = null;
		muteOptionText = null;
		muteLabel = null;
		purpleLabelA = null;
		int unusedModulo = -109 % ((40 - seed) / 52);
		glow1Label = null;
		updatedMessage = null;
	}

	@Override
	public synchronized void addConsumer(ImageConsumer consumer) {
		// A new consumer replaces any earlier one. Hints 14 combine top-down-left-right, complete
		// scanlines and single pass.
		this.imageConsumer = consumer;
		consumer.setDimensions(this.width, this.height);
		consumer.setProperties(null);
		addCount++;
		consumer.setColorModel(this.colorModel);
		consumer.setHints(14);
	}

	public ColorModel colorModel;

	public static int spawnCount;

	public static int removeCount;

	public synchronized void notifyConsumer(byte mode) {
		notifyCount++;
		if (imageConsumer != null) {
			// Sends the whole buffer with scanline stride width, then imageComplete(2), single
			// frame done, so later frames may follow.
			imageConsumer.setPixels(0, 0, this.width, this.height,
					this.colorModel, pixels, 0, this.width);
			imageConsumer.imageComplete(2);
			if (mode != 13)
				muteLabel = null;
		}
	}

	public static GameString updatedMessage;

	public static GameString unexpectedReply;

	public static ActorCache actorCache;

	public static void removeListeners(byte mode, Component component) {
		removeCount++;
		// component must be non-null; both listeners removed are FontTable.inputHandler.
		component.removeKeyListener(FontTable.inputHandler);
		component.removeFocusListener(FontTable.inputHandler);
		if (mode > -59)
			jinglePlaying = false;
	}

	static {
		muteOptionText = ActionHandler.createEncodedText(
				"Moderator option: Mute player for 48 hours: <OFF>", -108);
		unexpectedReply = ActionHandler.createEncodedText(
				"Unerwartete Antwort vom Anmelde)2Server", -100);
		muteLabel = muteOptionText;
		purpleLabel = ActionHandler.createEncodedText("purple:", -106);
		glow1Label = ActionHandler.createEncodedText("glow1:", -127);
		// The A and B fields alias the same objects as purpleLabel and glow1Label rather than
		// copies.
		purpleLabelA = purpleLabel;
		glowLabelA = glow1Label;
		purpleLabelB = purpleLabel;
		updatedMessage = ActionHandler.createEncodedText(
				"RuneScape has been updated(Q", -94);
		glowLabelB = glow1Label;
		updatedMessageB = updatedMessage;
		actorCache = new ActorCache();
	}
}
