/*
 * Synthesizes one tone into a static int sample buffer. readSound must run first; it parses pitch
 * and volume envelopes, optional vibrato, tremolo and gate envelope pairs, a zero-terminated voice
 * list, reverb settings and filter parameters from a Buffer. synthesize then sums each voice's
 * waveform under the envelopes, applies gating, echo and the IntervalTimer filter, and clamps to
 * 16-bit range. Every instance writes into the same static scratch arrays, so each call overwrites
 * the buffer the previous call returned.
 */
import java.util.Random;

public class PlayerList {

	public IntervalTimer filter;

	public int[] pitchShifts = new int[5];

	public SoundEnvelope volumeEnv;

	public static int[] noiseTable;

	public int reverbDelay;

	public SoundEnvelope pitchEnv;

	public SoundEnvelope vibratoDepthEnv;

	public int duration;

	public SoundEnvelope gateEnv;

	public SoundEnvelope tremoloDepthEnv;

	public int startPosition;

	public SoundEnvelope gateRateEnv;

	public SoundEnvelope vibratoEnv;

	public int[] startDelays;

	public static int[] sineTable;

	public SoundEnvelope tremoloEnv;

	public int[] volumes;

	public static int[] outputBuffer;

	public static int[] scaledVolumes;

	public static int[] phaseStepBase;

	public static int[] phaseAccumulators;

	public static int[] delaySamples;

	public static int[] phaseStepDelta;

	public int reverbVolume;

	public SoundEnvelope filterEnvelope;

	/**
	 * sampleRate is used as the number of samples produced and length as the tone's duration, so d
	 * is samples per duration unit: 22050 and 1000 give d = 22.05. A length under 10 returns the
	 * cleared buffer. sampleRate may not exceed the 220500-entry buffer.
	 */
	public int[] synthesize(int sampleRate, int length) {
		ArrayUtils.clearIntRange(outputBuffer, 0, sampleRate);
		if (length < 10) {
			return outputBuffer;
		}
		double d = (sampleRate / (0.0 + (double) length));
		pitchEnv.reset();
		volumeEnv.reset();
		int vibratoIncrement = 0;
		int vibratoAmplitude = 0;
		int vibratoPhase = 0;
		if (vibratoEnv != null) {
			vibratoEnv.reset();
			vibratoDepthEnv.reset();
			// Scaling by 32.768 / d turns envelope start and end values into per-sample phase
			// steps on the 32768-step cycle that waveform wraps. The end-minus-start part is later
			// multiplied by each envelope sample and shifted right by 16.
			vibratoIncrement = (int) ((vibratoEnv.end - vibratoEnv.start) * 32.768 / d);
			vibratoAmplitude = (int) (vibratoEnv.start * 32.768 / d);
		}
		int tremoloIncrement = 0;
		int tremoloAmplitude = 0;
		int tremoloPhase = 0;
		if (tremoloEnv != null) {
			tremoloEnv.reset();
			tremoloDepthEnv.reset();
			tremoloIncrement = (int) ((tremoloEnv.end - tremoloEnv.start) * 32.768 / d);
			tremoloAmplitude = (int) (tremoloEnv.start * 32.768 / d);
		}
		for (int voice = 0; voice < 5; voice++) {
			if (volumes[voice] != 0) {
				phaseAccumulators[voice] = 0;
				delaySamples[voice] = (int) (startDelays[voice] * d);
				// Volume percentages become 14-bit scales, so 100 gives 16384; each pitchShift is
				// the power applied to the fixed ratio, scaling that voice's pitch range.
				scaledVolumes[voice] = (volumes[voice] << 14) / 100;
				phaseStepDelta[voice] = (int) ((pitchEnv.end - pitchEnv.start) * 32.768 * Math.pow(1.0057929410678534, pitchShifts[voice]) / d);
				phaseStepBase[voice] = (int) (pitchEnv.start * 32.768 / d);
			}
		}
		for (int sample = 0; sample < sampleRate; sample++) {
			int pitch = pitchEnv.nextSample(sampleRate);
			int volume = volumeEnv.nextSample(sampleRate);
			if (vibratoEnv != null) {
				int dt = vibratoEnv.nextSample(sampleRate);
				int dp = vibratoDepthEnv.nextSample(sampleRate);
				int phase = (waveform(vibratoPhase, dp, vibratoEnv.form));
				// Vibrato adds half its waveform to the pitch. Tremolo below scales volume by
				// (phase / 2 + 32768) / 32768, so a zero waveform output leaves volume unchanged.
				pitch += (phase >> 1);
				vibratoPhase += (dt * vibratoIncrement >> 16) + vibratoAmplitude;
			}
			if (tremoloEnv != null) {
				int rate = tremoloEnv.nextSample(sampleRate);
				int depth = tremoloDepthEnv.nextSample(sampleRate);
				int phase = (waveform(tremoloPhase, depth, tremoloEnv.form));
				volume = (volume * ((phase >> 1) + 32768) >> 15);
				tremoloPhase += (rate * tremoloIncrement >> 16) + tremoloAmplitude;
			}
			for (int voice = 0; voice < 5; voice++) {
				if (volumes[voice] != 0) {
					// Each voice starts delaySamples late; samples that would land past the end
					// are dropped, and its phase does not advance for them.
					int samplePos = sample + delaySamples[voice];
					if (samplePos < sampleRate) {
						outputBuffer[samplePos] += (waveform(phaseAccumulators[voice], (volume * scaledVolumes[voice] >> 15), pitchEnv.form));
						phaseAccumulators[voice] += (pitch * phaseStepDelta[voice] >> 16) + phaseStepBase[voice];
					}
				}
			}
		}
		if (gateEnv != null) {
			gateEnv.reset();
			gateRateEnv.reset();
			int unusedGateValue = 0;
			// The gate starts muted. A counter grows by 256 per sample and flips the state on
			// reaching a threshold between gateEnv start and end. gateEnv drives that threshold
			// while muted and gateRateEnv while open. Muted samples are zeroed.
			int gateCounter = 0;
			int muted = 1;
			for (int sample = 0; sample < sampleRate; sample++) {
				int gate = gateEnv.nextSample(sampleRate);
				int rate = gateRateEnv.nextSample(sampleRate);
				int threshold;
				if (muted != 0) {
					threshold = (gateEnv.start + ((gateEnv.end - gateEnv.start) * gate >> 8));
				} else {
					threshold = (gateEnv.start + ((gateEnv.end - gateEnv.start) * rate >> 8));
				}
				gateCounter += 256;
				if (gateCounter >= threshold) {
					gateCounter = 0;
					muted = muted == 0 ? 1 : 0;
				}
				if (muted != 0) {
					outputBuffer[sample] = 0;
				}
			}
		}
		// Echo runs in place from low to high indices, so echoed samples echo again: at volume 50
		// a click repeats at half, then quarter strength every reverbSamples.
		if (reverbDelay > 0 && reverbVolume > 0) {
			int reverbSamples = (int) (reverbDelay * d);
			for (int sample = reverbSamples; sample < sampleRate; sample++) {
				outputBuffer[sample] += outputBuffer[sample - reverbSamples] * reverbVolume / 100;
			}
		}
		// Filtering runs when either section count is positive. Coefficients come from the
		// envelope value as a fraction of 65536 and are recomputed every 128 samples. Output
		// shorter than filterOrder1 + filterOrder2 is left unfiltered.
		if (filter.sectionCounts[0] > 0 || filter.sectionCounts[1] > 0) {
			filterEnvelope.reset();
			int blendFactor = filterEnvelope.nextSample(sampleRate + 1);
			int filterOrder1 = filter.computeCoefficients(0, blendFactor / 65536.0F);
			int filterOrder2 = filter.computeCoefficients(1, blendFactor / 65536.0F);
			if (sampleRate >= filterOrder1 + filterOrder2) {
				int pos = 0;
				int samplesEnd = filterOrder2;
				if (samplesEnd > sampleRate - filterOrder1) {
					samplesEnd = sampleRate - filterOrder1;
				}
				// Warm-up: fewer than filterOrder2 earlier outputs exist, so the feedback sum uses
				// only the pos already written.
				for (; pos < samplesEnd; pos++) {
					int filtered = (int) ((long) outputBuffer[pos + filterOrder1] * IntervalTimer.fixedGain >> 16);
					for (int k = 0; k < filterOrder1; k++) {
						filtered += (int) ((long) outputBuffer[pos + filterOrder1 - 1 - k] * IntervalTimer.coefficients[0][k] >> 16);
					}
					for (int k = 0; k < pos; k++) {
						filtered -= (int) ((long) outputBuffer[pos - 1 - k] * IntervalTimer.coefficients[1][k] >> 16);
					}
					outputBuffer[pos] = filtered;
					blendFactor = filterEnvelope.nextSample(sampleRate + 1);
				}
				int blendIndex = 128;
				do {
					if (blendIndex > sampleRate - filterOrder1) {
						blendIndex = sampleRate - filterOrder1;
					}
					for (; pos < blendIndex; pos++) {
						int filtered = (int) ((long) outputBuffer[pos + filterOrder1] * IntervalTimer.fixedGain >> 16);
						for (int k = 0; k < filterOrder1; k++) {
							filtered += (int) ((long) outputBuffer[pos + filterOrder1 - 1 - k] * IntervalTimer.coefficients[0][k] >> 16);
						}
						for (int k = 0; k < filterOrder2; k++) {
							filtered -= (int) ((long) outputBuffer[pos - 1 - k] * IntervalTimer.coefficients[1][k] >> 16);
						}
						outputBuffer[pos] = filtered;
						blendFactor = filterEnvelope.nextSample(sampleRate + 1);
					}
					if (pos >= sampleRate - filterOrder1) {
						break;
					}
					filterOrder1 = filter.computeCoefficients(0, blendFactor / 65536.0F);
					filterOrder2 = filter.computeCoefficients(1, blendFactor / 65536.0F);
					blendIndex += 128;
				} while (true);
				// Tail: feed-forward terms whose input would lie past the end are skipped by
				// starting k at pos + filterOrder1 - sampleRate.
				for (; pos < sampleRate; pos++) {
					int filtered = 0;
					for (int k = pos + filterOrder1 - sampleRate; k < filterOrder1; k++) {
						filtered += (int) ((long) outputBuffer[pos + filterOrder1 - 1 - k] * IntervalTimer.coefficients[0][k] >> 16);
					}
					for (int k = 0; k < filterOrder2; k++) {
						filtered -= (int) ((long) outputBuffer[pos - 1 - k] * IntervalTimer.coefficients[1][k] >> 16);
					}
					outputBuffer[pos] = filtered;
					filterEnvelope.nextSample(sampleRate + 1);
				}
			}
		}
		for (int pos = 0; pos < sampleRate; pos++) {
			if (outputBuffer[pos] < -32768) {
				outputBuffer[pos] = -32768;
			}
			if (outputBuffer[pos] > 32767) {
				outputBuffer[pos] = 32767;
			}
		}
		return outputBuffer;
	}

	/**
	 * Wraps phase to 32768 steps. Form 1 is a square, +amplitude for the first half cycle. Form 2
	 * is the sine table shifted back by 14 bits. Form 3 ramps from -amplitude at phase 0 through 0
	 * at 16384. Form 4 is a ±1 noise value, changing every 2607 phase units, times amplitude. Any
	 * other form is silent.
	 */
	public int waveform(int phase, int amplitude, int form) {
		if (form == 1) {
			if ((phase & 32767) < 16384) {
				return amplitude;
			}
			return -amplitude;
		}
		if (form == 2) {
			return sineTable[phase & 32767] * amplitude >> 14;
		}
		if (form == 3) {
			return ((phase & 32767) * amplitude >> 14) - amplitude;
		}
		if (form == 4) {
			return noiseTable[phase / 2607 & 32767] * amplitude;
		}
		return 0;
	}

	public static void releaseBuffers() {
		outputBuffer = null;
		noiseTable = null;
		sineTable = null;
		phaseAccumulators = null;
		phaseStepDelta = null;
		scaledVolumes = null;
		phaseStepBase = null;
		delaySamples = null;
	}

	public void readSound(Buffer buffer) {
		pitchEnv = new SoundEnvelope();
		pitchEnv.read(buffer);
		volumeEnv = new SoundEnvelope();
		volumeEnv.read(buffer);
		// A nonzero byte means an envelope begins with that byte, so the position steps back
		// before reading it; a zero byte is consumed as the absence marker.
		int flag = (buffer.readUByte((byte) -50));
		if (flag != 0) {
			buffer.position--;
			vibratoEnv = new SoundEnvelope();
			vibratoEnv.read(buffer);
			vibratoDepthEnv = new SoundEnvelope();
			vibratoDepthEnv.read(buffer);
		}
		flag = (buffer.readUByte((byte) -50));
		if (flag != 0) {
			buffer.position--;
			tremoloEnv = new SoundEnvelope();
			tremoloEnv.read(buffer);
			tremoloDepthEnv = new SoundEnvelope();
			tremoloDepthEnv.read(buffer);
		}
		flag = (buffer.readUByte((byte) -50));
		if (flag != 0) {
			buffer.position--;
			gateEnv = new SoundEnvelope();
			gateEnv.read(buffer);
			gateRateEnv = new SoundEnvelope();
			gateRateEnv.read(buffer);
		}
		for (int voice = 0; voice < 10; voice++) {
			// The list ends at the first zero volume; voices left at 0 are skipped by synthesize.
			int volume = (buffer.readSmart(false));
			if (volume == 0) {
				break;
			}
			volumes[voice] = volume;
			pitchShifts[voice] = (buffer.readByte((byte) -101));
			startDelays[voice] = (buffer.readSmart(false));
		}
		reverbDelay = buffer.readSmart(false);
		reverbVolume = buffer.readSmart(false);
		duration = buffer.readUnsignedShort(-4853);
		startPosition = buffer.readUnsignedShort(-4853);
		filter = new IntervalTimer();
		filterEnvelope = new SoundEnvelope();
		filter.readParameters(buffer, filterEnvelope);
	}

	/**
	 * Reverb volume defaults to 100 but delay to 0, so echo stays off until readSound sets a
	 * delay.
	 */
	public PlayerList() {
		startPosition = 0;
		startDelays = new int[5];
		duration = 500;
		reverbDelay = 0;
		volumes = new int[5];
		reverbVolume = 100;
	}

	static {
		{
			// Seed 0 makes the noise table identical on every run, and (nextInt & 2) - 1 yields
			// only -1 or 1.
			noiseTable = new int[32768];
			Random random = new Random(0L);
			for (int j = 0; j < 32768; j++) {
				noiseTable[j] = (random.nextInt() & 2) - 1;
			}
			sineTable = new int[32768];
			for (int k = 0; k < 32768; k++) {
				// Amplitude 16384 pairs with the >> 14 in waveform.
				sineTable[k] = ((int) (Math.sin(k / 5215.1903) * 16384.0));
			}
			outputBuffer = new int[220500];
			scaledVolumes = new int[5];
			phaseAccumulators = new int[5];
			delaySamples = new int[5];
			phaseStepDelta = new int[5];
			phaseStepBase = new int[5];
		}
	}
}
