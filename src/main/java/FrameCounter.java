/**
 * Combines a background I/O worker with static UI state. run drains IoQueues.requestQueue: type 0
 * requests are written to their store and dropped, and type 1 requests are read and moved to
 * Clock.completedQueue. Idle polling under PacketBuffer.ioLock ends the thread once
 * WorkerState.idleTicks falls to 1 or below. layoutMenu sizes a menu from MenuData.titleText and
 * the option texts and places it inside the screen area the click landed in. clearTexts and
 * resetBuffers release static texts and flush shared caches.
 */
public class FrameCounter implements Runnable {
	public static int spriteCount;

	public static int normalQueued;

	public static GameString invalidLoginText;

	public static GameString okayText;

	public static GameString currentReloadText;

	public static int runCount;

	public static int pendingCount;

	public static int resetCount;

	public static GameString passwordLabel;

	public static GameString removeText;

	public static GameString reloadPageText = ActionHandler.createEncodedText(
			"Please reload this page)3", -122);

	/**
	 * volatile, so a write made by one thread is seen by the others without locking.
	 */
	public static volatile boolean active;

	public static GameString logoutText;

	public static ResourceCache.Entry[] pendingEntries;

	public static GameString currentInvalidText;

	public static int lastTick;

	public static int gameCycle;

	public static ResourceCache.Entry pendingEntry;

	public static int layoutCount;

	static {
		invalidLoginText = ActionHandler.createEncodedText(
				"Invalid username or password)3", -90);
		passwordLabel = ActionHandler.createEncodedText("Passwort: ", -79);
		normalQueued = 0;
		logoutText = ActionHandler.createEncodedText(" loggt sich aus)3", -109);
		currentReloadText = reloadPageText;
		removeText = ActionHandler.createEncodedText("Bitte entfernen Sie ",
				-121);
		// The current* texts start as aliases, and clearTexts nulls both names.
		currentInvalidText = invalidLoginText;
		okayText = ActionHandler.createEncodedText("Okay", -91);
		gameCycle = 0;
		active = true;
	}

	public static void clearTexts(int n) {
		currentInvalidText = null;
		reloadPageText = null;
		pendingEntry = null;
		int dummy = 111 % ((76 - n) / 40);
		passwordLabel = null;
		invalidLoginText = null;
		pendingEntries = null;
		removeText = null;
		okayText = null;
		currentReloadText = null;
		logoutText = null;
	}

	@Override
	public void run() {
		FrameCounter.runCount++;
		try {
			for (;;) {
				FileRequest task;
				// The request queue's lock also guards the completed queue below, so this worker
				// changes either queue only while holding it.
				synchronized (IoQueues.requestQueue) {
					task = (FileRequest) IoQueues.requestQueue
							.first(-1);
				}
				if (task == null) {
					BitmapPool.sleep(-89, 100L);
					synchronized (PacketBuffer.ioLock) {
						// ~idleTicks >= -2 means idleTicks <= 1. The worker then resets the count,
						// wakes threads waiting on ioLock and exits.
						if (~WorkerState.idleTicks >= -2) {
							WorkerState.idleTicks = 0;
							PacketBuffer.ioLock.notifyAll();
							return;
						}
						// Each empty poll lowers the count, so starting from 600 and with no other
						// writer, the worker exits after about 600 polls of 100 ms, roughly a
						// minute idle.
						WorkerState.idleTicks--;
					}
					continue;
				}
				// A type 0 request is written under its key and unlinked, and nothing is handed
				// back.
				if (task.type == 0) {
					task.store.write(
							task.data.length,
							task.data, -1, (int) task.key);
					synchronized (IoQueues.requestQueue) {
						task.unlink(12);
					}
				} else if (~task.type == -2) {
					task.data = task.store.read(0,
							(int) task.key);
					synchronized (IoQueues.requestQueue) {
						Clock.completedQueue.addLast(task, 7);
					}
				}
				synchronized (PacketBuffer.ioLock) {
					if (~WorkerState.idleTicks >= -2) {
						WorkerState.idleTicks = 0;
						PacketBuffer.ioLock.notifyAll();
						return;
					}
					// Handling a request resets the idle countdown to 600.
					WorkerState.idleTicks = 600;
				}
			}
		} catch (Exception exception) {
			// Any exception is reported and ends the worker, since run then returns.
			Player.reportError(null, exception, -115);
		}
	}

	public static void layoutMenu(boolean ignore) {
		FrameCounter.layoutCount++;
		// Width is the widest of the title and option texts plus 8. The height used for clamping
		// is 21 + 15 per option, while the stored heights use 22 + 15 per option.
		int width = ChatFontNode.boldFont
				.getTextWidth(MenuData.titleText);
		for (int i = 0; ~MenuState.optionCount < ~i; i++) {
			int w = ChatFontNode.boldFont
					.getTextWidth(ConfigOptions.optionTexts[i]);
			if (w > width)
				width = w;
		}
		int height = 21 + MenuState.optionCount * 15;
		width += 8;
		// A fullscreen interface centres the menu on the click and clamps it to 765 by 503, so
		// width 100 at clickX 760 gives x 710 and then 665. When no branch matches, the menu is
		// not opened and nothing is set.
		if (ConfigOptions.fullscreenInterfaceId != -1) {
			MenuBox.width = width;
			ToolTip.area = 0;
			MenuBounds.height = 22 + MenuState.optionCount * 15;
			UiState.menuOpen = true;
			int y = MembersFlag.clickY;
			int x = -(width / 2) + OutBuffer.clickX;
			if (x + width > 765)
				x = 765 - width;
			if (y - -height > 503)
				y = -height + 503;
			if (~x > -1)
				x = 0;
			MenuPosition.x = x;
			if (y < 0)
				y = 0;
			MenuOffset.y = y;
		} else if (OutBuffer.clickX > 4 && MembersFlag.clickY > 4
				&& ~OutBuffer.clickX > -517
				&& ~MembersFlag.clickY > -339) {
			// Area 0 covers clickX 5-515 and clickY 5-337. Placement is relative to (4, 4)
			// within 512 by 334.
			UiState.menuOpen = true;
			ToolTip.area = 0;
			MenuBox.width = width;
			MenuBounds.height = MenuState.optionCount * 15 - -22;
			// Centres the menu on the click inside the area, so clickX 300 with width 100 gives x
			// 246.
			int x = OutBuffer.clickX - (4 - -(width / 2));
			if (~(x - -width) < -513)
				x = -width + 512;
			int y = MembersFlag.clickY - 4;
			if (x < 0)
				x = 0;
			if (~(y + height) < -335)
				y = -height + 334;
			MenuPosition.x = x;
			if (~y > -1)
				y = 0;
			MenuOffset.y = y;
		} else if (~OutBuffer.clickX < -554
				&& ~MembersFlag.clickY < -206
				&& OutBuffer.clickX < 743
				&& ~MembersFlag.clickY > -467) {
			// Area 1 covers clickX 554-742 and clickY 206-465. Placement is relative to (553,
			// 205) within 190 by 261.
			MenuBounds.height = 15 * MenuState.optionCount + 22;
			MenuBox.width = width;
			ToolTip.area = 1;
			UiState.menuOpen = true;
			int x = -(width / 2) - 553 + OutBuffer.clickX;
			// The left edge is checked first, so a menu wider than 190 gets x 0 and no right-edge
			// clamp.
			if (~x > -1)
				x = 0;
			else if (width + x > 190)
				x = 190 - width;
			MenuPosition.x = x;
			int y = -205 + MembersFlag.clickY;
			if (y < 0)
				y = 0;
			else if (y + height > 261)
				y = 261 - height;
			MenuOffset.y = y;
		} else if (~OutBuffer.clickX < -18
				&& MembersFlag.clickY > 357 && OutBuffer.clickX < 496
				&& ~MembersFlag.clickY > -454) {
			// Area 2 covers clickX 18-495 and clickY 358-452. Placement is relative to (17,
			// 357) within 479 by 96.
			UiState.menuOpen = true;
			ToolTip.area = 2;
			MenuBounds.height = 15 * MenuState.optionCount - -22;
			MenuBox.width = width;
			int y = -357 + MembersFlag.clickY;
			int x = -(width / 2) + OutBuffer.clickX - 17;
			// A negative y becomes 0 without the bottom check, and the x checks below follow the
			// same order.
			if (~y > -1)
				y = 0;
			else if (~(y + height) < -97)
				y = 96 + -height;
			if (~x <= -1) {
				if (~(width + x) < -480)
					x = -width + 479;
			} else
				x = 0;
			MenuOffset.y = y;
			MenuPosition.x = x;
		}
		if (!ignore)
			FrameCounter.clearTexts(92);
	}

	public static void resetBuffers(int dummy) {
		FrameCounter.resetCount++;
		// The first two caches are always flushed, and DrawQueue.sessionCache only when dummy is
		// 2793.
		MenuData.cache.flush(false);
		RenderSettings.cache.flush(false);
		if (dummy == 2793)
			DrawQueue.sessionCache.flush(false);
	}

	public static boolean dirty;
	public static int frameOffset;
	public static Sprite[] sprites;
}
