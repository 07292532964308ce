/**
 * Holds the output sample rate; MidiSynthesizer steps division times 1000000 over it per sample.
 */
public class MidiProgram {
    public static int sampleRate;
}
