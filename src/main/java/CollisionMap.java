public class CollisionMap {
	public static GameString sideText;
}
