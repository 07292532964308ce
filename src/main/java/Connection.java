/*
 * Wraps one socket as a connection whose reads go straight to the socket input stream and whose
 * writes are queued in a 5000-byte ring buffer. A sender thread, started on the first enabled
 * write, runs `run()` to drain that buffer. `writeBuffered` and `run` share `buffer`,
 * `readOffset`, `writeOffset`, `closed` and `writeError`, and hand off through this object's
 * monitor with wait/notifyAll. `close` marks the connection closed, wakes the sender and joins its
 * thread; the sender then sends what is left and closes the streams and socket. The class also
 * holds unrelated static helpers that draw split private chat, interpolate noise and flush caches.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

public class Connection implements Runnable {

	/**
	 * Returns 99 without touching the stream unless `guard` is -47. Returns 0 once closed,
	 * otherwise the stream's own estimate of bytes readable without blocking.
	 */
	public int availableBytes(byte guard) throws IOException {
		availableCount++;
		if (guard != -47) {
			return 99;
		}
		if (closed) {
			return 0;
		}
		return inputStream.available();
	}

	/**
	 * Flushes three caches. Any argument other than 12111 also runs `interpolateNoise` with fixed
	 * arguments and discards its result.
	 */
	public static void resetCaches(int i) {
		SceneCache.cache.flush(false);
		resetCount++;
		DrawQueue.sessionCache.flush(false);
		StoreManager.cache.flush(false);
		if (i != 12111) {
			interpolateNoise(38, 62, 80, -78);
		}
	}

	/**
	 * Passes 5073, the one value for which `close` leaves the static `lastLabel` untouched.
	 */
	@Override
	public void finalize() {
		finalizeCount++;
		close(5073);
	}

	/**
	 * Copies `length` bytes from `data[offset]` into the ring, but only when `enabled` is true. A
	 * send failure recorded by the sender thread surfaces here once as an IOException and is then
	 * cleared. With `readOffset` at 0, the 4900th byte moves `writeOffset` to 4900, which equals
	 * `(0 + 4900) % 5000`, so the write throws; at most 4899 bytes can wait unsent.
	 */
	public void writeBuffered(boolean enabled, int length, int offset, byte data[]) throws IOException {
		writeBufferCount++;
		if (!closed) {
			if (writeError) {
				writeError = false;
				throw new IOException();
			}
			if (buffer == null) {
				buffer = new byte[5000];
			}
			synchronized (this) {
				if (enabled) {
					for (int k = 0; length > k; k++) {
						buffer[writeOffset] = data[offset + k];
						writeOffset = (1 + writeOffset) % 5000;
						// the ring buffer counts as full once the writer is 4900 bytes ahead of the sender
						if (~writeOffset == ~((readOffset + 4900) % 5000)) {
							throw new IOException();
						}
					}

					// The sender thread is created lazily and only once; `notifyAll` then wakes it
					// if it is waiting on an empty ring.
					if (threadNode == null) {
						threadNode = serverRequest.startThread(3, this, (byte) 125);
					}
					notifyAll();
				}
			}
		}
	}

	/**
	 * Draws at most five private-chat lines upward from y = 329, 13 px apart. It draws nothing
	 * unless `splitPrivateChat` is nonzero and `i` is 2. A running system update timer starts the
	 * count at 1, which leaves the lowest slot free. Entries 0 to 99 are scanned in order.
	 */
	public static void drawSplitPrivateChat(int i) {
		menuDrawCount++;
		if (~GameCanvas.splitPrivateChat != -1) {
			Font abstractRenderer = ChatRoom.chatFont;
			int line = 0;
			if (SoundMixer.systemUpdateTimer != 0) {
				line = 1;
			}
			if (i == 2) {
				for (int index = 0; ~index > -101; index++) {
					if (SceneRenderable.chatMessages[index] != null) {
						int type = Node.chatTypes[index];
						int icon = 0;
						GameString senderName = ChatHistory.senders[index];
						if (senderName != null && senderName.matches(0, CachedArchive.crownTag)) {
							icon = 1;
							senderName = senderName.trimTo(5, (byte) -115);
						}
						if (senderName != null && senderName.matches(0, IncomingPacket.rankHighTag)) {
							senderName = senderName.trimTo(5, (byte) -123);
							icon = 2;
						}
						// `~type == -8` means type 7. Type 7 is always shown. Type 3 is shown in
						// private chat mode 0, or in mode 1 when `checkFilter` accepts the sender,
						// since `&&` binds tighter than `||`.
						if (type == 3 || ~type == -8) {
							if (type == 7 || ModIconNode.privateChatMode == 0 || ModIconNode.privateChatMode == 1 && LocDefinition.checkFilter(senderName, 125)) {
								int y = 329 - 13 * line;
								int x = 4;
								line++;
								abstractRenderer.drawLeft(PrivateLabels.fromLabel, x, -1 + y, 65535, 0);
								// Text starts after the label width plus the width of character
								// 32. Each drawn mod icon pushes it a further 14 px.
								int textX = x + abstractRenderer.getTextWidth(PrivateLabels.fromLabel) + abstractRenderer.getCharWidth(32);
								if (~icon == -2) {
									ModIconNode.modIcons[0].draw(textX, -12 + y);
									textX += 14;
								}
								if (icon == 2) {
									ModIconNode.modIcons[1].draw(textX, -12 + y);
									textX += 14;
								}
								abstractRenderer.drawLeft(TileMap.concat(new GameString[]{senderName, CursorSet.colonText, SceneRenderable.chatMessages[index]}, (byte) -28), textX, -1 + y, 65535, 0);
								// `~line <= -6` is `line >= 5`, so drawing stops after the fifth
								// line.
								if (~line <= -6) {
									return;
								}
							}
						}
						// `~privateChatMode > -3` means mode 0 or 1. Type 5 is drawn as bare text;
						// type 6 below is drawn with the "to" label and the sender name.
						if (type == 5 && ~ModIconNode.privateChatMode > -3) {
							int y = -(13 * line) + 329;
							line++;
							abstractRenderer.drawLeft(SceneRenderable.chatMessages[index], 4, -1 + y, 65535, 0);
							if (line >= 5) {
								return;
							}
						}
						if (type == 6 && ~ModIconNode.privateChatMode > -3) {
							int y = 329 + -(13 * line);
							line++;
							abstractRenderer.drawLeft(TileMap.concat(new GameString[]{RequestNode.toLabel, ClickTracker.spaceText, senderName, CursorSet.colonText, SceneRenderable.chatMessages[index]}, (byte) 93), 4, y - 1, 65535, 0);
							if (~line <= -6) {
								return;
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Returns 0 when closed; otherwise returns the stream's next byte, or -1 at end of stream. Any
	 * `i` of -108 or more also runs `resetCaches(107)`.
	 */
	public int readByte(int i) throws IOException {
		readCount++;
		if (closed) {
			return 0;
		}
		if (i >= -108) {
			resetCaches(107);
		}
		return inputStream.read();
	}

	/**
	 * Setting `closed` under the lock and notifying wakes a waiting sender. Because `run` exits
	 * only when the ring is empty and `closed` is set, queued bytes are still sent before the
	 * socket closes. The method then polls every 1 ms while the thread node's flags are 0, and
	 * joins the payload thread when flags are 1. A second call does nothing.
	 */
	public void close(int i) {
		closeCount++;
		if (!closed) {
			synchronized (this) {
				closed = true;
				notifyAll();
			}
			if (threadNode != null) {
				// wait until the sender thread has started, then join it
				while (threadNode.flags == 0) {
					BitmapPool.sleep(-84, 1L);
				}
				if (~threadNode.flags == -2) {
					try {
						((Thread) threadNode.payload).join();
					} catch (InterruptedException e) {
					}
				}
			}
			if (i != 5073) {
				lastLabel = null;
			}
			threadNode = null;
		}
	}

	/**
	 * Each pass takes the contiguous unsent span under the lock and writes it outside the lock, so
	 * writers are not blocked during socket I/O. With read 4800 and write 100, the first pass
	 * sends bytes 4800–4999 and wraps `readOffset` to 0; the next pass sends 100 bytes. A failed
	 * write still advances `readOffset`, so that data is dropped and the failure is reported via
	 * `writeError`. The stream is flushed only when the sender has caught up.
	 */
	@Override
	public void run() {
		runCount++;
		try {
			int readIndex;
			int count;
			for (;;) {
				synchronized (this) {
					if (writeOffset == readOffset) {
						if (closed) {
							break;
						}
						try {
							wait();
						} catch (InterruptedException ex) {
						}
					}

					// `~readOffset >= ~writeOffset` is `readOffset <= writeOffset`. After a
					// wake-up that added no data, `count` is 0 and the loop rechecks `closed`.
					if (~readOffset >= ~writeOffset) {
						count = writeOffset - readOffset;
					} else {
						count = 5000 - readOffset;
					}
					readIndex = readOffset;
				}
				if (count > 0) {
					try {
						outputStream.write(buffer, readIndex, count);
					} catch (IOException ex) {
						writeError = true;
					}
					readOffset = (readOffset + count) % 5000;
					try {
						if (writeOffset == readOffset) {
							outputStream.flush();
						}
					} catch (IOException ex) {
						writeError = true;
					}
				}
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ex) {
			}
			buffer = null;
		} catch (Exception exception) {
			Player.reportError(null, exception, -72);
		}
	}

	/**
	 * Loops until exactly `length` bytes are stored from `data[offset]` on, because a single
	 * `read` may return fewer. A result of 0 or less ends in EOFException. When closed, it returns
	 * at once and leaves `data` unchanged. A false `enabled` sets the static `delay` to -63.
	 */
	public void readFully(boolean enabled, int offset, byte data[], int length) throws IOException {
		writeCallCount++;
		if (!closed) {
			if (!enabled) {
				delay = -63;
			}
			for (; length > 0;) {
				int read = inputStream.read(data, offset, length);
				if (~read >= -1) {
					throw new EOFException();
				}
				length -= read;
				offset += read;
			}

		}
	}

	/**
	 * A 30000 ms read timeout makes blocking reads fail instead of hanging. TCP_NODELAY stops
	 * small writes from being held back by Nagle's algorithm. A RuntimeException is rethrown
	 * wrapped with a signature that shows which arguments were null.
	 */
	public Connection(Socket socket1, ServerRequest serverRequest1) throws IOException {
		closed = false;
		writeOffset = 0;
		readOffset = 0;
		try {
			serverRequest = serverRequest1;
			socket = socket1;
			socket.setSoTimeout(30000);
			socket.setTcpNoDelay(true);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, (new StringBuilder()).append("uc.<init>(").append(socket1 != null ? "{...}" : "null").append(',').append(serverRequest1 != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Set by the sender thread on any write or flush failure; it is read and cleared by the next
	 * `writeBuffered` call.
	 */
	public boolean writeError = false;
	public OutputStream outputStream;
	public InputStream inputStream;
	public Socket socket;
	/**
	 * Index of the next byte the sender will send; `writeOffset` is the next slot a writer fills,
	 * and the ring is empty when they are equal.
	 */
	public int readOffset = 0;
	public byte buffer[];
	public boolean closed;
	public LinkedNode threadNode;
	public ServerRequest serverRequest;
	public static GameString addFriendPrompt = ActionHandler.createEncodedText("Enter name of friend to add to list", -108);
	public static int availableCount;
	public static int resetCount;
	public static int finalizeCount;
	public static int menuDrawCount;
	public static int writeBufferCount;
	public static int writeCallCount;
	public static int readCount;
	public static Sprite[] spriteList;
	public static GameString lastLabel;
	public static boolean debugFlag;
	public static Layer sceneMap;
	public static int[][] pathDistances;
	public static GameString[] optionLabels;
	public static BigInteger modulus;
	public static int minimapPlane = -1;
	public static int delay;
	public static int count;
	public static int closeCount;
	public static int interpolateCount;
	public static int runCount;
	public int writeOffset;
	public static GameString glowPrompt;
	public static GameString retryMessage = ActionHandler.createEncodedText("Bitte versuchen Sie es in ", -85);
	public static GameString configLoaded;
	public static GameString friendPrompt;
	public static GameString continueText;
	public static GameString continueLabel;
	public static GameString glowLabel;

	static {
		friendPrompt = addFriendPrompt;
		continueText = ActionHandler.createEncodedText("Continue", -121);
		continueLabel = continueText;
		configLoaded = ActionHandler.createEncodedText("Konfig geladen)3", -127);
		modulus = new BigInteger("58778699976184461502525193738213253649000149147835990136706041084440742975821");
		glowLabel = ActionHandler.createEncodedText("glow2:", -106);
		glowPrompt = glowLabel;
		delay = 500;
		pathDistances = new int[104][104];
		minimapPlane = -1;
		optionLabels = new GameString[100];
		lastLabel = glowLabel;
	}

	/**
	 * Always clears three prompt strings. A `pid` of 0 also drops the remaining static tables and
	 * strings.
	 */
	public static void clearCaches(int pid) {
		addFriendPrompt = null;
		continueLabel = null;
		continueText = null;
		if (pid == 0) {
			optionLabels = null;
			spriteList = null;
			pathDistances = null;
			stringCache = null;
			retryMessage = null;
			sceneMap = null;
			friendPrompt = null;
			glowPrompt = null;
			lastLabel = null;
			glowLabel = null;
			modulus = null;
			configLoaded = null;
		}
	}

	/**
	 * Bilinearly interpolates noise heights sampled at the four corners of the cell holding (x,
	 * y): first across the top and bottom rows, then between them. `x & (size - 1)` equals `x %
	 * size` only for power-of-two sizes and non-negative x; for example, size 64 and x 130 give
	 * cell 2, offset 2.
	 */
	public static int interpolateNoise(int freq, int size, int x, int y) {
		interpolateCount++;
		int cellX = x / size;
		int offsetX = size - 1 & x;
		int cellY = y / size;
		int offsetY = freq + size & y;
		int noiseTopLeft = ActorCache.computeNoiseHeight(true, cellX, cellY);
		int noiseTopRight = ActorCache.computeNoiseHeight(true, 1 + cellX, cellY);
		int noiseBotLeft = ActorCache.computeNoiseHeight(true, cellX, 1 + cellY);
		int noiseBotRight = ActorCache.computeNoiseHeight(true, 1 + cellX, 1 + cellY);
		int topAvg = ClickTracker.interpolate(offsetX, noiseTopLeft, size, noiseTopRight, -76);
		int botAvg = ClickTracker.interpolate(offsetX, noiseBotLeft, size, noiseBotRight, -78);
		int interp = ClickTracker.interpolate(offsetY, topAvg, size, botAvg, -106);
		return interp;
	}

	public static GameString[] stringCache = new GameString[200];

	public static boolean contextFlag;
}
