/**
 * Holds a shared LinkedQueue of region effects, created when the class loads.
 */
public class EffectStore {
	public static LinkedQueue regionEffects = new LinkedQueue();
}
