public class IoQueues {
	/** The disk thread's task queue (FrameCounter.run); its monitor also guards Clock.completedQueue. */
	public static LinkedQueue requestQueue = new LinkedQueue();
}
