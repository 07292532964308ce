/**
 * Paces a loop with a ten-slot history of millisecond timestamps. The constructor seeds the
 * history through setValue(512). Each compute call compares now with the timestamp from ten calls
 * earlier to derive a rate in 1/256 units, sleeps, and returns how many ticks the accumulated rate
 * covers. handle zeroes the history, so the next compute keeps its previous rate. The class also
 * holds static client helpers: chat history insertion, key ring-buffer polling, widget action
 * packets, region scene shifting, interface drawing, sound effect queueing, session release and
 * clearing of static references.
 */
public class MillisTimer extends CursorSet {

	public static int unusedStaticE;
	public static int unusedStaticA;
	/**
	 * Slot in sampleTimes that compute reads and then overwrites; it cycles 0 to 9.
	 */
	public int sampleIndex;
	public long lastTime;
	/**
	 * Fraction of a tick added per pass, where 256 is one full tick; compute keeps it within 25 to
	 * 256.
	 */
	public int rateScale;
	/**
	 * Millisecond value passed to BitmapPool.sleep by compute.
	 */
	public int frameDelay;
	public static int unusedStaticB;
	public static int enqueueCount;
	public static int drawCount;
	public long[] sampleTimes;
	/**
	 * Tick remainder in 1/256 units carried between compute calls; it stays within 0 to 255 once
	 * compute returns.
	 */
	public int accumulator;
	public static int releaseCount;
	public static int handleCount;
	public static int sendCount;
	public static int computeCount;
	public static int unusedStaticC;
	public static int typeNineCount;
	public static GameString fontsText;
	public static int unusedStaticD;
	public static Archive archiveB;
	public static LoginCache loginCache;
	public static int resetCount;
	public static int pushCount;
	public static int pollCount;
	public static int shiftCount;
	public static NodeList pendingQueue = new NodeList();
	public static GameString tooManyAttemptsText = ActionHandler.createEncodedText("Zu viele Anmelde)2Versuche von Ihrer Adresse", -84);
	public static boolean pending;
	public static GameString currentText;
	public static int stateIndex;
	public static Archive archiveA;
	public static GameString connectingText;
	public static GameString displayText;
	public static GameString alphabetText;
	public static int regionCenterY;

	static {
		unusedStaticC = 0;
		fontsText = ActionHandler.createEncodedText("Loaded fonts", -89);
		pending = false;
		stateIndex = 0;
		// currentText starts out as the same object as fontsText.
		currentText = fontsText;
		connectingText = ActionHandler.createEncodedText("Connecting to update server", -105);
		LoadingScreen.statusText = connectingText;
		alphabetText = ActionHandler.createEncodedText(
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789(Q(R+R(T(U^(V(Z(X(Y)2_=)0[*U]*W;:(W@(S*X)1<)3>)4?*6*V ",
				-121);
		displayText = alphabetText;
		// The login cache is built here with the argument 128.
		loginCache = new LoginCache(128);
	}


	public static void addChatMessage(int type, byte guard, GameString text, GameString sender) {
		try {
			// A type 0 message while a dialog interface is open (id other than -1) is also kept as
			// pending dialog text, and the dialog timer restarts.
			if (((type == 0) && (BitMath2.dialogInterfaceId != -1))) {
				BitmapPool.pendingText = text;
				InputState.dialogMessageTimer = 0;
			}

			MillisTimer.pushCount++;
			if (BitMath2.dialogInterfaceId == -1) {
				ClientState.chatDirty = true;
			}

			// Moves entries 0 to 98 up one slot in the three parallel 100-entry arrays, dropping
			// entry 99, so slot 0 is free for the newest message.
			for (int index = 99; index > 0; index--) {
				Node.chatTypes[index] = Node.chatTypes[index - 1];
				ChatHistory.senders[index] = ChatHistory.senders[index - 1];
				SceneRenderable.chatMessages[index] = SceneRenderable.chatMessages[index - 1];
			}

			// Any guard of 64 or below also clears the pending flag.
			if ((guard <= 64)) {
				pending = false;
			}

			Node.chatTypes[0] = type;
			ChatHistory.senders[0] = sender;
			SceneRenderable.chatMessages[0] = text;
		} catch (RuntimeException e) {
			throw GameString.wrapException(e,
					(("df.I(" + type + ',' + guard + ',' + (text != null ? "{...}" : "null") + ','
							+ (sender != null ? "{...}" : "null") + ')')));
		}
	}

	/**
	 * Reads the next key event from the ring buffer
	 * 
	 * @param step amount the read index advances by
	 */
	public static boolean pollQueue(int step) {
		pollCount++;
		synchronized (InputState.inputLock) {
			// Equal read and write indexes mean the ring buffer is empty, so no key code or char
			// is changed.
			if ((Clock.keyReadIndex == ToolTip.keyWriteIndex)) {
				return false;
			}
			ModalMenu.keyCode = GameState.keyCodes[Clock.keyReadIndex];
			KeyboardState.keyChar = PendingSpawn.keyChars[Clock.keyReadIndex];
			// The & 127 wraps the index in a 128-slot ring, for example 127 + 1 becomes 0; a step
			// of 18 skips ahead 18 slots.
			Clock.keyReadIndex = Clock.keyReadIndex + step & 127;
			return true;
		}
	}

	/**
	 * Clear all reference types
	 * 
	 * @param clearAgain true for additional clearing
	 */
	public static void clearCaches(boolean clearAgain) {
		// After this, pendingQueue and the texts are null until they are set again.
		MillisTimer.archiveB = null;
		MillisTimer.archiveA = null;
		MillisTimer.loginCache = null;
		MillisTimer.fontsText = null;
		MillisTimer.currentText = null;
		MillisTimer.pendingQueue = null;
		if (clearAgain) {
			MillisTimer.currentText = null;
		}

		LoadingScreen.statusText = null;
		MillisTimer.alphabetText = null;
		MillisTimer.connectingText = null;
		MillisTimer.displayText = null;
		MillisTimer.tooManyAttemptsText = null;
	}

	public MillisTimer() {
		this.sampleTimes = new long[10];
		this.setValue(512);

	}

	/**
	 * Resets the accumulator and rate; with 512 also seeds the sample history
	 * with the current time
	 * 
	 * @param mode 512 to seed the sample history
	 */
	@Override
	public void setValue(int mode) {
		resetCount++;
		this.accumulator = 0;
		this.rateScale = 256;
		// Only mode 512 seeds the history: all ten slots get the same time, so the first compute
		// measures its span from this moment.
		if (mode == 512) {
			this.frameDelay = 1;
			this.lastTime = Clock.getAdjustedTime(-5321);
			for (int index = 0; index < 10; index++) {
				this.sampleTimes[index] = this.lastTime;
			}
		}
	}

	/**
	 * Sends the action packet for a component and runs its action script
	 * 
	 * @param widgetId component identifier
	 * @param childIndex child index within the component
	 * @param guard gate check value
	 * @param action action number, 1 to 10
	 */
	public static void sendWidgetAction(int widgetId, int childIndex, int guard, int action) {
		if (action == 1) {
			Network.outBuffer.writeOpcode((byte) -14, 197);
			ActionCounters.action1Count++;
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, -51);

		}
		// Action 2 is matched only through guard: the test holds when guard is -action - 1, for
		// example guard -3 with action 2. Since this test ignores which other block also matched,
		// guard -4 with action 3 writes both this packet and the action 3 packet.
		if ((~action == guard)) {
			Network.outBuffer.writeOpcode((byte) -14, 34);
			ChatState.pendingIndex++;
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, -92);

		}
		if ((action == 3)) {
			OptionCounters.action3Count++;
			Network.outBuffer.writeOpcode((byte) -14, 35);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, 113);

		}
		if ((action == 4)) {
			Network.outBuffer.writeOpcode((byte) -14, 41);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, -118);
			Npc.action4Count++;
		}

		if (action == 5) {
			NodeList.action5Count++;
			Network.outBuffer.writeOpcode((byte) -14, 165);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, 82);

		}
		sendCount++;
		if (((action == 6))) {
			Widget.action6Count++;
			Network.outBuffer.writeOpcode((byte) -14, 167);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, -54);
		}

		if (action == 7) {
			InterfaceStore.action7Count++;
			Network.outBuffer.writeOpcode((byte) -14, 194);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, 92);

		}

		if (((action == 8))) {
			WidgetDrag.action8Count++;
			Network.outBuffer.writeOpcode((byte) -14, 132);
			Network.outBuffer.writeInt(true, widgetId);
			// For action 8 the second writeShort argument comes from guard + 82 rather than a
			// constant.
			Network.outBuffer.writeShort(childIndex, guard + 82);

		}

		if (action == 9) {
			MillisTimer.typeNineCount++;
			Network.outBuffer.writeOpcode((byte) -14, 150);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, -112);
		}

		if (((action == 10))) {
			ItemPile.action10Count++;
			Network.outBuffer.writeOpcode((byte) -14, 239);
			Network.outBuffer.writeInt(true, widgetId);
			Network.outBuffer.writeShort(childIndex, 117);

		}

		// After any packet, the child widget's action script runs with the action number, if the
		// widget exists and has action arguments.
		Widget widget = FogSettings.getChildEntry(widgetId, 0, childIndex);
		if (widget != null && widget.actionArgs != null) {
			UiEvents.runWidgetScript(4, widget, widget.actionArgs, null, 0, 0, action);
		}
	}

	/**
	 * Clears the sample history
	 * 
	 * @param guard division guard value
	 */
	@Override
	public void handle(byte guard) {
		for (int index = 0; index < 10; index++) {
			this.sampleTimes[index] = 0L;
		}


		MillisTimer.handleCount++;
		// Integer division by zero throws ArithmeticException when guard is between -70 and 36,
		// after the history has already been cleared.
		int unused = 21 / ((-17 - guard) / 54);
	}

	/**
	 * Compute adaptive tick count from elapsed time
	 * 
	 * @param elapsedMs tick period in milliseconds
	 * @param calibrateEpoch minimum sleep in milliseconds
	 * @param targetMs guard value, expected to be 512
	 */
	@Override
	public int compute(int elapsedMs, int calibrateEpoch, int targetMs) {
		// Any targetMs other than 512 also consumes one queued key event, moving the read index by
		// 18.
		if (targetMs != 512) {
			pollQueue(18);
		}

		MillisTimer.computeCount++;
		int savedRate = this.rateScale;
		int savedDelay = this.frameDelay;
		this.frameDelay = 1;
		this.rateScale = 300;
		this.lastTime = Clock.getAdjustedTime(-5321);
		// A zero slot means the history was cleared by handle, so the previous rate and delay are
		// restored rather than computed from it.
		if (this.sampleTimes[this.sampleIndex] == 0) {
			this.rateScale = savedRate;
			this.frameDelay = savedDelay;
		} else if (this.sampleTimes[this.sampleIndex] < this.lastTime) {
			// Rate is 256 times the expected span (ten periods) over the measured span. With
			// elapsedMs 20 and 400 ms over the last ten calls, 20*256*10/400 = 128, so each tick
			// needs two passes.
			this.rateScale = (int) ((elapsedMs << 8) * 10 / (this.lastTime - this.sampleTimes[this.sampleIndex]));
		}

		// ~rateScale > -26 holds exactly when rateScale is below 25, which sets the lower bound.
		if (~this.rateScale > -26) {
			rateScale = 25;
		}

		// A rate above 256 means the loop runs ahead, so the spare time per call becomes the
		// delay. With elapsedMs 20 and a 150 ms span, the delay is 20 - 15 = 5.
		if (this.rateScale > 256) {
			this.rateScale = 256;
			this.frameDelay = (int) (elapsedMs - (this.lastTime - this.sampleTimes[this.sampleIndex]) / 10L);
		}

		// Holds when elapsedMs is less than frameDelay, so the delay never exceeds one period.
		if (~elapsedMs > ~frameDelay) {
			frameDelay = elapsedMs;
		}

		this.sampleTimes[this.sampleIndex] = this.lastTime;
		this.sampleIndex = (1 + this.sampleIndex) % 10;
		// Moving every recorded time forward by the coming delay shrinks later measured spans by
		// that amount.
		if (frameDelay > 1) {
			for (int loop = 0; loop < 10; loop++) {
				if (this.sampleTimes[loop] != 0) {
					this.sampleTimes[loop] += this.frameDelay;
				}
			}
		}

		// Holds when frameDelay is below calibrateEpoch, which raises it to that minimum.
		if (~this.frameDelay > ~calibrateEpoch) {
			this.frameDelay = calibrateEpoch;
		}

		BitmapPool.sleep(-84, this.frameDelay);

		int tickCount = 0;
		// Adds rateScale until the accumulator reaches 256. With accumulator 0 and rate 100 it
		// passes 100, 200 and 300, giving 3 ticks, and 300 & 255 leaves 44 for the next call.
		for (; ~this.accumulator > -257; this.accumulator += this.rateScale) {
			tickCount++;
		}
		this.accumulator &= 255;

		return tickCount;
	}

	/**
	 * Shift entity positions, tile arrays, and region after coordinate reset
	 * 
	 * @param tileX new tile X value
	 * @param centerX region center X
	 * @param baseDelta division guard value
	 * @param centerY region center Y
	 * @param baseX local player X argument
	 * @param baseY local player Y argument
	 */
	public static void shiftScene(int tileX, int centerX, int baseDelta, int centerY, int baseX, int baseY) {
		MillisTimer.shiftCount++;
		// && binds before ||, so a plane change alone triggers the shift only in low memory mode;
		// a change in either center coordinate always does.
		if ((centerX != ClickTracker.regionCenterX) || centerY != MillisTimer.regionCenterY
				|| tileX != SceneState.scenePlane && DetailSettings.lowMemory) {
			// Throws ArithmeticException when baseDelta is between -31 and 83.
			int unused = 123 % ((baseDelta - 26) / 58);
			ClickTracker.regionCenterX = centerX;
			SceneState.scenePlane = tileX;
			if (!DetailSettings.lowMemory) {
				SceneState.scenePlane = 0;
			}

			MillisTimer.regionCenterY = centerY;
			NodeTable.setGameState((byte) -127, 25);
			LanguageSettings.drawMessageBox(null, NodeList.loadingText, false, 257);
			int oldBaseX = ModelBuilder.regionBaseX;
			// Base is eight tiles per center unit, offset by six units. Moving centerX from 400 to
			// 402 changes the base from 3152 to 3168, so deltaX is 16 and an npc at tile 50 moves
			// to 34.
			ModelBuilder.regionBaseX = (centerX - 6) * 8;
			int deltaX = -oldBaseX + ModelBuilder.regionBaseX;
			int oldBaseY = ChatRoom.regionBaseY;
			ChatRoom.regionBaseY = 8 * centerY - 48;
			int deltaY = -oldBaseY + ChatRoom.regionBaseY;
			oldBaseY = ChatRoom.regionBaseY;
			oldBaseX = ModelBuilder.regionBaseX;

			for (int index = 0; index < 32768; index++) {
				Npc npc = CacheableNode.npcs[index];
				if (npc != null) {
					for (int step = 0; step < 10; step++) {
						npc.tileX[step] -= deltaX;
						npc.tileY[step] -= deltaY;
					}

					// World coordinates use 128 units per tile, so they shift by delta times 128.
					npc.worldY -= deltaY * 128;
					npc.worldX -= deltaX * 128;
				}
			}

			for (int index = 0; index < 2048; index++) {
				Player player = TileInfo.players[index];
				if (player != null) {
					for (int step = 0; step < 10; step++) {
						player.tileX[step] -= deltaX;
						player.tileY[step] -= deltaY;
					}

					player.worldX -= deltaX * 128;
					player.worldY -= deltaY * 128;
				}
			}

			ClientState.plane = tileX;
			int endX = 104;
			TimerTask.localPlayer.setPosition(baseX, false, 10, baseY);
			int startX = 0;
			int stepX = 1;
			int startY = 0;
			int endY = 104;
			int stepY = 1;
			// The copy is done in place within the same arrays. For a negative delta the loop
			// walks downward so that each source cell is read before it is overwritten; for a
			// positive delta the source is ahead of the walk.
			if (deltaX < 0) {
				startX = 103;
				endX = -1;
				stepX = -1;
			}

			if (deltaY < 0) {
				startY = 103;
				endY = -1;
				stepY = -1;
			}

			for (int x = startX; x != endX; x += stepX) {
				for (int y = startY; y != endY; y += stepY) {
					int srcX = x + deltaX;
					int srcY = y + deltaY;

					for (int plane = 0; plane < 4; plane++) {
						// Cells whose source lies outside the 104 by 104 area are cleared.
						if (srcX >= 0 && srcY >= 0 && srcX < 104 && srcY < 104) {
							SceneData.groundItems[plane][x][y] = SceneData.groundItems[plane][srcX][srcY];
						} else {
							SceneData.groundItems[plane][x][y] = null;
						}
					}
				}
			}

			for (PendingSpawn spawn = (PendingSpawn) SpawnQueue.pendingSpawns
					.first(-1); spawn != null; spawn = (PendingSpawn) SpawnQueue.pendingSpawns
					.next(1)) {
				spawn.localY -= deltaY;
				spawn.localX -= deltaX;
				// A spawn that leaves the 0 to 103 range after shifting is unlinked from the
				// pending list.
				if (~spawn.localX > -1 || spawn.localY < 0 || spawn.localX >= 104
						|| spawn.localY >= 104) {
					spawn.unlink(79);
				}
			}

			Node.soundEffectCount = 0;
			// destinationX of 0 is treated as no destination, so neither coordinate is shifted.
			if (GameState.destinationX != 0) {
				FogSettings.destinationY -= deltaY;
				GameState.destinationX -= deltaX;
			}

			// These resets mark the scene as not loaded and empty the region node and effect
			// collections for rebuilding.
			SceneFlags.sceneLoaded = false;
			Connection.minimapPlane = -1;
			SceneLists.regionNodes.clear(true);
			EffectStore.regionEffects.clear(true);
		}
	}

	/**
	 * Draws the components of an interface, then any deferred components
	 */
	public static boolean drawInterface(int index, int x, int y, int plane, byte b, int flags, int timing) {
		MillisTimer.drawCount++;
		if (!SubValidator.validate(0, index)) {
			return false;
		}
		// Throws ArithmeticException when b is between -52 and 34.
		int unused = 26 % ((-9 - b) / 44);
		// Cleared first so that only components deferred during this draw get the second pass,
		// which uses the deferred offsets.
		DeferredDraw.components = null;
		boolean dirty = LocDefinition.drawWidgets(SubTable.entries[index], timing, -1, -1, flags, x, 0, 0, plane, y);

		if (DeferredDraw.components != null) {
			LocDefinition.drawWidgets(DeferredDraw.components, timing, -1, -1412584499, flags, x,
					WidgetDrag.deferredY, DrawOffsets.deferredX, plane, y);
		}
		// Only the first pass decides the returned value.
		return dirty;
	}

	/**
	 * Enqueues an event if events are enabled and the queue holds fewer than 50
	 * 
	 * @param value stored event value
	 * @param hint stored hint value
	 * @param guard guard value
	 * @param code event code, ignored when 0
	 */
	public static void queueSoundEffect(int value, int hint, byte guard, int code) {
		// Node.soundEffectCount is the event count, and the arrays hold at most 50 events.
		if ((ClientSettings.soundEffectVolume != 0) && ((code != 0)) && (Node.soundEffectCount < 50)) {
			StringNode.soundEffectIds[Node.soundEffectCount] = value;
			Node.soundEffectLoops[Node.soundEffectCount] = code;
			DelayNode.soundEffectDelays[Node.soundEffectCount] = hint;
			// The new entry has no sound data yet and a location of 0.
			Buffer.soundEffects[Node.soundEffectCount] = null;
			ClientState.soundEffectLocations[Node.soundEffectCount] = 0;
			Node.soundEffectCount++;
		}
		// The guard only affects the counter, not whether the event is queued.
		if (guard >= 42) {
			MillisTimer.enqueueCount++;
		}
	}

	/**
	 * Drops the active session reference
	 * 
	 * @param guard guard value
	 */
	public static void releaseSession(byte guard) {
		// Any guard other than -34 does nothing.
		if (guard == -34) {

			if (WidgetRenderer.activeSession != null) {
				// The reference is nulled while holding the session object's monitor, so this
				// waits for any code that is synchronized on it.
				synchronized (WidgetRenderer.activeSession) {
					WidgetRenderer.activeSession = null;
				}
			}
			releaseCount++;
		}

	}

}
