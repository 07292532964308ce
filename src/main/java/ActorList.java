/**
 * Holds defaultLabel, a shared static GameString that is null until assigned.
 */
public class ActorList {
	public static GameString defaultLabel;
}
