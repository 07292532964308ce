public class SoundConfig {
	public static Archive soundArchive;
}
