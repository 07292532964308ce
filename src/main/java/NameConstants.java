public class NameConstants {
	public static GameString emptyName;
}
