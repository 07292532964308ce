/**
 * Builds the coefficients of a cascade of two-pole sections for two channels. readParameters fills
 * each section's start and end frequency and amplitude from a Buffer. computeCoefficients blends
 * them by blendFactor and multiplies the sections' quadratics into one polynomial. Results go into
 * static tables (filterCoefficients, coefficients, gainScale, fixedGain) that all instances share,
 * so each call overwrites the previous output. A channel 0 call also sets the gain that scales its
 * own coefficients.
 */
public class IntervalTimer {
	public static float gainScale;

	public int[] channelDelay = new int[2];

	public int[] sectionCounts = new int[2];

	public static float[][] filterCoefficients = new float[2][8];

	public int[][][] frequencies = new int[2][2][4];

	public int[][][] amplitudes = new int[2][2][4];

	public static int[][] coefficients = new int[2][8];

	public static int fixedGain;

	/**
	 * Pitch counts octaves above 32.703197 Hz, and the result equals 2πf/22050 radians, so pitch 1
	 * gives 65.406 Hz and about 0.0186.
	 */
	public static float pitchToAngularFrequency(float pitch) {
		float frequency = 32.703197F * (float) Math.pow(2.0D,
				(double) pitch);
		return frequency * 3.1415927F / 11025.0F;
	}

	/**
	 * Stored frequencies are in 1/8192 octave (0.00012207031 is 1/8192), so 8192 means one octave;
	 * blendFactor 0 takes the start value and 1 the end value.
	 */
	public float getPhaseAngle(int channel, int section, float blendFactor) {
		float startFreq = (float) frequencies[channel][0][section];
		float endFreq = (float) frequencies[channel][1][section];
		float pitch = startFreq
				+ (endFreq - startFreq) * blendFactor;
		return pitchToAngularFrequency(0.00012207031F * pitch);
	}

	/**
	 * Amplitudes count 1/655.36 dB, so 13107 is about 20 dB, giving 10^-1 = 0.1 and a result of
	 * 0.9; computeCoefficients uses the result as the radius r in its r² and -2r·cos terms.
	 */
	public float getAttenuation(int channel, int section, float blendFactor) {
		float startAmp = (float) amplitudes[channel][0][section];
		float endAmp = (float) amplitudes[channel][1][section];
		float amplitude = startAmp
				+ (endAmp - startAmp) * blendFactor;
		float dbGain = 0.0015258789F * amplitude;
		float linearGain = (float) Math.pow(10.0D,
				(double) (-dbGain / 20.0F));
		return 1.0F - linearGain;
	}

	/**
	 * The arrays hold four sections per channel and eight coefficients, so each nibble of the
	 * first byte must stay at 4 or below.
	 */
	public void readParameters(Buffer buf, SoundEnvelope segment) {
		int sectionMask = buf.readUByte((byte) -50);
		sectionCounts[0] = sectionMask >> 4;
		sectionCounts[1] = sectionMask & 15;
		if (sectionMask != 0) {
			channelDelay[0] = buf.readUnsignedShort(-4853);
			channelDelay[1] = buf.readUnsignedShort(-4853);
			// Bit channel*4+section says that section sends its own end values; for example
			// channel 1, section 2 tests bit 6.
			int channelMask = buf.readUByte((byte) -50);

			int section;
			int channel;
			for (channel = 0; channel < 2; ++channel) {
				for (section = 0; section < sectionCounts[channel]; ++section) {
					frequencies[channel][0][section] = buf.readUnsignedShort(-4853);
					amplitudes[channel][0][section] = buf.readUnsignedShort(-4853);
				}
			}

			for (channel = 0; channel < 2; ++channel) {
				for (section = 0; section < sectionCounts[channel]; ++section) {
					if ((channelMask & 1 << channel * 4 << section) != 0) {
						frequencies[channel][1][section] = buf.readUnsignedShort(-4853);
						amplitudes[channel][1][section] = buf.readUnsignedShort(-4853);
					} else {
						// Without the bit the section keeps the same values across the whole
						// blend.
						frequencies[channel][1][section] = frequencies[channel][0][section];
						amplitudes[channel][1][section] = amplitudes[channel][0][section];
					}
				}
			}

			// The SoundEnvelope data is read only when some end value was sent or the two delays
			// differ.
			if (channelMask != 0 || channelDelay[1] != channelDelay[0]) {
				segment.readSegments(buf);
			}
		} else {
			channelDelay[1] = 0;
			channelDelay[0] = 0;
		}

	}

	/**
	 * The blended delay value counts 1/327.68 dB, so 6553.6 gives 20 dB, gainScale 0.1 and
	 * fixedGain 6553; these are set only on channel 0 calls.
	 */
	public int computeCoefficients(int channel, float blendFactor) {
		if (channel == 0) {
			float delayMilliseconds = (float) channelDelay[0]
					+ (float) (channelDelay[1] - channelDelay[0])
					* blendFactor;
			float dbGain = 0.0030517578F * delayMilliseconds;
			gainScale = (float) Math.pow(0.1D,
					(double) (dbGain / 20.0F));
			fixedGain = (int) (gainScale * 65536.0F);
		}

		if (sectionCounts[channel] == 0) {
			return 0;
		} else {
			// Each section gives the factor 1 + b1·z^-1 + b0·z^-2; the table holds the running
			// product without its leading 1, so index k is the z^-(k+1) term.
			float attenuation = getAttenuation(channel, 0, blendFactor);
			filterCoefficients[channel][0] = -2.0F
					* attenuation
					* (float) Math
							.cos((double) getPhaseAngle(channel, 0, blendFactor));
			filterCoefficients[channel][1] = attenuation * attenuation;

			for (int section = 1; section < sectionCounts[channel]; ++section) {
				attenuation = getAttenuation(channel, section, blendFactor);
				float b1 = -2.0F
						* attenuation
						* (float) Math
								.cos((double) getPhaseAngle(channel, section, blendFactor));
				float b0 = attenuation * attenuation;
				// Multiplying in a new section sets the two new top terms first. The middle terms
				// are then updated from high k to low, so each still reads the previous product's
				// lower terms.
				filterCoefficients[channel][section * 2 + 1] = filterCoefficients[channel][section * 2 - 1]
						* b0;
				filterCoefficients[channel][section * 2] = filterCoefficients[channel][section * 2 - 1]
						* b1
						+ filterCoefficients[channel][section * 2 - 2] * b0;

				for (int k = section * 2 - 1; k >= 2; --k) {
					filterCoefficients[channel][k] += filterCoefficients[channel][k - 1]
							* b1
							+ filterCoefficients[channel][k - 2]
							* b0;
				}

				// The lowest two terms include the implicit leading 1, which is why b0 and b1 are
				// added on their own.
				filterCoefficients[channel][1] += filterCoefficients[channel][0]
						* b1 + b0;
				filterCoefficients[channel][0] += b1;
			}

			if (channel == 0) {
				for (int i = 0; i < sectionCounts[0] * 2; ++i) {
					filterCoefficients[0][i] *= gainScale;
				}
			}

			// Converts to 16.16 fixed point; the return value is the number of coefficients, two
			// per section.
			for (int i = 0; i < sectionCounts[channel] * 2; ++i) {
				coefficients[channel][i] = (int) (filterCoefficients[channel][i] * 65536.0F);
			}

			return sectionCounts[channel] * 2;
		}
	}

	/**
	 * computeCoefficients writes both tables, so it must not run after this.
	 */
	public static void clearTables() {
		filterCoefficients = null;
		coefficients = null;
	}
}
