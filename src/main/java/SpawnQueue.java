public class SpawnQueue {
	// Walked and filtered by the packet handlers before anything is added, so it must exist from
	// the start.
	public static LinkedQueue pendingSpawns = new LinkedQueue();
}
