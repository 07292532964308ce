import java.awt.Component;

/**
 * Mixes a tree of sound streams into an output buffer and keeps the backend filled. The backend
 * calls here only count invocations; subclasses supply the real backend. Without one (the silent
 * player) getPosition and flushBuffer stand for a line that plays what it is handed in real time.
 */
public class TaskQueue {

	/**
	 * Eight singly linked queues indexed by level >> 5, so levels 0..255 map to buckets 0..7.
	 * nextInQueue is a stream's only link, so a stream can sit in at most one bucket at a time.
	 */
	public SoundStream[] sourceHeads;
	public SoundStream[] sourceTails;
	public int playbackPosition;
	public long lastClockTime = Clock.getAdjustedTime(-5321);
	public SoundStream activeSource;
	/**
	 * Frames still to be produced before the stream tree is scheduled again. mix subtracts the
	 * frames it makes and never leaves this negative.
	 */
	public int sampleDebt = 0;
	/**
	 * Cost limit for one scheduling pass in mix.
	 */
	public int maxBlocks = 32;
	public int lastPending = 0;
	public int pendingLevel = 0;
	public int baseLevel;
	/**
	 * Zero means the backend is open. Otherwise it is the clock time after which update reopens
	 * the backend.
	 */
	public long retryTime = 0L;
	public long nextGateTime = 0L;
	public int[] sampleBuffer;
	public int targetPosition;
	public int pendingDelta;
	public boolean needsFlush = true;
	/** The silent player's end of play (System.nanoTime) of the frames handed to it. */
	public long silentEnd;
	public static int busyCount = 0;
	public static int advanceCount = 0;
	public static int blaResetCount = 0;
	public static int lastSampleY = 0;
	public static int initCount = 0;
	public static int blocksCount = 0;
	public static int processCount = 0;
	public static int ignoredCount = 0;
	public static int onTickCount = 0;
	public static int positionCount = 0;
	public static int updateCount = 0;
	public static int drawCount = 0;
	public static int flushCount;
	public static int openCount;
	public static int releaseCount;
	public static int closeCount;
	public static int flushBufferCount;
	public static int loadObjectCount;
	public static boolean drawFlag = false;
	public static int[] paletteA;
	public static GameString docMString = ActionHandler.createEncodedText("button near the top of that page)3", -94);
	public static GameString[] mosCodesString = new GameString[0x14];
	public static GameString docMStringCopy = docMString;
	public static GameString categoryThreeTag = ActionHandler.createEncodedText("au", -80);
	public static GameString languageString = ActionHandler.createEncodedText("Verbindung abgebrochen)3", -111);
	public static GameString optionMenuPageString = ActionHandler.createEncodedText("bevor Sie die (WRegelversto-8 melden(W Option benutzen", -124);
	public static GameString libraryString = ActionHandler.createEncodedText(" is already on your friend list", -80);
	public static GameString alreadyFriendText = libraryString;

	/**
	 * Draws the group only once InterfaceLoader reports it loaded. Any check other than -109
	 * clears drawFlag.
	 */
	public static void queueDraw(final byte check, final int offsetX, final int x, final int height, final int groupId, final int y, final int offsetY, final int width) {
		if (check != -109) {
			drawFlag = false;
		}
		drawCount++;
		if (SubValidator.validate(0, groupId)) {
			ComponentRenderer.handleMouse(0, x, y, -1, width, SubTable.entries[groupId],
					(byte) -128, height, offsetY, offsetX, 0);
		}
	}

	/**
	 * get the current play position.
	 *
	 * @return the play position in samples
	 * @throws Exception
	 *             to indicate that the backend does not support position polling
	 */
	public int getPosition() throws Exception {
		positionCount++;
		// With no line (the silent player) the frames handed over play out at the sample rate.
		return (int) (Math.max(0L, this.silentEnd - System.nanoTime()) * MidiProgram.sampleRate / 1000000000L);
	}

	/**
	 * set the source of the output stream
	 *
	 * @param source
	 *            the source of the output stream
	 */
	public synchronized void setSource(final SoundStream source, final int marker) {
		this.activeSource = source;
		if (6617 != marker) {
			this.mix(null, 120);
		}
		blocksCount++;
	}

	/**
	 * languageString is always cleared; the other cached values only when dumy is -32.
	 */
	public static void clearStatics(byte dumy) {
		languageString = null;
		if (dumy == -32) {
			docMStringCopy = null;
			mosCodesString = null;
			libraryString = null;
			optionMenuPageString = null;
			alreadyFriendText = null;
			categoryThreeTag = null;
			docMString = null;
			paletteA = null;
		}
	}

	/**
	 * generate an output buffer from the output data source.
	 * the output buffer is cleared before the active source is mixed into it.
	 *
	 * @param buffer
	 *            the output buffer to store data in
	 * @param length
	 *            the number of sample frames to store
	 */
	public void mix(final int[] buffer, final int length) {
		// Stereo interleaves two samples per frame, so twice as many ints are cleared: 256 frames
		// clear 512 ints.
		int channelLength = length;
		if (AudioMode.stereo) {
			channelLength <<= 1;
		}
		ArrayUtils.clearIntRange(buffer, 0, channelLength);
		this.sampleDebt -= length;
		// Schedules again about every sixteenth of a second of frames. At a rate of 22050 that is
		// 22050 >> 4 = 1378 frames.
		if (this.activeSource != null && this.sampleDebt <= 0) {
			this.sampleDebt += MidiProgram.sampleRate >> 4;
			LinkedQueue2.processStream(this.activeSource, (byte) 53);
			this.enqueue(0, this.activeSource, this.activeSource.getLevel());
			int remaining = 0;
			int activeMask = 255;
			int basePriority = 7;
			// visit the queued sources bucket by bucket until the cost limit is reached
			mixing: while (activeMask != 0) {
				int startIndex;
				int groupOffset;
				// For basePriority 7..0 a pass starts at that bucket with allowance 0. Below zero
				// it restarts at bucket basePriority & 3 with allowance -(basePriority >> 2): -1
				// gives bucket 3 with allowance 1, and -5 gives bucket 3 with allowance 2.
				if (basePriority < 0) {
					startIndex = basePriority & 3;
					groupOffset = -(basePriority >> 2);
				} else {
					startIndex = basePriority;
					groupOffset = 0;
				}
				// 286331153 is 0x11111111, so every fourth bucket from startIndex is visited, each
				// with one more allowance. basePriority 3 visits bucket 3 at 0 and bucket 7 at 1.
				for (int flags = activeMask >>> startIndex & 286331153; flags != 0; flags >>>= 4) {
					if ((flags & 1) != 0) {
						activeMask &= ~(1 << startIndex);
						SoundStream previous = null;
						SoundStream current = this.sourceHeads[startIndex];
						while (current != null) {
							final StreamBudget range = current.budget;
							// A stream whose budget already exceeds the allowance stays queued,
							// and its bucket bit stays set so a later pass revisits it.
							if (range != null && range.used > groupOffset) {
								activeMask |= 1 << startIndex;
								previous = current;
								current = current.nextInQueue;
								continue;
							}
							current.active = true;
							final int priority = current.getCost();
							remaining += priority;
							if (range != null) {
								range.used += priority;
							}
							// Reaching the cost limit ends scheduling; streams still queued are
							// unlinked below.
							if (remaining >= this.maxBlocks) {
								break mixing;
							}
							SoundStream child = current.firstChild();
							if (child != null) {
								final int parentPriority = current.level;
								do {
									// A child's level is scaled by its parent's level out of 256:
									// a child at 128 under a parent at 200 gets 100, which lands
									// in bucket 3.
									this.enqueue(0, child, child.getLevel() * parentPriority >> 8);
									child = current.nextChild();
								} while (child != null);
							}
							// Unlinks the scheduled stream and moves the tail back when it was
							// last, so enqueue appends after the right node.
							final SoundStream next = current.nextInQueue;
							current.nextInQueue = null;
							if (previous == null) {
								this.sourceHeads[startIndex] = next;
							} else {
								previous.nextInQueue = next;
							}
							if (next == null) {
								this.sourceTails[startIndex] = previous;
							}
							current = next;
						}
					}
					startIndex += 4;
					groupOffset++;
				}
				basePriority--;
			}
			// Clears every nextInQueue so each stream can be enqueued again next pass; enqueue
			// does not reset the appended stream's own link.
			for (int priority = 0; priority < 8; ++priority) {
				SoundStream node = this.sourceHeads[priority];
				this.sourceHeads[priority] = this.sourceTails[priority] = null;
				while (node != null) {
					final SoundStream next = node.nextInQueue;
					node.nextInQueue = null;
					node = next;
				}
			}
		}
		if (this.sampleDebt < 0) {
			this.sampleDebt = 0;
		}
		// The source fills the frames whether or not a scheduling pass ran.
		if (this.activeSource != null) {
			this.activeSource.fill(buffer, 0, length);
		}
		this.lastClockTime = Clock.getAdjustedTime(-5321);
	}

	/**
	 * discard the requested number of output units from the active source.
	 *
	 * @param i
	 *            the number of samples per channel to discard
	 */
	public void advance(final int i, final int threshold) {
		if (threshold > 41) {
			sampleDebt -= i;
			// A negative debt becomes 0, as in mix. Only thresholds above 41 do anything.
			if (~sampleDebt > -1) {
				sampleDebt = 0;
			}
			if (activeSource != null) {
				activeSource.skip(i);
			}
			advanceCount++;
		}
	}

	/**
	 * flag changes in the source data and offer data schedules,
	 * so that the pending levels are recomputed on the next update.
	 */
	public void pump(final byte i) {
		// (i + 40) / 49 must be nonzero, so i must lie outside -88..8, or the division throws
		// ArithmeticException.
		final int dummy = -5 % ((i - -40) / 49);
		busyCount++;
		this.needsFlush = true;
	}

	/**
	 * write the offer buffer to the backend.
	 *
	 * @throws Exception
	 *             to indicate that the backend failed or does not implement this method
	 */
	public void flushBuffer() throws Exception {
		flushBufferCount++;
		// The silent player drops the 256 frames mixed, as long as a line would take to play them.
		this.silentEnd = Math.max(this.silentEnd, System.nanoTime()) + 256 * 1000000000L / MidiProgram.sampleRate;
	}

	/**
	 * Appends to bucket level >> 5, because the shift count keeps only its low five bits, which
	 * are 5. The level must lie in 0..255, and the source's nextInQueue must already be null.
	 */
	public void enqueue(final int priority, final SoundStream source, final int ignore) {
		if (priority != 0) {
			clearStatics((byte) 118);
		}
		processCount++;
		final int index = ignore >> 1065825509;
		final SoundStream tail = this.sourceTails[index];
		if (tail == null) {
			this.sourceHeads[index] = source;
		} else {
			tail.nextInQueue = source;
		}
		this.sourceTails[index] = source;
		source.level = ignore;
	}

	public static Sprite getItemSprite(final boolean resize, final int shadowColour, final byte size, final int id, final int rotationIndex, final int upScale) {
		loadObjectCount++;
		// Long shifts keep only the low six bits of the count, so the key is id + (rotationIndex
		// << 16) + (upScale << 38) + (shadowColour << 40).
		final long hash = ((long) shadowColour << 166608104) + (((long) rotationIndex << 490732560) + id - -((long) upScale << 355220902));
		// Resized requests neither read nor write the cache.
		if (!resize) {
			final Sprite cached = (Sprite) ObjectDefinition.spriteCache.getEntry(false, hash);
			if (cached != null) {
				return cached;
			}
		}
		ObjectDefinition obj = TileCache.loadItemDefinition(true, id);
		// For rotationIndex above 1, the last nonzero threshold not above it picks the variant id;
		// -1 means none matched.
		if (~rotationIndex < -2 && obj.stackVariantIds != null) {
			int alt = -1;
			for (int i = 0; i < 10; i++) {
				if (rotationIndex >= obj.stackVariantAmounts[i] && obj.stackVariantAmounts[i] != 0) {
					alt = obj.stackVariantIds[i];
				}
			}
			if (~alt != 0) {
				obj = TileCache.loadItemDefinition(true, alt);
			}
		}
		final Model model = obj.getCachedModel(1, size ^ 55);
		if (model == null) {
			return null;
		}
		Sprite base = null;
		// A templateId other than -1 needs the linked sprite first; if that sprite cannot be made,
		// nothing is drawn.
		if (~obj.templateId != 0) {
			base = getItemSprite(true, 0, (byte) 55, obj.linkedId, 10, 1);
			if (base == null) {
				return null;
			}
		}
		// The shared raster target and clip are switched to the 36x32 canvas and restored before
		// the canvas is returned.
		final int[] previousBuffer = Rasterizer2D.pixels;
		final int previousWidth = Rasterizer2D.pixelsWidth;
		final int previousHeight = Raster.height;
		final int[] clipRegion = new int[4];
		Rasterizer2D.getClip(clipRegion);
		final Sprite canvas = new Sprite(36, 32);
		Rasterizer2D.setTarget(canvas.pixels, 36, 32);
		Rasterizer2D.resetClip();
		Rasterizer3D.resetBounds();
		Rasterizer3D.setCenter(16, 16);
		Rasterizer3D.blockInterpolation = false;
		// Resized sprites use 1.5 times the zoom, and upScale 2 uses 1.04 times: zoom 1000 gives
		// 1500 or 1040.
		int radius = obj.iconZoom;
		if (!resize) {
			if (upScale == 2) {
				radius = (int) (1.04 * radius);
			}
		} else {
			radius = (int) (radius * 1.5);
		}
		// Both shift counts reduce to 16 in their low five bits.
		final int cx = radius * Rasterizer3D.sinTable[obj.iconPitch] >> -1969840656;
		final int cy = Rasterizer3D.cosTable[obj.iconPitch] * radius >> -1039655376;
		model.computeBounds();
		model.projectWithRotationAlt(0, obj.iconYaw, obj.iconRoll, obj.iconPitch, obj.iconOffsetX,
				model.modelHeight / 2 + (cx - -obj.iconOffsetY), cy + obj.iconOffsetY);
		// upScale 1 outlines once; 2 or more adds a second outline in another colour.
		if (upScale >= 1) {
			canvas.outline(1);
		}
		if (~upScale <= -3) {
			canvas.outline(16777215);
		}
		// A shadowColour of 0 means no shadow.
		if (~shadowColour != -1) {
			canvas.shadow(shadowColour);
		}
		Rasterizer2D.setTarget(canvas.pixels, 36, 32);
		if (~obj.templateId != 0) {
			base.draw(0, 0);
		}
		// The count is drawn unless rotationIndex is -1, and when it is 1 only for stackable 1.
		if (!resize && (~obj.stackable == -2 || ~rotationIndex != -2) && ~rotationIndex != 0) {
			final GameString price = ClientState.formatCount(rotationIndex, 4);
			ChatRoom.smallFont.drawLeft(price, 0, 9, 16776960, 1);
		}
		if (!resize) {
			ObjectDefinition.spriteCache.putEntry(0, canvas, hash);
		}
		Rasterizer2D.setTarget(previousBuffer, previousWidth, previousHeight);
		Rasterizer2D.restoreClip(clipRegion);
		Rasterizer3D.resetBounds();
		// Only size 55 returns the canvas, and only then is edgeClipping set back to true.
		if (size != 55) {
			return null;
		}
		Rasterizer3D.blockInterpolation = true;
		return canvas;
	}

	/**
	 * open an output buffer of the specified size with the backend.
	 *
	 * @param length
	 *            the output buffer length to use
	 * @throws Exception
	 *             to indicate that the backend failed or does not implement this method
	 */
	public void open(final int length) throws Exception {
		openCount++;
	}

	/**
	 * force the backend to flush any internally buffered data to the output device.
	 *
	 * @throws Exception
	 *             to indicate that the backend failed or does not implement this method
	 */
	public void flush() throws Exception {
		flushCount++;
	}

	public static void sendContinueOption(final int i, final boolean b, final int j) {
		// Opcode 186 is always written; its short and int only when b is false.
		Network.outBuffer.writeOpcode((byte) -14, 186);
		if (!b) {
			blaResetCount++;
			Network.outBuffer.writeInt(!b, i);
			PacketStats.packetCount++;
			Network.outBuffer.writeKeyed(-1084673848, j);
		}
	}

	/**
	 * mark the backend as active and flush it.
	 * if flushing fails, the backend is closed and reopened after a delay.
	 */
	public synchronized void onTick(final int check) {
		onTickCount++;
		this.needsFlush = true;
		// Only -27000 flushes. A failed flush closes the backend and schedules a reopen 2000 ms
		// later.
		if (check == -27000) {
			try {
				this.flush();
			} catch (final Exception e) {
				this.close();
				this.retryTime = Clock.getAdjustedTime(-5321) - -2000L;
			}
		}
	}

	/**
	 * continue playback via the backend.
	 */
	public synchronized void update(final int check) {
		updateCount++;
		if (sampleBuffer != null) {
			long now = Clock.getAdjustedTime(-5321);
			try {
				// While a retry is pending nothing happens until retryTime passes; then the
				// backend reopens at the current buffer size.
				if (~this.retryTime != -1L) {
					if (this.retryTime > now) {
						return;
					}
					this.open(this.playbackPosition);
					this.retryTime = 0L;
					this.needsFlush = true;
				}
				int position = this.getPosition();
				int target = this.baseLevel + this.pendingDelta;
				// Keeps room for one 256-frame block under the 16384 maximum: 16128 + 256 = 16384.
				if (target + 256 > 16384) {
					target = 16128;
				}
				// pendingLevel keeps the largest drain in this window, meaning how far the
				// buffered frames fell since the last fill.
				if (~this.pendingLevel > ~(this.targetPosition + -position)) {
					this.pendingLevel = this.targetPosition + -position;
				}
				// The buffer cannot hold target plus one block, so it grows by 1024 up to 16384
				// and reopens. The new buffer is empty, so position restarts at 0.
				if (~this.playbackPosition > ~(target + 256)) {
					this.playbackPosition += 1024;
					if (this.playbackPosition > 16384) {
						this.playbackPosition = 16384;
					}
					position = 0;
					this.close();
					this.open(this.playbackPosition);
					this.needsFlush = true;
					// At the 16384 cap, target and pendingDelta shrink so target plus a block
					// fits.
					if (this.playbackPosition < 256 + target) {
						target = this.playbackPosition - 256;
						this.pendingDelta = target + -this.baseLevel;
					}
				}
				// Fills in 256-frame blocks, so the buffer can end up to 255 frames above target.
				while (position < target) {
					this.mix(this.sampleBuffer, 256);
					position += 256;
					this.flushBuffer();
				}
				// Runs every 2000 ms. The first window after a flush request is skipped. Two
				// windows with no drain close the backend and retry 2000 ms later. Otherwise
				// pendingDelta becomes the smaller of the last two drains.
				if (this.nextGateTime < now) {
					if (this.needsFlush) {
						this.needsFlush = false;
					} else {
						if (this.pendingLevel == 0 && this.lastPending == 0) {
							this.close();
							this.retryTime = now + 2000L;
							return;
						}
						this.pendingDelta = Math.min(this.lastPending, this.pendingLevel);
						this.lastPending = this.pendingLevel;
					}
					this.pendingLevel = 0;
					this.nextGateTime = now + 2000L;
				}
				this.targetPosition = position;
			} catch (final Exception e) {
				this.close();
				this.retryTime = now + 2000L;
			}
			try {
				if (check != 256) {
					this.enqueue(-103, null, -31);
				}
				// A gap of more than 500000 ms is dropped rather than caught up.
				if (~now < ~(500000L + this.lastClockTime)) {
					now = this.lastClockTime;
				}
				// Lagging more than 5000 ms skips the source ahead in 256-frame blocks. Each block
				// moves the clock 256000 / sampleRate ms, which is 11 ms at 22050 after
				// truncation.
				while (now > 5000L + this.lastClockTime) {
					this.advance(256, 78);
					this.lastClockTime += (long) (256000 / MidiProgram.sampleRate);
				}
			} catch (final Exception e) {
				this.lastClockTime = now;
			}
		}
	}

	/**
	 * initialise the backend without yet opening an output buffer.
	 *
	 * @throws Exception
	 *             to indicate that the backend failed or does not implement this method
	 */
	public void init(final Component component) throws Exception {
		initCount++;
	}

	/**
	 * release all resources held by the backend.
	 * the backend must be reopened via {@link #open(int)} for further use.
	 */
	public void close() {
		closeCount++;
	}

	/**
	 * detach this queue from the shared sound system and release the backend.
	 * when no queue remains attached, the sound system is shut down and
	 * the calling thread waits until it has stopped.
	 */
	public synchronized void release(final int i) {
		releaseCount++;
		if (ClientState.soundSystem != null) {
			boolean allNull = true;
			// Two queue slots, 0 and 1.
			for (int slot = 0; ~slot > -3; slot++) {
				if (ClientState.soundSystem.queues[slot] == this) {
					ClientState.soundSystem.queues[slot] = null;
				}
				if (ClientState.soundSystem.queues[slot] != null) {
					allNull = false;
				}
			}
			// When neither slot holds a queue, the shared system is asked to stop and this thread
			// blocks until running clears.
			if (allNull) {
				ClientState.soundSystem.shutdownRequested = true;
				while (ClientState.soundSystem.running) {
					BitmapPool.sleep(-125, 50L);
				}
				ClientState.soundSystem = null;
			}
		}
		this.close();
		// (i + 77) / 48 must be nonzero, so i must lie outside -124..-30, or ArithmeticException
		// is thrown after close and sampleBuffer stays set.
		final int dumy = -97 / ((i - -77) / 48);
		this.sampleBuffer = null;
	}

	public TaskQueue() {
		this.sourceHeads = new SoundStream[8];
		this.sourceTails = new SoundStream[8];
		this.needsFlush = true;
	}
}
