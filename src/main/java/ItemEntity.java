public class ItemEntity {
	public static GameString iconSpritesName;
}
