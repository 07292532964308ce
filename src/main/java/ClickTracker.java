/*
 * Holds shared client statics (encoded UI texts, a Calendar, a renderer and per-method call
 * counters) alongside several unrelated helpers. loadRegionObjects walks a delta-coded object list
 * for one region and reports whether every object definition it must check is ready.
 * handleChatModeButtons turns clicks on four bottom-row buttons into chat mode changes and sends
 * them to the server. interpolate blends two values by a weight taken from the cosine table,
 * clearCachedEntry drops an interface group and its children that are not type 2, and buildRgbText
 * renders an int as four bytes joined by separator texts. releaseAll nulls every object the static
 * initializer creates.
 */
import java.util.Calendar;
import java.util.zip.CRC32;

public class ClickTracker {
	/**
	 * Each call counter in this class is only ever incremented, once per call of its method.
	 */
	public static int clearCalls;

	public static int loadCalls;


	public static GameString xLabel;

	public static Calendar calendar;

	public static GameString loadingConfigText;

	public static GameString hideText;

	public static GameString loadingGameScreenText;

	public static AbstractRenderer renderer;

	public static GameString spaceText;

	public static GameString currentLoadingScreenText;

	public static GameString currentLoadingText;

	public static GameString currentHideText;

	public static int pendingCount = 0;

	public static int interpolateCalls;

	public static int updateCalls;

	public static int matchCalls;

	public static int regionCenterX;

	public static int drawCalls;

	public static int tickCount;

	public static int updateListSize;

	public static int pickCalls;

	static {
		xLabel = ActionHandler.createEncodedText(" <col=ffffff>(X", -107);
		calendar = Calendar.getInstance();
		spaceText = ActionHandler.createEncodedText(" ", -123);
		loadingConfigText = ActionHandler.createEncodedText(
				"Loading config )2 ", -78);
		hideText = ActionHandler.createEncodedText("Hide", -119);
		loadingGameScreenText = ActionHandler.createEncodedText(
				"Loading game screen )2 ", -118);
		updateListSize = 0;
		// The current* fields start as aliases of the same GameString objects, so releaseAll nulls
		// both names to drop those texts.
		currentLoadingText = loadingConfigText;
		currentHideText = hideText;
		currentLoadingScreenText = loadingGameScreenText;
	}

	/**
	 * Returns false if any checked object definition is not loaded yet, and counts each miss in
	 * SoundMixer.pendingCount. Ids are delta-coded starting from -1, and a zero delta ends the
	 * data.
	 */
	public static boolean loadRegionObjects(boolean keepCache, int regionX,
			byte[] data, int regionY) {
		// Passing true also drops the shared Calendar; the scan below runs the same either way.
		if (keepCache)
			calendar = null;
		ClickTracker.loadCalls++;
		Buffer rg = new Buffer(data);
		int id = -1;
		boolean loaded = true;

		while (true) {
			for (;;) {
				int skip = rg.readSmart(false);
				if (skip == 0)
					return loaded;
				id += skip;

				int location = 0;
				boolean validated = false;

				// Reads this id's placements, each a location smart and an attribute byte, until a
				// zero smart ends them.
				while (true) {
					if (!validated) {
						int skip2 = rg.readSmart(false);
						if (skip2 == 0)
							break;
						// Locations are delta coded with each step minus one, so a first smart of
						// 1 gives location 0. The low 6 bits are the local y and bits 6 to 11 the
						// local x, so location 130 gives x 2 and y 2.
						location += skip2 - 1;
						int y = location & 0x3f;
						// The shift count is taken mod 32, so this is a shift by 6, and the odd
						// low bits of the mask are shifted out.
						int x = (location & 0xfc6) >> 1240522918;
						// The shift count reduces mod 32 to 2, which keeps the top six bits of the
						// byte.
						int attr = rg.readUByte((byte) -50) >> -660049214;
						int landY = y + regionY;
						int landX = regionX + x;
						// Only tiles strictly inside 1..102 on both axes are checked. Edge tiles
						// leave validated false, so the next placement is still read in full.
						if (landX > 0 && landY > 0 && landX < 103 && landY < 103) {
							LocDefinition o = ActionHandler
									.getCachedDefinition(id, -125);
							// With ~ decoded this reads attr != 22, interactType != 0 or clipType
							// == 1. An object is skipped only when attr is 22, low detail is on,
							// interactType is 0, clipType is not 1 and it does not obstruct.
							if (~attr != -23 || !DetailSettings.lowDetail
									|| ~o.interactType != -1 || ~o.clipType == -2
									|| o.obstructs) {
								// A miss clears the result, but the scan goes on so that every
								// other pending id is also counted.
								if (!o.isReady(481)) {
									loaded = false;
									SoundMixer.pendingCount++;
								}
								validated = true;
							}
						}
						continue;
					}
					// once an entry is checked, the rest of this id's entries are skipped
					if (rg.readSmart(false) == 0)
						break;
					rg.readUByte((byte) -50);
				}
			}
		}
	}

	public static void handleChatModeButtons(byte dummy) {
		// Only clickButton 1 is handled. The four buttons share the row clickY 467-499 and sit at
		// clickX 6-106, 135-235, 273-373 and 412-512.
		if (1 == FontTable.clickButton) {
			if (OutBuffer.clickX >= 6
					&& OutBuffer.clickX <= 106
					&& MembersFlag.clickY >= 467
					&& MembersFlag.clickY <= 499) {
				// Public mode cycles through 0-3, so 3 wraps to 0; the private and trade modes
				// below cycle through 0-2.
				ChatSettings.publicChatMode = (ChatSettings.publicChatMode + 1) % 4;
				ClientState.chatDirty = true;
				ClickStats.settingsPackets++;
				client.chatModesChanged = true;
				// Each of the three mode buttons sends opcode 11 with all three modes in the order
				// public, private, trade, so the server receives the full set on every change.
				Network.outBuffer.writeOpcode(
						(byte) -14, 11);
				Network.outBuffer.writeByte(
						ChatSettings.publicChatMode, (byte) -46);
				Network.outBuffer.writeByte(
						ModIconNode.privateChatMode, (byte) -73);
				Network.outBuffer.writeByte(
						FontTable.tradeChatMode, (byte) -27);
			}

			if (OutBuffer.clickX >= 135
					&& OutBuffer.clickX <= 235
					&& MembersFlag.clickY >= 467
					&& MembersFlag.clickY <= 499) {
				ModIconNode.privateChatMode = (ModIconNode.privateChatMode + 1) % 3;
				client.chatModesChanged = true;
				ClientState.chatDirty = true;
				Network.outBuffer.writeOpcode(
						(byte) -14, 11);
				ClickStats.settingsPackets++;
				Network.outBuffer.writeByte(
						ChatSettings.publicChatMode, (byte) -70);
				Network.outBuffer.writeByte(
						ModIconNode.privateChatMode, (byte) -48);
				Network.outBuffer.writeByte(
						FontTable.tradeChatMode, (byte) -40);
			}

			if (OutBuffer.clickX >= 273
					&& OutBuffer.clickX <= 373
					&& MembersFlag.clickY >= 467
					&& MembersFlag.clickY <= 499) {
				client.chatModesChanged = true;
				ClickStats.settingsPackets++;
				FontTable.tradeChatMode = (1 + FontTable.tradeChatMode) % 3;
				ClientState.chatDirty = true;
				Network.outBuffer.writeOpcode(
						(byte) -14, 11);
				Network.outBuffer.writeByte(
						ChatSettings.publicChatMode, (byte) -86);
				Network.outBuffer.writeByte(
						ModIconNode.privateChatMode, (byte) -107);
				Network.outBuffer.writeByte(
						FontTable.tradeChatMode, (byte) -18);
			}
			// The fourth button changes no mode. If selectedObj is already set, it posts
			// Messages.noticeText, plus the extra notice when one is present, as chat messages.
			if (OutBuffer.clickX >= 412
					&& OutBuffer.clickX <= 512
					&& MembersFlag.clickY >= 467
					&& MembersFlag.clickY <= 499)
				if (BitMath2.selectedObj != -1) {
					MillisTimer.addChatMessage(0, (byte) 81, Messages.noticeText,
							BitMath.emptyText);
					if (Notices.extraNoticeText != null)
						MillisTimer.addChatMessage(0, (byte) 77, Notices.extraNoticeText,
								BitMath.emptyText);
				} else {
					// Otherwise pending state is cleared, and if IntLookupTable.emptyMarker is not
					// -1 it becomes both selectedId and selectedObj, input is disabled and
					// pendingTextA is set to BitMath.emptyText.
					IntLookupTable.clearPendingState(true);
					if (IntLookupTable.emptyMarker != -1) {
						GameApplet.inputEnabled = false;
						GameLogic.selectedId = BitMath2.selectedObj = IntLookupTable.emptyMarker;
						ChatInput.pendingTextA = BitMath.emptyText;
					}
				}
		}
		int x = 21 % ((66 - dummy) / 42);
		updateCalls++;
	}

	public static int interpolate(int topLeft, int bottomRight, int topRight,
			int bottomLeft, int factor) {
		interpolateCalls++;
		if (factor >= -36)
			drawEntity((byte) -57, -77, null);
		// Shift counts reduce mod 32 to 1 here and to 16 below. The table index is topLeft /
		// topRight scaled by 1024, so a topRight of 0 throws ArithmeticException, and v = (65536 -
		// cos) / 2 is the weight out of 65536 given to bottomLeft.
		int v = -Rasterizer3D.cosTable[topLeft * 1024
				/ topRight] + 65536 >> -1135839231;
		// Gives bottomRight * (65536 - v) / 65536 + bottomLeft * v / 65536. With v = 32768,
		// bottomRight 100 and bottomLeft 300 give 50 + 150 = 200.
		return (((65536 - v)) * bottomRight >> -879516720)
				+ (((v) * bottomLeft) >> -958518928);
	}

	public static void clearCachedEntry(boolean dummy, int mapId) {
		clearCalls++;
		// ~mapId != 0 means mapId != -1, and only groups flagged as loaded are released.
		if (~mapId != 0 && NodeQueue.loadedFlags[mapId]) {
			Archives.interfaceArchive.releaseGroup(mapId, (byte) 124);
			if (SubTable.entries[mapId] != null) {
				boolean flag = dummy;
				// ~length < ~idx is idx < length. Children of type 2 are kept and stop the row
				// from being dropped, and all other children are nulled.
				for (int idx = 0; ~SubTable.entries[mapId].length < ~idx; idx++)
					if (SubTable.entries[mapId][idx] != null)
						if (SubTable.entries[mapId][idx].type != 2)
							SubTable.entries[mapId][idx] = null;
						else
							flag = false;
				// The row is dropped only when the dummy flag is true and no type 2 child
				// remained.
				if (flag)
					SubTable.entries[mapId] = null;
				// The loaded flag is cleared only here, so a loaded group with no entries row
				// keeps its flag after its archive group is released.
				NodeQueue.loadedFlags[mapId] = false;
			}
		}
	}

	public static boolean isTargetMatch(int index, int targetId, int type) {
		matchCalls++;
		// ~a == ~b is plain equality. Types 2 and 3 both compare against LinkedQueue2.chatTooltipComponent,
		// and any other type gives false.
		if (type == 0 && ~index == ~MusicPlayer.viewTooltipComponent)
			return true;
		if (targetId < 99)
			interpolate(93, -70, -101, -125, 57);
		// Type 1 compares against MouseTracker.sideTooltipComponent instead.
		if (1 == type && MouseTracker.sideTooltipComponent == index)
			return true;
		if (2 != type && 3 != type)
			return false;
		if (LinkedQueue2.chatTooltipComponent != index)
			return false;
		return true;
	}

	public static void releaseAll(int i) {
		// Also nulls the renderer and Checksums.crc32; later reads of these fields see null.
		ClickTracker.loadingConfigText = null;
		ClickTracker.currentLoadingText = null;
		ClickTracker.renderer = null;
		ClickTracker.calendar = null;
		int dummy = -41 / ((-5 - i) / 60);
		ClickTracker.loadingGameScreenText = null;
		ClickTracker.xLabel = null;
		ClickTracker.hideText = null;
		ClickTracker.currentLoadingScreenText = null;
		Checksums.crc32 = null;
		ClickTracker.currentHideText = null;
		ClickTracker.spaceText = null;
	}

	public static GameString buildRgbText(byte dummy, int rgb) {
		// Any dummy value above -53 returns null without counting the call.
		if (dummy > -53)
			return null;
		pickCalls++;
		// Shift counts reduce mod 32 to 24, 16 and 8, so the parts run from the most to the least
		// significant byte: 0x11223344 passes 17, 34, 51 and 68 to fromInt. The 0xffb1 mask loses
		// nothing, because its low byte is shifted out.
		GameString rv = TileMap.concat(new GameString[] {
				FormatUtil.fromInt(rgb >> 520829432 & 0xff, 2218),
				Timing.separatorText,
				FormatUtil.fromInt(rgb >> -25490352 & 0xff, 2218),
				Timing.separatorText,
				FormatUtil.fromInt((rgb & 0xffb1) >> 494794856, 2218),
				Timing.separatorText, FormatUtil.fromInt(rgb & 0xff, 2218) },
				(byte) -115);
		return rv;
	}

	public static void drawEntity(byte dummy, int y,
			Actor entity) {
		ClickTracker.drawCalls++;
		// entity must be non-null because its coordinates are read first. Any dummy other than 126
		// also nulls spaceText.
		SceneProjector.project(entity.worldX, y, entity.worldY, dummy - 27339);
		if (dummy != 126)
			ClickTracker.spaceText = null;
	}

	public static AbstractRenderer buffer;
	public static GameString cyanStateText;
	public static int wheelRotation;
}
