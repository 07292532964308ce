/*
 * Reads a length-prefixed download and provides static client helpers that share this class's
 * fields. An instance opens a URL through ServerRequest.openUrl and sets a deadline. readPayload
 * is then polled, and readState moves from waiting on the node, to reading a 4-byte header, to
 * reading the payload; the bytes are returned once they are complete. The static methods build a
 * scene renderer with an ImageRenderer fallback, step queued spot animations, blend palettes and
 * draw flame strips into TileInfo.renderer, place the camera, and null out cached texts.
 */
import java.awt.Component;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class FrameTimer {

	public static GameString closeInterfaceText = ActionHandler.createEncodedText("Please close the interface you have open before using (Wreport abuse(W", -92);
	public static int processSubAnimationsCalls;
	public DataInputStream input;
	public long deadline;
	public LinkedNode node;
	/**
	 * State 0 means the opened node is pending, 1 means the header is being read, and 2 means the
	 * payload is being read; only readPayload moves it forward.
	 */
	public int readState;
	public static int isFlagSetCalls;
	public static GameString titleLoadText = ActionHandler.createEncodedText("Lade Titelbild )2 ", -84);
	public byte[] payload;
	public int payloadBytesRead;
	public static long timestamp;
	public byte[] headerBytes = new byte[4];
	public int headerBytesRead;
	public static int maxRetries = 20;
	public static int selectedIndex = 0;
	public static GameString membersItemText;
	public static int blendPaletteCalls;
	public static int[] friendRanks;
	public static int createSceneRendererCalls;
	public static int pendingRequests;
	public static int readPayloadCalls;
	public static int updateCameraCalls;
	public static int fadeAmount;
	public static int activeRequests;
	public static int requestCount;
	public static int retryCount = 0;
	public static int errorCount;
	public static GameString reportAbuseText;
	public static GameString reportLabel;
	public static GameString slFlagsText;
	public static GameString itemNotFoundText;
	public static GameString inputHandlerText;
	public static GameString inputHandlerAlias;
	public static GameString closeInterfaceAlias;
	public static Sprite mapBackSprite;

	static {
		activeRequests = 0;
		pendingRequests = 0;
		membersItemText = ActionHandler.createEncodedText("Gegenstand f-Ur Mitglieder", -127);
		friendRanks = new int[200];
		fadeAmount = 0;
		reportAbuseText = ActionHandler.createEncodedText("Report abuse", -93);
		slFlagsText = ActionHandler.createEncodedText("sl_flags", -80);
		itemNotFoundText = ActionHandler.createEncodedText(
				"Gegenstand konnte nicht gefunden werden)1 verk-Urzen Sie den Suchbegriff)3", -88);
		inputHandlerText = ActionHandler.createEncodedText("Loaded input handler", -127);
		// These three fields hold the same objects as the fields they copy, so nulling one name
		// leaves the other reference in place.
		reportLabel = reportAbuseText;
		closeInterfaceAlias = closeInterfaceText;
		inputHandlerAlias = inputHandlerText;
	}

	public FrameTimer(ServerRequest datastore, URL url) {
		try {
			this.node = datastore.openUrl(2699, url);
			this.readState = 0;
			// readPayload throws "fdt" once Clock.getAdjustedTime passes this value, which is
			// 30000 past the time of construction.
			this.deadline = Clock.getAdjustedTime(-5321) + 30000L;
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception,
					"ab.<init>(" + (datastore != null ? "{...}" : "null") + ',' + (url != null ? "{...}" : "null")
							+ ')');
		}
	}

	public static AbstractRenderer createSceneRenderer(int renderer, int renderType, int height, Component drawingArea) {
		createSceneRendererCalls++;
		try {
			// The class is loaded by name; any Throwable from loading, instantiating or display
			// leads to an ImageRenderer shown with render type 0.
			AbstractRenderer created = (AbstractRenderer) Class.forName("Class48_Sub2").newInstance();
			created.display(renderer, height, drawingArea, renderType);
			return created;
		} catch (Throwable throwable) {
			ImageRenderer fallback = new ImageRenderer();
			fallback.display(renderer, height, drawingArea, 0);
			return fallback;
		}
	}

	public static void processSubAnimations(int i) {
		processSubAnimationsCalls++;
		int guard = 88 % ((i - -16) / 37);
		// Effects whose startX differs from ClientState.plane, or that are already finished, are
		// unlinked. The rest advance by client.ticksSinceDraw once gameCycle reaches endTime, then
		// are unlinked if finished or re-queued into the scene map.
		for (SpotAnim spotanim = (SpotAnim) ChatInput.effectQueue.first(-1);
				spotanim != null; spotanim = (SpotAnim) ChatInput.effectQueue.next(1)) {
			if (ClientState.plane == spotanim.startX && !spotanim.finished) {
				if (spotanim.endTime <= FrameCounter.gameCycle) {
					spotanim.advanceFrame(client.ticksSinceDraw, (byte) 19);
					if (spotanim.finished)
						spotanim.unlink(11);
					else
						Connection.sceneMap.queueMoveFast(spotanim.startX, spotanim.startY, spotanim.level,
								spotanim.frameStart, 60, spotanim, 0, -1, false);
				}
			} else
				spotanim.unlink(111);
		}
	}

	public static void blendPalette(int i) {
		blendPaletteCalls++;
		int height = 256;
		if (fadeAmount > 0) {
			for (int index = 0; index < 256; index++) {
				// ~fadeAmount >= -769 means fadeAmount <= 768. Up to 256, the palettes are blended
				// with weight 256 - fadeAmount (100 gives 156); from 257 to 768, paletteA is
				// copied; above 768, the reversed pair is blended with weight 1024 - fadeAmount
				// (900 gives 124).
				if (~fadeAmount >= -769) {
					if (fadeAmount <= 256)
						ColorTable.colors[index] = SubTable.blendColor((byte) 118, TaskQueue.paletteA[index],
								RegionLoader.paletteB[index], -fadeAmount + 256);
					else
						ColorTable.colors[index] = TaskQueue.paletteA[index];
				} else
					ColorTable.colors[index] = SubTable.blendColor((byte) 109, RegionLoader.paletteB[index],
							TaskQueue.paletteA[index], -fadeAmount + 1024);
			}
		} else if (FadeState.fadeLevel <= 0) {
			for (int index = 0; index < 256; index++)
				ColorTable.colors[index] = RegionLoader.paletteB[index];
		} else {
			// Uses the same three bands as above, driven by fadeLevel, with ShadeTable.values in
			// place of paletteA.
			for (int index = 0; ~index > -257; index++) {
				if (~FadeState.fadeLevel >= -769) {
					if (FadeState.fadeLevel <= 256)
						ColorTable.colors[index] = SubTable.blendColor((byte) 114, ShadeTable.values[index],
								RegionLoader.paletteB[index], -FadeState.fadeLevel + 256);
					else
						ColorTable.colors[index] = ShadeTable.values[index];
				} else
					ColorTable.colors[index] = SubTable.blendColor((byte) 49, RegionLoader.paletteB[index],
							ShadeTable.values[index], -FadeState.fadeLevel + 1024);
			}
		}
		int sourcePos = 0;
		Rasterizer2D.setClip(0, 9, 128, height + 7);
		SubValidator.rasterTarget.drawUnscaled(0, 0);
		Rasterizer2D.resetClip();
		// Each row moves destPos by 765 in total (128 - start pixels plus 637 + start), so 6885 is
		// the start of row 9, the top of the clip.
		int destPos = 6885;
		for (int row = 1; ~(-1 + height) < ~row; row++) {
			// The indent shrinks toward the bottom: row 128 with a wave offset of 10 gives 22 +
			// 128 * 10 / 256 = 27. Negative results clamp to 0.
			int start = 22 - -((-row + height) * GameString.waveOffsets[row] / height);
			if (start < 0)
				start = 0;
			sourcePos += start;
			for (int column = start; column < 128; column++) {
				int intensity = BitmapPool.flameBuffer[sourcePos++];
				if (intensity == 0)
					destPos++;
				else {
					int alpha = intensity;
					int inverseAlpha = 256 - intensity;
					int color = ColorTable.colors[intensity];
					int background = TileInfo.renderer.pixels[destPos];
					// Red and blue are blended together under mask 0xFF00FF and green under
					// 0xFF00, each weighted by intensity and 256 - intensity. The sum is masked
					// and shifted right by 8, because >> binds after the addition.
					TileInfo.renderer.pixels[destPos++] = BitMath.and(-16711936,
							BitMath.and(16711935, background) * inverseAlpha + alpha * BitMath.and(color, 16711935))
							- -BitMath.and(
									BitMath.and(65280, background) * inverseAlpha
											+ alpha * BitMath.and(65280, color),
									16711680)
							>> 8;
				}
			}
			destPos += 637 - -start;
		}
		destPos = 7546;
		if (i > 9) {
			Rasterizer2D.setClip(637, 9, 765, 7 + height);
			sourcePos = 0;
			OverlayRegion.rightFlameBackground.drawUnscaled(382, 0);
			Rasterizer2D.resetClip();
			for (int row = 1; row < -1 + height; row++) {
				int offset = GameString.waveOffsets[row] * (height - row) / height;
				int dest = destPos + offset;
				// Unlike the left strip, the offset is not clamped here, and each row is 103 -
				// offset pixels wide. sourcePos skips the rest of the 128, and destPos still
				// advances 765 per row.
				int width = -offset + 103;
				for (int column = 0; width > column; column++) {
					int intensity = BitmapPool.flameBuffer[sourcePos++];
					if (~intensity != -1) {
						int inverseAlpha = 256 - intensity;
						int alpha = intensity;
						int color = ColorTable.colors[intensity];
						int background = TileInfo.renderer.pixels[dest];
						TileInfo.renderer.pixels[dest++] = BitMath.and(
								inverseAlpha * BitMath.and(background, 65280) + BitMath.and(color, 65280) * alpha,
								16711680) + BitMath
										.and(-16711936, alpha * BitMath.and(16711935, color)
												+ inverseAlpha * BitMath.and(16711935, background))
										>> 8;
					} else
						dest++;
				}
				sourcePos += -width + 128;
				destPos = dest + (-offset + -width + 765);
			}
		}
	}

	// Reads a 4-byte length header, then a payload of that length.
	public byte[] readPayload(boolean headerOnly) throws IOException {
		readPayloadCalls++;
		// ~a < ~b means a > b, so any call made after the deadline throws, even in the middle of a
		// read.
		if (~Clock.getAdjustedTime(-5321) < ~this.deadline)
			throw new IOException("fdt");
		if (~this.readState == -1) {
			// Flags 2 fails the download and flags 1 hands over its DataInputStream; any other
			// value keeps state 0 and returns null.
			if (this.node.flags == 2)
				throw new IOException("fds");
			if (this.node.flags == 1) {
				this.readState = 1;
				this.input = (DataInputStream) this.node.payload;
			}
		}
		if (~this.readState == -2) {
			int available = this.input.available();
			if (~available < -1) {
				// Reads only what available() reports, capped so the header stops at 4 bytes: with
				// 2 bytes read and 10 available, 2 more are requested.
				if (~(this.headerBytesRead + available) < -5)
					available = -this.headerBytesRead + 4;
				this.headerBytesRead += this.input.read(this.headerBytes, this.headerBytesRead, available);
				if (this.headerBytesRead == 4) {
					int length = new Buffer(this.headerBytes).readInt((byte) -88);
					if (length < 0)
						throw new IOException("fdl");
					this.readState = 2;
					this.payload = new byte[length];
				}
			}
		}
		// A header-only call returns null even when the header has just completed, so the payload
		// is read only by calls with false.
		if (headerOnly)
			return null;
		if (~this.readState == -3) {
			int available = this.input.available();
			if (~available < -1) {
				if (this.payload.length < this.payloadBytesRead + available)
					available = -this.payloadBytesRead + this.payload.length;
				this.payloadBytesRead += this.input.read(this.payload, this.payloadBytesRead, available);
				// The payload is returned only on the call that fills it; every other path yields
				// null.
				if (~this.payloadBytesRead == ~this.payload.length)
					return this.payload;
			}
		}
		return null;
	}

	public static boolean isFlagSet(byte i, int flags) {
		if (i != -72)
			createSceneRenderer(-38, 83, -3, null);
		isFlagSetCalls++;
		// Java masks the shift count -2020134244 to 28, so only bit 28 of the mask (0x10000000)
		// matters, and the result is true exactly when that bit of flags is set.
		if (~((flags & 0x1a1acf29) >> -2020134244) == -1)
			return false;
		return true;
	}

	public static void updateCamera(int yaw, int x, int y, int distance, int pitch, int z, byte i) {
		updateCameraCalls++;
		// Subtraction binds before &, so the index is (2048 - yaw) mod 2048: a yaw of 512 gives
		// 1536, and a yaw of 0 gives 0.
		int yawIndex = 2048 - yaw & 0x7ff;
		int pitchIndex = 0x7ff & -pitch + 2048;
		int offsetX = 0;
		int offsetY = distance;
		int offsetZ = 0;
		if (yawIndex != 0) {
			int sin = Rasterizer3D.sinTable[yawIndex];
			int cos = Rasterizer3D.cosTable[yawIndex];
			// Java masks every shift count in this method to 16. Starting from offsetX 0, the yaw
			// step gives offsetX = -distance*cos >> 16 and offsetY = distance*sin >> 16, and the
			// pitch step then rotates offsetY into offsetZ.
			int rotated = sin * offsetX + -(offsetY * cos) >> 330590448;
			offsetY = offsetX * cos + offsetY * sin >> 1485216496;
			offsetX = rotated;
		}
		if (pitchIndex != 0) {
			int cos = Rasterizer3D.cosTable[pitchIndex];
			int sin = Rasterizer3D.sinTable[pitchIndex];
			int rotated = sin * offsetZ + cos * offsetY >> 1398802704;
			offsetY = -(cos * offsetZ) + sin * offsetY >> 113240848;
			offsetZ = rotated;
		}
		GameString.cameraPitch = pitch;
		LoginCache.cameraZ = x - offsetX;
		ConfigOptions.cameraY = -offsetY + y;
		BitMath.cameraX = -offsetZ + z;
		Npc.cameraYaw = yaw;
		int guard = -96 % ((i - -54) / 46);
	}

	public static void clearTextCache(int i) {
		// Nulls the cached texts and the rank table; an i of 83 or more also clears the four
		// fields in the block below.
		inputHandlerText = null;
		closeInterfaceText = null;
		reportLabel = null;
		titleLoadText = null;
		itemNotFoundText = null;
		slFlagsText = null;
		inputHandlerAlias = null;
		friendRanks = null;
		if (i >= 83) {
			reportAbuseText = null;
			closeInterfaceAlias = null;
			membersItemText = null;
			mapBackSprite = null;
		}
	}


	public static int loadStage;
	public static int readyFlag;
	public static int hintArrowType;
	public static int unusedLevel;
	public static long lastTime;
}
