public class Projectile extends Renderable {

	public static GameString nameA;

	public int targetCycle;
	public int minCycle;
	public int maxCycle;
	public int targetIndex;
	public int offsetY;
	public double posX;
	public double posY;
	public double posZ;
	public int spriteId;

	public Projectile(int graphicId, int plane, int startY, int startX, int startHeight, int startCycle, int endCycle,
			int slope, int startDistance, int targetIndex, int endHeight) {
		throw new UnsupportedOperationException("not written");
	}

	public void moveTo(int targetY, int targetHeight, int targetX, int cycle, byte check) {
		throw new UnsupportedOperationException("not written");
	}

	public void updateRotation(int cycles, int check) {
		throw new UnsupportedOperationException("not written");
	}
}
