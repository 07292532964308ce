public class ResetState {
	// Scene-entity pass marker: a tile stamped with this value was already used in the pass.
	public static int pendingResets;
}
