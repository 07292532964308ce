public class ProjectileEntity {
	public static GameString bufferSpritesName;

	public static void clearStatics(int guard) {
		bufferSpritesName = null;
	}
}
