/**
 * Builds a set of static texts, buffers and counters when the class loads, keeps a per-instance
 * action position, and turns a chosen menu entry into client state changes and outgoing packets.
 * dispatchMenuAction reads the entry's arguments, opcode and slot from parallel static tables at
 * one index, folds opcodes of 2000 and above back onto their base value, and then runs whichever
 * opcode blocks match. Most blocks either path-find toward a player, NPC or tile and then write a
 * packet to Network.outBuffer, or send a widget packet and record which widget slot was clicked.
 * createEncodedText builds the static GameStrings from plain strings that may carry a two-byte
 * escape, and clearCaches nulls every one of those statics, so code reading them after a clear
 * sees null. getCachedDefinition fills a shared definition cache on demand from an archive, while
 * setScreenBuffers and setSpriteCache hand archives to static fields of other classes.
 */
public class ActionHandler extends ResourceCache {
	/**
	 * Only the opcode 25 block of dispatchMenuAction increments this counter.
	 */
	public static int action25Count;
	public static boolean initialized = false;
	/**
	 * Incremented at the start of each createEncodedText call, so it counts every call, including
	 * those made by the static block.
	 */
	public static int textBuildCount;
	/**
	 * Incremented by setSpriteCache after its optional clear, whatever magic value is passed.
	 */
	public static int cacheSetCount;
	/**
	 * Assigned in the static block, so it refers to the same GameString object as hiddenText;
	 * clearCaches nulls the two fields separately.
	 */
	public static GameString activeText;
	public static GameString hiddenText;
	/**
	 * Counts only lookups that get past the flag test in getCachedDefinition; cache hits and
	 * misses both count.
	 */
	public static int cacheLookupCount;
	/**
	 * Incremented on every dispatchMenuAction call, including calls with a negative index that do
	 * nothing else.
	 */
	public static int dispatchCount;
	public ActionHandler parent;
	public int actionX;
	public Preloader preloader;
	/**
	 * Incremented at the end of setScreenBuffers, so a call that throws does not count.
	 */
	public static int bufferSetCount;
	public int actionY;
	public SettingsLoader plainFloor;
	public int actionOffsetX;
	public int actionOffsetY;
	public boolean flagA;
	public int actionPriority;
	public int pendingDelay;
	/**
	 * The constructor creates five slots that start null.
	 */
	public ModelPool[] objects;
	public ArgParser wallDecoration;
	public ConnectState shapedFloor;
	/**
	 * Incremented once per isDigitCode call, before the flag test.
	 */
	public static int digitCheckCount;
	public int actionBaseX;
	public int actionBaseY;
	/**
	 * The constructor gives this five zeroed entries.
	 */
	public int[] menuIndices;
	public boolean flagB;
	public int objectCount;
	public ChatRoom groundDecoration;
	public boolean flagC;
	public static GameString loginText;
	public int actionZ;
	/**
	 * Backed by a 5000-byte array made in the static block; clearCaches sets the field to null.
	 */
	public static Buffer buffer;
	public int actionIndex;
	public FormatUtil wall;
	/**
	 * Assigned in the static block, so it refers to the same object as loginText.
	 */
	public static GameString loggedText;
	public static boolean[] flags;
	public static LoginCache cache;
	public static int[] ids;
	public static int labelCount;
	public static GameString profileText;
	public static GameString listText;
	public static GameString limitText;
	/**
	 * Set to 50 by the static block; any later createEncodedText call with a flag of -77 or more
	 * overwrites it with -29.
	 */
	public static int tooltipDelay;
	/**
	 * Assigned in the static block, so it is the same object as listText.
	 */
	public static GameString listTextAlias;
	/**
	 * Assigned in the static block, so it is the same object as limitText.
	 */
	public static GameString limitTextAlias;
	static {
		// Every flag passed in this block is below -77, so none of these calls overwrite tooltipDelay.
		// tooltipDelay is set to 50 further down in any case.
		hiddenText = ActionHandler.createEncodedText("Hidden", -111);
		loginText = ActionHandler.createEncodedText(" has logged in)3", -122);
		// Each alias is assigned only after its source has been built; moving an alias above its
		// source would store null.
		activeText = hiddenText;
		loggedText = loginText;
		// The array length fixes the buffer's capacity at 5000 bytes.
		buffer = new Buffer(new byte[5000]);
		flags = new boolean[5];
		// The LoginCache is built with 30 as its only argument.
		cache = new LoginCache(30);
		ids = new int[50];
		labelCount = 0;
		profileText = ActionHandler.createEncodedText("Ihr Charakter)2Profil wird in:", -103);
		listText = ActionHandler.createEncodedText("Loaded update list", -90);
		limitText = ActionHandler.createEncodedText("Login limit exceeded)3", -91);
		tooltipDelay = 50;
		// These aliases copy the reference, not the text, so both fields of each pair name one
		// GameString.
		listTextAlias = listText;
		limitTextAlias = limitText;
	}

	/**
	 * Stores the two archives in static fields of ScreenBuffer and ResourceCache. Any non-zero
	 * flag first runs clearCaches, which drops all of this class's static texts and buffers. A
	 * RuntimeException is rethrown wrapped with the call's arguments, with each archive printed
	 * only as null or {...}.
	 */
	public static void setScreenBuffers(int flag, Archive screenArchive, Archive spriteArchive) {
		try {
			if (flag != 0)
				clearCaches(-16);
			ScreenBuffer.screenArchive = screenArchive;
			ResourceCache.spriteArchive = spriteArchive;
			bufferSetCount++;
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception, "n.A(" + flag + ',' + (screenArchive != null ? "{...}" : "null") + ',' + (spriteArchive != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * A magic value other than 2938 first runs clearCaches, so a caller keeping the static texts
	 * must pass exactly 2938. The archive is stored in SpriteCache even after a clear.
	 */
	public static void setSpriteCache(int magic, Archive archive) {
		if (magic != 2938)
			clearCaches(81);
		cacheSetCount++;
		SpriteCache.archive = archive;
	}

	/**
	 * Nulls every static reference the static block created; counters and tooltipDelay keep their
	 * values. hiddenText ends up null whatever the argument, because it is also cleared
	 * unconditionally further down.
	 */
	public static void clearCaches(int minus77) {
		ActionHandler.ids = null;
		ActionHandler.loginText = null;
		ActionHandler.limitText = null;
		ActionHandler.activeText = null;
		if (minus77 <= 123)
			ActionHandler.hiddenText = null;
		ActionHandler.listTextAlias = null;
		ActionHandler.limitTextAlias = null;
		ActionHandler.hiddenText = null;
		ActionHandler.profileText = null;
		ActionHandler.flags = null;
		ActionHandler.loggedText = null;
		ActionHandler.buffer = null;
		ActionHandler.cache = null;
		ActionHandler.listText = null;
	}

	// Bytes 40..45 start a two-character escape that encodes (c - 40) * 43 + (c2 - 48); zero bytes are dropped.
	public static GameString createEncodedText(String text, int flag) {
		textBuildCount++;
		// String.getBytes() with no argument uses the platform default charset, so a character
		// outside ASCII may give more than one byte, and each byte is handled on its own below.
		byte[] src = text.getBytes();
		int pos = 0;
		int srcLength = src.length;
		// A flag of -77 or more overwrites the static tooltipDelay with -29, as a side effect of
		// building text.
		if (flag >= -77)
			tooltipDelay = -29;
		GameString str = new GameString();
		// Each source byte yields at most one output byte, so a buffer of the source length cannot
		// overflow; escape pairs and zero bytes leave it partly filled, with length counting the
		// bytes written.
		str.bytes = new byte[srcLength];
		while (srcLength > pos) {
			int c = 0xff & src[pos++];
			// ~c > -41 means c < 40, so bytes below 40 or above 45 take this branch and bytes 40
			// to 45 start an escape.
			if (c > 45 || ~c > -41) {
				// ~c != -1 means c != 0, which is how zero bytes are dropped.
				if (~c != -1)
					str.bytes[str.length++] = (byte) c;
			} else {
				// ~srcLength >= ~pos means pos >= srcLength, so an escape byte at the very end has
				// no partner and is dropped by ending the loop.
				if (~srcLength >= ~pos)
					break;
				int c2 = 0xff & src[pos++];
				// Worked example: '*' (42) followed by '0' (48) gives (42 - 40) * 43 + (48 - 48) =
				// 86. Both bytes are consumed, since pos was advanced for each.
				str.bytes[str.length++] = (byte) ((-40 + c) * 43 + (-48 + c2));
			}
		}
		// The GameString is passed through compact(true) and then finish(-91) before being
		// returned.
		str.compact(true);
		return str.finish(-91);
	}

	/**
	 * Base X starts equal to actionX. menuIndices and objects start with five empty slots each.
	 */
	public ActionHandler(int actionX, int actionY, int actionZ) {
		// Every field the constructor does not set, such as actionBaseY, the offsets, the flags
		// and the wall and floor references, keeps its Java default of 0, false or null.
		this.pendingDelay = 0;
		this.menuIndices = new int[5];
		this.objects = new ModelPool[5];
		this.actionY = actionY;
		this.actionX = actionX;
		this.actionBaseX = actionX;
		this.actionZ = actionZ;
	}

	/**
	 * Returns true for codes 48 through 57 inclusive: ~code <= -49 means code >= 48 and ~code >=
	 * -58 means code <= 57. For example 53 gives true and 58 gives false. A non-zero flag also
	 * triggers a definition lookup for id -42 whose result is discarded.
	 */
	public static boolean isDigitCode(int code, int flag) {
		digitCheckCount++;
		if (flag != 0)
			getCachedDefinition(-42, -125);
		if (~code <= -49 && ~code >= -58)
			return true;
		return false;
	}

	/**
	 * A flag above -116 returns null at once, with no counting and no cache access. Otherwise a
	 * cached entry is returned as is; on a miss a new definition is built for the id, filled from
	 * file 5, 6, id of ChatLog.archive when that file exists, given defaults, and stored in the
	 * cache before being returned.
	 */
	public static LocDefinition getCachedDefinition(int definitionId, int flag) {
		if (flag > -116)
			return null;
		LocDefinition cached = (LocDefinition) CacheHolder.definitionCache.getEntry(false, definitionId);
		cacheLookupCount++;
		if (cached != null)
			return cached;
		byte[] data = ChatLog.archive.getFile(5, 6, definitionId);
		LocDefinition created = new LocDefinition();
		created.definitionId = definitionId;
		// A missing file still yields a definition, carrying only the id and whatever initDefaults
		// sets.
		if (data != null)
			created.readOpcodes(true, new Buffer(data));
		// initDefaults runs after the opcodes are read, so it works on the decoded values; the
		// skipBlend override below comes after both and wins over them.
		created.initDefaults(70);
		if (created.skipBlend) {
			created.blocksProjectiles = false;
			created.clipType = 0;
		}
		// The entry is stored under its id, so the next lookup for the same id returns this same
		// object from the cache.
		CacheHolder.definitionCache.putEntry(0, created, definitionId);
		return created;
	}

	public static void dispatchMenuAction(int index, int flag) {
		dispatchCount++;
		// A negative index skips everything, so the call only bumps dispatchCount.
		if (index >= 0) {
			// All four tables are indexed by the same menu entry, so they must be filled in step
			// for one index. In the blocks below arg2 holds the tile x or widget id and arg1 the
			// tile y or child slot.
			int arg1 = Widget.arg1Table[index];
			int arg2 = MenuLookup.optionIds[index];
			int opcode = OptionTypes.optionTypes[index];
			int slot = PortSelector.slotTable[index];
			// opcodes above 2000 map back onto the base action
			if (~opcode <= -2001)
				opcode -= 2000;
			// ~pendingState != -1 means pendingState != 0, and ~opcode != -1004 means opcode !=
			// 1003. Any other opcode clears a non-zero pending state and raises refreshFlag before
			// its own block runs; with the fold above, 3003 also counts as 1003.
			if (~ConnectState.pendingState != -1 && ~opcode != -1004) {
				ConnectState.pendingState = 0;
				SceneState.refreshFlag = true;
			}
			// ~opcode == -14 means opcode 13. Nothing is sent when the player slot is empty.
			if (~opcode == -14) {
				Player actor = TileInfo.players[slot];
				if (actor != null) {
					// Routes from the local player's first tile toward the target's first tile;
					// the result is ignored and the packet goes out anyway. The click point is
					// then stored in selectedX and lastY, with actionType 2 and clickCrossTime 0,
					// a sequence the other player and NPC opcodes repeat.
					ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
					BitMath2.actionType = 2;
					GameCanvas.lastY = MembersFlag.clickY;
					CursorSet.counter++;
					ArgParser.selectedX = OutBuffer.clickX;
					IntLookupTable.clickCrossTime = 0;
					Network.outBuffer.writeOpcode((byte) -14, 168);
					Network.outBuffer.writeValue(slot, 60);
				}
			}
			// Sends slot, arg2 as an int and arg1, in that order, then records arg1 and arg2 as
			// the clicked widget slot and id for the redraw.
			if (opcode == 47) {
				Network.outBuffer.writeOpcode((byte) -14, 189);
				MenuBuffer.countA++;
				Network.outBuffer.writeValue(slot, 66);
				Network.outBuffer.writeInt(arg2, -33);
				Network.outBuffer.writeShortLEAdd(arg1, (byte) 125);
				CursorTarget.targetType = 2;
				ModelPool.clickedWidgetId = arg2;
				ArchiveCleaner.redrawTimer = 0;
				// Java uses only the low five bits of an int shift count, so arg2 >> -1750146160
				// is arg2 >> 16. The target type stays 2 unless the top 16 bits of arg2 match
				// selectedObj (type 1) or chatInterfaceId (type 3). The chatInterfaceId test runs
				// second, so 3 wins when both match. The other widget opcodes repeat this pattern.
				if (BitMath2.selectedObj == arg2 >> -1750146160)
					CursorTarget.targetType = 1;
				if (TileCache.chatInterfaceId == arg2 >> 1196381776)
					CursorTarget.targetType = 3;
				FriendList.clickedItemSlot = arg1;
			}
			// Same widget pattern as opcode 47 with packet 95, but the fields go out as arg1,
			// slot, arg2.
			if (opcode == 22) {
				BitMath.pageIndex++;
				Network.outBuffer.writeOpcode((byte) -14, 95);
				Network.outBuffer.writeKeyed(-1084673848, arg1);
				Network.outBuffer.writeShortLEAdd(slot, (byte) 121);
				Network.outBuffer.writeInt(true, arg2);
				ArchiveCleaner.redrawTimer = 0;
				CursorTarget.targetType = 2;
				FriendList.clickedItemSlot = arg1;
				ModelPool.clickedWidgetId = arg2;
				if (arg2 >> -1567790128 == BitMath2.selectedObj)
					CursorTarget.targetType = 1;
				if (~(arg2 >> -1908420464) == ~TileCache.chatInterfaceId)
					CursorTarget.targetType = 3;
			}
			// Packet 125 carries arg2, slot and arg1, in that order; the recorded clicked widget
			// is the same as for 47.
			if (opcode == 41) {
				Network.outBuffer.writeOpcode((byte) -14, 125);
				Network.outBuffer.writeInt(true, arg2);
				Network.outBuffer.writeKeyed(-1084673848, slot);
				Network.outBuffer.writeShortLEAdd(arg1, (byte) 104);
				FriendList.clickedItemSlot = arg1;
				ItemCache.unusedCounterB++;
				ArchiveCleaner.redrawTimer = 0;
				ModelPool.clickedWidgetId = arg2;
				CursorTarget.targetType = 2;
				if (~(arg2 >> 234813968) == ~BitMath2.selectedObj)
					CursorTarget.targetType = 1;
				if (TileCache.chatInterfaceId == arg2 >> 1940671152)
					CursorTarget.targetType = 3;
			}
			// Only opcode 45 takes this branch; every opcode other than 13, 47, 22 and 41 is
			// tested in the else part, so 45 is the sole one that skips them.
			if (opcode == 45) {
				// The child entry is looked up from arg2 and arg1; a null result leaves the state
				// untouched.
				Widget widget = FogSettings.getChildEntry(arg2, 0, arg1);
				if (widget != null) {
					BitMath.refreshCurrent(false);
					SceneState.selectSpell(-28653, arg2, DrawQueue.maskBits(CachedArchive.getWidgetSettings(widget, 89), 33), arg1);
					LoginCache.tabDirty = true;
					MenuBuffer.itemSelected = 0;
					// findTarget may yield null, so defaultText stands in to keep menuLabel
					// non-null.
					WidgetNode.menuLabel = SceneState.findTarget(-32738, widget);
					if (WidgetNode.menuLabel == null)
						WidgetNode.menuLabel = ConnectState.defaultText;
					// Hidden widgets show optionText alone. Visible widgets get defaultLabel and
					// spellName.
					if (!widget.hidden)
						GameApplet.activeLabel = TileMap.concat(new GameString[] { ActorList.defaultLabel, widget.spellName, Scrollable.colPrefix }, (byte) -97);
					else
						GameApplet.activeLabel = TileMap.concat(new GameString[] { widget.optionText, Scrollable.colPrefix }, (byte) 94);
					// When spellTargetMask is 16 and the widget is visible, this also arms a pending
					// login with a retry limit of 3.
					if (~ItemDefinition.spellTargetMask == -17 && !widget.hidden) {
						// selectedTab is set to 3 only here, together with pendingLogin and a
						// redraw request.
						LoginCache.selectedTab = 3;
						Player.pendingLogin = true;
						LoginCache.tabDirty = true;
					}
				}
			} else {
				// Same player route pattern as opcode 13, with packet 173 holding the slot.
				if (opcode == 23) {
					Player actor = TileInfo.players[slot];
					if (actor != null) {
						CursorTarget.counterA++;
						ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
						GameCanvas.lastY = MembersFlag.clickY;
						BitMath2.actionType = 2;
						ArgParser.selectedX = OutBuffer.clickX;
						IntLookupTable.clickCrossTime = 0;
						Network.outBuffer.writeOpcode((byte) -14, 173);
						Network.outBuffer.writeShortLEAdd(slot, (byte) 112);
					}
				}
				if (opcode == 48) {
					// The menu target text for this index must contain colPrefix; otherwise
					// nothing happens.
					GameString str = ItemCache.menuTargets[index];
					int matchIndex = str.indexOf(Scrollable.colPrefix, (byte) -62);
					if (matchIndex != -1) {
						// matchIndex - -12 is matchIndex + 12; the part of the text trimTo returns
						// from there is lowercased and reduced to a long with toText, which is
						// then compared against the friend hashes.
						long hash = str.trimTo(matchIndex - -12, (byte) -108).toLower((byte) -127).toText((byte) 69);
						int found = -1;
						// Linear search over the first friendCount hashes; ~a == ~b is the same
						// test as a == b, and the first match wins.
						for (int j = 0; j < FileRequest.friendCount; j++) {
							if (~ArchiveCleaner.friendHashes[j] == ~hash) {
								found = j;
								break;
							}
						}
						// Only a friend found with a world above 0 opens the name input, with
						// titleText built from defaultText and that friend's name.
						if (found != -1 && ModelBuilder.friendWorlds[found] > 0) {
							ModelPool.nameInputAction = 3;
							ClientState.inputActive = true;
							SceneState.refreshFlag = true;
							ConnectState.pendingState = 0;
							ChatInput.pendingTextB = BitMath.emptyText;
							TileMap.selectedKey = ArchiveCleaner.friendHashes[found];
							GraphicDefinition.titleText = TileMap.concat(new GameString[] { Network.defaultText, ServerConnection.friendNames[found] }, (byte) 105);
						}
					}
				}
				// ~opcode == -39 means opcode 38: packet 52 carries arg1, arg2 and slot, followed
				// by the usual clicked widget record.
				if (~opcode == -39) {
					Tooltip.tipCount++;
					Network.outBuffer.writeOpcode((byte) -14, 52);
					Network.outBuffer.writeShortValue(arg1, -4695);
					Network.outBuffer.writeInt(arg2, -33);
					Network.outBuffer.writeShortLEAdd(slot, (byte) 127);
					FriendList.clickedItemSlot = arg1;
					ModelPool.clickedWidgetId = arg2;
					ArchiveCleaner.redrawTimer = 0;
					CursorTarget.targetType = 2;
					if (~BitMath2.selectedObj == ~(arg2 >> -936864720))
						CursorTarget.targetType = 1;
					if (~TileCache.chatInterfaceId == ~(arg2 >> -401330320))
						CursorTarget.targetType = 3;
				}
				// ~opcode == -1002 means opcode 1001. No route is taken; only the click point is
				// stored before the packet is sent.
				if (~opcode == -1002) {
					ArgParser.selectedX = OutBuffer.clickX;
					BitMath2.actionType = 2;
					IntLookupTable.clickCrossTime = 0;
					MixCountHolder.mixCount++;
					GameCanvas.lastY = MembersFlag.clickY;
					Network.outBuffer.writeOpcode((byte) -14, 137);
					// A shift count of -1286824594 uses its low five bits, 14, so this sends (slot
					// >> 14) & 0x7fff. For slot 81925 (5 * 16384 + 5) it sends 5.
					Network.outBuffer.writeShortValue(0x7fff & slot >> -1286824594, -4695);
				}
				// Same route pattern as the player opcodes, but the actor comes from the NPC
				// table; packet 177 carries the slot.
				if (opcode == 53) {
					Npc actor = CacheableNode.npcs[slot];
					if (actor != null) {
						ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
						ArgParser.selectedX = OutBuffer.clickX;
						IntLookupTable.clickCrossTime = 0;
						MenuBuffer.countC++;
						GameCanvas.lastY = MembersFlag.clickY;
						BitMath2.actionType = 2;
						Network.outBuffer.writeOpcode((byte) -14, 177);
						Network.outBuffer.writeShortValue(slot, -4695);
					}
				}
				// Packet 68 carries arg2, slot and arg1, followed by the same clicked widget
				// record as opcode 47.
				if (opcode == 44) {
					Network.outBuffer.writeOpcode((byte) -14, 68);
					Network.outBuffer.writeInt(arg2, -33);
					ItemCache.selectedIndex++;
					Network.outBuffer.writeShortValue(slot, -4695);
					Network.outBuffer.writeShortValue(arg1, -4695);
					FriendList.clickedItemSlot = arg1;
					ModelPool.clickedWidgetId = arg2;
					CursorTarget.targetType = 2;
					if (arg2 >> -1335207440 == BitMath2.selectedObj)
						CursorTarget.targetType = 1;
					if (arg2 >> 1655774000 == TileCache.chatInterfaceId)
						CursorTarget.targetType = 3;
					ArchiveCleaner.redrawTimer = 0;
				}
				// The else of this test holds every later opcode, so nothing further runs for
				// opcode 32. It stores selectedItemSlot, selectedItemId and selectedWidget, which opcodes
				// 16, 24, 9, 30 and 49 send later.
				if (opcode == 32) {
					BitMath.refreshCurrent(false);
					RenderSettings.selectedItemSlot = arg1;
					RenderState.selectedItemId = slot;
					LoginCache.tabDirty = true;
					MenuBuffer.itemSelected = 1;
					IgnoreList.selectedWidget = arg2;
					GameCanvas.menuText = TileMap.concat(new GameString[] { Widget.prefixText, TileCache.loadItemDefinition(true, slot).name, Scrollable.colPrefix }, (byte) 78);
					if (GameCanvas.menuText == null)
						GameCanvas.menuText = TextureLoader.defaultText;
				} else {
					// Player route pattern with packet 166, which carries the current spell child
					// index and spell widget id along with the slot.
					if (opcode == 37) {
						Player actor = TileInfo.players[slot];
						if (actor != null) {
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							IntLookupTable.clickCrossTime = 0;
							ArgParser.selectedX = OutBuffer.clickX;
							RenderState.renderCount++;
							BitMath2.actionType = 2;
							GameCanvas.lastY = MembersFlag.clickY;
							Network.outBuffer.writeOpcode((byte) -14, 166);
							Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.spellChildIndex);
							Network.outBuffer.writeShortLEAdd(slot, (byte) 123);
							Network.outBuffer.writeIntInverse(SubTable.spellWidgetId, (byte) 112);
						}
					}
					if (opcode == 1) {
						// walkToLoc's result is ignored here. Opcodes 24 and 31 send only when
						// it returns true.
						InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot);
						ActionQueue.actionCount++;
						Network.outBuffer.writeOpcode((byte) -14, 66);
						// 0x1fffe49d keeps bits 14 to 28 of slot, and a shift count of 96186318
						// reduces to 14, so this sends the same 15 bits as (slot >> 14) & 0x7fff.
						Network.outBuffer.writeShortLEAdd((0x1fffe49d & slot) >> 96186318, (byte) 112);
						Network.outBuffer.writeShortLEAdd(arg2 + ModelBuilder.regionBaseX, (byte) 111);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
					}
					// ~opcode == -1006 means opcode 1005; like 1001, the click point is stored and
					// packet 118 is sent with no route.
					if (~opcode == -1006) {
						IntLookupTable.clickCrossTime = 0;
						IntLookupTable.spareB++;
						ArgParser.selectedX = OutBuffer.clickX;
						BitMath2.actionType = 2;
						GameCanvas.lastY = MembersFlag.clickY;
						Network.outBuffer.writeOpcode((byte) -14, 118);
						Network.outBuffer.writeKeyed(-1084673848, slot);
					}
					// ~opcode == -53 means opcode 52; walkToLoc runs first and its result is
					// ignored, as for opcode 1.
					if (~opcode == -53) {
						InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot);
						Network.outBuffer.writeOpcode((byte) -14, 202);
						// arg1 - -ChatRoom.regionBaseY equals arg1 + ChatRoom.regionBaseY. In every
						// opcode that sends them, arg1 (a tile y) carries ChatRoom.regionBaseY and arg2
						// carries ModelBuilder.regionBaseX.
						Network.outBuffer.writeShortValue(arg1 - -ChatRoom.regionBaseY, -4695);
						FrameTimer.unusedLevel++;
						Network.outBuffer.writeValue(arg2 - -ModelBuilder.regionBaseX, 103);
						// The shift count reduces to 14, so the same upper 15 bits of slot are
						// sent as for opcode 1.
						Network.outBuffer.writeKeyed(-1084673848, 0x7fff & slot >> -843560178);
					}
					// Packet 39 sends x, the upper slot bits, then y; the field order differs from
					// opcodes 52 and 17.
					if (opcode == 43) {
						InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot);
						Network.outBuffer.writeOpcode((byte) -14, 39);
						Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.regionBaseX + arg2);
						Network.outBuffer.writeValue(0x7fff & slot >> -1199715442, -60);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
						AudioEvent.counter++;
					}
					// Packet 23 sends x, y, then the upper slot bits.
					if (opcode == 17) {
						InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot);
						Network.outBuffer.writeOpcode((byte) -14, 23);
						TextureLoader.spareCounter++;
						Network.outBuffer.writeShortValue(arg2 - -ModelBuilder.regionBaseX, -4695);
						Network.outBuffer.writeValue(arg1 - -ChatRoom.regionBaseY, -110);
						// The mask 0x1fffd930 also keeps bits 14 to 28 of slot, and the shift
						// count reduces to 14.
						Network.outBuffer.writeKeyed(-1084673848, (0x1fffd930 & slot) >> 425617422);
					}
					if (opcode == 21) {
						// From the open menu the point is where the menu was opened (the option
						// keeps x in arg2, y in arg1); otherwise the click. Both less the view's 4.
						if (UiState.menuOpen)
							Connection.sceneMap.setPosition(ClientState.plane, -4 + arg2, -4 + arg1);
						else
							Connection.sceneMap.setPosition(ClientState.plane, -4 + OutBuffer.clickX, -4 + MembersFlag.clickY);
					}
					// ~opcode == -43 means opcode 42: packet 141 carries arg1, arg2 and slot,
					// followed by the clicked widget record.
					if (~opcode == -43) {
						Network.outBuffer.writeOpcode((byte) -14, 141);
						WidgetNode.countD++;
						Network.outBuffer.writeShortValue(arg1, -4695);
						Network.outBuffer.writeIntMiddle(arg2, 127);
						Network.outBuffer.writeKeyed(-1084673848, slot);
						ModelPool.clickedWidgetId = arg2;
						CursorTarget.targetType = 2;
						FriendList.clickedItemSlot = arg1;
						if (BitMath2.selectedObj == arg2 >> -407400400)
							CursorTarget.targetType = 1;
						if (TileCache.chatInterfaceId == arg2 >> 1021365776)
							CursorTarget.targetType = 3;
						ArchiveCleaner.redrawTimer = 0;
					}
					// ~continueWidgetId == 0 means continueWidgetId == -1, so this selects only when nothing is
					// recorded yet. It then records arg2, so repeats are ignored until the value
					// is reset.
					if (opcode == 15 && ~TileCache.continueWidgetId == 0) {
						SlotSelector.select(arg2, false, arg1);
						TileCache.continueWidgetId = arg2;
						Preloader.noSelection = arg1;
					}
					// ~opcode == -57 means opcode 56; ~matchIndex != 0 below means colPrefix was
					// found.
					if (~opcode == -57) {
						GameString str = ItemCache.menuTargets[index];
						int matchIndex = str.indexOf(Scrollable.colPrefix, (byte) -62);
						if (~matchIndex != 0)
							if (~BitMath2.selectedObj != 0) {
								MillisTimer.addChatMessage(0, (byte) 112, FrameTimer.closeInterfaceAlias, BitMath.emptyText);
								if (ScrollBar.scrollLabel != null)
									MillisTimer.addChatMessage(0, (byte) 73, ScrollBar.scrollLabel, BitMath.emptyText);
							} else {
								IntLookupTable.clearPendingState(true);
								// After clearPendingState, emptyMarker is read; only a value other
								// than -1 stores the lowercased target text and copies the marker
								// into both selectedId and selectedObj.
								if (IntLookupTable.emptyMarker != -1) {
									ChatInput.pendingTextA = str.trimTo(12 + matchIndex, (byte) -101).toLower((byte) -127);
									GameApplet.flagE = false;
									GameLogic.selectedId = BitMath2.selectedObj = IntLookupTable.emptyMarker;
								}
							}
					}
					// ~opcode == -1003 means opcode 1002; walkToLoc's result is ignored and packet
					// 208 sends y, x and the upper slot bits.
					if (~opcode == -1003) {
						QueueStats.queueCount++;
						InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot);
						Network.outBuffer.writeOpcode((byte) -14, 208);
						Network.outBuffer.writeShortValue(arg1 + ChatRoom.regionBaseY, -4695);
						Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.regionBaseX + arg2);
						Network.outBuffer.writeShortLEAdd(slot >> 1185261614 & 0x7fff, (byte) 113);
					}
					// For opcodes 16, 39, 27, 34, 29, 36 and 11, a failed first findRoute is
					// retried once with its fifth and tenth arguments set to 1. The packet goes
					// out whatever both calls return.
					if (opcode == 16) {
						TileEntry2.spareCounter++;
						// The first attempt passes 0 as the fifth and tenth arguments; only when
						// it returns false does the fallback run with 1 in both.
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						GameCanvas.lastY = MembersFlag.clickY;
						BitMath2.actionType = 2;
						IntLookupTable.clickCrossTime = 0;
						ArgParser.selectedX = OutBuffer.clickX;
						Network.outBuffer.writeOpcode((byte) -14, 2);
						// Packet 2 sends the widget, item id and item slot that opcode 32 stored;
						// with no earlier opcode 32 these hold whatever was last assigned.
						Network.outBuffer.writeInt(true, IgnoreList.selectedWidget);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
						Network.outBuffer.writeShortLEAdd(RenderState.selectedItemId, (byte) 120);
						Network.outBuffer.writeShortLEAdd(arg2 + ModelBuilder.regionBaseX, (byte) 127);
						Network.outBuffer.writeShortLEAdd(RenderSettings.selectedItemSlot, (byte) 113);
						Network.outBuffer.writeValue(slot, 118);
					}
					if (~opcode == -59) {
						// A widget with a content type sends only when ByteBuffer.isReady passes. A
						// widget without one always sends.
						boolean ok = true;
						// The widget from getWidget is read without a null test, so arg2 must name
						// an existing widget here.
						Widget widget = ChatRoom.getWidget(103, arg2);
						if (widget.contentType > 0)
							ok = ByteBuffer.isReady(widget, 0);
						if (ok) {
							DrawQueue.unusedCounter++;
							Network.outBuffer.writeOpcode((byte) -14, 115);
							Network.outBuffer.writeInt(true, arg2);
						}
					}
					// ~opcode == -52 means opcode 51: packet 43 carries arg1, slot and arg2,
					// followed by the clicked widget record.
					if (~opcode == -52) {
						TimerTask.actionCount2++;
						Network.outBuffer.writeOpcode((byte) -14, 43);
						Network.outBuffer.writeShortLEAdd(arg1, (byte) 125);
						Network.outBuffer.writeKeyed(-1084673848, slot);
						Network.outBuffer.writeInt(true, arg2);
						ArchiveCleaner.redrawTimer = 0;
						CursorTarget.targetType = 2;
						FriendList.clickedItemSlot = arg1;
						ModelPool.clickedWidgetId = arg2;
						if (arg2 >> -914922192 == BitMath2.selectedObj)
							CursorTarget.targetType = 1;
						if (TileCache.chatInterfaceId == arg2 >> 649001296)
							CursorTarget.targetType = 3;
					}
					// Packet 247 sends the spell child index and spell widget id with arg2 and
					// arg1; unlike the neighbouring widget opcodes it does not touch targetType or
					// redrawTimer.
					if (opcode == 50) {
						ItemCache.loadedCount++;
						Network.outBuffer.writeOpcode((byte) -14, 247);
						Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.spellChildIndex);
						Network.outBuffer.writeInt(arg2, -33);
						Network.outBuffer.writeValue(arg1, 104);
						Network.outBuffer.writeIntMiddle(SubTable.spellWidgetId, 117);
					}
					// ~opcode == -19 means opcode 18: packet 78 carries arg2, slot and arg1.
					if (~opcode == -19) {
						Network.outBuffer.writeOpcode((byte) -14, 78);
						Network.outBuffer.writeInt(arg2, -33);
						Network.outBuffer.writeKeyed(-1084673848, slot);
						ModelNode.spareCounter++;
						Network.outBuffer.writeValue(arg1, 114);
						CursorTarget.targetType = 2;
						ArchiveCleaner.redrawTimer = 0;
						FriendList.clickedItemSlot = arg1;
						ModelPool.clickedWidgetId = arg2;
						if (arg2 >> 1124722640 == BitMath2.selectedObj)
							CursorTarget.targetType = 1;
						if (~TileCache.chatInterfaceId == ~(arg2 >> -344877936))
							CursorTarget.targetType = 3;
					}
					// Packet 113 sends arg2, arg1 and slot; this block is the only one that
					// increments action25Count.
					if (opcode == 25) {
						Network.outBuffer.writeOpcode((byte) -14, 113);
						Network.outBuffer.writeInt(true, arg2);
						ActionHandler.action25Count++;
						Network.outBuffer.writeShortLEAdd(arg1, (byte) 103);
						Network.outBuffer.writeValue(slot, -122);
						FriendList.clickedItemSlot = arg1;
						CursorTarget.targetType = 2;
						ModelPool.clickedWidgetId = arg2;
						if (~(arg2 >> 103277680) == ~BitMath2.selectedObj)
							CursorTarget.targetType = 1;
						ArchiveCleaner.redrawTimer = 0;
						if (~(arg2 >> -265867600) == ~TileCache.chatInterfaceId)
							CursorTarget.targetType = 3;
					}
					if (opcode == 55 || ~opcode == -11) {
						// As for opcode 48, the name starts 12 bytes past colPrefix in the menu
						// target text.
						GameString str = ItemCache.menuTargets[index];
						int matchIndex = str.indexOf(Scrollable.colPrefix, (byte) -62);
						if (matchIndex != -1) {
							// The filter is the lowercased, trimmed text passed through
							// formatName, and is matched against each player name with matches.
							GameString filter = str.trimTo(12 + matchIndex, (byte) -101).toLower((byte) -127).trim(18396).formatName(-98);
							int matched = 0;
							int scan = 0;
							// Scans player indices below Actor.playerCount and acts on the first player
							// whose name contains the filter. Opcodes 55 and 10 differ only in the
							// packet sent.
							while (Actor.playerCount > scan) {
								// localPlayerIndices maps the scan position to a slot in
								// TileInfo.players, and that slot is what the packet sends.
								Player actor = TileInfo.players[MusicPlayer.localPlayerIndices[scan]];
								if (actor != null && actor.playerName != null && actor.playerName.matches(filter, (byte) 82)) {
									matched = 1;
									ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
									if (opcode == 55) {
										PacketQueue.bufferOffset++;
										Network.outBuffer.writeOpcode((byte) -14, 140);
										Network.outBuffer.writeShortValue(MusicPlayer.localPlayerIndices[scan], -4695);
									}
									if (~opcode == -11) {
										CursorTarget.counterA++;
										Network.outBuffer.writeOpcode((byte) -14, 173);
										Network.outBuffer.writeShortLEAdd(MusicPlayer.localPlayerIndices[scan], (byte) 115);
									}
									break;
								}
								scan++;
							}
							// With no matching player, a chat message made of defaultTextB
							// followed by the filter is posted and nothing is sent.
							if (matched == 0)
								MillisTimer.addChatMessage(0, (byte) 122, TileMap.concat(new GameString[] { Clock.defaultTextB, filter }, (byte) 102), BitMath.emptyText);
						}
					}
					// ~opcode == -40 means opcode 39; packet 38 sends y, x, then slot.
					if (~opcode == -40) {
						FogSettings.scratchIndex++;
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						GameCanvas.lastY = MembersFlag.clickY;
						ArgParser.selectedX = OutBuffer.clickX;
						IntLookupTable.clickCrossTime = 0;
						BitMath2.actionType = 2;
						Network.outBuffer.writeOpcode((byte) -14, 38);
						Network.outBuffer.writeKeyed(-1084673848, arg1 - -ChatRoom.regionBaseY);
						Network.outBuffer.writeShortLEAdd(arg2 + ModelBuilder.regionBaseX, (byte) 125);
						Network.outBuffer.writeKeyed(-1084673848, slot);
					}
					// Packet 196 mixes the clicked widget fields with the current spell widget id
					// and child index.
					if (opcode == 14) {
						ScoreTimer.stateCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 196);
						Network.outBuffer.writeKeyed(-1084673848, arg1);
						Network.outBuffer.writeInt(true, SubTable.spellWidgetId);
						Network.outBuffer.writeShortValue(slot, -4695);
						Network.outBuffer.writeShortLEAdd(ModelBuilder.spellChildIndex, (byte) 118);
						Network.outBuffer.writeIntMiddle(arg2, 115);
						ArchiveCleaner.redrawTimer = 0;
						CursorTarget.targetType = 2;
						ModelPool.clickedWidgetId = arg2;
						FriendList.clickedItemSlot = arg1;
						if (~BitMath2.selectedObj == ~(arg2 >> 1031382928))
							CursorTarget.targetType = 1;
						if (~(arg2 >> -836591408) == ~TileCache.chatInterfaceId)
							CursorTarget.targetType = 3;
					}
					// ~opcode == -1007 means opcode 1006.
					if (~opcode == -1007) {
						Widget widget = ChatRoom.getWidget(55, arg2);
						// ~x <= -100001 means itemAmounts[arg1] >= 100000. Such entries post a
						// message naming the object instead of sending the packet. A null widget
						// sends the packet. The selection state below is updated either way.
						if (widget != null && ~widget.itemAmounts[arg1] <= -100001)
							MillisTimer.addChatMessage(0, (byte) 122, TileMap.concat(new GameString[] { FormatUtil.fromInt(widget.itemAmounts[arg1], 2218), TimerTask.selfText, TileCache.loadItemDefinition(true, slot).name }, (byte) 112), BitMath.emptyText);
						else {
							Network.outBuffer.writeOpcode((byte) -14, 118);
							Network.outBuffer.writeKeyed(-1084673848, slot);
							IntLookupTable.spareB++;
						}
						// These updates sit outside the if/else above, so they run both when the
						// packet is sent and when the message is posted.
						ArchiveCleaner.redrawTimer = 0;
						FriendList.clickedItemSlot = arg1;
						CursorTarget.targetType = 2;
						if (arg2 >> -2084952976 == BitMath2.selectedObj)
							CursorTarget.targetType = 1;
						if (~(arg2 >> -980113584) == ~TileCache.chatInterfaceId)
							CursorTarget.targetType = 3;
						ModelPool.clickedWidgetId = arg2;
					}
					// The && only calls walkToLoc for opcode 24, and nothing is sent when
					// walkToLoc returns false; the packet carries the stored item selection.
					if (opcode == 24 && InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot)) {
						ObjectTile.spareCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 240);
						Network.outBuffer.writeKeyed(-1084673848, RenderSettings.selectedItemSlot);
						Network.outBuffer.writeShortValue(arg1 - -ChatRoom.regionBaseY, -4695);
						Network.outBuffer.writeInt(true, IgnoreList.selectedWidget);
						Network.outBuffer.writeShortValue(RenderState.selectedItemId, -4695);
						Network.outBuffer.writeValue(0x7fff & slot >> 431700078, -70);
						Network.outBuffer.writeShortLEAdd(ModelBuilder.regionBaseX + arg2, (byte) 103);
					}
					// ~opcode == -1005 means opcode 1004. The click point is stored before the NPC
					// test, so it changes even when the slot is empty.
					if (~opcode == -1005) {
						IntLookupTable.clickCrossTime = 0;
						GameCanvas.lastY = MembersFlag.clickY;
						BitMath2.actionType = 2;
						ArgParser.selectedX = OutBuffer.clickX;
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							NpcDefinition widgetNode = actor.definition;
							// A node with children is replaced by transform. If that yields null,
							// nothing is sent.
							if (widgetNode.transformIds != null)
								widgetNode = widgetNode.transform(-128);
							if (widgetNode != null) {
								Network.outBuffer.writeOpcode((byte) -14, 255);
								ModelBuilder.optionCount++;
								Network.outBuffer.writeShortLEAdd(widgetNode.id, (byte) 110);
							}
						}
					}
					// NPC route pattern with packet 102 carrying the slot.
					if (opcode == 57) {
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							Tile2.spareCounter++;
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							BitMath2.actionType = 2;
							ArgParser.selectedX = OutBuffer.clickX;
							GameCanvas.lastY = MembersFlag.clickY;
							IntLookupTable.clickCrossTime = 0;
							Network.outBuffer.writeOpcode((byte) -14, 102);
							Network.outBuffer.writeValue(slot, -62);
						}
					}
					// ~opcode == -28 means opcode 27; the first route result is kept in queued,
					// with the same one-retry rule as opcode 16.
					if (~opcode == -28) {
						boolean queued = ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1);
						FogSettings.unusedCounter++;
						if (!queued)
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						ArgParser.selectedX = OutBuffer.clickX;
						BitMath2.actionType = 2;
						IntLookupTable.clickCrossTime = 0;
						GameCanvas.lastY = MembersFlag.clickY;
						Network.outBuffer.writeOpcode((byte) -14, 246);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
						Network.outBuffer.writeShortLEAdd(arg2 - -ModelBuilder.regionBaseX, (byte) 101);
						Network.outBuffer.writeShortValue(slot, -4695);
					}
					// ~opcode == -32 means opcode 31; like 24, it sends only when walkToLoc
					// returns true, with the spell widget fields and the upper slot bits.
					if (~opcode == -32 && InstrumentPatch.walkToLoc(arg1, arg2, (byte) 61, slot)) {
						PacketStats.unusedCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 31);
						Network.outBuffer.writeInt(true, SubTable.spellWidgetId);
						Network.outBuffer.writeShortValue(ModelBuilder.spellChildIndex, -4695);
						Network.outBuffer.writeKeyed(-1084673848, arg1 + ChatRoom.regionBaseY);
						Network.outBuffer.writeShortLEAdd(arg2 - -ModelBuilder.regionBaseX, (byte) 104);
						Network.outBuffer.writeValue(slot >> 1211478222 & 0x7fff, -118);
					}
					// Packet 109 combines the clicked widget with the item selection stored by
					// opcode 32.
					if (opcode == 9) {
						FriendList.spareCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 109);
						Network.outBuffer.writeInt(true, arg2);
						Network.outBuffer.writeKeyed(-1084673848, RenderSettings.selectedItemSlot);
						Network.outBuffer.writeShortLEAdd(RenderState.selectedItemId, (byte) 103);
						Network.outBuffer.writeKeyed(-1084673848, arg1);
						Network.outBuffer.writeIntMiddle(IgnoreList.selectedWidget, 120);
						Network.outBuffer.writeShortLEAdd(slot, (byte) 108);
						ArchiveCleaner.redrawTimer = 0;
						ModelPool.clickedWidgetId = arg2;
						CursorTarget.targetType = 2;
						FriendList.clickedItemSlot = arg1;
						if (BitMath2.selectedObj == arg2 >> -2054628944)
							CursorTarget.targetType = 1;
						if (~TileCache.chatInterfaceId == ~(arg2 >> -1998860112))
							CursorTarget.targetType = 3;
					}
					// ~opcode == -31 means opcode 30: player route, then packet 32 with the stored
					// item selection.
					if (~opcode == -31) {
						Player actor = TileInfo.players[slot];
						if (actor != null) {
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							BitMath2.actionType = 2;
							ArgParser.selectedX = OutBuffer.clickX;
							IntLookupTable.spareA++;
							GameCanvas.lastY = MembersFlag.clickY;
							IntLookupTable.clickCrossTime = 0;
							Network.outBuffer.writeOpcode((byte) -14, 32);
							Network.outBuffer.writeShortValue(RenderSettings.selectedItemSlot, -4695);
							Network.outBuffer.writeShortValue(slot, -4695);
							Network.outBuffer.writeIntInverse(IgnoreList.selectedWidget, (byte) 120);
							Network.outBuffer.writeShortLEAdd(RenderState.selectedItemId, (byte) 119);
						}
					}
					// ~opcode == -34 means opcode 33: NPC route with packet 145.
					if (~opcode == -34) {
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							MenuBuffer.countB++;
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							GameCanvas.lastY = MembersFlag.clickY;
							BitMath2.actionType = 2;
							ArgParser.selectedX = OutBuffer.clickX;
							IntLookupTable.clickCrossTime = 0;
							Network.outBuffer.writeOpcode((byte) -14, 145);
							Network.outBuffer.writeShortLEAdd(slot, (byte) 107);
						}
					}
					// ~opcode == -35 means opcode 34: tile route with one retry, then packet 226
					// sending slot, y and x.
					if (~opcode == -35) {
						CursorTarget.counterB++;
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						ArgParser.selectedX = OutBuffer.clickX;
						BitMath2.actionType = 2;
						GameCanvas.lastY = MembersFlag.clickY;
						IntLookupTable.clickCrossTime = 0;
						Network.outBuffer.writeOpcode((byte) -14, 226);
						Network.outBuffer.writeShortValue(slot, -4695);
						Network.outBuffer.writeShortLEAdd(ChatRoom.regionBaseY + arg1, (byte) 99);
						Network.outBuffer.writeShortLEAdd(ModelBuilder.regionBaseX + arg2, (byte) 107);
					}
					// ~opcode == -50 means opcode 49: NPC route, then packet 101 with the stored
					// item selection.
					if (~opcode == -50) {
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							Widget.countE++;
							IntLookupTable.clickCrossTime = 0;
							GameCanvas.lastY = MembersFlag.clickY;
							ArgParser.selectedX = OutBuffer.clickX;
							BitMath2.actionType = 2;
							Network.outBuffer.writeOpcode((byte) -14, 101);
							Network.outBuffer.writeValue(RenderSettings.selectedItemSlot, 92);
							Network.outBuffer.writeIntInverse(IgnoreList.selectedWidget, (byte) 124);
							Network.outBuffer.writeShortValue(RenderState.selectedItemId, -4695);
							Network.outBuffer.writeShortValue(slot, -4695);
						}
					}
					// NPC route pattern with packet 193.
					if (opcode == 8) {
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							Scrollable.renderCount++;
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							GameCanvas.lastY = MembersFlag.clickY;
							BitMath2.actionType = 2;
							IntLookupTable.clickCrossTime = 0;
							ArgParser.selectedX = OutBuffer.clickX;
							Network.outBuffer.writeOpcode((byte) -14, 193);
							Network.outBuffer.writeShortLEAdd(slot, (byte) 127);
						}
					}
					// Packet 115 with arg2 is sent before the widget is read, the same packet
					// opcodes 58 and 12 use.
					if (opcode == 7) {
						DrawQueue.unusedCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 115);
						Network.outBuffer.writeInt(true, arg2);
						Widget widget = ChatRoom.getWidget(97, arg2);
						// When the first script op is 5, its second entry is an index into
						// clientVarps; the value is written and applyConfig runs only when it
						// differs from scriptValues[0].
						if (widget.scripts != null && widget.scripts[0][0] == 5) {
							int found = widget.scripts[0][1];
							if (ConnectAttempts.clientVarps[found] != widget.scriptValues[0]) {
								ConnectAttempts.clientVarps[found] = widget.scriptValues[0];
								ConfigOptions.applyConfig(123, found);
								LoginCache.tabDirty = true;
							}
						}
					}
					// The current pendingWidget is passed to clearPendingWidget before it is reset
					// to -1, so the order of these lines matters.
					if (opcode == 28) {
						UiState.clearPendingWidget(BitMath2.pendingWidget, (byte) 90);
						SceneState.refreshFlag = true;
						BitMath2.pendingWidget = -1;
					}
					if (opcode == 12) {
						DrawQueue.unusedCounter++;
						Network.outBuffer.writeOpcode((byte) -14, 115);
						Network.outBuffer.writeInt(true, arg2);
						Widget widget = ChatRoom.getWidget(82, arg2);
						// ~scripts[0][0] == -6 means the first op is 5, as in opcode 7.
						if (widget.scripts != null && ~widget.scripts[0][0] == -6) {
							int found = widget.scripts[0][1];
							// The varp becomes 1 minus its value, so 0 turns to 1 and 1 turns to
							// 0. Unlike opcode 7, applyConfig always runs.
							ConnectAttempts.clientVarps[found] = -ConnectAttempts.clientVarps[found] + 1;
							ConfigOptions.applyConfig(88, found);
							LoginCache.tabDirty = true;
						}
					}
					// Tile route with one retry, then packet 48 sending y, x and slot.
					if (opcode == 29) {
						ClickCounter.clickCount++;
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						ArgParser.selectedX = OutBuffer.clickX;
						IntLookupTable.clickCrossTime = 0;
						BitMath2.actionType = 2;
						GameCanvas.lastY = MembersFlag.clickY;
						Network.outBuffer.writeOpcode((byte) -14, 48);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
						Network.outBuffer.writeKeyed(-1084673848, arg2 - -ModelBuilder.regionBaseX);
						Network.outBuffer.writeShortValue(slot, -4695);
					}
					// ~opcode == -37 means opcode 36: tile route with one retry, then packet 231
					// carrying the spell fields with the tile and slot.
					if (~opcode == -37) {
						CursorTarget.counterC++;
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						BitMath2.actionType = 2;
						GameCanvas.lastY = MembersFlag.clickY;
						IntLookupTable.clickCrossTime = 0;
						ArgParser.selectedX = OutBuffer.clickX;
						Network.outBuffer.writeOpcode((byte) -14, 231);
						Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.spellChildIndex);
						Network.outBuffer.writeValue(ModelBuilder.regionBaseX + arg2, -63);
						Network.outBuffer.writeKeyed(-1084673848, ChatRoom.regionBaseY + arg1);
						Network.outBuffer.writeKeyed(-1084673848, slot);
						Network.outBuffer.writeIntInverse(SubTable.spellWidgetId, (byte) 120);
					}
					// ~opcode == -41 means opcode 40: packet 119 sends slot, arg1 and arg2 and
					// records the clicked widget; no route is taken.
					if (~opcode == -41) {
						Network.outBuffer.writeOpcode((byte) -14, 119);
						ScreenBuffer.counterK++;
						Network.outBuffer.writeShortValue(slot, -4695);
						Network.outBuffer.writeShortLEAdd(arg1, (byte) 104);
						Network.outBuffer.writeInt(arg2, -33);
						FriendList.clickedItemSlot = arg1;
						ModelPool.clickedWidgetId = arg2;
						CursorTarget.targetType = 2;
						if (arg2 >> 1103180464 == BitMath2.selectedObj)
							CursorTarget.targetType = 1;
						if (~TileCache.chatInterfaceId == ~(arg2 >> -2081480272))
							CursorTarget.targetType = 3;
						ArchiveCleaner.redrawTimer = 0;
					}
					// Tile route with one retry, then packet 62 sending y, slot and x.
					if (opcode == 11) {
						PacketQueue.reservedCounter++;
						if (!ActionQueue.findRoute(false, -1, 0, 2, 0, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], arg1))
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, arg2, TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], arg1);
						BitMath2.actionType = 2;
						GameCanvas.lastY = MembersFlag.clickY;
						IntLookupTable.clickCrossTime = 0;
						ArgParser.selectedX = OutBuffer.clickX;
						Network.outBuffer.writeOpcode((byte) -14, 62);
						Network.outBuffer.writeShortValue(ChatRoom.regionBaseY + arg1, -4695);
						Network.outBuffer.writeShortLEAdd(slot, (byte) 108);
						Network.outBuffer.writeKeyed(-1084673848, ModelBuilder.regionBaseX + arg2);
					}
					// ~opcode == -7 means opcode 6: NPC route, then packet 200 with the slot and
					// the current spell fields.
					if (~opcode == -7) {
						Npc actor = CacheableNode.npcs[slot];
						if (actor != null) {
							MenuState.spareCounter++;
							ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
							GameCanvas.lastY = MembersFlag.clickY;
							ArgParser.selectedX = OutBuffer.clickX;
							IntLookupTable.clickCrossTime = 0;
							BitMath2.actionType = 2;
							Network.outBuffer.writeOpcode((byte) -14, 200);
							Network.outBuffer.writeValue(slot, -78);
							Network.outBuffer.writeShortLEAdd(ModelBuilder.spellChildIndex, (byte) 121);
							Network.outBuffer.writeIntInverse(SubTable.spellWidgetId, (byte) 113);
						}
					}
					// Opcodes 5, 46, 35, 26, 19, 20, 4, 54, 3 and 2, and the two redraw checks at
					// the end, run only when flag is -9 or less; a higher flag skips them all.
					if (flag <= -9) {
						// Same player route and packet 140 as opcode 55, but with the slot taken
						// straight from the menu entry.
						if (opcode == 5) {
							Player actor = TileInfo.players[slot];
							if (actor != null) {
								ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
								GameCanvas.lastY = MembersFlag.clickY;
								ArgParser.selectedX = OutBuffer.clickX;
								BitMath2.actionType = 2;
								PacketQueue.bufferOffset++;
								IntLookupTable.clickCrossTime = 0;
								Network.outBuffer.writeOpcode((byte) -14, 140);
								Network.outBuffer.writeShortValue(slot, -4695);
							}
						}
						if (opcode == 46)
							IntLookupTable.clearPendingState(true);
						if (opcode == 35)
							MillisTimer.sendWidgetAction(arg2, arg1, -3, slot);
						// ~opcode == -27 means opcode 26: NPC route with packet 217.
						if (~opcode == -27) {
							Npc actor = CacheableNode.npcs[slot];
							if (actor != null) {
								ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
								IntLookupTable.clickCrossTime = 0;
								BitMath2.actionType = 2;
								GameCanvas.lastY = MembersFlag.clickY;
								OptionStats.counterM++;
								ArgParser.selectedX = OutBuffer.clickX;
								Network.outBuffer.writeOpcode((byte) -14, 217);
								Network.outBuffer.writeShortLEAdd(slot, (byte) 109);
							}
						}
						// Player route pattern with packet 129.
						if (opcode == 19) {
							Player actor = TileInfo.players[slot];
							if (actor != null) {
								RequestStats.requestCount++;
								ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
								IntLookupTable.clickCrossTime = 0;
								GameCanvas.lastY = MembersFlag.clickY;
								BitMath2.actionType = 2;
								ArgParser.selectedX = OutBuffer.clickX;
								Network.outBuffer.writeOpcode((byte) -14, 129);
								Network.outBuffer.writeValue(slot, 80);
							}
						}
						// Player route pattern with packet 126.
						if (opcode == 20) {
							Player actor = TileInfo.players[slot];
							if (actor != null) {
								ObjectPlacer.counter++;
								ActionQueue.findRoute(false, -1, 0, 2, 1, 0, actor.tileX[0], TimerTask.localPlayer.tileX[0], 0, 1, TimerTask.localPlayer.tileY[0], actor.tileY[0]);
								IntLookupTable.clickCrossTime = 0;
								ArgParser.selectedX = OutBuffer.clickX;
								BitMath2.actionType = 2;
								GameCanvas.lastY = MembersFlag.clickY;
								Network.outBuffer.writeOpcode((byte) -14, 126);
								Network.outBuffer.writeShortValue(slot, -4695);
							}
						}
						// ~opcode == -55 is opcode 54; these four share one name hash. Opcode 4
						// passes it to addIgnore, 54 to addFriend, 3 to removeFriend and 2 to
						// removeEntry.
						if (opcode == 4 || ~opcode == -55 || opcode == 3 || opcode == 2) {
							GameString str = ItemCache.menuTargets[index];
							int matchIndex = str.indexOf(Scrollable.colPrefix, (byte) -62);
							if (~matchIndex != 0) {
								// The hash is built the same way as for opcode 48, so the lists
								// here are keyed on the same value.
								long hash = str.trimTo(matchIndex - -12, (byte) -119).toLower((byte) -127).toText((byte) 69);
								if (opcode == 4)
									UiState.addIgnore(hash, -1);
								if (~opcode == -55)
									ObjectDefinition.addFriend(hash, 8);
								if (opcode == 3)
									ArchiveCleaner.removeFriend(1, hash);
								if (~opcode == -3)
									GraphicDefinition.removeEntry(0, hash);
							}
						}
						// A non-zero itemSelected requests one redraw and is reset, so it fires
						// once.
						if (~MenuBuffer.itemSelected != -1) {
							LoginCache.tabDirty = true;
							MenuBuffer.itemSelected = 0;
						}
						// spellSelected is not reset here, so every qualifying dispatch made while
						// it stays true refreshes again.
						if (ItemCache.spellSelected) {
							BitMath.refreshCurrent(false);
							LoginCache.tabDirty = true;
						}
					}
				}
			}
		}
	}
}
