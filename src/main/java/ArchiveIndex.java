public class ArchiveIndex {
	public static GameString effectPrefix3;
	public static GameString effectPrefix3Alt;
}
