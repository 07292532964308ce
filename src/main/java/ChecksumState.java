public class ChecksumState {

	public static GameString categoryFourTag;
}
