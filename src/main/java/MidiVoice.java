/**
 * One sounding note of the synthesizer; it lives in ChannelMixStream.queue while it plays.
 */
public class MidiVoice extends ResourceCache {
	public InstrumentPatch patch;
	public RangeNode sample;
	public ImageFactory parameters;
	public SampleStream stream;
	public int channel;
	public int note;
	public int pitch;
	public int volume;
	public int pan;
	public int exclusiveClass;
	public int portamentoOffset;
	public int portamentoProgress;
	public int vibratoPhase;
	public int vibratoTime;
	public int decayTime;
	public int volumeEnvelopeTime;
	public int volumeEnvelopeIndex;
	public int releaseEnvelopeIndex;
	public int releaseTime;
	public int restartPhase;
	public int samplesUntilUpdate;

	/**
	 * Clears only the stream field: patch, sample, parameters and every counter keep their values,
	 * and guard plays no part.
	 */
	public void releaseStream(int guard) {
		this.stream = null;
	}
}
