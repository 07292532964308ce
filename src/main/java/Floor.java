/**
 * A floor of the vorbis setup (floor type 1): a piecewise linear spectral envelope in the dB
 * domain. The setup is read by the constructor from VorbisDecoder's bit reader, decode reads one
 * packet's points, synthesize multiplies the residue by the envelope.
 */
public class Floor {
	/**
	 * Point values of the last decoded packet, shared by all floors (one packet at a time).
	 */
	public static int[] pointValues;
	/**
	 * Y value of each point once it is predicted from its neighbours and corrected by pointValues;
	 * synthesize fills it.
	 */
	public static int[] finalValues;
	/**
	 * Marks the points whose line segments synthesize draws; a point with a zero coded value is
	 * unused unless a later point uses it as a neighbour.
	 */
	public static boolean[] pointUsed;
	/**
	 * Amplitude for each of the 256 envelope steps, geometric from 10^-7 up to 1.
	 */
	public static float[] inverseDbTable;

	public int[] partitionClasses;
	public int[] classDimensions;
	public int[] classSubclasses;
	public int[] classMasterBooks;
	public int[][] subclassBooks;
	/**
	 * Scales point Y values (1 to 4) into an index of inverseDbTable.
	 */
	public int multiplier;
	/**
	 * X position of each point: 0 and 1 << rangeBits first, then the values each partition lists.
	 */
	public int[] xList;
	/**
	 * Indices of xList in increasing x order.
	 */
	public int[] sortedOrder;

	static {
		inverseDbTable = new float[256];
		for (int i = 0; i < 256; i++) {
			// For example, i 255 gives 10^0 = 1, the loudest step.
			inverseDbTable[i] = (float) Math.pow(10.0, 7.0 * (i - 255) / 256.0);
		}
	}

	public Floor() {
		// Discards the 16 bits that come before the partition count.
		VorbisDecoder.readBits(16);
		int partitions = VorbisDecoder.readBits(5);
		// Starting at -1 gives zero-length class arrays when there are no partitions.
		int maxClass = -1;
		this.partitionClasses = new int[partitions];
		for (int i = 0; i < partitions; i++) {
			this.partitionClasses[i] = VorbisDecoder.readBits(4);
			if (this.partitionClasses[i] > maxClass) {
				maxClass = this.partitionClasses[i];
			}
		}
		this.classDimensions = new int[maxClass + 1];
		this.classSubclasses = new int[maxClass + 1];
		this.classMasterBooks = new int[maxClass + 1];
		this.subclassBooks = new int[maxClass + 1][];
		for (int c = 0; c <= maxClass; c++) {
			this.classDimensions[c] = VorbisDecoder.readBits(3) + 1;
			this.classSubclasses[c] = VorbisDecoder.readBits(2);
			this.classMasterBooks[c] = this.classSubclasses[c] != 0 ? VorbisDecoder.readBits(8) : -1;
			// Each class has 2^subclasses books; they are stored minus one, so -1 means no book
			// and such a point reads as 0.
			this.subclassBooks[c] = new int[1 << this.classSubclasses[c]];
			for (int j = 0; j < this.subclassBooks[c].length; j++) {
				this.subclassBooks[c][j] = VorbisDecoder.readBits(8) - 1;
			}
		}
		this.multiplier = VorbisDecoder.readBits(2) + 1;
		int rangeBits = VorbisDecoder.readBits(4);
		// The two fixed end points come first, then each partition adds as many points as its
		// class has dimensions.
		int count = 2;
		for (int i = 0; i < partitions; i++) {
			count += this.classDimensions[this.partitionClasses[i]];
		}
		this.xList = new int[count];
		this.xList[0] = 0;
		this.xList[1] = 1 << rangeBits;
		int k = 2;
		for (int i = 0; i < partitions; i++) {
			int dimensions = this.classDimensions[this.partitionClasses[i]];
			for (int j = 0; j < dimensions; j++) {
				this.xList[k++] = VorbisDecoder.readBits(rangeBits);
			}
		}
		this.sortedOrder = new int[count];
		for (int i = 0; i < count; i++) {
			this.sortedOrder[i] = i;
		}
		// Insertion sort on x; points with equal x keep their list order.
		for (int i = 1; i < count; i++) {
			int index = this.sortedOrder[i];
			int j = i - 1;
			while (j >= 0 && this.xList[this.sortedOrder[j]] > this.xList[index]) {
				this.sortedOrder[j + 1] = this.sortedOrder[j];
				j--;
			}
			this.sortedOrder[j + 1] = index;
		}
	}

	/**
	 * Y values are coded below this range, so Y times multiplier stays near 256.
	 */
	public int getRange() {
		switch (this.multiplier) {
		case 1:
			return 256;
		case 2:
			return 128;
		case 3:
			return 86;
		default:
			return 64;
		}
	}

	/**
	 * Reads the packet's floor points; false means the floor is unused and the channel is silent.
	 */
	public boolean decode() {
		if (VorbisDecoder.readBit() == 0) {
			return false;
		}
		int count = this.xList.length;
		// The shared buffers only grow, so a floor with fewer points reuses them.
		if (pointValues == null || pointValues.length < count) {
			pointValues = new int[count];
			finalValues = new int[count];
			pointUsed = new boolean[count];
		}
		int bits = ColorDefinition.floorLog2(75, this.getRange() - 1);
		pointValues[0] = VorbisDecoder.readBits(bits);
		pointValues[1] = VorbisDecoder.readBits(bits);
		int offset = 2;
		for (int i = 0; i < this.partitionClasses.length; i++) {
			int c = this.partitionClasses[i];
			int dimensions = this.classDimensions[c];
			int subclassBits = this.classSubclasses[c];
			// The master book's value holds one subclass choice per dimension, lowest bits first;
			// with 2 subclass bits, 0b1101 picks book 1 and then book 3.
			int subclassMask = (1 << subclassBits) - 1;
			int classValue = 0;
			if (subclassBits > 0) {
				classValue = VorbisDecoder.codebooks[this.classMasterBooks[c]].decodeEntry();
			}
			for (int j = 0; j < dimensions; j++) {
				int book = this.subclassBooks[c][classValue & subclassMask];
				classValue >>>= subclassBits;
				pointValues[offset + j] = book >= 0 ? VorbisDecoder.codebooks[book].decodeEntry() : 0;
			}
			offset += dimensions;
		}
		return true;
	}

	/**
	 * Multiplies the first n values of out by the envelope of the last decoded points.
	 */
	public void synthesize(float[] out, int n) {
		int count = this.xList.length;
		int range = this.getRange();
		pointUsed[0] = true;
		pointUsed[1] = true;
		finalValues[0] = pointValues[0];
		finalValues[1] = pointValues[1];
		// Each point is predicted from the nearest earlier points below and above its x; point 0
		// and point 1 are the defaults.
		for (int i = 2; i < count; i++) {
			int low = 0;
			int high = 1;
			int lowX = -1;
			int highX = Integer.MAX_VALUE;
			for (int j = 0; j < i; j++) {
				int x = this.xList[j];
				if (x < this.xList[i] && x > lowX) {
					low = j;
					lowX = x;
				}
				if (x > this.xList[i] && x < highX) {
					high = j;
					highX = x;
				}
			}
			int predicted = renderPoint(this.xList[low], finalValues[low], this.xList[high], finalValues[high], this.xList[i]);
			int value = pointValues[i];
			int highRoom = range - predicted;
			int lowRoom = predicted;
			// For example, predicted 100 with range 256 gives highRoom 156, lowRoom 100 and room
			// 200.
			int room = (highRoom < lowRoom ? highRoom : lowRoom) * 2;
			if (value != 0) {
				pointUsed[low] = true;
				pointUsed[high] = true;
				pointUsed[i] = true;
				// Past room the value is read as an offset on the wider side: with the numbers
				// above, 210 gives 210. Below room, odd values step down and even values step up:
				// 5 gives 97 and 6 gives 103.
				if (value >= room) {
					finalValues[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
				} else if ((value & 1) != 0) {
					finalValues[i] = predicted - (value + 1 >> 1);
				} else {
					finalValues[i] = predicted + (value >> 1);
				}
			} else {
				// A zero keeps the prediction and leaves the point out of the drawn line.
				pointUsed[i] = false;
				finalValues[i] = predicted;
			}
		}
		int lastX = 0;
		// Lines start from the first point in x order, taken as being at x 0.
		int lastY = finalValues[this.sortedOrder[0]] * this.multiplier;
		for (int k = 1; k < count; k++) {
			int index = this.sortedOrder[k];
			if (pointUsed[index]) {
				int x = this.xList[index];
				int y = finalValues[index] * this.multiplier;
				renderLine(lastX, lastY, x, y, out, n);
				lastX = x;
				lastY = y;
			}
		}
		// Values past the last used point keep that point's level.
		float level = inverseDbTable[clamp(lastY)];
		for (int x = lastX; x < n; x++) {
			out[x] *= level;
		}
	}

	public static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}

	public static int renderPoint(int x0, int y0, int x1, int y1, int x) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		int ady = dy < 0 ? -dy : dy;
		// The offset is truncated toward y0: (0,10) to (8,2) at x 3 gives offset 3 and so 7.
		int offset = ady * (x - x0) / adx;
		return dy < 0 ? y0 - offset : y0 + offset;
	}

	/**
	 * Multiplies out[x0 .. x1 - 1] (below n) by the envelope along the line (x0, y0) - (x1, y1).
	 */
	public static void renderLine(int x0, int y0, int x1, int y1, float[] out, int n) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		// Two points with the same x draw nothing.
		if (adx <= 0) {
			return;
		}
		int ady = dy < 0 ? -dy : dy;
		// Integer line stepping: base is the whole slope and ady is left holding the remainder.
		// For y 0 to 10 over 4 steps, base is 2 and step 3, and the y values run 0, 2, 5, 7.
		int base = dy / adx;
		int step = dy < 0 ? base - 1 : base + 1;
		int absBase = base < 0 ? -base : base;
		ady -= absBase * adx;
		int y = y0;
		int error = 0;
		if (x0 < n) {
			out[x0] *= inverseDbTable[clamp(y)];
		}
		// Drawing stops at x1 or at n, whichever comes first; x1 itself is drawn by the next
		// segment or by the tail loop.
		for (int x = x0 + 1; x < x1 && x < n; x++) {
			error += ady;
			if (error >= adx) {
				error -= adx;
				y += step;
			} else {
				y += base;
			}
			out[x] *= inverseDbTable[clamp(y)];
		}
	}

	/**
	 * Drops the shared buffers and the table; decode allocates the buffers again when it next
	 * needs them.
	 */
	public static void clearStatics() {
		pointValues = null;
		finalValues = null;
		pointUsed = null;
		inverseDbTable = null;
	}
}
