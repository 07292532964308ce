public class SoundRenderer {
	public static int archiveSlot;
}
