/*
 * Software MIDI synthesizer that plays a loaded MidiSong as a SoundStream, plus two static
 * helpers, one for input listeners and one for the update connection. start parses the song into
 * track. mix and skip then advance a clock through the song, splitting each block at event times
 * so that processEvents can decode messages and route them through handleMidiMessage to the note,
 * controller and program handlers. Controller state for each channel lives in sixteen-entry
 * arrays. Each sounding note is a MidiVoice in voiceStream's queue, indexed by channel and note in
 * channelNoteVoices and by exclusive class in channelExclusiveVoices. renderVoice advances a
 * voice's glide, vibrato and envelope clocks and applies pitch, volume and pan from the
 * computeVoice methods, using patches that loadInstruments caches by program id.
 */
import java.awt.Component;
import java.io.IOException;

public class MidiSynthesizer extends SoundStream
{
	/**
	 * Bit flags per channel: bit 1 is set while controller 64 is at 64 or more, bit 2 likewise for
	 * controller 65, and bit 4 for controller 81.
	 */
	public int[] channelFlags;
	/**
	 * Set by setChannelRate as 2^21 * 2^(value*9/16384), rounded; the default control value 8192
	 * gives 2^25.5, about 47,453,133.
	 */
	public int[] channelRateScale;
	/**
	 * Bank bits: controller 0 puts its value at bit 14 and controller 32 at bit 7, so adding a
	 * 7-bit program number gives the program id used as the patches key.
	 */
	public int[] channelBanks;
	/**
	 * 14-bit bend; 8192 is centre and adds nothing in computeVoicePitch.
	 */
	public int[] channelPitchBend;
	public static byte[][] sharedByteArrays;
	/**
	 * Each static counter ending in Calls is incremented by one method, not always the one its
	 * name suggests; getCost, for example, counts into getPriorityCalls.
	 */
	public static int resetChannelCalls;
	public static int computeVoicePanCalls;
	/**
	 * Time of the next track event from MidiTrack.tickToMicros; mix and skip compare it with
	 * playbackMicros to split blocks.
	 */
	public long nextEventMicros;
	public static int renderVoiceCalls;
	public static int getPriorityCalls;
	public static int loadInstrumentsCalls;
	public static int computeVoiceVolumeCalls;
	/**
	 * MSB from controller 7 at bit 7, LSB from 39; reset to 12800, which is 100 << 7.
	 */
	public int[] channelVolume;
	public static int removeIdleVoiceCalls;
	public static int startupCounter = 0;
	/**
	 * Controllers 1 (bit 7) and 33; computeVoicePitch adds value >> 7 to the vibrato depth.
	 */
	public int[] channelModulation;
	/**
	 * Unity is 256, because computeVoiceVolume multiplies by it and shifts right by 8.
	 */
	public int masterVolume;
	public static int mixCalls;
	public static int muteChannelVoicesCalls;
	public static int setChannelRateCalls;
	public static int computeVoicePitchCalls;
	public static GameString muteOptionText;
	public static int unsupportedControlCalls;
	public static int changeProgramCalls;
	public static int noteOffCalls;
	/**
	 * Controllers 101/100 set this with 16384 added, and 99/98 set it without. The reset value
	 * 32767 matches neither, and only 16384 lets data entry 6/38 change the bend range.
	 */
	public int[] channelParameterNumber;
	public static int[] intSlots;
	public static int startCalls;
	public static int setMasterVolumeCalls;
	public static int removeInputListenersCalls;
	public static int isPlayingCalls;
	public static int setChannelProgramCalls;
	/**
	 * Track whose event is due next, as picked by MidiTrack.nextTrackIndex, with its tick in
	 * currentTrackTick.
	 */
	public int currentTrack;
	public static int stopVoicesCalls;
	public int[] channelDefaultPrograms;
	public static int resetAllChannelsCalls;
	/**
	 * Its queue is the list every voice loop walks, and it is this stream's only child.
	 */
	public ChannelMixStream voiceStream;
	public static int setDefaultProgramCalls;
	public static int applySampleOffsetCalls;
	public static int nextSubStreamCalls;
	/**
	 * Per channel, the voice last started in each exclusive class; entries are cleared when the
	 * channel's program changes.
	 */
	public MidiVoice[][] channelExclusiveVoices;
	public static GameString crossText;
	public static GameString iconsRedrawnText = ActionHandler.createEncodedText("Icons redrawn", -79);
	/**
	 * Controllers 11 (bit 7) and 43; reset to 16383.
	 */
	public int[] channelExpression;
	/**
	 * Current program id (bank bits plus program) looked up in patches by noteOn.
	 */
	public int[] channelPrograms;
	/**
	 * When true, processEvents restarts the song after all tracks end instead of stopping.
	 */
	public boolean looping;
	public static int spareCounter;
	public static int resetChannelSustainCalls;
	public static int releaseAllInstrumentsCalls;
	/**
	 * Controllers 16 (bit 7) and 48. At 0 a note starts at the sample's beginning; otherwise
	 * applySampleOffset scales it so that 16384 would reach the end.
	 */
	public int[] channelSampleOffset;
	public static int setChannelVoiceValueCalls;
	/**
	 * Controllers 17 (bit 7) and 49; setChannelRate derives channelRateScale from it.
	 */
	public int[] channelRateControl;
	public static int controlChangeCalls;
	public static Archive cachedArchive;
	public static int loadPatchCalls;
	public static int releaseChannelVoicesCalls;
	/**
	 * Controllers 5 (bit 7) and 37; this sets how fast renderVoice lowers portamentoProgress.
	 */
	public int[] channelPortamentoTime;
	public static int handleMidiMessageCalls;
	public int currentTrackTick;
	public static int firstSubStreamCalls;
	public static int noteOnCalls;
	public static int processEventsCalls;
	/**
	 * Held voice for each channel and note, so noteOff can find it; entries are cleared on
	 * release, not when the voice is removed.
	 */
	public MidiVoice[][] channelNoteVoices;
	/**
	 * Controllers 10 (bit 7) and 42; 8192 is centre.
	 */
	public int[] channelPan;
	public static GameString yellowText;
	/**
	 * Cache of loaded patches keyed by program id.
	 */
	public LinkedQueue2 patches;
	public MidiTrack track;
	public static int skipCalls;
	/**
	 * Playback clock on the scale of nextEventMicros, advanced by microsPerSample for each mixed
	 * or skipped sample.
	 */
	public long playbackMicros;
	public static int getMasterVolumeCalls;
	public static int setConnectionCalls;
	public static int releasePatchSamplesCalls;
	public static int resetCalls;
	/**
	 * Range in semitones << 7. The default 256 is two semitones, so a full bend of 16383 adds
	 * (8191*256) >> 12 = 511 pitch units.
	 */
	public int[] channelPitchBendRange;
	
	static
	{
		intSlots = new int[5];
		crossText = ActionHandler.createEncodedText("cross", -97);
		muteOptionText = ActionHandler.createEncodedText
			("Moderator)2Option: Spieler f-Ur 48 Stunden stumm schalten: <AUS>", 
			 -81);
		yellowText = ActionHandler.createEncodedText("gelb:", -89);
	}
	
	/**
	 * Starts the release of each held voice (releaseTime < 0) on the channel, or on all channels
	 * when channel is negative. The voices stay queued and sound through their release.
	 */
	public void releaseChannelVoices(boolean check, int channel)
	{
		if (check)
			channelDefaultPrograms = null;
		releaseChannelVoicesCalls++;
		for (MidiVoice voice
			 = ((MidiVoice)
			    voiceStream.queue.first(-1));
		     voice != null;
		     voice
			 = ((MidiVoice)
			    voiceStream.queue.next(1))) {
			if ((~channel > -1 || channel == voice.channel)
			    && ~voice.releaseTime > -1) {
				channelNoteVoices[voice.channel]
				    [voice.note]
				    = null;
				voice.releaseTime = 0;
			}
		}
	}
	
	/**
	 * Removes voices at once, unlike releaseChannelVoices. Each matching voice, or every voice
	 * when channel is negative, leaves the queue, and its stream fades over a hundredth of a
	 * second and goes to outputStage while still active.
	 */
	public void stopVoices(int channel, byte check)
	{
		stopVoicesCalls++;
		for (MidiVoice voice
			 = ((MidiVoice)
			    voiceStream.queue.first(-1));
		     voice != null;
		     voice
			 = ((MidiVoice)
			    voiceStream.queue.next(1))) {
			if (channel < 0 || ~channel == ~voice.channel) {
				if (voice.stream != null) {
					voice.stream.fadeOut
					    (MidiProgram.sampleRate / 100);
					if (voice.stream.isActive())
						voiceStream.outputStage
						    .addStream
						    (voice.stream);
					voice.releaseStream(10249);
				}
				// Only held voices are unmapped, because the slot of a released voice may already
				// belong to a newer voice.
				if (voice.releaseTime < 0)
					channelNoteVoices[voice.channel]
					    [voice.note]
					    = null;
				voice.unlink(110);
			}
		}
		if (check >= -105)
			loadInstruments(null, true, -18, null, null);
	}
	
	@Override
	public synchronized SoundStream firstChild()
	{
		firstSubStreamCalls++;
		return voiceStream;
	}
	
	/**
	 * Detaches ViewState.drawQueue from component as mouse, mouse-motion and focus listener.
	 */
	public static void removeInputListeners(Component component, byte check)
	{
		component.removeMouseListener(ViewState.drawQueue);
		if (check != 17)
			sharedByteArrays = null;
		removeInputListenersCalls++;
		component.removeMouseMotionListener(ViewState.drawQueue);
		component.removeFocusListener(ViewState.drawQueue);
	}
	
	/**
	 * Empties the track, then resetAllChannels stops every voice and restores channel defaults.
	 */
	public synchronized void reset(int check)
	{
		track.clear();
		resetAllChannels((byte) -23);
		if (check == -16257)
			resetCalls++;
	}
	
	/**
	 * Every array must exist before resetAllChannels runs at the end, since it reads them.
	 * channelDefaultPrograms starts all zero, so each channel begins on program 0.
	 */
	public MidiSynthesizer()
	{
		masterVolume = 256;
		channelFlags = new int[16];
		channelBanks = new int[16];
		channelRateControl = new int[16];
		channelPortamentoTime = new int[16];
		channelVolume = new int[16];
		channelPitchBend = new int[16];
		channelModulation = new int[16];
		channelParameterNumber = new int[16];
		channelSampleOffset = new int[16];
		channelExpression = new int[16];
		channelNoteVoices
			= new MidiVoice[16][128];
		channelDefaultPrograms = new int[16];
		channelPan = new int[16];
		channelPrograms = new int[16];
		channelRateScale = new int[16];
		channelExclusiveVoices = new MidiVoice[16][128];
		channelPitchBendRange = new int[16];
		track = new MidiTrack();
		voiceStream = new ChannelMixStream(this);
		patches = new LinkedQueue2(128);
		resetAllChannels((byte) -23);
	}
	
	/**
	 * Voices pick up the new bend at their next computeVoicePitch call.
	 */
	public void setPitchBend(int value, int channel, int check)
	{
		if (check == 32704) {
			channelPitchBend[channel] = value;
			setChannelVoiceValueCalls++;
		}
	}
	
	/**
	 * Advances playback without output, splitting blocks at events like mix does, so events still
	 * take effect.
	 */
	@Override
	public synchronized void skip(int length)
	{
		if (track.isLoaded()) {
			// Clock units advanced per output sample.
			int microsPerSample = (track.division * 1000000
					       / MidiProgram.sampleRate);
			do {
				long end = playbackMicros + (long) length * microsPerSample;
				// The next event lies beyond this block, so the clock moves to the block end and
				// splitting stops.
				if (nextEventMicros - end >= 0L) {
					playbackMicros = end;
					break;
				}
				// Rounds up so the event time is reached. For example, with 20 units per sample
				// and 50 units to the event, (50+19)/20 = 3 samples and the clock gains 60.
				int samples = ((int)
					       ((nextEventMicros - playbackMicros + (long) microsPerSample
						 - 1L)
						/ (long) microsPerSample));
				playbackMicros += (long) samples * microsPerSample;
				length -= samples;
				voiceStream.skip(samples);
				processEvents(-1);
			} while (track.isLoaded());
		}
		// Samples left after the last event in the block, or all of them when no track is loaded.
		voiceStream.skip(length);
		skipCalls++;
	}
	
	@Override
	public synchronized int getCost()
	{
		getPriorityCalls++;
		return 0;
	}
	
	/**
	 * Calls reset on every cached patch and keeps all of them in patches.
	 */
	public synchronized void releasePatchSamples(int check)
	{
		if (check != 128)
			intSlots = null;
		for (InstrumentPatch patch
			 = ((InstrumentPatch)
			    patches.first(true));
		     patch != null;
		     patch
			 = ((InstrumentPatch)
			    patches.next(-20300))) {
			patch.reset(9420);
		}
		releasePatchSamplesCalls++;
	}
	
	public void channelPressure(int channel, int check, int value)
	{
		controlChangeCalls++;
		if (check != 2)
			resetChannel(119, (byte) -25);
	}
	
	public synchronized void changeProgram(int channel, int program, int check)
	{
		changeProgramCalls++;
		setDefaultProgram(false, program, channel);
		if (check != -2)
			resetChannel(19, (byte) -1);
	}
	
	/**
	 * A program change drops the channel's exclusive-class entries, because class numbers come
	 * from the patch; voices already sounding are untouched.
	 */
	public void setChannelProgram(int check, int channel, int program)
	{
		if (channelPrograms[channel] != program) {
			channelPrograms[channel] = program;
			for (int note = 0; note < 128; note++)
				channelExclusiveVoices[channel][note] = null;
		}
		setChannelProgramCalls++;
		if (check != 31161)
			changeProgram(-58, -71, 36);
	}
	
	/**
	 * Returns true when the voice has no stream. Such a voice is also unlinked if it is already
	 * released, and freed from its exclusive-class slot if it still owns it; a held streamless
	 * voice stays queued.
	 */
	public boolean isMuted(MidiVoice voice, byte check)
	{
		removeIdleVoiceCalls++;
		if (voice.stream == null) {
			if (~voice.releaseTime <= -1) {
				voice.unlink(102);
				if (voice.exclusiveClass > 0
				    && (channelExclusiveVoices[voice.channel]
					[voice.exclusiveClass])
				       == voice)
					channelExclusiveVoices[voice.channel]
					    [voice.exclusiveClass]
					    = null;
			}
			return true;
		}
		if (check != -111)
			looping = true;
		return false;
	}
	
	/**
	 * Moves a new voice's stream to the channel's sample offset. Positions are in 1/256 sample
	 * units (the end is length << 8), and offset*length >> 6 maps 16384 to the end. For example,
	 * offset 8192 on a 1000-sample sample gives 128000, the midpoint.
	 */
	public void applySampleOffset(MidiVoice voice, boolean looped, int check)
	{
		applySampleOffsetCalls++;
		if (check < -116) {
			int length = voice.sample
					.data.length;
			int position;
			if (looped
			    && voice.sample.pingPongLoop) {
				// a ping-pong loop plays the sample forwards and then backwards
				int loopLength
				    = (length - -length - (voice
							 .sample
							 .startIndex));
				// The forward and backward passes together span 2*length - startIndex; the long
				// shift uses its low six bits, so it is >> 6.
				position = ((int)
					    (((long) channelSampleOffset
						  [voice.channel]
					      * (long) loopLength)
					     >> -535679610));
				int end = length << 8;
				// Past the forward end, playback runs backwards from the mirrored point 2*end -
				// position - 1.
				if (~end >= ~position) {
					voice.stream
					    .setReversed(true);
					position = -position - 1 + (end + end);
				}
			} else
				position = ((int)
					    (((long) channelSampleOffset
						  [voice.channel])
					     * (long) length
					     >> 983078214));
			voice.stream.setPosition(position);
		}
	}
	
	@Override
	public synchronized SoundStream nextChild()
	{
		nextSubStreamCalls++;
		return null;
	}
	
	/**
	 * Nulls every static reference field and leaves the counters alone.
	 */
	public static void clearStatics(int check)
	{
		int remainder = 64 % ((23 - check) / 45);
		muteOptionText = null;
		sharedByteArrays = null;
		cachedArchive = null;
		iconsRedrawnText = null;
		yellowText = null;
		intSlots = null;
		crossText = null;
	}
	
	/**
	 * Ensures each program the song uses has a cached patch with its notes' samples resolved,
	 * loading missing patches from archive. Returns false if any patch is missing or
	 * resolveSamples fails. Only full success clears the song's instrument list, and check true
	 * returns true regardless.
	 */
	public synchronized boolean loadInstruments(Archive archive, boolean check,
						    int rate, MembersFlag loader,
						    MidiSong song)
	{
		try {
			song.buildInstruments();
			loadInstrumentsCalls++;
			int[] rates = null;
			// A positive rate goes to resolveSamples as a one-element array; otherwise null is
			// passed.
			if (rate > 0)
				rates = new int[] { rate };
			boolean loaded = true;
			for (NoteSet program
				 = ((NoteSet)
				    song.instruments.first(true));
			     program != null;
			     program
			      = (NoteSet)
				song.instruments.next(-20300)) {
				int patchId = (int) program.key;
				InstrumentPatch patch
				    = ((InstrumentPatch)
				       patches.get(false, patchId));
				if (patch == null) {
					patch
					    = PatchLoader.load
						  (false, patchId, archive);
					if (patch == null) {
						loaded = false;
						// Skips only this program, so the others still load.
						continue;
					}
					patches.put(patch,
						    (long) patchId,
						    (byte) -118);
				}
				if (!patch.resolveSamples
					 (rates, loader,
					  program.notes, -125))
					loaded = false;
			}
			if (check)
				return true;
			if (loaded)
				song.clearInstruments();
			return loaded;
		} catch (RuntimeException runtimeException) {
			// Rethrows with an argument summary that shows only whether each object was null.
			throw GameString.wrapException
				  (runtimeException,
				   ("c.GA(" + (archive != null ? "{...}" : "null")
				    + ',' + check + ',' + rate + ','
				    + (loader != null ? "{...}" : "null") + ','
				    + ((song != null ? "{...}" : "null")
				       + ')')));
		}
	}
	
	/**
	 * Pitch is in 1/256 semitone: base pitch, plus the remaining glide (progress 4096 is the whole
	 * offset, >> 12), plus bend ((bend-8192)*range >> 12), plus vibrato. The result is an 8.8 rate
	 * of sampleRate*256*2^(pitch/3072)/outputRate. At pitch 0, with the sample at the output rate,
	 * that gives 256; at +3072 it gives 512.
	 */
	public int computeVoicePitch(MidiVoice voice, int check)
	{
		computeVoicePitchCalls++;
		int pitch = (voice.pitch
			     - -((voice.portamentoProgress * voice.portamentoOffset)
				 >> 507745580));
		ImageFactory parameters = voice.parameters;
		pitch += (((channelPitchBend[voice.channel] - 8192)
			   * channelPitchBendRange[voice.channel])
			  >> -1517922772);
		// Vibrato depth (vibratoDepth << 2) fades in linearly over originX << 1 updates. The
		// phase's low nine bits cover one sine cycle, because 0.01227... is 2π/512.
		if (parameters.vibratoRate > 0
		    && (~parameters.vibratoDepth < -1
			|| ~channelModulation[voice.channel] < -1)) {
			int depth = parameters.vibratoDepth << 1138920002;
			int delay = parameters.originX << -643952991;
			if (voice.vibratoTime < delay)
				depth = voice.vibratoTime * depth / delay;
			pitch += ((int)
				  ((depth
				    + ((channelModulation[voice.channel])
				       >> -1917996313))
				   * Math.sin((0.01227184630308513
					       * (0x1ff & voice.vibratoPhase)))));
		}
		if (check > -79)
			return -70;
		int rate = ((int)
			    ((double) (voice
				       .sample.sampleRate * 256)
			     * Math.pow(2.0, (double) pitch * 0.0003255208333333333)
			     / (double) MidiProgram.sampleRate + 0.5));
		// Clamped so a very low pitch never yields a rate of zero or less.
		if (rate < 1)
			rate = 1;
		return rate;
	}
	
	/**
	 * Volume is channel volume times expression (>> 13), squared (>> 15), times voice volume (>>
	 * 15), times masterVolume (>> 8), then shaped by decay and the envelopes. At the default
	 * volume and expression, the channel level is 25598.
	 */
	public int computeVoiceVolume(int check, MidiVoice voice)
	{
		computeVoiceVolumeCalls++;
		ImageFactory parameters = voice.parameters;
		if (check != -1606872248)
			computeVoicePan(-14, null);
		int channelLevel = ((4096
				     + channelVolume[voice.channel]
				     * (channelExpression[voice.channel]))
				    >> -2121475539);
		int voiceLevel = ((16384
				   + (16384 + channelLevel * channelLevel >> -1539019601)
				   * voice.volume) >> -2126356849);
		int volume = (masterVolume * voiceLevel) - -128 >> 1832290568;
		// Decay halves the volume every 51200/decayRate units of decayTime, since 1.953125E-5 is
		// 1/51200.
		if (parameters.decayRate > 0)
			volume = ((int)
				  (0.5 + (double) volume
				   * Math.pow(0.5,
					      (1.953125E-5
					       * (double) voice.decayTime
					       * (double) parameters.decayRate))));
		// Envelopes are (time, level) pairs. Times are read as unsigned bytes times 256, and the
		// level is interpolated toward the next point and applied as level/64 (>> 6).
		if (parameters.volumeEnvelope != null) {
			int time = voice.volumeEnvelopeTime;
			int level = parameters.volumeEnvelope[voice.volumeEnvelopeIndex - -1];
			if (voice.volumeEnvelopeIndex < parameters.volumeEnvelope.length - 2) {
				// interpolate between this envelope point and the next
				int start = ((parameters.volumeEnvelope
					      [voice.volumeEnvelopeIndex])
					     & 0xff) << 739124552;
				int end
				    = ((parameters.volumeEnvelope
					[voice.volumeEnvelopeIndex + 2]) << -1606872248
				       & 0xff00);
				level += (((-start + time)
					   * ((parameters.volumeEnvelope
					       [3 + voice.volumeEnvelopeIndex]) - level))
					  / (-start + end));
			}
			volume = level * volume + 32 >> -809015450;
		}
		// The release envelope works the same way, but with releaseTime as its clock, and only
		// once releaseTime is above zero.
		if (voice.releaseTime > 0
		    && parameters.releaseEnvelope != null) {
			int time = voice.releaseTime;
			int level = parameters.releaseEnvelope[1 + voice.releaseEnvelopeIndex];
			if (-2 + parameters.releaseEnvelope.length > voice.releaseEnvelopeIndex) {
				int start = ((0xff & (parameters.releaseEnvelope
						      [voice.releaseEnvelopeIndex]))
					     << -1441487960);
				int end
				    = (0xff00 & (parameters.releaseEnvelope
						 [voice.releaseEnvelopeIndex + 2]) << -1339920440);
				level += (((-start + time)
					   * (-level
					      + ((parameters.releaseEnvelope
						  [voice.releaseEnvelopeIndex - -3])))
					   / (-start + end)));
			}
			volume = (32 + level * volume) >> -304354234;
		}
		return volume;
	}
	
	/**
	 * Handles every event due at the current tick on all tracks. The inner loop reads one track
	 * until its next event is later, then nextTrackIndex picks another track; the loop repeats
	 * while that track's tick equals the current one.
	 */
	public void processEvents(int check)
	{
		if (check != -1)
			computeVoicePan(-76, null);
		processEventsCalls++;
		int trackIndex = currentTrack;
		int trackTick = currentTrackTick;
		long eventMicros = nextEventMicros;
		while (~currentTrackTick == ~trackTick) {
			while (~(track.trackTicks[trackIndex])
			       == ~trackTick) {
				track.loadTrackPosition(trackIndex);
				int message = track.readMessage(trackIndex);
				// readMessage returns 1 at the end of a track.
				if (~message == -2) {
					// end of this track
					track.markTrackEnded();
					track.saveTrackPosition(trackIndex);
					if (track.allTracksEnded()) {
						// A song that ends at tick 0 stops even with looping on. Stopping resets
						// the channels and empties the track, which ends mix's splitting loop.
						if (!looping
						    || ~trackTick == -1) {
							resetAllChannels
							    ((byte) -23);
							track
							    .clear();
							return;
						}
						track.restart(eventMicros);
					}
					break;
				}
				// Only values with bit 0x80 set, which carry a status byte, are dispatched.
				if (~(message & 0x80) != -1)
					handleMidiMessage((byte) -106, message);
				track.readDeltaTime(trackIndex);
				track.saveTrackPosition(trackIndex);
			}
			trackIndex = track.nextTrackIndex();
			trackTick = track.trackTicks[trackIndex];
			eventMicros = track.tickToMicros(trackTick);
		}
		nextEventMicros = eventMicros;
		currentTrackTick = trackTick;
		currentTrack = trackIndex;
	}
	
	public void setChannelRate(boolean check, int channel, int value)
	{
		channelRateControl[channel] = value;
		if (!check)
			skip(-19);
		setChannelRateCalls++;
		channelRateScale[channel]
		    = ((int)
		       (2097152.0 * Math.pow(2.0, (double) value * 5.4931640625E-4)
			+ 0.5));
	}
	
	/**
	 * The status byte sits in bits 0-7 with the channel in the low four, data1 in bits 8-15 and
	 * data2 in bits 16-23. Shift counts use their low five bits, so >> -1366109112 is >> 8.
	 */
	public void handleMidiMessage(byte check, int message)
	{
		int status = 0xf0 & message;
		handleMidiMessageCalls++;
		if (check >= -28)
			channelBanks = null;
		if (status == 128)
			noteOff(0x7f & message >> -160220344, true, 0xf & message,
				0x7f & message >> -1837194960);
		else if (~status == -145) {
			// note on; a zero velocity acts as note off
			int channel = message & 0xf;
			int note = message >> -1366109112 & 0x7f;
			int velocity = message >> -735542576 & 0x7f;
			// A velocity of zero or less releases the note; the release passes velocity 64.
			if (~velocity >= -1)
				noteOff(note, true, channel, 64);
			else
				noteOn(velocity, (byte) -122, channel, note);
		} else if (~status == -161)
			unsupportedControl(0x7f & message >> -1568234704, 0xf & message,
					   -123, (0x7f81 & message) >> 974199432);
		else if (~status == -177) {
			// control change
			int channel = 0xf & message;
			// The mask's extra low bits (0xca) are shifted out, leaving data1.
			int controller = (0x7fca & message) >> -599450424;
			int value = 0x7f & message >> 576329008;
			// Each paired controller writes one field: the MSB controller sets bits 7-13 (bank:
			// 14-20) and the LSB controller bits 0-6. -16257 is ~0x3F80, -128 is ~0x7F and
			// -2080769 is ~0x1FC000. A test like ~controller == -8 means controller 7.
			if (controller == 0)
				channelBanks[channel]
				    = ((value << 163549326)
				       + BitMath.and(-2080769,
						     channelBanks[channel]));
			if (controller == 32)
				channelBanks[channel]
				    = ((value << 331849479)
				       + BitMath.and(channelBanks[channel],
						     -16257));
			if (~controller == -2)
				channelModulation[channel]
				    = (BitMath.and(-16257,
						   channelModulation[channel])
				       + (value << 1468167783));
			if (~controller == -34)
				channelModulation[channel]
				    = (BitMath.and(channelModulation[channel],
						   -128)
				       - -value);
			if (controller == 5)
				channelPortamentoTime[channel]
				    = (BitMath.and(-16257,
						   channelPortamentoTime[channel])
				       + (value << 1109036487));
			if (~controller == -38)
				channelPortamentoTime[channel]
				    = (BitMath.and(channelPortamentoTime[channel],
						   -128)
				       - -value);
			if (~controller == -8)
				channelVolume[channel]
				    = ((value << -69959321)
				       + BitMath.and(channelVolume[channel],
						     -16257));
			if (controller == 39)
				channelVolume[channel]
				    = (BitMath.and(-128,
						   channelVolume[channel])
				       + value);
			if (controller == 10)
				channelPan[channel]
				    = (BitMath.and(channelPan[channel],
						   -16257)
				       + (value << 1115289383));
			if (~controller == -43)
				channelPan[channel]
				    = (BitMath.and(-128,
						   channelPan[channel])
				       + value);
			if (~controller == -12)
				channelExpression[channel]
				    = (BitMath.and(-16257,
						   channelExpression[channel])
				       + (value << -1958060633));
			if (controller == 43)
				channelExpression[channel]
				    = (value
				       + BitMath.and(-128,
						     channelExpression[channel]));
			if (~controller == -65) {
				if (~value <= -65)
					channelFlags[channel]
					    = BitMath2.or(channelFlags
							  [channel],
							  1);
				else
					channelFlags[channel]
					    = BitMath.and
						  (channelFlags[channel], -2);
			}
			// When controller 65 drops below 64, glide voices left held by noteOff are released
			// while bit 2 is still set, and only then is the bit cleared.
			if (controller == 65) {
				if (~value <= -65)
					channelFlags[channel]
					    = BitMath2.or(channelFlags
							  [channel],
							  2);
				else {
					muteChannelVoices(-2, channel);
					channelFlags[channel]
					    = BitMath.and
						  (channelFlags[channel], -3);
				}
			}
			if (controller == 99)
				channelParameterNumber[channel]
				    = (BitMath.and(127, channelParameterNumber[channel])
				       + (value << -1730115257));
			if (~controller == -99)
				channelParameterNumber[channel]
				    = (BitMath.and(channelParameterNumber[channel], 16256)
				       + value);
			if (~controller == -102)
				channelParameterNumber[channel]
				    = ((value << -1028641145)
				       + BitMath.and(channelParameterNumber[channel], 127)
				       + 16384);
			if (~controller == -101)
				channelParameterNumber[channel]
				    = (16384
				       + BitMath.and(16256, channelParameterNumber[channel])
				       + value);
			// Controllers 120, 121 and 123 stop the channel's voices, reset the channel and
			// release its held notes.
			if (~controller == -121)
				stopVoices(channel, (byte) -122);
			if (~controller == -122)
				resetChannel(channel, (byte) -105);
			if (~controller == -124)
				releaseChannelVoices(false, channel);
			// Data entry takes effect only while 16384 is selected. For example, 101=0, 100=0,
			// 6=12 sets 12 << 7 = 1536, which is twelve semitones.
			if (~controller == -7
			    && ~channelParameterNumber[channel] == -16385)
				channelPitchBendRange[channel]
				    = ((value << -2131433177)
				       + BitMath.and(-16257,
						     channelPitchBendRange[channel]));
			if (controller == 38
			    && channelParameterNumber[channel] == 16384)
				channelPitchBendRange[channel]
				    = (BitMath.and(-128,
						   channelPitchBendRange[channel])
				       - -value);
			if (controller == 16)
				channelSampleOffset[channel]
				    = ((value << -26616633)
				       + BitMath.and(-16257,
						     channelSampleOffset[channel]));
			if (controller == 48)
				channelSampleOffset[channel]
				    = (BitMath.and(-128,
						   channelSampleOffset[channel])
				       + value);
			// resetChannelSustain acts only while bit 4 is set, so it runs before the bit is
			// cleared.
			if (~controller == -82) {
				if (~value > -65) {
					resetChannelSustain(channel, (byte) 39);
					channelFlags[channel]
					    = BitMath.and(channelFlags
							  [channel],
							  -5);
				} else
					channelFlags[channel]
					    = BitMath2.or(channelFlags[channel],
							  4);
			}
			// Controllers 17 and 49 replace the rate control's bits 7-13 and bits 0-6 and
			// recompute channelRateScale.
			if (controller == 17) {
				setChannelRate
				    (true, channel,
				     ((value << 1608863847)
				      + (channelRateControl[channel] & ~0x3f80)));
			}
			if (~controller == -50) {
				setChannelRate
				    (true, channel, (value
						     + (channelRateControl[channel]
							& ~0x7f)));
			}
		} else if (~status == -193) {
			// The program byte is added to the channel's bank bits.
			int channel = 0xf & message;
			setChannelProgram
			    (31161, channel,
			     (message >> 93741256 & 0x7f) + channelBanks[channel]);
		} else if (~status == -209)
			channelPressure(message & 0xf, 2, (0x7fc0 & message) >> -1115912152);
		else if (~status == -225) {
			// The LSB comes from bits 8-14 and the MSB from bits 16-22 shifted right by 9 into
			// bits 7-13, giving 0-16383.
			setPitchBend((0x7f & message >> 1444258728)
					     + ((0x7f00d8 & message) >> 1596145961),
					     0xf & message, 32704);
		} else if ((0xff & message) == 255)
			resetAllChannels((byte) -23);
	}
	
	/**
	 * A negative channel resets all 16. Otherwise defaults return, including centred pan and bend,
	 * full expression and no selected parameter, and leftover glide voices are released before the
	 * flags clear.
	 */
	public void resetChannel(int channel, byte check)
	{
		resetChannelCalls++;
		if (~channel > -1) {
			for (int index = 0; ~index > -17; index++)
				resetChannel(index, (byte) -105);
		} else {
			channelVolume[channel] = 12800;
			channelPan[channel] = 8192;
			channelExpression[channel] = 16383;
			channelPitchBend[channel] = 8192;
			channelModulation[channel] = 0;
			channelPortamentoTime[channel] = 8192;
			muteChannelVoices(-2, channel);
			resetChannelSustain(channel, (byte) -68);
			channelFlags[channel] = 0;
			channelParameterNumber[channel] = 32767;
			channelPitchBendRange[channel] = 256;
			channelSampleOffset[channel] = 0;
			setChannelRate(true, channel, 8192);
			if (check > -93)
				track = null;
		}
	}
	
	/**
	 * Bank bits come from the program id with its low seven bits removed by the ~0x7F mask.
	 */
	public void setDefaultProgram(boolean check, int program, int channel)
	{
		channelDefaultPrograms[channel] = program;
		setDefaultProgramCalls++;
		channelBanks[channel] = BitMath.and(program, -128);
		setChannelProgram(31161, channel, program);
		if (check)
			channelPressure(96, 115, 127);
	}
	
	/**
	 * While bit 2 is set, releases the channel's held voices whose note has no channelNoteVoices
	 * entry; noteOff leaves the channel's last held voice in this state.
	 */
	public void muteChannelVoices(int check, int channel)
	{
		if ((channelFlags[channel] & 0x2) != 0) {
			for (MidiVoice voice
				 = ((MidiVoice)
				    voiceStream.queue.first
					(-1));
			     voice != null;
			     voice
				 = ((MidiVoice)
				    voiceStream.queue
					.next(1))) {
				if (~channel == ~voice.channel
				    && channelNoteVoices
					   [channel][voice.note]
					   == null
				    && ~voice.releaseTime > -1)
					voice.releaseTime = 0;
			}
		}
		muteChannelVoicesCalls++;
		if (check != -2)
			channelBanks = null;
	}
	
	public synchronized void releaseAllInstruments(int check)
	{
		InstrumentPatch patch
		    = ((InstrumentPatch)
		       patches.first(true));
		if (check != 2002216710)
			patches = null;
		for (; patch != null;
		     patch
			 = ((InstrumentPatch)
			    patches.next(-20300))) {
			patch.unlink(check - 2002216705);
		}
		releaseAllInstrumentsCalls++;
	}
	
	public synchronized boolean isPlaying(boolean check)
	{
		isPlayingCalls++;
		if (check == false)
			masterVolume = -67;
		return track.isLoaded();
	}
	
	/**
	 * Any voice held on the same note is released first. With bit 2 set, the newest held voice on
	 * the channel glides to the note instead of a new voice starting. Otherwise the voice comes
	 * from the current program's patch, and nothing plays if there is no patch or no sample.
	 */
	public void noteOn(int velocity, byte check, int channel, int note)
	{
		noteOnCalls++;
		noteOff(note, true, channel, 64);
		if (~(channelFlags[channel] & 0x2) != -1) {
			// portamento: glide the most recent held voice to the new note
			for (MidiVoice voice
				 = ((MidiVoice)
				    voiceStream.queue.startBackward
					(false));
			     voice != null;
			     voice
				 = ((MidiVoice)
				    voiceStream.queue
					.nextBackward(-18320))) {
				if (channel == voice.channel
				    && voice.releaseTime < 0) {
					channelNoteVoices
					    [channel][voice.note]
					    = null;
					channelNoteVoices
					    [channel][note]
					    = voice;
					// Keeps the heard pitch continuous. Held at note 60 with no glide left, a new
					// note 64 raises pitch by 4 << 8 = 1024 and sets the offset to -1024, so the
					// sound starts at 60 and moves to 64 as renderVoice lowers progress from 4096.
					int currentPitch
					    = ((voice.portamentoOffset
						* voice.portamentoProgress)
					       >> -2107899924) + voice.pitch;
					voice.pitch
					    += note + -voice.note << -1140142520;
					voice.portamentoProgress = 4096;
					voice.note = note;
					voice.portamentoOffset
					    = (currentPitch
					       - voice.pitch);
					return;
				}
			}
		}
		InstrumentPatch patch
		    = ((InstrumentPatch)
		       patches.get(false,
				   channelPrograms[channel]));
		if (patch != null) {
			RangeNode sample
			    = patch.samples[note];
			if (sample != null) {
				MidiVoice voice
				    = new MidiVoice();
				voice.patch
				    = patch;
				voice.channel = channel;
				voice.sample
				    = sample;
				voice.parameters
				    = (patch
				       .imageFactories[note]);
				voice.exclusiveClass
				    = patch.exclusiveClasses[note];
				voice.note = note;
				if (check <= -88) {
					// Scales velocity squared by the patch's envelopeLength and note volume,
					// rounds, and shifts right by 11.
					voice.volume
					    = (1024
					       + velocity * velocity
					       * (patch.envelopeLength
						  * (patch
						     .volumes[note])))
					      >> -1599229301;
					voice.pan
					    = 0xff & (patch
						      .pans[note]);
					// Base pitch is note << 8 minus the low 15 bits of the note's offset entry.
					voice.pitch
					    = (-(patch
						 .shortOffsets[note]
						 & 0x7fff)
					       + (note << 1480210664));
					voice.volumeEnvelopeTime = 0;
					// -1 marks a held voice; 0 or more means its release has started.
					voice.releaseTime = -1;
					voice.volumeEnvelopeIndex = 0;
					voice.releaseEnvelopeIndex = 0;
					voice.decayTime = 0;
					// With a sample offset, the stream starts at volume 0 at the offset position,
					// and renderVoice's rampTo brings it to the computed volume.
					if (~channelSampleOffset[channel] != -1) {
						voice.stream
						    = SampleStream.create
							  (sample,
							   computeVoicePitch
							       (voice, -90),
							   0,
							   computeVoicePan
							       (118, voice));
						applySampleOffset
						    (voice,
						     patch.shortOffsets
						     [note] < 0,
						     -124);
					} else {
						voice.stream
						    = SampleStream.create
							  (sample,
							   computeVoicePitch
							       (voice, -121),
							   computeVoiceVolume
							       (-1606872248,
								voice),
							   computeVoicePan(115,
									   voice));
					}
					// a negative pitch entry marks a looping sample
					if (~(patch.shortOffsets
					      [note])
					    > -1)
						voice.stream
						    .setLoopCount(-1);
					// A held voice of the same class on this channel is released and unmapped
					// before the new voice takes the slot.
					if (voice.exclusiveClass >= 0) {
						MidiVoice previous
						    = channelExclusiveVoices
							  [channel][voice
									.exclusiveClass];
						if (previous != null
						    && previous.releaseTime
							   < 0) {
							channelNoteVoices
							    [channel][previous
									.note]
							    = null;
							previous.releaseTime
							    = 0;
						}
						channelExclusiveVoices
						    [channel][voice
								.exclusiveClass]
						    = voice;
					}
					// New voices go to the queue's end, where noteOn's backward glide search
					// starts.
					voiceStream.queue
					    .addLast(voice, 7);
					channelNoteVoices[channel][note]
					    = voice;
				}
			}
		}
	}
	
	/**
	 * Mixes channel pan (0-16384) with the voice's pan byte, with a result in 0-16384. Above
	 * centre it moves from the channel pan toward 16384; below centre it scales the pan by
	 * voice.pan/64. With channel 8192 and voice 64: 16384 - ((8192*64+32) >> 6) = 8192.
	 */
	public int computeVoicePan(int check, MidiVoice voice)
	{
		if (check <= 61)
			yellowText = null;
		int pan = channelPan[voice.channel];
		computeVoicePanCalls++;
		if (pan >= 8192)
			return 16384 - ((16384 - pan) * (-voice.pan + 128) + 32 >> 2002216710);
		return 32 + voice.pan * pan >> 275653734;
	}
	
	/**
	 * Unmaps the held voice for this note. With bit 2 set, it is released only while another voice
	 * on the channel is held; the last held voice keeps sounding until controller 65 falls or a
	 * new note glides it.
	 */
	public void noteOff(int note, boolean check, int channel, int velocity)
	{
		MidiVoice voice = channelNoteVoices[channel][note];
		if (!check)
			resetAllChannels((byte) -36);
		noteOffCalls++;
		if (voice != null) {
			channelNoteVoices[channel][note] = null;
			if (~(channelFlags[channel] & 0x2) != -1) {
				for (MidiVoice other
					 = ((MidiVoice)
					    voiceStream.queue.first(-1));
				     other != null;
				     other
					 = ((MidiVoice)
					    voiceStream.queue.next(1))) {
					if (~voice.channel == ~other.channel
					    && other.releaseTime < 0
					    && other != voice) {
						voice.releaseTime = 0;
						return;
					}
				}
				return;
			}
			voice.releaseTime = 0;
		}
	}
	
	public synchronized void setMasterVolume(byte check, int volume)
	{
		masterVolume = volume;
		if (check > -65)
			iconsRedrawnText = null;
		setMasterVolumeCalls++;
	}
	
	public void unsupportedControl(int value, int channel, int check, int controller)
	{
		if (check > -92)
			currentTrack = -127;
		unsupportedControlCalls++;
	}
	
	/**
	 * Closes the current update connection, ignoring close errors, installs the new one and clears
	 * the state of any partial response. When check2 is -93 it also resets the idle timer.
	 */
	public static void setConnection(boolean check, Connection connection, byte check2)
	{
		setConnectionCalls++;
		if (client.updateConnection != null) {
			try {
				client.updateConnection.close(check2 + 5166);
			} catch (Exception exception) {
				/* empty */
			}
			client.updateConnection = null;
		}
		client.updateConnection = connection;
		DownloadRequest.resetState(101, check);
		SubTable.responseBuffer = null;
		CacheFile.currentRequest = null;
		ArgParser.headerBuffer.position = 0;
		BitMath2.blockOffset = 0;
		if (check2 == -93) {
			// requests already sent on the old connection are queued again
			for (;;) {
				// Each urgent request moves to BitMath.urgentRequests, and one count shifts from
				// pending to queued.
				FileRequest request
				    = (FileRequest)
				      LoginCache.urgentRequests.first(true);
				if (request == null)
					break;
				BitMath.urgentRequests.put
				    (request,
				     request.key, (byte) -118);
				PacketBuffer.urgentQueued++;
				UrgentRequestState.pendingCount--;
			}
			for (;;) {
				// Each normal request goes to both the prefetch queue and the pending table.
				FileRequest request
				    = (FileRequest)
				      AbstractRenderer.normalRequests.first
					  (true);
				if (request == null)
					break;
				RegionLoader.prefetchQueue.addLast
				    (-113, request);
				RequestTracker.pendingFiles.put
				    (request,
				     request.key, (byte) -118);
				RequestStats.normalInFlight--;
				FrameCounter.normalQueued++;
			}
			// When xorKey is nonzero, a 4-byte message (4, the key, a zero short) is written. A
			// failed write drops the new connection and counts a failure.
			if (~DownloadRequest.xorKey != -1) {
				try {
					Buffer buffer
					    = new Buffer(4);
					buffer.writeByte(4, (byte) -58);
					buffer.writeByte
					    (DownloadRequest.xorKey, (byte) -88);
					buffer.writeShort(0, 94);
					client.updateConnection.writeBuffered
					    (true, 4, 0,
					     buffer.payload);
				} catch (IOException ioException) {
					try {
						client.updateConnection
						    .close(5073);
					} catch (Exception exception) {
						/* empty */
					}
					client.updateConnection = null;
					AmbientSound.failureCount++;
				}
			}
			IdleTracker.idleTime = 0;
			FogSettings.lastUpdateTime = Clock.getAdjustedTime(-5321);
		}
	}
	
	public int getMasterVolume(int check)
	{
		getMasterVolumeCalls++;
		if (check != 19426)
			looping = true;
		return masterVolume;
	}
	
	/**
	 * Resets channels and track, parses midiData and zeroes the clock. It then reads each track's
	 * first delta so every track has a first event tick, and selects the track nextTrackIndex
	 * picks along with its event time.
	 */
	public synchronized void start(MidiSong song,
				       boolean loop, int check)
	{
		if (check >= -9)
			voiceStream = null;
		startCalls++;
		reset(-16257);
		track.load(song.midiData);
		playbackMicros = 0L;
		looping = loop;
		int trackCount = track.trackCount();
		for (int index = 0; trackCount > index; index++) {
			track.loadTrackPosition(index);
			track.readDeltaTime(index);
			track.saveTrackPosition(index);
		}
		currentTrack = track.nextTrackIndex();
		currentTrackTick = track.trackTicks[currentTrack];
		nextEventMicros = track.tickToMicros(currentTrackTick);
	}
	
	/**
	 * Renders into buffer from offset. At each event, voices are mixed up to it, events are
	 * handled, and offset moves on so the next segment continues there.
	 */
	@Override
	public synchronized void mix(int[] buffer, int offset, int length)
	{
		if (track.isLoaded()) {
			int microsPerSample = (1000000 * track.division
					       / MidiProgram.sampleRate);
			do {
				long end = playbackMicros + (long) microsPerSample * length;
				if (nextEventMicros - end >= 0L) {
					playbackMicros = end;
					break;
				}
				// Rounded up, but never beyond length, since the event lies before the block end.
				int samples = ((int)
					       (((nextEventMicros - playbackMicros + (long) microsPerSample
						  - 1L)
						 / (long) microsPerSample)));
				playbackMicros += (long) microsPerSample * samples;
				length -= samples;
				voiceStream.mix(buffer, offset, samples);
				processEvents(-1);
				offset += samples;
			} while (track.isLoaded());
		}
		mixCalls++;
		voiceStream.mix(buffer, offset, length);
	}
	
	/**
	 * Stops every voice outright, resets all channels, then restores each channel's default
	 * program and bank bits.
	 */
	public void resetAllChannels(byte check)
	{
		stopVoices(-1, (byte) -122);
		resetChannel(-1, (byte) -128);
		resetAllChannelsCalls++;
		for (int channel = 0; ~channel > -17; channel++)
			channelPrograms[channel] = channelDefaultPrograms[channel];
		if (check != -23)
			computeVoicePitch(null, 10);
		for (int channel = 0; channel < 16; channel++)
			channelBanks[channel]
			    = BitMath.and(channelDefaultPrograms[channel], -128);
	}
	
	/**
	 * While bit 4 is set, zeroes restartPhase on every queued voice of the channel.
	 */
	public void resetChannelSustain(int channel, byte check)
	{
		int quotient = -121 / ((-24 - check) / 42);
		resetChannelSustainCalls++;
		if ((channelFlags[channel] & 0x4) != 0) {
			for (MidiVoice voice
				 = ((MidiVoice)
				    voiceStream.queue.first
					(-1));
			     voice != null;
			     voice
				 = ((MidiVoice)
				    voiceStream.queue
					.next(1))) {
				if (channel == voice.channel)
					voice.restartPhase = 0;
			}
		}
	}
	
	/**
	 * One update of a voice over length samples; returns true once the voice is removed.
	 * samplesUntilUpdate, a hundredth of the sample rate, is the span over which fades and ramps
	 * run.
	 */
	public boolean renderVoice(int check, MidiVoice voice, int[] buffer,
				   int length, int offset)
	{
		try {
			renderVoiceCalls++;
			voice.samplesUntilUpdate = MidiProgram.sampleRate / 100;
			// A released voice whose stream is gone or finished is removed here.
			if (~voice.releaseTime <= -1
			    && (voice.stream == null
				|| (voice.stream
				    .isFinished()))) {
				voice.releaseStream(10249);
				voice.unlink(31);
				if (~voice.exclusiveClass < -1
				    && (channelExclusiveVoices
					    [voice.channel]
					    [voice.exclusiveClass])
					   == voice)
					channelExclusiveVoices
					    [voice.channel]
					    [voice.exclusiveClass]
					    = null;
				return true;
			}
			int progress = voice.portamentoProgress;
			if (progress > 0) {
				// Progress drops by 2^(time/2032)*16 per update, since 4.92...E-4 is 1/2032. At
				// the default time 8192 that is 262, so a full 4096 glide takes about 16 updates.
				int remaining
				    = (progress
				       - (int)
					 ((Math.pow(2.0,
						    (4.921259842519685E-4
						     * (channelPortamentoTime
							[voice
							     .channel])))
				    * 16.0) + 0.5));
				if (remaining < 0)
					remaining = 0;
				voice.portamentoProgress = remaining;
			}
			voice.stream.setPitch
			    (computeVoicePitch(voice, -100));
			ImageFactory parameters = voice.parameters;
			if (check >= -101)
				return false;
			voice.vibratoPhase += parameters.vibratoRate;
			// Key position relative to note 60 in 1/256 semitones, including remaining glide,
			// divided by 196608. A rate parameter of 64 therefore doubles a clock's speed one
			// octave up.
			double scale
			    = (5.086263020833333E-6
			       * (double) (((voice.portamentoProgress
					     * (voice.portamentoOffset))
					    >> 58145420)
					   + ((voice.note - 60)
					      << -288146168)));
			boolean finished = false;
			voice.vibratoTime++;
			// The decay clock gains 128 per update, scaled by key position when height is
			// positive.
			if (~parameters.decayRate < -1) {
				if (parameters.height <= 0)
					voice.decayTime += 128;
				else
					voice.decayTime
					    += (int) ((Math.pow(2.0,
								(scale
								 * (double) parameters
										.height))
						       * 128.0)
						      + 0.5);
			}
			// The volume envelope clock works the same way, keyed by originZ.
			if (parameters.volumeEnvelope != null) {
				if (parameters.originZ > 0)
					voice.volumeEnvelopeTime
					    += (int) ((Math.pow(2.0,
								(scale
								 * (double) parameters
										.originZ))
						       * 128.0)
						      + 0.5);
				else
					voice.volumeEnvelopeTime += 128;
				// Steps to the segment containing the current time; the last point with level 0
				// ends the voice.
				while ((parameters.volumeEnvelope.length - 2
					> voice.volumeEnvelopeIndex)
				       && ((((parameters.volumeEnvelope
					      [voice.volumeEnvelopeIndex + 2])
					     & 0xff)
					    << 1953524648)
					   < voice.volumeEnvelopeTime))
					voice.volumeEnvelopeIndex += 2;
				if (~(parameters.volumeEnvelope.length - 2)
				    == ~voice.volumeEnvelopeIndex
				    && (parameters.volumeEnvelope
					[1 + voice.volumeEnvelopeIndex]) == 0)
					finished = true;
			}
			// Release advances only for released voices on channels without bit 1, and not for a
			// voice that still owns its exclusive-class slot.
			if (~voice.releaseTime <= -1
			    && parameters.releaseEnvelope != null
			    && ~(channelFlags[voice.channel] & 0x1) == -1
			    && (~voice.exclusiveClass > -1
				|| channelExclusiveVoices
				       [voice.channel]
				       [voice.exclusiveClass]
				       != voice)) {
				if (~parameters.offset >= -1)
					voice.releaseTime += 128;
				else
					voice.releaseTime
					    += (int) ((Math.pow(2.0,
								(scale
								 * (double) parameters
										.offset))
						       * 128.0)
						      + 0.5);
				while ((parameters.releaseEnvelope.length - 2
					> voice.releaseEnvelopeIndex)
				       && ((((parameters.releaseEnvelope
					      [voice.releaseEnvelopeIndex - -2])
					     & 0xff)
					    << 1171136200)
					   < voice.releaseTime))
					voice.releaseEnvelopeIndex += 2;
				// Reaching the last release point ends the voice whatever its level.
				if (~(parameters.releaseEnvelope.length - 2)
				    == ~voice.releaseEnvelopeIndex)
					finished = true;
			}
			// The stream fades over the update span while this block is still mixed (or skipped
			// when buffer is null), and a still-active stream passes to outputStage.
			if (finished) {
				voice.stream.fadeOut
				    (voice.samplesUntilUpdate);
				if (buffer != null)
					voice.stream
					    .mix(buffer, offset, length);
				else
					voice.stream
					    .skip(length);
				if (voice.stream
					.isActive())
					voiceStream
					    .outputStage
					    .addStream((voice
							.stream));
				voice.releaseStream(10249);
				// A held voice whose envelope ended is not unlinked here.
				if (~voice.releaseTime <= -1) {
					voice.unlink(35);
					if (voice.exclusiveClass > 0
					    && (voice
						== (channelExclusiveVoices
						    [voice.channel]
						    [voice
							 .exclusiveClass])))
						channelExclusiveVoices
						    [voice.channel]
						    [voice.exclusiveClass]
						    = null;
				}
				return true;
			}
			// Otherwise volume and pan ramp to their new values over the update span.
			voice.stream.rampTo
			    (voice.samplesUntilUpdate,
			     (computeVoiceVolume(-1606872248, voice)),
			     computeVoicePan(104, voice));
			return false;
		} catch (RuntimeException runtimeException) {
			throw GameString.wrapException
				  (runtimeException,
				   ("c.D(" + check + ','
				    + (voice != null ? "{...}" : "null")
				    + ','
				    + (buffer != null ? "{...}" : "null") + ',' + length
				    + ',' + offset + ')'));
		}
	}
}
