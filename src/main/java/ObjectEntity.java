public class ObjectEntity {
	public static Sprite[] sprites;
}
