/**
 * A node of the sound stream tree that TaskQueue schedules and mixes. nextInQueue, budget, level
 * and active are the scheduler's per-stream state.
 */
public abstract class SoundStream extends ResourceCache {
	public SoundStream nextInQueue;
	public boolean active;
	public StreamBudget budget;
	public int level;

	public abstract void mix(int[] buffer, int offset, int length);

	/**
	 * Skip must advance a stream by as much as mix would, so that fill keeps the stream's position
	 * the same either way.
	 */
	public abstract void skip(int length);

	public abstract SoundStream firstChild();

	public abstract SoundStream nextChild();

	public abstract int getCost();

	/**
	 * The stream's weight out of 255 when the scheduler queues it; a child's is scaled by its
	 * parent's level.
	 */
	public int getLevel() {
		return 255;
	}

	/**
	 * Mixes the stream when the last scheduling pass made it active, else only advances it, so
	 * an unscheduled stream keeps its place in time without costing a mix.
	 */
	public final void fill(int[] buffer, int offset, int length) {
		// Active is set by the scheduler's last pass, not by the stream itself.
		if (this.active) {
			this.mix(buffer, offset, length);
		} else {
			this.skip(length);
		}
	}
}
