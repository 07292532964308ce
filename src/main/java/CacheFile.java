/*
 * Layers a logical file position over a DiskFile and adds two caches: a read buffer that holds one
 * window of file bytes, and a write-behind buffer that collects adjacent writes into one pending
 * region. readBytes and writeBytes both advance filePointer, while ioPosition tracks where the
 * disk handle really sits, so seeks happen only when the two differ. Pending bytes are newer than
 * disk and are laid over every read; flushWrite writes them out and patches the read window. The
 * class also holds shared static text, bit masks and a status bar drawing routine that do not
 * touch the file caches.
 */
import java.awt.Graphics;
import java.io.EOFException;
import java.io.IOException;

public class CacheFile
{
	public static GameString clickToSwitch = ActionHandler.createEncodedText("Click to switch", -128);
	public static GameString greenTag = ActionHandler.createEncodedText("<col=80ff00>", -126);
	public static GameString passwordPrompt;
	public static Sprite cachedSprite;
	/**
	 * Largest offset known to be on disk, grown whenever a direct write or flush passes it.
	 */
	public long fileLength;
	public static int pendingCount = 0;
	/**
	 * Absolute file offset where the pending write region begins; -1 means nothing is pending.
	 */
	public long pendingStart = -1L;
	public static int readCount = 0;
	/**
	 * Number of valid bytes in dirtyBuffer, counted from pendingStart.
	 */
	public int dirtyLength = 0;
	public DiskFile file;
	public int bufferLength;
	/**
	 * Absolute offset of buffer[0]; with bufferLength 0 the read window is empty and overlaps
	 * nothing.
	 */
	public long bufferStart = -1L;
	public static AbstractRenderer renderer;
	/**
	 * Where the disk handle actually is; set to -1 after an IOException so that it never matches a
	 * real offset and the next access seeks again.
	 */
	public long ioPosition;
	public long filePointer;
	public byte[] dirtyBuffer;
	public static int seekCount = 0;
	/**
	 * End of the file as seen through this object, including pending bytes not yet flushed.
	 */
	public long virtualLength;
	public static int flushCount = 0;
	public byte[] buffer;
	public static int setPositionCount = 0;
	public static int[] cachedInts;
	public static int[] cachedArray;
	public static int closeCount = 0;
	public static int startCount = 0;
	public static GameString labelY;
	public static GameString titleJpg;
	public static Archive archive;
	public static int pendingCount2 = 0;
	public static GameString addFriendPrompt;
	public static GameString defaultSwitch;
	public static int[] bitMasks;
	public static int writeCount;
	public static AbstractRenderer bufferRenderer;

	static {
		// Entry i has its lowest i bits set, so bitMasks[3] is 7 and bitMasks[32] is -1, all 32
		// bits.
		bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535,
				131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727,
				268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1};
		passwordPrompt = ActionHandler.createEncodedText("Bitte geben Sie Ihr Passwort ein)3", -97);
		addFriendPrompt = ActionHandler.createEncodedText("Freund hinzuf-Ugen", -104);
		defaultSwitch = clickToSwitch;
		labelY = ActionHandler.createEncodedText("(Y ", -94);
		titleJpg = ActionHandler.createEncodedText("title)3jpg", -81);
	}

	public static void clearStatics(byte dummy) {
		cachedSprite = null;
		renderer = null;
		titleJpg = null;
		clickToSwitch = null;
		cachedInts = null;
		labelY = null;
		greenTag = null;
		cachedArray = null;
		passwordPrompt = null;
		archive = null;
		bufferRenderer = null;
		bitMasks = null;
		if (dummy <= 52)
			drawStatusBar(-15, null, -16, -76, 13);
		defaultSwitch = null;
		addFriendPrompt = null;
	}

	/**
	 * Writes length bytes from src at dstPos to the current filePointer, buffering small writes
	 * and sending large ones straight to disk.
	 */
	public void writeBytes(byte[] src, byte dummy, int length, int dstPos) throws IOException {
		writeCount++;
		try {
			int dummyCheck = 40 / ((-13 - dummy) / 61);
			if (virtualLength < filePointer + length)
				virtualLength = filePointer + length;
			// The pending region must stay contiguous, so a write that starts before it or past
			// its end flushes it first.
			if ((pendingStart != -1L)
					&& ((filePointer < pendingStart) || (pendingStart + dirtyLength < filePointer)))
				flushWrite((byte) 110);
			// Fills the rest of dirtyBuffer and flushes it when the write would overflow it; e.g.
			// capacity 512, pendingStart 1000, filePointer 1400, length 200 gives fillLength 112,
			// leaving 88 bytes for the steps below.
			if ((pendingStart != -1L) && (pendingStart + dirtyBuffer.length < filePointer + length)) {
				int fillLength = (int) (pendingStart + dirtyBuffer.length - filePointer);
				length -= fillLength;
				ArrayUtils.copyByteRange(src, dstPos, dirtyBuffer, (int) (filePointer - pendingStart), fillLength);
				dstPos += fillLength;
				filePointer += fillLength;
				dirtyLength = dirtyBuffer.length;
				flushWrite((byte) 93);
			}
			// Data larger than the whole dirtyBuffer bypasses it and is written directly at
			// filePointer.
			if (dirtyBuffer.length < length) {
				if (filePointer != ioPosition) {
					file.seek(-4437, filePointer);
					ioPosition = filePointer;
				}
				file.write(length, dstPos, -26455, src);
				ioPosition += length;
				if (ioPosition > fileLength)
					fileLength = ioPosition;
				// Keep the read buffer in sync with the bytes just written.
				long overlapStart = -1L;
				// Intersects the written range with the read window so later reads served from
				// buffer see the new bytes rather than stale ones.
				if ((filePointer >= bufferStart) && (filePointer < bufferStart + bufferLength))
					overlapStart = filePointer;
				else if ((bufferStart >= filePointer)
						&& (filePointer + length > bufferStart))
					overlapStart = bufferStart;
				long overlapEnd = -1L;
				if ((filePointer + length > bufferStart)
						&& (filePointer + length <= bufferStart + bufferLength))
					overlapEnd = filePointer + length;
				else if ((filePointer < bufferStart + bufferLength)
						&& (filePointer + length >= bufferStart + bufferLength))
					overlapEnd = bufferStart + bufferLength;
				if ((overlapStart > -1L) && (overlapEnd > overlapStart)) {
					ArrayUtils.copyByteRange(src, (int) (dstPos + overlapStart - filePointer), buffer, (int) (overlapStart - bufferStart), (int) (overlapEnd - overlapStart));
				}
				filePointer += length;
			} else if (length > 0) {
				if (pendingStart == -1L)
					pendingStart = filePointer;
				ArrayUtils.copyByteRange(src, dstPos, dirtyBuffer, (int) (filePointer - pendingStart), length);
				filePointer += length;
				if (filePointer - pendingStart > dirtyLength)
					dirtyLength = (int) (filePointer - pendingStart);
			}
		} catch (IOException ex) {
			ioPosition = -1L;
			throw ex;
		}
	}

	/**
	 * Reads exactly length bytes at filePointer into dst, combining the pending region, the read
	 * window and the disk, and throws EOFException if the bytes run out.
	 */
	public void readBytes(int length, byte dummy, int dstPos, byte[] dst) throws IOException {
		readCount++;
		try {
			if (dstPos + length > dst.length)
				throw new ArrayIndexOutOfBoundsException(length + dstPos - dst.length);
			if (dummy != 0)
				getMaxWritten(100);
			// Fast path when the whole request lies inside the pending region.
			if ((pendingStart != -1L) && (pendingStart <= filePointer)
					&& (pendingStart + dirtyLength >= filePointer + length)) {
				ArrayUtils.copyByteRange(dirtyBuffer, (int) (filePointer - pendingStart), dst, dstPos, length);
				filePointer += length;
				return;
			}
			long startPointer = filePointer;
			int startLength = length;
			int startPos = dstPos;
			// Takes whatever leading part of the request the current read window already holds.
			if ((filePointer >= bufferStart)
					&& (filePointer < bufferStart + bufferLength)) {
				int chunk = (int) (bufferLength + bufferStart - filePointer);
				if (chunk > length)
					chunk = length;
				length -= chunk;
				ArrayUtils.copyByteRange(buffer, (int) (filePointer - bufferStart), dst, dstPos, chunk);
				dstPos += chunk;
				filePointer += chunk;
			}
			// Requests larger than the read buffer go straight to disk in a loop until satisfied
			// or read returns -1.
			if (buffer.length < length) {
				file.seek(-4437, filePointer);
				ioPosition = filePointer;
				do {
					if (length <= 0)
						break;
					int bytesRead = file.read(length, dstPos, dummy - 24325, dst);
					if (bytesRead == -1)
						break;
					filePointer += bytesRead;
					length -= bytesRead;
					ioPosition += bytesRead;
					dstPos += bytesRead;
				}
				while (true);
			} else if (length > 0) {
				// Smaller remainders refill the read window at filePointer and copy up to what it
				// got, which can be fewer bytes near the end of the file.
				fillReadBuffer(dummy ^ 0xffffff84);
				int chunk = length;
				if (chunk > bufferLength)
					chunk = bufferLength;
				ArrayUtils.copyByteRange(buffer, 0, dst, dstPos, chunk);
				length -= chunk;
				dstPos += chunk;
				filePointer += chunk;
			}
			if (pendingStart != -1L) {
				// Bytes before the pending write region that could not be read are zero-filled.
				if ((filePointer < pendingStart) && (length > 0)) {
					// Example: disk ends at 100, pendingStart 120, read of 40 at 90 gets 10 disk
					// bytes, zeros 100 to 119, and takes the last 10 from the overlay below.
					int fillEnd = dstPos + (int) (pendingStart - filePointer);
					if (dstPos + length < fillEnd)
						fillEnd = dstPos + length;
					while (fillEnd > dstPos) {
						length--;
						dst[(dstPos++)] = 0;
						filePointer += 1L;
					}
				}
				// Lays pending bytes over the full original request, since they are newer than
				// anything read from disk.
				long overlapStart = -1L;
				long overlapEnd = -1L;
				if ((startPointer <= pendingStart) && (startPointer + startLength > pendingStart))
					overlapStart = pendingStart;
				else if ((startPointer >= pendingStart)
						&& (startPointer < pendingStart + dirtyLength))
					overlapStart = startPointer;
				if ((startPointer < pendingStart + dirtyLength)
						&& (pendingStart + dirtyLength <= startPointer + startLength))
					overlapEnd = pendingStart + dirtyLength;
				else if ((pendingStart < startPointer + startLength)
						&& (pendingStart + dirtyLength >= startPointer + startLength))
					overlapEnd = startPointer + startLength;
				if ((overlapStart > -1L) && (overlapStart < overlapEnd)) {
					int srcOffset = (int) (overlapStart - pendingStart);
					int copyLength = (int) (overlapEnd - overlapStart);
					int dstOffset = (int) (overlapStart - startPointer) + startPos;
					ArrayUtils.copyByteRange(dirtyBuffer, srcOffset, dst, dstOffset, copyLength);
					// If the overlay reaches past what was read, it also satisfies those bytes, so
					// filePointer and length move on.
					if (overlapEnd > filePointer) {
						int advance = (int) (overlapEnd - filePointer);
						length -= advance;
						filePointer = overlapEnd;
					}
				}
			}
		} catch (IOException ex) {
			ioPosition = -1L;
			throw ex;
		}
		if (length > 0)
			throw new EOFException();
	}

	/**
	 * Flushes pending bytes before closing so none are lost; when keepAlive is false greenTag is
	 * also cleared.
	 */
	public void close(boolean keepAlive) throws IOException {
		flushWrite((byte) 127);
		file.close(-1);
		closeCount++;
		if (!keepAlive)
			greenTag = null;
	}

	/**
	 * Writes the pending region to disk at pendingStart, copies its overlap into the read window,
	 * then marks nothing as pending.
	 */
	public void flushWrite(byte flag) throws IOException {
		flushCount++;
		if (pendingStart != -1L) {
			if (ioPosition != pendingStart) {
				file.seek(-4437, pendingStart);
				ioPosition = pendingStart;
			}
			long overlapStart = -1L;
			long overlapEnd = -1L;
			file.write(dirtyLength, 0, -26455, dirtyBuffer);
			if ((bufferStart < pendingStart + dirtyLength)
					&& (bufferStart + bufferLength >= pendingStart + dirtyLength))
				overlapEnd = pendingStart + dirtyLength;
			else if ((pendingStart < bufferStart + bufferLength)
					&& (pendingStart + dirtyLength >= bufferStart + bufferLength))
				overlapEnd = bufferStart + bufferLength;
			if ((bufferStart <= pendingStart)
					&& (bufferStart + bufferLength > pendingStart))
				overlapStart = pendingStart;
			else if ((pendingStart <= bufferStart)
					&& (pendingStart + dirtyLength > bufferStart))
				overlapStart = bufferStart;
			ioPosition += dirtyLength;
			if (fileLength < ioPosition)
				fileLength = ioPosition;
			if ((overlapStart > -1L) && (overlapStart < overlapEnd))
				ArrayUtils.copyByteRange(dirtyBuffer, (int) (overlapStart - pendingStart), buffer, (int) (overlapStart - bufferStart),
						(int) (overlapEnd - overlapStart));
			pendingStart = -1L;
			dirtyLength = 0;
		}
		if (flag <= 71)
			getMaxWritten(-118);
	}

	/**
	 * Reloads the read window starting at filePointer, reading until the buffer is full or the
	 * disk reports end of file.
	 */
	public void fillReadBuffer(int flag) throws IOException {
		seekCount++;
		// Emptied before the seek so that a failed seek or read leaves no stale window behind.
		bufferLength = 0;
		if (filePointer != ioPosition) {
			file.seek(-4437, filePointer);
			ioPosition = filePointer;
		}
		if (flag > -122)
			drawStatusBar(100, null, 92, -28, 0);
		bufferStart = filePointer;
		while (bufferLength < buffer.length) {
			int bytesRead = file.read(buffer.length - bufferLength, bufferLength, -24325, buffer);
			if (bytesRead == -1)
				break;
			bufferLength += bytesRead;
			ioPosition += bytesRead;
		}
	}

	/**
	 * Starts at offset 0 with both caches empty; virtualLength begins as the disk length, and the
	 * two sizes fix the capacity of each cache.
	 */
	public CacheFile(DiskFile file, int bufferSize, int dirtySize) throws IOException {
		this.file = file;
		fileLength = file.length(false);
		virtualLength = fileLength;
		filePointer = 0L;
		buffer = new byte[bufferSize];
		dirtyBuffer = new byte[dirtySize];
	}

	/**
	 * Moves the logical position without touching the disk; a negative pointer is ignored, and
	 * runtime errors are rethrown wrapped with the arguments.
	 */
	public void setFilePointer(byte dummy, long pointer) {
		try {
			int dummyCheck = 61 % ((1 - dummy) / 33);
			setPositionCount++;
			if (pointer >= 0L)
				filePointer = pointer;
		} catch (RuntimeException ex) {
			throw GameString.wrapException(ex, "ca.B(" + dummy + ',' + pointer + ')');
		}
	}

	/**
	 * Draws the status bar with three columns, each showing a state text coloured by its state,
	 * and paints it to the canvas when {@code drawCheck} matches.
	 */
	public static void drawStatusBar(int thirdState, Font font, int drawCheck,
			int secondState, int firstState) {
		renderer.flushPixels(-44);
		MembersFlag.cachedModel.draw(0, 0);
		pendingCount2++;
		// Each column has a white heading at y 28 and a coloured state text at y 41, centred on x
		// 55, 184 and 324; a state value with no match draws no state text.
		font.drawCentered(LeftColumnLabel.text, 55, 28, 16777215, 0);
		if (firstState == 0)
			font.drawCentered(GreenStateLabel.text, 55, 41, 65280, 0);
		if (firstState == 1)
			font.drawCentered(YellowStateLabel.text, 55, 41, 16776960, 0);
		if (firstState == 2)
			font.drawCentered(ScrollBar.redStateText, 55, 41, 16711680, 0);
		if (firstState == 3)
			font.drawCentered(ClickTracker.cyanStateText, 55, 41, 65535, 0);
		font.drawCentered(MiddleColumnLabel.text, 184, 28, 16777215, 0);
		if (secondState == 0)
			font.drawCentered(GreenStateLabel.text, 184, 41, 65280, 0);
		if (secondState == 1)
			font.drawCentered(YellowStateLabel.text, 184, 41, 16776960, 0);
		if (secondState == 2)
			font.drawCentered(ScrollBar.redStateText, 184, 41, 16711680, 0);
		font.drawCentered(RightColumnLabel.text, 324, 28, 16777215, 0);
		if (thirdState == 0)
			font.drawCentered(GreenStateLabel.text, 324, 41, 65280, 0);
		if (thirdState == 1)
			font.drawCentered(YellowStateLabel.text, 324, 41, 16776960, 0);
		if (thirdState == 2)
			font.drawCentered(ScrollBar.redStateText, 324, 41, 16711680, 0);
		font.drawWrapped(FrameTimer.reportLabel, 417, 17, 85, 25, 16777215, 0, 1, 1, 0);
		try {
			// The frame is painted to the canvas only when drawCheck equals this value; if
			// painting throws, a repaint is requested.
			if (drawCheck == -565239136) {
				Graphics graphics = GameFrame.canvas.getGraphics();
				renderer.paint(graphics, 0, 453, (byte) -128);
			}
		} catch (Exception ex) {
			GameFrame.canvas.repaint();
		}
	}

	/**
	 * With -1 returns virtualLength, the end of the file including unflushed writes, and counts
	 * the call.
	 */
	public long getMaxWritten(int dummy) {
		if (dummy != -1)
			return 83L;
		startCount++;
		return virtualLength;
	}

	public static AbstractRenderer bufferB;
	public static FileRequest currentRequest;
	public static int[] sumG;
}
