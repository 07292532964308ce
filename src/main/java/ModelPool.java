/**
 * Static client routines that work on state held in other classes. loadIfComplete checks that a
 * definition group and every file it references are present before building a GameLogic.
 * queueFrameSound and writeChatText fill shared sound and packet buffers, and updateUi redraws the
 * screen. updateHover first lets handleDragRelease move or drop a dragged widget, then rebuilds
 * the menu and reorders it with swapOptions across the parallel option tables. Most methods bump a
 * static call counter, and the only instance code is the constructor.
 */
public class ModelPool {
	public static ModelCacheEntry cachedModels;

	public static int activeSlot;

	public static int nameInputAction = 0;

	public int worldX;

	public int maxX;

	public int maxY;

	public int flags;

	public int info;

	public int uid;

	public int pendingAcks = 0;

	public int height;

	public RequestNode pendingRequest;

	public int minX;

	public int minY;

	public int plane;

	public static int clickedWidgetId = 0;

	public static int cameraAngle = 0;

	public int rotation;

	/**
	 * Each call counter rises by one at the start of its matching method.
	 */
	public static int loadCallCount;

	public static int readCallCount;

	public static int updateCallCount;

	public static int addMarkerCallCount;

	public static int releaseCallCount;

	public static int dropCount;

	public static int reconnectCount;

	public static GameString connectErrorText = ActionHandler.createEncodedText(
			"Fehler bei der Verbindung zum Server)3", -90);

	public static int gcdCallCount;

	public static GameString connectFailText = ActionHandler.createEncodedText(
			"Die Verbindung konnte", -80);

	public int worldY;

	static {
		activeSlot = -1;
	}

	/**
	 * Returns null while any piece is missing or GameLogic's constructor throws; the loop never
	 * stops early, so every index is checked.
	 */
	public static GameLogic loadIfComplete(Archive definitionArchive,
			int definitionType, boolean compressed, Archive compressedArchive,
			int archiveIndex) {
		loadCallCount++;
		try {
			boolean complete = true;
			int definitionIndices[] = definitionArchive.getFileIds((byte) 112,
					archiveIndex);
			for (int index = 0; index < definitionIndices.length; index++) {
				byte definitionData[] = definitionArchive.getFile(
						definitionIndices[index], archiveIndex, false);
				if (definitionData == null) {
					complete = false;
					continue;
				}
				// The first two bytes reference an entry in the second archive
				int baseId = ((definitionData[0] & 0xff) << 1442206280)
						+ (definitionData[1] & 0xff);
				byte archiveData[];
				// The compressed flag swaps which getFile argument takes baseId and which takes 0.
				if (!compressed) {
					archiveData = compressedArchive.getFile(0, baseId, false);
				} else {
					archiveData = compressedArchive.getFile(baseId, 0, false);
				}
				if (archiveData == null) {
					complete = false;
				}
			}

			// With argument 62, handleDragRelease fails its b <= -93 test, so this call only
			// raises releaseCallCount.
			if (definitionType != 1442206280) {
				handleDragRelease((byte) 62);
			}
			if (!complete) {
				return null;
			}
			try {
				return new GameLogic(definitionArchive,
						compressedArchive, archiveIndex, compressed);
			} catch (Exception e) {
				return null;
			}
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception, "j.E("
					+ (definitionArchive != null ? "{...}" : "null") + ','
					+ definitionType + ',' + compressed + ','
					+ (compressedArchive != null ? "{...}" : "null") + ','
					+ archiveIndex + ')');
		}
	}

	public ModelPool() {
		uid = 0;
	}

	/**
	 * Queues at most 50 effects, with Node.soundEffectCount as the count. Nothing is queued at zero volume
	 * or when ignored is above -39.
	 */
	public static void queueFrameSound(int xTile, byte ignored, int yTile,
			int level, Sequence scene) {
		addMarkerCallCount++;
		if (Node.soundEffectCount >= 50 || AmbientSound.globalVolume == 0) {
			return;
		}
		if (scene.frameSounds == null || xTile >= scene.frameSounds.length
				|| ignored > -39) {
			return;
		}
		// xTile indexes frameSounds, and an entry of zero queues nothing.
		int marker = scene.frameSounds[xTile];
		if (marker != 0) {
			// The shift counts mask to 8 and 4, so the effect id is marker >> 8 and the loop count
			// is bits 4 to 6.
			StringNode.soundEffectIds[Node.soundEffectCount] = marker >> -1143187544;
			Node.soundEffectLoops[Node.soundEffectCount] = (marker >> -2055410716) & 7;
			DelayNode.soundEffectDelays[Node.soundEffectCount] = 0;
			Buffer.soundEffects[Node.soundEffectCount] = null;
			// Both coordinates drop 64 and divide by 128; for example 320 becomes 2.
			level -= 64;
			level /= 128;
			yTile -= 64;
			yTile /= 128;
			// Packs yTile << 16, level << 8 and the marker's low four bits; the subtract-negative
			// forms are additions, so yTile 2, level 1 and low bits 5 give 0x20105.
			ClientState.soundEffectLocations[Node.soundEffectCount] = (yTile << -1015338576)
					- -(level << -14575448) - -(marker & 15);
			Node.soundEffectCount++;
		}
	}

	/**
	 * Writes the length and the Huffman-encoded text into the buffer and
	 * returns the number of bytes written.
	 */
	public static int writeChatText(Buffer buffer, GameString text, int i) {
		try {
			// The count covers the smart length prefix and the compressed bytes, because it is
			// measured from the position before either is written.
			int baseOffset = buffer.position;
			buffer.writeSmart((byte) 113, text.length);
			readCallCount++;
			// Throws ArithmeticException for i values between -88 and 2
			int guard = 38 % ((i - -43) / 46);
			// compress returns how many bytes it wrote into payload at the current position, which
			// moves position past them.
			buffer.position += ArchiveCleaner.tileMap
					.compress(0, -68, text.bytes,
							text.length, buffer.position,
							buffer.payload);
			return -baseOffset + buffer.position;
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception,
					("j.A(" + (buffer != null ? "{...}" : "null") + ',' + (text != null ? "{...}"
							: "null") + ',' + i) + ')');
		}
	}

	/**
	 * Any i other than 255 also calls handleDragRelease(3), which fails the b <= -93 test and only
	 * raises its counter.
	 */
	public static void clearStatics(int i) {
		cachedModels = null;
		connectFailText = null;
		connectErrorText = null;
		if (i != 255) {
			handleDragRelease((byte) 3);
		}
	}

	public static void updateUi(int i) {
		RenderHooks.beginFrame((byte) 61);
		updateCallCount++;
		// Throws ArithmeticException for i values between -108 and -30
		int guard = -65 % ((i - -69) / 40);
		RedrawState.redrawAll = true;
		ErrorCounter.refreshPanels((byte) -47);
		// A side interface, when set, is drawn in place of the selected tab's interface; ~x != 0
		// means x != -1, and a false result from drawInterface sets tabDirty.
		if (TileCache.sideInterfaceId != -1) {
			if (!MillisTimer.drawInterface(TileCache.sideInterfaceId, 261, 0, 1, (byte) 92, 0, 190)) {
				LoginCache.tabDirty = true;
			}
		} else if (~Packet.tabInterfaces[LoginCache.selectedTab] != 0
				&& !MillisTimer.drawInterface(Packet.tabInterfaces[LoginCache.selectedTab],
						261, 0, 1, (byte) -92, 0, 190)) {
			LoginCache.tabDirty = true;
		}
		// ~area == -2 means area is 1; a menuLayout of 1 picks drawAltMenu, and any other value
		// picks drawMenu.
		if (UiState.menuOpen && ~ToolTip.area == -2) {
			if (~MenuConfig.menuLayout != -2) {
				UiEvents.drawMenu(16776960);
			} else {
				MenuRenderer.drawAltMenu(-1);
			}
		}
		LayoutMetrics.drawScreen(14366);
	}

	/**
	 * Moves the dragged widget with the mouse, fires its drag listeners and,
	 * once the mouse button is released, completes the drop.
	 */
	public static void handleDragRelease(byte b) {
		releaseCallCount++;
		// Runs only for b of -93 or lower; calls with any other value only raise releaseCallCount.
		if (b <= -93 && Archive.draggedWidget != null) {
			Widget dragged = Archive.draggedWidget;
			Widget target = WidgetTree.getDragArea(dragged, 100);
			// Without a drag area the drag ends at once.
			if (target == null) {
				Archive.draggedWidget = null;
			} else {
				DragTimer.dragCycles++;
				int mouseX = ArgParser.mouseX;
				int mouseY = MouseState.mouseY;
				// The ~ tests check dragArea 0, 1 and 2; each subtracts the origin of the main
				// view (4,4), side panel (553,205) or chat box (17,357), matching updateHover's
				// regions.
				if (~DisplaySettings.dragArea == -1) {
					mouseY -= 4;
					mouseX -= 4;
				}
				if (~DisplaySettings.dragArea == -2) {
					mouseY -= 205;
					mouseX -= 553;
				}
				if (~DisplaySettings.dragArea == -3) {
					mouseY -= 357;
					mouseX -= 17;
				}
				// Top-left position of the dragged widget, keeping the point where it was grabbed
				// under the mouse.
				int y = mouseY - Archive.dragOffsetY;
				int x = mouseX - DragOffsets.dragOffsetX;
				int[] targetPos = LinkedQueue.computeOffsets(target, (byte) -78);
				// Clamps the widget inside the area. The ~ test means the area's right edge is
				// left of the widget's, so an area at x 100 and width 200, with a widget width of
				// 50 and x of 280, gives x 250.
				if (targetPos[0] > x) {
					x = targetPos[0];
				}
				if (~(target.width + targetPos[0]) > ~(dragged.width + x)) {
					x = -dragged.width + (targetPos[0] - -target.width);
				}
				if (targetPos[1] > y) {
					y = targetPos[1];
				}
				// The id >> 16 shift (the count masks to 16) picks the interface and parentId &
				// 0xffff picks the child, giving the parent used for parent coordinates.
				Widget parent = SubTable.entries[dragged.id
						>> 1425151120][0xffff & dragged.parentId];
				if (targetPos[1] - -target.height < dragged.height + y) {
					y = -dragged.height + (target.height + targetPos[1]);
				}
				// scrolledX and scrolledY are the position inside the area's scrolled content, and
				// the drag scripts receive these.
				int scrolledY = -targetPos[1] + y - -target.scrollY;
				int scrolledX = target.scrollX + (-targetPos[0] + x);
				int[] parentPos = LinkedQueue.computeOffsets(parent, (byte) -78);
				int parentX = parent.scrollX + -parentPos[0] + x;
				// deltaX and deltaY are how far the widget has moved from its own x and y.
				int deltaX = -dragged.x + parentX;
				int parentY = -parentPos[1] + y - -parent.scrollY;
				int deltaY = parentY + -dragged.y;
				// The ~ tests mean both deltas lie within ±dragDeadZone. Inside it, or until
				// dragCycles passes dragDeadTime, and before a drag starts, the script coordinates
				// are pulled back by the delta; otherwise the drag becomes active.
				if (~dragged.dragDeadZone <= ~deltaX && ~-dragged.dragDeadZone >= ~deltaX
						&& ~dragged.dragDeadZone <= ~deltaY && -dragged.dragDeadZone <= deltaY
						&& !UiEvents.dragActive) {
					int anchorY = parentY - deltaY;
					scrolledY -= deltaY;
					int anchorX = parentX - deltaX;
					int offsetX = 0;
					scrolledX -= deltaX;
					int offsetY = 0;
				} else if (dragged.dragDeadTime >= DragTimer.dragCycles && !UiEvents.dragActive) {
					int anchorY = parentY - deltaY;
					scrolledX -= deltaX;
					int anchorX = parentX - deltaX;
					int offsetX = 0;
					scrolledY -= deltaY;
					int offsetY = 0;
				} else {
					UiEvents.dragActive = true;
				}
				if (Archive.draggedWidget.onDragListener != null && UiEvents.dragActive) {
					UiEvents.runWidgetScript(4, dragged, dragged.onDragListener, null,
							scrolledX, scrolledY, 0);
				}
				// Button released: a drag that never became active counts as a click.
				if (ToolTip.heldButton == 0) {
					if (!UiEvents.dragActive) {
						if (Archive.draggedWidget.onDragCompleteListener != null) {
							UiEvents.runWidgetScript(4, dragged, dragged.onDragCompleteListener,
									null, scrolledX, scrolledY, 0);
						}
						// ~labelCount != -2 means labelCount != 1, and ~optionCount < -1 means
						// optionCount > 0; in that case the top option (last index) runs directly,
						// otherwise the menu is laid out.
						if (~ActionHandler.labelCount != -2 && !TileInfo.isSpecialType(MenuState.optionCount - 1, 8192)
								|| MenuState.optionCount <= 2) {
							if (~MenuState.optionCount < -1) {
								ActionHandler.dispatchMenuAction(MenuState.optionCount - 1, -125);
							}
						} else {
							FrameCounter.layoutMenu(true);
						}
					} else {
						// The drop target is looked up at the mouse position relative to the area,
						// because scrolledY minus scrollY plus the grab offset undoes the earlier
						// steps.
						Widget dropSlot = client.findDropTarget(0, Archive.dragOffsetY + scrolledY - target.scrollY,
								DragOffsets.dragOffsetX + (-target.scrollX + scrolledX), target,
								dragged);
						if (Archive.draggedWidget.onDropListener != null) {
							UiEvents.runWidgetScript(4, dragged, dragged.onDropListener,
									dropSlot, scrolledX, scrolledY, 0);
						}
						// Sends opcode 57 with the dragged component index, the slot's id, the
						// dragged id and the slot's component index, in that order.
						if (dropSlot != null && GameString.getDragProperties(dragged, -54) != null) {
							FrameSet.packetCount++;
							Network.outBuffer.writeOpcode((byte) -14, 57);
							Network.outBuffer.writeKeyed(-1084673848,
									dragged.componentIndex);
							Network.outBuffer.writeIntME(dropSlot.id, (byte) 122);
							Network.outBuffer.writeInt(true,
									dragged.id);
							Network.outBuffer.writeShortAdd(dropSlot.componentIndex, (byte) 117);
						}
					}
					// Cleared on any release, which ends the drag.
					Archive.draggedWidget = null;
				}
			}
		}
	}

	/**
	 * Greatest common divisor of a and b (Euclid's algorithm).
	 */
	public static int gcd(int check, int a, int b) {
		// ~a < ~b means a > b, so the smaller value ends up in a.
		if (~a < ~b) {
			int temp = b;
			b = a;
			a = temp;
		}
		gcdCallCount++;
		// Throws ArithmeticException for check values between 19 and 95
		int guard = 72 / ((check - 57) / 39);
		int remainder;
		// For example 12 and 18 give remainders 6 and then 0, leaving b = 6; an a of 0 returns b
		// directly.
		for (; a != 0; a = remainder) {
			remainder = b % a;
			b = a;
		}
		return b;
	}

	/** The object's model (an interactive scene object). */
	public Renderable model;
	public static Sprite redstone1;

	/**
	 * The tick's look at what is under the mouse: a widget being dragged follows it
	 * (handleDragRelease), then, while no menu is open, the menu is made again: cancel (1003) at
	 * the bottom, the options of the interfaces under the mouse (ComponentRenderer.handleMouse, pass 0)
	 * and, in the 3D view without a main interface, of the scene (SceneManager.addSceneMenuOptions,
	 * from the things the last drawn frame found under the mouse). Options of 1000 and up
	 * (examine, cancel, the ones put 2000 higher) then go below the others, in their order.
	 */
	public static void updateHover(byte guard) {
		handleDragRelease(guard);
		if (UiState.menuOpen)
			return;
		MenuState.optionCount = 0;
		// Cancel is added first, so it sits at index 0.
		MenuState.addMenuOption(0, 1003, 0, guard, 0, null, ChatLog.cancelText);
		int mouseX = ArgParser.mouseX;
		int mouseY = MouseState.mouseY;
		if (ConfigOptions.fullscreenInterfaceId != -1) {
			ComponentRenderer.handleInterfaceMouse(0, ConfigOptions.fullscreenInterfaceId, 3, 0, 0, 765, 503);
			ComponentRenderer.handleInterfaceMouse(0, OverlayState.sideOverlayId, 3, 0, 0, 765, 503);
		} else {
			// Main-view options are added only while the mouse is inside it, while the side and
			// chat calls run wherever the mouse is.
			if (mouseX > 4 && mouseY > 4 && mouseX < 516 && mouseY < 338) {
				if (BitMath2.mainInterfaceId != -1) {
					ComponentRenderer.handleInterfaceMouse(0, BitMath2.mainInterfaceId, 0, 4, 4, 516, 338);
				} else {
					ComponentRenderer.handleInterfaceMouse(0, LinkedQueue.screenOverlayId, 0, 4, 4, 516, 338);
					SceneManager.addSceneMenuOptions(false);
				}
			}
			ComponentRenderer.handleInterfaceMouse(0, TileCache.sideInterfaceId != -1 ? TileCache.sideInterfaceId : Packet.tabInterfaces[LoginCache.selectedTab], 1, 553, 205, 743, 466);
			ComponentRenderer.handleInterfaceMouse(0, TileCache.chatInterfaceId != -1 ? TileCache.chatInterfaceId : BitMath2.dialogInterfaceId, 2, 17, 357, 496, 453);
		}
		// Repeats passes that move options of type 1000 or more one place lower past smaller ones
		// until no such pair is left; for example types 1003, 20, 1002 become 1003, 1002, 20.
		boolean moved = true;
		while (moved) {
			moved = false;
			for (int index = 0; index < MenuState.optionCount - 1; index++) {
				if (OptionTypes.optionTypes[index] < 1000 && OptionTypes.optionTypes[index + 1] >= 1000) {
					swapOptions(index, index + 1);
					moved = true;
				}
			}
		}
	}

	/** Exchanges menu options a and b in every menu table. */
	public static void swapOptions(int a, int b) {
		GameString text = ConfigOptions.optionTexts[a];
		ConfigOptions.optionTexts[a] = ConfigOptions.optionTexts[b];
		ConfigOptions.optionTexts[b] = text;
		text = ItemCache.menuTargets[a];
		ItemCache.menuTargets[a] = ItemCache.menuTargets[b];
		ItemCache.menuTargets[b] = text;
		// Every per-option table must be listed here, or after a swap an option's type, id or
		// arguments would belong to another option.
		int[][] tables = { OptionTypes.optionTypes, MenuLookup.optionIds, Widget.arg1Table, PortSelector.slotTable };
		for (int[] table : tables) {
			int value = table[a];
			table[a] = table[b];
			table[b] = value;
		}
	}
}
