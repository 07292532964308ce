public class WorldState {
	public static int zeroCounter;
}
