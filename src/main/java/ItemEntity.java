public class ItemEntity {
	public static GameString iconSpritesName = ActionHandler.createEncodedText("icons", -80);
}
