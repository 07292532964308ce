/**
 * Holds a piecewise-linear envelope: each segment has a time, given as a fraction of 65536 of the
 * total length, and a level. After read fills it, reset must run before nextSample is called once
 * per sample, because the two share the cursor fields.
 */
public class SoundEnvelope {
	public int segmentCount;
	public int[] segmentLevels;
	public int[] segmentTimes;
	public int form;
	public int start;
	public int end;

	public int segmentEnd;
	public int stepSize;
	public int segmentIndex;
	public int currentValue;
	public int sampleIndex;

	public void read(Buffer buffer) {
		this.form = buffer.readUByte((byte) -50);
		this.start = buffer.readInt((byte) 105);
		this.end = buffer.readInt((byte) -96);
		this.readSegments(buffer);
	}

	public void reset() {
		this.segmentEnd = 0;
		this.segmentIndex = 0;
		this.stepSize = 0;
		this.currentValue = 0;
		this.sampleIndex = 0;
	}

	/**
	 * Works in fixed point with 15 fractional bits and returns the value from before the step is
	 * added. With the default envelope and a length of 100, the first call returns 0, sets
	 * segmentEnd to 99 and steps toward 65535.
	 */
	public int nextSample(int length) {
		if (this.sampleIndex >= this.segmentEnd) {
			this.currentValue = this.segmentLevels[this.segmentIndex++] << 15;
			if (this.segmentIndex >= this.segmentCount) {
				// The index is clamped to the last segment, so its level is held after the end.
				this.segmentIndex = this.segmentCount - 1;
			}

			// segment times are fractions of 65536 scaled to the total length
			this.segmentEnd = (int) ((double) this.segmentTimes[this.segmentIndex] / 65536.0 * (double) length);
			if (this.segmentEnd > this.sampleIndex) {
				this.stepSize = ((this.segmentLevels[this.segmentIndex] << 15) - this.currentValue) / (this.segmentEnd - this.sampleIndex);
			}
		}

		this.currentValue += this.stepSize;
		++this.sampleIndex;
		return this.currentValue - this.stepSize >> 15;
	}

	public void readSegments(Buffer buffer) {
		this.segmentCount = buffer.readUByte((byte) -50);
		this.segmentTimes = new int[this.segmentCount];
		this.segmentLevels = new int[this.segmentCount];

		for (int segment = 0; segment < this.segmentCount; ++segment) {
			this.segmentTimes[segment] = buffer.readUnsignedShort(-4853);
			this.segmentLevels[segment] = buffer.readUnsignedShort(-4853);
		}

	}

	/**
	 * The default is a single ramp from level 0 to 65535 across the whole length.
	 */
	public SoundEnvelope() {
		this.segmentCount = 2;
		this.segmentTimes = new int[2];
		this.segmentLevels = new int[2];
		this.segmentTimes[0] = 0;
		this.segmentTimes[1] = 65535;
		this.segmentLevels[0] = 0;
		this.segmentLevels[1] = 65535;
	}
}
