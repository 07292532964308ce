/**
 * Frame timer that paces ticks against a deadline measured in nanoseconds.
 */
public class NanoTimer extends CursorSet {

	// nextDeadlineTimeNs
	public long nextDeadline;

	/**
	 * Compute elapsed tick count for nanosecond-resolution timing
	 * 
	 * @param targetMs tick period in milliseconds
	 * @param calibrateEpoch minimum sleep in milliseconds
	 * @param unused guard value, expected to be 512
	 */
	@Override
	public int compute(int targetMs, int calibrateEpoch, int unused) {
		// The reported sleep is never shorter than calibrateEpoch milliseconds.
		long maxWaitNanos = calibrateEpoch * 1000000L;
		long remainingNanos = nextDeadline - System.nanoTime();
		if (maxWaitNanos > remainingNanos)
			remainingNanos = maxWaitNanos;
		BitmapPool.sleep(-112, remainingNanos / 1000000L);
		long now = System.nanoTime();
		int tickCount = 0;
		// Returns at least one tick and at most ten, catching up while now is past the deadline.
		while (tickCount < 10 && (tickCount < 1 || now > nextDeadline)) {
			tickCount++;
			nextDeadline += targetMs * 1000000L;
		}
		// A backlog left after ten ticks is dropped.
		if (now > nextDeadline)
			nextDeadline = now;
		if (unused != 512)
			nextDeadline = 24L;
		return tickCount;
	}

	/**
	 * Reset state after division guard check
	 */
	@Override
	public void handle(byte i) {
		// Throws ArithmeticException for i from -70 to 36.
		int unused = 92 / ((-17 - i) / 54);
		setValue(512);
	}

	/**
	 * Reset nextDeadlineTimeNs to current nanosecond time
	 * 
	 * @param i guard value, expected to be 512
	 */
	@Override
	public void setValue(int i) {
		nextDeadline = System.nanoTime();
		if (i != 512)
			setValue(-15);
	}

	public NanoTimer() {
		setValue(512);
	}
}
