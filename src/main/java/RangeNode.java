/**
 * Holds a byte array, an integer rate, a start and end index, and a flag. resample passes the
 * array, the rate and both indices through a TimerTask's transform calls, writing each result back
 * into the fields.
 */
public class RangeNode extends SortedNode {
	public RangeNode(int valueCount, byte[] data, int startIndex, int endIndex) {
		this.sampleRate = valueCount;
		this.data = data;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * Same as the four-argument form but also sets pingPongLoop, which otherwise stays false.
	 */
	public RangeNode(int valueCount, byte[] data, int startIndex, int endIndex, boolean hasFlag) {
		this.sampleRate = valueCount;
		this.data = data;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.pingPongLoop = hasFlag;
	}

	public int endIndex;

	public boolean pingPongLoop;

	public byte[] data;

	public int sampleRate;

	public int startIndex;

	public RangeNode resample(TimerTask task) {
		data = task.transformBytes(-309476240, data);
		sampleRate = task.transformValue(-9141, sampleRate);
		// When both indices are equal, only the start is transformed, and both fields take that
		// single result.
		if (startIndex == endIndex) {
			endIndex = task.transformIndex(startIndex, false);
			startIndex = endIndex;
		} else {
			startIndex = task.transformIndex(startIndex, false);
			endIndex = task.transformIndex(endIndex, false);
			// keep the two indices apart once transformed
			if (startIndex == endIndex) {
				startIndex--;
			}
		}
		// Returns this same node after changing it in place, so calls can be chained.
		return this;
	}

}
