/**
 * Plays one sample (a RangeNode): rate is the step per output frame in 1/256 sample units,
 * volume the level and pan 0..16384 (8192 centre), as MidiSynthesizer computes them. The
 * getters getRate, getVolume and getPan give them back (ChannelMixStream re-creates a stream
 * from them).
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
	/**
	 * A ramp in progress (rampTo, configure, fadeOut): volume and pan reach their targets after
	 * rampRemaining more output frames. A fade out (fading) ends the stream when its ramp ends.
	 */
	public int rampRemaining;
	public int targetVolume;
	public int targetPan;
	public boolean fading;
	/**
	 * Set once the sample has played past its end (or its start, playing backwards) or a fade
	 * out has ended; the stream then adds nothing more.
	 */
	public boolean finished;

	public SampleStream(RangeNode sample, int rate, int volume, int pan) {
		this.sample = sample;
		this.rate = rate;
		this.volume = volume;
		this.pan = pan;
	}

	public static SampleStream create(RangeNode sample, int rate, int volume, int pan) {
		return new SampleStream(sample, rate, volume, pan);
	}

	/**
	 * A centred stream for a sound effect: rate is a percentage of the sample's own rate (100
	 * plays it as recorded) and volume a level out of 256 (the effect volumes go up to 127).
	 */
	public static SampleStream create(RangeNode sample, int rate, int volume) {
		// Rate in 1/256 steps per output frame: a sample at 22050 played at 22050 with rate 100
		// gives 256, one sample per frame. Worked in long so a large rate or sample rate cannot
		// overflow int. Volume 127 becomes 32512; 256 becomes the full-scale 65536.
		return new SampleStream(sample, (int) ((long) sample.sampleRate * 256L * rate / (100L * MidiProgram.sampleRate)),
				volume << 8, 8192);
	}

	public int getRate() {
		return this.rate;
	}

	public int getVolume() {
		return this.volume;
	}

	public int getPan() {
		return this.pan;
	}

	public void setPitch(int rate) {
		this.rate = rate;
	}

	/** Sets the level at once, on the scale of the three-argument create. */
	public void setVolume(int volume) {
		// The same shift as create: 256 gives 65536, the full scale render uses.
		this.volume = volume << 8;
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

	/** Ramps the volume down to 0 over samples frames; the stream ends there. */
	public void fadeOut(int samples) {
		this.rampTo(samples, 0, this.pan);
		this.fading = true;
		// With no frames to fade over, rampTo has already set volume 0, so the stream ends at
		// once.
		if (samples <= 0) {
			this.finished = true;
		}
	}

	/** Moves volume and pan linearly to the values given over samples frames. */
	public void rampTo(int samples, int volume, int pan) {
		// No frames to ramp over: the targets apply now and any ramp in progress is cancelled.
		if (samples <= 0) {
			this.volume = volume;
			this.pan = pan;
			this.rampRemaining = 0;
			return;
		}
		this.targetVolume = volume;
		this.targetPan = pan;
		this.rampRemaining = samples;
	}

	/** Moves the volume alone to the value given over samples frames. */
	public void configure(int samples, int volume) {
		this.rampTo(samples, volume, this.pan);
	}

	/** Whether the stream still has sound to add (not ended, not faded out). */
	public boolean isActive() {
		return !this.finished;
	}

	/** Whether the stream has ended: played out or faded out. */
	public boolean isFinished() {
		return this.finished;
	}

	@Override
	public void mix(int[] buffer, int offset, int length) {
		this.render(buffer, offset, length);
	}

	@Override
	public void skip(int length) {
		// A null buffer moves position, ramps and loops on exactly as mixing would, adding no
		// sound.
		this.render(null, 0, length);
	}

	/**
	 * Adds length frames to buffer from frame offset (two ints a frame in stereo), or with a null
	 * buffer only advances. The 8-bit sample is interpolated between neighbours and scaled by the
	 * volume, so volume 65536 takes a full-scale sample to the full 24-bit range the player
	 * expects; in stereo the pan splits it (8192 gives each side half).
	 */
	public void render(int[] buffer, int offset, int length) {
		byte[] data = this.sample.data;
		// The end and loop bounds are shifted into the same 1/256 units as position.
		int end = data.length << 8;
		int loopStart = this.sample.startIndex << 8;
		int loopEnd = this.sample.endIndex << 8;
		// Stops early once finished; the frames left are simply not added to.
		for (int frame = 0; frame < length && !this.finished; frame++) {
			// Past either end of the data the stream is over.
			if (this.position < 0 || this.position >= end) {
				this.finished = true;
				break;
			}
			if (buffer != null) {
				int index = this.position >> 8;
				int fraction = this.position & 0xff;
				// The last sample has no neighbour, so it is repeated instead of reading past the
				// array.
				int next = index + 1 < data.length ? data[index + 1] : data[index];
				// Linear blend: data 100, next -28, fraction 64 gives (100 * 192 - 28 * 64) >> 8 =
				// 68.
				int value = data[index] * (256 - fraction) + next * fraction >> 8;
				if (AudioMode.stereo) {
					// Pan 0 gives everything to the left, 16384 everything to the right. Worked in
					// long so the product cannot overflow int.
					int left = (int) ((long) this.volume * (16384 - this.pan) >> 14);
					int right = (int) ((long) this.volume * this.pan >> 14);
					// Shift binds looser than plus, so this is (offset + frame) * 2: the left int,
					// then the right.
					buffer[offset + frame << 1] += value * left;
					buffer[(offset + frame << 1) + 1] += value * right;
				} else {
					// Mono: one int a frame, with the full volume and no pan split.
					buffer[offset + frame] += value * this.volume;
				}
			}
			if (this.rampRemaining > 0) {
				// Dividing the distance left by the frames left lands exactly on the target when
				// rampRemaining is 1, whatever was lost to rounding before.
				this.volume += (this.targetVolume - this.volume) / this.rampRemaining;
				this.pan += (this.targetPan - this.pan) / this.rampRemaining;
				this.rampRemaining--;
				// Only a fade ends the stream; a plain ramp just stops changing volume and pan.
				if (this.rampRemaining == 0 && this.fading) {
					this.finished = true;
				}
			}
			// A loop range (start before end) is played while loop passes remain: wrapped back to
			// its start, or for a ping-pong sample (pingPongLoop) turned round at either end of it.
			boolean looping = this.loopCount != 0 && loopStart < loopEnd;
			if (!this.reversed) {
				this.position += this.rate;
				if (looping && this.position >= loopEnd) {
					if (this.sample.pingPongLoop) {
						// The overshoot past loopEnd is reflected back: loopEnd 2560, position
						// 2600 gives 2519. It is clamped so a step longer than the loop cannot
						// land before loopStart.
						this.position = Math.max(loopStart, loopEnd + loopEnd - 1 - this.position);
						this.reversed = true;
					} else {
						// Wraps by the overshoot: loopStart 512, loopEnd 2560, position 2600 gives
						// 552. The modulo keeps this inside the loop even when rate exceeds its
						// length.
						this.position = loopStart + (this.position - loopStart) % (loopEnd - loopStart);
					}
					// Only a positive count counts down, so -1 never reaches 0 and loops for ever.
					if (this.loopCount > 0) {
						this.loopCount--;
					}
				}
			} else {
				this.position -= this.rate;
				if (looping && this.position < loopStart) {
					// Mirror of the forward turn: the undershoot below loopStart is reflected
					// upward, and clamped below loopEnd.
					this.position = Math.min(loopEnd - 1, loopStart + loopStart - 1 - this.position);
					this.reversed = false;
					if (this.loopCount > 0) {
						this.loopCount--;
					}
				}
			}
		}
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
		// A single sample with no child streams (firstChild and nextChild give null), counted as
		// 1.
		return 1;
	}
}
