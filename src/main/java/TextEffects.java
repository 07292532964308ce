public class TextEffects {
	public static GameString effectPrefix5;
	public static GameString effectPrefix5Alt;
}
