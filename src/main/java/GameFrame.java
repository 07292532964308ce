public class GameFrame {

	public static void clearStatics(int guard) {
	}
}
