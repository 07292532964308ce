/**
 * Converts sample data between two rates (RangeNode.readFromBuffer): the rates are kept reduced
 * by their common divisor. The class also holds unrelated statics of the client.
 */
public class TimerTask {
	public int fromRate;
	public int toRate;

	public static Player localPlayer;
	public static GameString selfText;
	public static boolean active;
	public static boolean keyboardMode;
	public static int actionCount2;
	public static int mousePacketCount;
	public static int tickValue;
	public static int timerStage;

	public TimerTask(int fromRate, int toRate) {
		if (fromRate != toRate) {
			int a = fromRate;
			int b = toRate;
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
		int length = (int) ((long) data.length * this.toRate / this.fromRate);
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			long position = (long) i * this.fromRate;
			int index = (int) (position / this.toRate);
			int fraction = (int) (position % this.toRate);
			int a = data[index];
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

	public static void resetTimer(byte guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clearStatics(int guard) {
		localPlayer = null;
		selfText = null;
	}
}
