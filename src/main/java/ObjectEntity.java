public class ObjectEntity {
	public static Archive archive;
	public static Sprite[] sprites;
}
