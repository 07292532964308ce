/**
 * Converts sample data between two rates (RangeNode.resample): the rates are kept reduced
 * by their common divisor. The class also holds unrelated statics of the client.
 */
public class TimerTask {
	public int fromRate;
	public int toRate;

	public static Player localPlayer;
	public static GameString selfText;
	public static boolean active;
	public static int actionCount2;
	public static int mousePacketCount;

	public TimerTask(int fromRate, int toRate) {
		if (fromRate != toRate) {
			int a = fromRate;
			int b = toRate;
			// Euclid's algorithm: 22050 and 44100 have divisor 22050, so they are kept as 1 and 2.
			while (b != 0) {
				int t = a % b;
				a = b;
				b = t;
			}
			fromRate /= a;
			toRate /= a;
		}
		this.fromRate = fromRate;
		this.toRate = toRate;
	}

	/**
	 * Resamples signed 8-bit data by linear interpolation; equal rates return the array as is.
	 */
	public byte[] transformBytes(int guard, byte[] data) {
		if (this.fromRate == this.toRate) {
			return data;
		}
		// Computed in long so that length times rate cannot overflow int.
		int length = (int) ((long) data.length * this.toRate / this.fromRate);
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			// Output sample i lies at i * fromRate / toRate in the input. From 1 to 2, sample 1 is
			// at index 0 with fraction 1 of 2, the mean of data[0] and data[1].
			long position = (long) i * this.fromRate;
			int index = (int) (position / this.toRate);
			int fraction = (int) (position % this.toRate);
			int a = data[index];
			// The last input sample has no next one, so it is held.
			int b = index + 1 < data.length ? data[index + 1] : a;
			out[i] = (byte) ((a * (this.toRate - fraction) + b * fraction) / this.toRate);
		}
		return out;
	}

	/**
	 * A rate in samples per second after the conversion.
	 */
	public int transformValue(int guard, int rate) {
		if (this.fromRate == this.toRate) {
			return rate;
		}
		return (int) ((long) rate * this.toRate / this.fromRate);
	}

	/**
	 * A sample index after the conversion.
	 */
	public int transformIndex(int index, boolean guard) {
		if (this.fromRate == this.toRate) {
			return index;
		}
		return (int) ((long) index * this.toRate / this.fromRate);
	}

	/**
	 * Brings back a line sent before into the chat line, for the keys the history keeps lines for
	 * (AnimatedObject.processMenuInput: a test build or a player of rights above 1). The ring
	 * ToolTipQueue.queue holds the last 20 lines, Archive.queueIndex the slot the next one takes;
	 * InputState.lastSelected counts the lines back from the newest, -1 for the line being typed
	 * (a send sets it so). Key 98 (arrow up) steps one line back, key 99 (arrow down) one line
	 * forward, past the newest to an empty line.
	 */
	public static void recallHistoryLine(byte guard) {
		// Up stops at lastSelected 19, twenty lines back, or at an empty slot. The +18 is +19 for
		// the next line back and keeps the sum non-negative.
		if (ModalMenu.keyCode == 98 && InputState.lastSelected < 19) {
			// The line lastSelected n shows is slot queueIndex - 1 - n modulo 20; from -1 that is
			// the newest.
			GameString line = ToolTipQueue.queue[(Archive.queueIndex - InputState.lastSelected + 18) % 20];
			if (line != null) {
				InputState.lastSelected++;
				ChatInput.activeText = line;
				ClientState.chatDirty = true;
			}
		}
		if (ModalMenu.keyCode == 99 && InputState.lastSelected >= 0) {
			InputState.lastSelected--;
			// Stepping down past the newest line leaves an empty line, as before any recall.
			if (InputState.lastSelected == -1)
				ChatInput.activeText = GraphicDefinition.emptyText;
			else
				ChatInput.activeText = ToolTipQueue.queue[(Archive.queueIndex - InputState.lastSelected + 19) % 20];
			ClientState.chatDirty = true;
		}
	}

	public static void clearStatics(int guard) {
		localPlayer = null;
		selfText = null;
	}
}
