public class NpcObject {
	public static Sprite npcSpriteA;
	public static Sprite npcSpriteB;
}
