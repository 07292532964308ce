/**
 * An empty class that declares no fields or methods and holds no state.
 */
public class MixerInput {
}
