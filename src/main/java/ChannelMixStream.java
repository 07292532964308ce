/**
 * Mixes the voices held in a queue of MidiVoice into an int sample buffer, and also holds static
 * helpers for click and menu input, actor movement and orientation, minimap building, plus call
 * counters and text labels. mix and skip walk the queue in chunks bounded by each voice's
 * samplesUntilUpdate and call the synthesizer's renderVoice between chunks; mixChannel and
 * advanceChannel restart a voice's SampleStream each time its 20-bit restartPhase wraps. Old
 * streams that are still fading are handed to outputStage, which mix and skip process before the
 * voices. firstChild and nextChild walk the same queue and rely on the queue's current position,
 * so nextChild continues from wherever the last first or next call left it.
 */
public class ChannelMixStream extends SoundStream {
	public static GameString shortLabel = ActionHandler.createEncodedText("(Z", -104);
	public static int tempCounter;
	public static int staticCallCount;
	public static int[] scratchBuffer = new int[4000];
	public static int lastIndex = -1;
	public static GameString texturesLabel;
	public static GameString activeTextureLabel;
	public static int mapBuildCount;
	public static int sampleCount;
	/**
	 * Voices to mix, in queue order; also walked by firstChild and nextChild.
	 */
	public LinkedQueue queue = new LinkedQueue();
	public static int nextCallCount;
	public static int fillCallCount;
	public static int renderCount;
	public static int orientCount;
	public static int mixCount;
	public static int zeroCount;
	public static GameString gcLabel;
	public static GameString memLabel;
	public static int nextStreamCount;
	public static GameString updateLabel;
	public static int reservedCounter;
	/**
	 * Supplies per-channel flags, rate scales and sample offsets, and decides muting and voice
	 * updates.
	 */
	public MidiSynthesizer mixer;
	/**
	 * Receives streams replaced at a phase wrap so that their fade-out keeps playing in later
	 * blocks.
	 */
	public StreamQueue outputStage = new StreamQueue();
	public static GameString tradeLabel;

	static {
		activeTextureLabel = texturesLabel = ActionHandler.createEncodedText("Loaded textures", -94);
		gcLabel = ActionHandler.createEncodedText("::gc", -106);
		memLabel = ActionHandler.createEncodedText("Mem:", -107);
		updateLabel = ActionHandler.createEncodedText("Update)2Liste geladen)3", -120);
		tradeLabel = ActionHandler.createEncodedText("Handel)4Duell", -105);
	}

	@Override
	public void mix(int[] buffer, int start, int length) {
		// Fading streams are mixed first, so a stream handed over during this block is heard from
		// the next block on.
		outputStage.mix(buffer, start, length);
		mixCount++;
		for (MidiVoice channel = (MidiVoice) queue.first(-1); channel != null; channel = (MidiVoice) queue
				.next(1)) {
			if (!mixer.isMuted(channel, (byte) -111)) {
				int count = length;
				int offset = start;
				do {
					// This is count <= samplesUntilUpdate, so the rest of the block fits before
					// the next update. For example, length 256 with 100 samples to the update
					// mixes 100, moves offset by 100 and leaves count 156; if renderVoice returns
					// false, the loop tests again against the new samplesUntilUpdate.
					if (~count >= ~channel.samplesUntilUpdate) {
						mixChannel(channel, count + offset, (byte) -114, offset, count, buffer);
						channel.samplesUntilUpdate -= count;
						break;
					}
					mixChannel(channel, offset - -count, (byte) -114, offset, channel.samplesUntilUpdate, buffer);
					offset += channel.samplesUntilUpdate;
					count -= channel.samplesUntilUpdate;
				} while (!mixer.renderVoice(-109, channel, buffer, count, offset));
			}
		}
	}

	@Override
	public int getCost() {
		zeroCount++;
		return 0;
	}

	/**
	 * Mixes one channel into buffer[offset, offset + length), while end marks the end of the whole
	 * block so a fading stream can finish it. restartPhase is a 20-bit position: each output sample
	 * adds step, and on each wrap past 1048576 the sound restarts with a crossfade.
	 */
	public void mixChannel(MidiVoice channel, int end, byte flag, int offset, int length, int[] buffer) {
		try {
			renderCount++;
			// The ~ test is true when bit 4 of the channel flags is set; phase restarts happen
			// only then and only while releaseTime is negative.
			if (~(mixer.channelFlags[channel.channel] & 4) != -1 && channel.releaseTime < 0) {
				int step = mixer.channelRateScale[channel.channel] / MidiProgram.sampleRate;
				while (true) {
					// samples left until the 20-bit position counter wraps
					int run = (-channel.restartPhase + step + 1048575) / step;
					// This is length < run: no wrap falls inside this chunk, so only the phase
					// advances. With step 4096 and restartPhase 1040384, run is 12287 / 4096 = 2;
					// for length 5 two samples are mixed, the phase goes to 0, and the next run of
					// 256 takes the last 3, leaving the phase at 12288.
					if (~length > ~run) {
						channel.restartPhase += step * length;
						break;
					}
					length -= run;
					channel.stream.mix(buffer, offset, run);
					offset += run;
					// Subtracting 2^20 keeps restartPhase within the 20-bit range after the wrap.
					channel.restartPhase += step * run - 1048576;
					// The crossfade is one hundredth of the sample rate, capped at 262144 / step;
					// for example rate 22050 and step 4096 give min(220, 64) = 64 samples.
					int smoothing = MidiProgram.sampleRate / 100;
					SampleStream old = channel.stream;
					int limit = 262144 / step;
					if (~smoothing < ~limit) {
						smoothing = limit;
					}
					// A zero sample offset lets the new stream start at the old volume; otherwise
					// it starts at volume 0, gets the offset applied, and is configured with the
					// smoothing length and the old volume.
					if (~mixer.channelSampleOffset[channel.channel] == -1) {
						channel.stream = SampleStream.create(channel.sample, old.getRate(),
								old.getVolume(), old.getPan());
					} else {
						channel.stream = SampleStream.create(channel.sample, old.getRate(), 0,
								old.getPan());
						mixer.applySampleOffset(channel,
								~channel.patch.shortOffsets[channel.note] > -1, -127);
						channel.stream.configure(smoothing, old.getVolume());
					}
					// A negative short offset for the note makes the new stream loop with count
					// -1.
					if (~channel.patch.shortOffsets[channel.note] > -1) {
						channel.stream.setLoopCount(-1);
					}
					old.fadeOut(smoothing);
					// The old stream fades and is mixed up to end, the end of the whole block, not
					// just this chunk.
					old.mix(buffer, offset, end + -offset);
					if (old.isActive()) {
						outputStage.addStream(old);
					}
				}
			}
			if (flag != -114) {
				tradeLabel = null;
			}
			// Mixes what is left after the last wrap, or the whole chunk when the phase logic did
			// not apply.
			channel.stream.mix(buffer, offset, length);
		} catch (RuntimeException ex) {
			throw GameString.wrapException(ex, "wb.G(" + (channel != null ? "{...}" : "null") + ',' + end + ',' + flag + ','
					+ offset + ',' + length + ',' + (buffer != null ? "{...}" : "null") + ')');
		}
	}

	@Override
	public SoundStream nextChild() {
		nextStreamCount++;
		MidiVoice channel;
		do {
			channel = (MidiVoice) queue.next(1);
			if (channel == null) {
				return null;
			}
		} while (channel.stream == null);
		return channel.stream;
	}

	public static void handleClickInput(byte flag) {
		staticCallCount++;
		// Runs only when clickState is 0 and no widget is being dragged.
		if (~GameLogic.clickState == -1 && Archive.draggedWidget == null) {
			if (flag != 71) {
				handleClickInput((byte) -8);
			}
			int menuMode = FontTable.clickButton;
			// With a spell selected a click within x 517..766 and y 161..205 forces menu mode 0.
			if (ItemCache.spellSelected && ~OutBuffer.clickX <= -517 && ~MembersFlag.clickY <= -161
					&& ~OutBuffer.clickX >= -766 && MembersFlag.clickY <= 205) {
				menuMode = 0;
			}
			if (!UiState.menuOpen) {
				// A menuMode of 1 with at least one option looks at the top option, which is
				// stored at index optionCount - 1.
				if (~menuMode == -2 && ~MenuState.optionCount < -1) {
					int optionType = OptionTypes.optionTypes[MenuState.optionCount - 1];
					if (~optionType == -19 || ~optionType == -48 || optionType == 38 || optionType == 40
							|| optionType == 44 || optionType == 51 || ~optionType == -42
							|| ~optionType == -23 || optionType == 25 || ~optionType == -43
							|| ~optionType == -33 || ~optionType == -1007) {
						int optionArg = Widget.arg1Table[-1 + MenuState.optionCount];
						int optionId = MenuLookup.optionIds[-1 + MenuState.optionCount];
						Widget target = MenuLookup.findComponent(flag ^ 0x32, optionId);
						// If the target widget allows dragging, the press starts a drag instead of
						// an action and returns early, recording the start point and the slot.
						if (FrameTimer.isFlagSet((byte) -72,
								CachedArchive.getWidgetSettings(target, -82))
								|| ClickBounds.isDraggable(
										CachedArchive.getWidgetSettings(target, -93), -15)) {
							MouseClick.pendingClick = false;
							ScrollBar.dragFromSlot = optionArg;
							FrameTimer.readyFlag = 0;
							GameLogic.clickState = 2;
							// Java uses only the low five bits of a shift distance, so both tests
							// compare optionId >> 16 with an interface id; the chat test is
							// applied last and wins.
							if (~BitMath2.mainInterfaceId == ~(optionId >> 1331409712)) {
								GameLogic.clickState = 1;
							}
							if (optionId >> 298088464 == TileCache.chatInterfaceId) {
								GameLogic.clickState = 3;
							}
							ArgParser.dragOriginX = OutBuffer.clickX;
							Widget.dragWidgetId = optionId;
							CacheNode.dragStartY = MembersFlag.clickY;
							return;
						}
					}
				}
				// A plain click becomes menu mode 2, which lays out the menu, when there are more
				// than two options and either labelCount is 1 or the top option has the special
				// type.
				if (menuMode == 1 && (~ActionHandler.labelCount == -2
						|| TileInfo.isSpecialType(-1 + MenuState.optionCount, 8192)) && MenuState.optionCount > 2) {
					menuMode = 2;
				}
				if (~menuMode == -2 && ~MenuState.optionCount < -1) {
					ActionHandler.dispatchMenuAction(MenuState.optionCount - 1, -128);
				}
				if (~menuMode == -3 && ~MenuState.optionCount < -1) {
					FrameCounter.layoutMenu(true);
				}
			} else {
				// With the menu open, a click other than mode 1 closes it once the pointer is more
				// than 10 pixels outside the box; pointerX holds mouseY and is tested against the
				// vertical bounds, while pointerY is tested against the horizontal ones.
				if (~menuMode != -2) {
					int pointerX = MouseState.mouseY;
					int pointerY = ArgParser.mouseX;
					// Each area has its own origin: area 0 subtracts 4 and 4, area 1 subtracts 205
					// and 553, area 2 subtracts 357 and 17.
					if (~ToolTip.area == -1) {
						pointerX -= 4;
						pointerY -= 4;
					}
					if (~ToolTip.area == -2) {
						pointerX -= 205;
						pointerY -= 553;
					}
					if (~ToolTip.area == -3) {
						pointerX -= 357;
						pointerY -= 17;
					}
					if (MenuPosition.x - 10 > pointerY
							|| 10 + MenuPosition.x + MenuBox.width < pointerY
							|| pointerX < MenuOffset.y - 10
							|| ~(MenuBounds.height + (MenuOffset.y - -10)) > ~pointerX) {
						if (ToolTip.area == 1) {
							LoginCache.tabDirty = true;
						}
						UiState.menuOpen = false;
						if (~ToolTip.area == -3) {
							ClientState.chatDirty = true;
						}
					}
				}
				if (~menuMode == -2) {
					int menuX = MenuPosition.x;
					int menuY = MenuOffset.y;
					int menuWidth = MenuBox.width;
					int tickCount = MembersFlag.clickY;
					int hit = -1;
					int clickX = OutBuffer.clickX;
					if (ToolTip.area == 0) {
						clickX -= 4;
						tickCount -= 4;
					}
					if (ToolTip.area == 1) {
						clickX -= 553;
						tickCount -= 205;
					}
					if (~ToolTip.area == -3) {
						tickCount -= 357;
						clickX -= 17;
					}
					for (int index = 0; MenuState.optionCount > index; index++) {
						// Rows are 15 pixels apart with the last option on top; for menuY 100 and
						// 3 options, index 2 has row 131 and is hit for y strictly between 118 and
						// 134, and index 0 has row 161.
						int rowY = 31 + menuY + 15 * (-1 + MenuState.optionCount - index);
						// Both edges are strict, and a later index that also matches replaces an
						// earlier one.
						if (~menuX > ~clickX && ~clickX > ~(menuX - -menuWidth) && ~tickCount < ~(rowY - 13)
								&& ~tickCount > ~(3 + rowY)) {
							hit = index;
						}
					}
					// This is hit != -1. The menu closes whether or not an option was hit.
					if (~hit != 0) {
						ActionHandler.dispatchMenuAction(hit, -16);
					}
					if (ToolTip.area == 2) {
						ClientState.chatDirty = true;
					}
					if (~ToolTip.area == -2) {
						LoginCache.tabDirty = true;
					}
					UiState.menuOpen = false;
				}
			}
		}
	}

	public static void releaseCaches(byte b) {
		// Only arguments of 45 or more clear the statics.
		if (b >= 45) {
			tradeLabel = null;
			shortLabel = null;
			activeTextureLabel = null;
			scratchBuffer = null;
			updateLabel = null;
			MouseTracker.recorder = null;
			texturesLabel = null;
			memLabel = null;
			gcLabel = null;
		}
	}

	public void advanceChannel(int amount, int expected, MidiVoice channel) {
		sampleCount++;
		// When called with expected -1 this is true when bit 4 of the channel flags is set, the
		// same test mixChannel uses.
		if (expected != ~(4 & mixer.channelFlags[channel.channel]) && channel.releaseTime < 0) {
			int step = mixer.channelRateScale[channel.channel] / MidiProgram.sampleRate;
			int nextBoundary = (step + (1048575 + -channel.restartPhase)) / step;
			// The 0xfffff mask keeps the phase within 20 bits, so a skip of any length wraps at
			// most once here.
			channel.restartPhase = step * amount + channel.restartPhase & 0xfffff;
			// A wrap inside this skip restarts the stream, and only the samples past the wrap are
			// skipped. For example, step 4096, restartPhase 1040384 and amount 5 give boundary 2, new
			// restartPhase 12288 and amount 3.
			if (~nextBoundary >= ~amount) {
				if (~mixer.channelSampleOffset[channel.channel] == -1) {
					channel.stream = SampleStream.create(channel.sample,
							channel.stream.getRate(), channel.stream.getVolume(),
							channel.stream.getPan());
				} else {
					channel.stream = SampleStream.create(channel.sample,
							channel.stream.getRate(), 0, channel.stream.getPan());
					mixer.applySampleOffset(channel, channel.patch.shortOffsets[channel.note] < 0,
							-122);
				}
				if (channel.patch.shortOffsets[channel.note] < 0) {
					channel.stream.setLoopCount(-1);
				}
				amount = channel.restartPhase / step;
			}
		}
		channel.stream.skip(amount);
	}

	@Override
	public void skip(int amount) {
		fillCallCount++;
		outputStage.skip(amount);
		for (MidiVoice channel = (MidiVoice) queue.first(-1); channel != null; channel = (MidiVoice) queue
				.next(1)) {
			if (!mixer.isMuted(channel, (byte) -111)) {
				int remaining = amount;
				do {
					if (remaining <= channel.samplesUntilUpdate) {
						advanceChannel(remaining, -1, channel);
						channel.samplesUntilUpdate -= remaining;
						break;
					}
					advanceChannel(channel.samplesUntilUpdate, -1, channel);
					remaining -= channel.samplesUntilUpdate;
				} while (!mixer.renderVoice(-113, channel, null, remaining, 0));
			}
		}
	}

	public static void updateMovement(byte code, Actor npc) {
		// Position is interpolated when turnState equals the game cycle, when no animation is set,
		// when it has no delay, or when hitDelay + 1 passes the current frame's duration.
		if (~npc.turnState == ~FrameCounter.gameCycle || npc.animationId == -1 || npc.animationDelay != 0
				|| npc.hitDelay - -1
						> SequenceLoader.getSequence(code + 2196, npc.animationId).frameDurations[npc.animationFrame]) {
			int span = npc.turnState - npc.sizeX;
			int startX = npc.pathX * 128 + npc.size * 64;
			int dt = -npc.sizeX + FrameCounter.gameCycle;
			int endX = npc.moveX * 128 + 64 * npc.size;
			int startY = npc.size * 64 + 128 * npc.pathY;
			int endY = npc.dirTimer * 128 - -(npc.size * 64);
			// Linear interpolation between tile centres (tile * 128 + size * 64). For example span
			// 30, dt 15, pathX 10, moveX 11 and size 1 give (15 * 1344 + 15 * 1472) / 30 = 1408.
			npc.worldX = ((span + -dt) * startX + dt * endX) / span;
			npc.worldY = (dt * endY + (span - dt) * startY) / span;
		}
		npc.stepDelay = 0;
		orientCount++;
		// State codes 0 to 3 map to orientations 1024, 1536, 0 and 512; any other code keeps the
		// previous target.
		if (~npc.stateCode == -1) {
			npc.targetOrientation = 1024;
		}
		if (~npc.stateCode == -2) {
			npc.targetOrientation = 1536;
		}
		if (code != 42) {
			tradeLabel = null;
		}
		if (~npc.stateCode == -3) {
			npc.targetOrientation = 0;
		}
		if (npc.stateCode == 3) {
			npc.targetOrientation = 512;
		}
		npc.rotation = npc.targetOrientation;
	}

	@Override
	public SoundStream firstChild() {
		nextCallCount++;
		MidiVoice channel = (MidiVoice) queue.first(-1);
		if (channel == null) {
			return null;
		}
		if (channel.stream != null) {
			return channel.stream;
		}
		return nextChild();
	}

	public static void buildRegionObjects(int plane, byte mode) {
		// The tile buffer is cleared for every mode, but only mode 6 draws anything.
		int[] buffer = ClientGlobals.tileBuffer.pixels;
		mapBuildCount++;
		int len = buffer.length;
		for (int idx = 0; len > idx; idx++) {
			buffer[idx] = 0;
		}
		int x = 1;
		if (mode == 6) {
			for (; x < 103; x++) {
				// Each tile is 4 pixels wide and 4 rows of 512 tall, and higher x values sit
				// higher in the image.
				int base = 24628 - -(512 * (103 + -x) * 4);
				for (int y = 1; y < 103; y++) {
					// A tile is stamped from its own plane when flag bits 0x18 are clear, and also
					// from the plane above when that plane's bit 8 is set.
					if (~(TileMap.tileFlags[plane][y][x] & 0x18) == -1) {
						Connection.sceneMap.stampTile(buffer, base, 512, plane, y, x);
					}
					if (plane < 3 && ~(TileMap.tileFlags[plane - -1][y][x] & 8) != -1) {
						Connection.sceneMap.stampTile(buffer, base, 512, 1 + plane, y, x);
					}
					base += 4;
				}
			}
			int sx = 238 + ((int) (Math.random() * 20.0) - 10
					+ (-10 + ((int) (Math.random() * 20.0) + 238) << -601271376))
					- -(238 + (int) (Math.random() * 20.0) - 10 << 6171144);
			int sy = 238 - (-(int) (Math.random() * 20.0) - -10) << 198318096;
			for (int ty = 1; ty < 103; ty++) {
				for (int tx = 1; ~tx > -104; tx++) {
					if (~(TileMap.tileFlags[plane][tx][ty] & 0x18) == -1) {
						MenuLookup.drawMinimapLocs(sx, ty, tx, mode + 10444, sy, plane);
					}
					if (plane < 3 && ~(TileMap.tileFlags[1 + plane][tx][ty] & 8) != -1) {
						MenuLookup.drawMinimapLocs(sx, ty, tx, 10450, sy, plane - -1);
					}
				}
			}
			IconCounter.iconCount = 0;
			for (int ty = 0; ~ty > -105; ty++) {
				for (int tx = 0; tx < 104; tx++) {
					// The definition id is bits 14 and up of the object value, masked to 15 bits,
					// since the shift distance is reduced to its low five bits.
					int objectId = Connection.sceneMap.getObjectD(ClientState.plane, ty, tx);
					if (~objectId != -1) {
						int minimapIcon = ActionHandler
								.getCachedDefinition(objectId >> 226984558 & 0x7fff, mode - 123).minimapIcon;
						// Only non-negative minimap icons are recorded; icons 22, 29, 34, 36, 46,
						// 47 and 48 keep their exact tile.
						if (~minimapIcon <= -1) {
							int tileX = ty;
							int tileY = tx;
							if (minimapIcon != 22 && ~minimapIcon != -30 && minimapIcon != 34
									&& ~minimapIcon != -37 && minimapIcon != 46 && minimapIcon != 47
									&& minimapIcon != 48) {
								int[][] flagGrid = PortSelector.tileInfos[ClientState.plane].flags;
								// nudge the icon a few random steps within 3 tiles, avoiding blocked tiles
								for (int attempt = 0; attempt < 10; attempt++) {
									// Each of the 10 attempts picks one direction and moves only
									// if it stays inside the 104-tile grid, within 3 tiles of the
									// start, and onto a tile whose masked flags are zero.
									int dir = (int) (Math.random() * 4.0);
									if (dir == 0 && ~tileX < -1 && ~(ty - 3) > ~tileX
											&& ~(0x12c0108 & flagGrid[tileX - 1][tileY]) == -1) {
										tileX--;
									}
									if (~dir == -2 && tileX < 103 && 3 + ty > tileX
											&& (flagGrid[tileX - -1][tileY] & 0x12c0180) == 0) {
										tileX++;
									}
									if (~dir == -3 && ~tileY < -1 && ~(tx - 3) > ~tileY
											&& (0x12c0102 & flagGrid[tileX][tileY - 1]) == 0) {
										tileY--;
									}
									if (dir == 3 && ~tileY > -104 && 3 + tx > tileY
											&& ~(flagGrid[tileX][tileY - -1] & 0x12c0120) == -1) {
										tileY++;
									}
								}
							}
							// iconCount is reset to 0 before the scan, so these arrays hold only
							// this build's icons.
							IntLookupTable.mapIconSprites[IconCounter.iconCount] = MapIcons.iconArray[minimapIcon];
							SoundMixer.mapIconX[IconCounter.iconCount] = tileX;
							IntLookupTable.mapIconY[IconCounter.iconCount] = tileY;
							IconCounter.iconCount++;
						}
					}
				}
			}
		}
	}

	/**
	 * The synthesizer given here is used for all later muting, flag, rate and voice-update
	 * queries.
	 */
	public ChannelMixStream(MidiSynthesizer mixer) {
		this.mixer = mixer;
	}
}
