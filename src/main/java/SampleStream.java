/**
 * Plays one sample (a RangeNode): rate is the step per output frame in 1/256 sample units,
 * volume the level and pan 0..16384 (8192 centre), as MidiSynthesizer computes them. The
 * getters keep the names the mixer calls them by: getLoopStart is the rate, getLoopEnd the
 * volume and getPitch the pan (ChannelMixStream re-creates a stream from them).
 */
public class SampleStream extends SoundStream {
	public RangeNode sample;
	/**
	 * Play position in 1/256 sample units.
	 */
	public int position;
	public int rate;
	public int volume;
	public int pan;
	/**
	 * Loop passes still to play: 0 plays through once, -1 loops for ever.
	 */
	public int loopCount;
	public boolean reversed;

	public SampleStream(RangeNode sample, int rate, int volume, int pan) {
		this.sample = sample;
		this.rate = rate;
		this.volume = volume;
		this.pan = pan;
	}

	public static SampleStream create(RangeNode sample, int rate, int volume, int pan) {
		return new SampleStream(sample, rate, volume, pan);
	}

	public static SampleStream create(RangeNode sample, int rate, int volume) {
		throw new UnsupportedOperationException("not written");
	}

	public int getLoopStart() {
		return this.rate;
	}

	public int getLoopEnd() {
		return this.volume;
	}

	public int getPitch() {
		return this.pan;
	}

	public void setPitch(int rate) {
		this.rate = rate;
	}

	public void setVolume(int volume) {
		throw new UnsupportedOperationException("not written");
	}

	public void setLoopCount(int count) {
		this.loopCount = count;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void fadeOut(int samples) {
		throw new UnsupportedOperationException("not written");
	}

	public void rampTo(int samples, int volume, int pan) {
		throw new UnsupportedOperationException("not written");
	}

	public void configure(int samples, int volume) {
		throw new UnsupportedOperationException("not written");
	}

	public boolean isActive() {
		throw new UnsupportedOperationException("not written");
	}

	public boolean isFinished() {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void mix(int[] buffer, int offset, int length) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void skip(int length) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public SoundStream firstChild() {
		return null;
	}

	@Override
	public SoundStream nextChild() {
		return null;
	}

	@Override
	public int getCost() {
		return 1;
	}
}
