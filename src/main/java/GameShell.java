public class GameShell {
	public static AbstractRenderer screen;
}
