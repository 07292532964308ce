public class LoadProgress {
	public static GameString iconLabel;
	public static int loadStage;
}
