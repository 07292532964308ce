/**
 * Abstract task holding a priority, with execute and MixerInput evaluation.
 */
public abstract class PriorityTask extends ResourceCache {

    public int priority;

    public abstract void execute();

    public abstract int evaluate(MixerInput input);

}
