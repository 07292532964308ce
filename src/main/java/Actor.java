/**
 * Tracks an entity's recent tile path, hit splats, animation ids and overhead text. The path is
 * held in tileX, tileY and historyFlags, with index 0 as the newest tile and up to 10 entries in
 * all. shiftHistory and setPosition push a new head tile and shift the older ones down.
 * setPosition instead snaps the actor into place and recomputes worldX and worldY when the move is
 * a teleport or too long. The static tickOverheads pass counts down overhead text timers for every
 * listed player and NPC, and addHit fills one of four hit slots.
 */
public abstract class Actor extends Renderable {

	public static int moveCount;
	public int turnAroundAnimationId;
	public int rotation;
	public static int historyCount;
	public int sizeX;
	public static boolean flag = false;
	public static GameString titleButtonText;
	public int[] hitTypes;
	public static GameString fullText = ActionHandler.createEncodedText("b12_full", -125);
	public static int updateCount;
	public int runAnim;
	public int[] hitExpiry;
	public int modelHeight;
	public int turnRightOnSpotAnimationId;
	public int fullHealth;
	public int pauseTime;
	public int queueLength;
	public int[] hitDamages;
	public static GameString addFriendAction;
	public int interactingEntity;
	public static GameString addFriendText;
	public GameString overheadText;
	public int standAnimationId;
	public int spotAnimationId;
	public int faceY;
	public int animationId;
	public int movementAnimationId;
	public int stepDelay;
	public int targetOrientation;
	public int lastHealth = -1000;
	public int turnState;
	public static GameString chalreqText;
	public static int addHitCount;
	public int stateCode;
	public int runAnimationId;
	public int animationDelay;
	public int stepTimer;
	public int currentHealth;
	public int lastY;
	public int hitDelay;
	public int dirTimer;
	public int turnLeftOnSpotAnimationId;
	public int moveX;
	public int historyLength;
	public int animationFrame;
	public int faceDir;
	public static Archive archiveSub;
	public int walkAnimationId;
	public int overheadTimer;
	public int spotAnimationFrame;
	public int faceX;
	public int turnLeftAnimationId;
	public static GameString chatbackText;
	public int overheadColor;
	public int turnRightAnimationId;
	public static int tickCount;
	public static int idleCount;
	public static int idleTicks;
	public int worldY;
	public int pathX;
	public int worldX;
	public static int playerCount;
	public int turnRate;
	public boolean[] historyFlags;
	public boolean hidden;
	public int pathY;
	public int turnSpeed;
	public int[] tileY;
	public int overheadEffect;
	public int[] tileX;
	public int spotAnimationStartCycle;
	public int size;
	static {
		chatbackText = ActionHandler.createEncodedText("chatback", -122);
		chalreqText = ActionHandler.createEncodedText(":chalreq:", -123);
		Entity.pathCount = 0;
		playerCount = 0;
		addFriendText = ActionHandler.createEncodedText("Add friend", -101);
		addFriendAction = addFriendText;
		titleButtonText = ActionHandler.createEncodedText("titlebutton", -94);
	}

	/**
	 * Steps the head tile one square in direction and pushes the old head down the history. The
	 * cases are 0 = (-1,+1), 1 = (0,+1), 2 = (+1,+1), 3 = (-1,0), 4 = (+1,0), 5 = (-1,-1), 6 =
	 * (0,-1) and 7 = (+1,-1); for example, direction 2 from (10,10) gives (11,11). Any other value
	 * still shifts the history but repeats the old head.
	 */
	public void shiftHistory(byte check, boolean flagged, int direction) {
		int x = tileX[0];
		updateCount++;
		int y = tileY[0];
		// An animation whose sequence has type 1 is cancelled by a step.
		if (animationId != -1
				&& SequenceLoader.getSequence(2238,
						animationId).sequenceType == 1)
			animationId = -1;
		if (~direction == -1) {
			y++;
			x--;
		}
		if (~direction == -2)
			y++;
		// Capping at 9 keeps index historyLength inside the 10-slot arrays, so the oldest entry
		// drops off once the history is full.
		if (historyLength < 9)
			historyLength++;
		if (~direction == -3) {
			x++;
			y++;
		}
		// Copying from the back forward moves each entry before it is overwritten.
		for (int index = historyLength; index > 0; index--) {
			tileX[index] = tileX[-1 + index];
			tileY[index] = tileY[-1 + index];
			historyFlags[index] = historyFlags[-1 + index];
		}
		historyFlags[0] = flagged;
		if (check < 103)
			spotAnimationId = 95;
		if (~direction == -4)
			x--;
		if (~direction == -5)
			x++;
		if (direction == 5) {
			y--;
			x--;
		}
		if (~direction == -7)
			y--;
		if (~direction == -8) {
			y--;
			x++;
		}
		tileX[0] = x;
		tileY[0] = y;
	}

	public static void clearActorTexts(int i) {
		chalreqText = null;
		fullText = null;
		chatbackText = null;
		addFriendText = null;
		addFriendAction = null;
		if (i != 70)
			clearActorTexts(-58);
		titleButtonText = null;
		archiveSub = null;
	}

	public void setPosition(int tileX, boolean teleport, int check, int tileY) {
		moveCount++;
		// The complemented test means sequenceType == 1, the same cancel rule as in shiftHistory.
		if (animationId != -1
				&& ~SequenceLoader.getSequence(2238, animationId).sequenceType == -2)
			animationId = -1;
		if (!teleport) {
			// a move of at most 8 tiles each way is queued as a step
			int deltaX = tileX - this.tileX[0];
			int deltaY = tileY - this.tileY[0];
			if (deltaX >= -8 && deltaX <= 8 && deltaY >= -8 && deltaY <= 8) {
				if (historyLength < 9)
					historyLength++;
				for (int index = historyLength; index > 0; index--) {
					this.tileX[index] = this.tileX[index - 1];
					this.tileY[index] = this.tileY[-1 + index];
					historyFlags[index] = historyFlags[-1 + index];
				}
				historyFlags[0] = false;
				this.tileX[0] = tileX;
				this.tileY[0] = tileY;
				return;
			}
		}
		// Teleports and long jumps clear the path and place the actor directly.
		if (check < 7)
			stepTimer = 43;
		historyLength = 0;
		this.tileX[0] = tileX;
		this.tileY[0] = tileY;
		stepDelay = 0;
		stepTimer = 0;
		// A tile is 128 world units, and 64 * size centres the footprint; tile 10 with size 1
		// gives 1344.
		worldY = 128 * this.tileY[0] - -(64 * size);
		worldX = 64 * size + this.tileX[0] * 128;
	}

	/**
	 * Drops all queued path entries, so the actor has no steps left to walk.
	 */
	public void resetPath(boolean i) {
		historyLength = 0;
		if (!i)
			turnState = 73;
		stepTimer = 0;
		idleCount++;
	}

	/**
	 * Returns 19 in every case and counts the call in idleTicks.
	 */
	public static int getIdleAnim(int i) {
		int ratio = 100 / ((i - 76) / 37);
		idleTicks++;
		return 19;
	}

	public static void tickOverheads(byte check) {
		tickCount++;
		if (check > -18)
			chalreqText = null;
		// Index -1 handles slot 2047 before the local list. The complemented test means listIndex
		// < playerCount.
		for (int listIndex = -1; ~playerCount < ~listIndex; listIndex++) {
			int playerIndex;
			if (listIndex == -1)
				playerIndex = 2047;
			else
				playerIndex = MusicPlayer.localPlayerIndices[listIndex];
			Player player;
			// The complemented test means overheadTimer > 0, so a timer counts down to 0 and then
			// the text is cleared once.
			if ((player = TileInfo.players[playerIndex]) != null
					&& ~player.overheadTimer < -1) {
				player.overheadTimer--;
				if (player.overheadTimer == 0)
					player.overheadText = null;
			}
		}
		// NPCs get the same countdown through the local NPC index list.
		for (int listIndex = 0; listIndex < NpcList.localCount; listIndex++) {
			int npcIndex = Npc.npcIndices[listIndex];
			Npc npc = CacheableNode.npcs[npcIndex];
			if (npc != null
					&& npc.overheadTimer > 0) {
				npc.overheadTimer--;
				if (npc.overheadTimer == 0)
					npc.overheadText = null;
			}
		}
	}

	/**
	 * Returns false in every case. When i is not 18, it calls shiftHistory with direction -20,
	 * which matches no case, so the history shifts but the head tile stays put.
	 */
	public boolean isMoving(int i) {
		if (i != 18)
			shiftHistory((byte) -121, false, -20);
		historyCount++;
		return false;
	}

	/**
	 * Takes the first of four slots whose expiry is at or before cycle, and the hit then lasts 70
	 * cycles. For example, at cycle 100 a slot that expired at 90 is reused and now expires at
	 * 170.
	 */
	public void addHit(int cycle, int damage, boolean keepPending, int type) {
		addHitCount++;
		for (int j = 0; ~j > -5; j++) {
			if (hitExpiry[j] <= cycle) {
				hitTypes[j] = type;
				hitDamages[j] = damage;
				hitExpiry[j] = cycle + 70;
				return;
			}
		}
		// When all four slots are busy the hit is dropped, and animationDelay is set to -1
		// unless keepPending is set.
		if (!keepPending)
			animationDelay = -1;
	}

	/**
	 * The value -1 marks "no animation" or "no target" in these fields. Actor declares its own
	 * modelHeight, so the 200 set here is separate from the field Renderable.renderPart writes.
	 */
	public Actor() {
		pauseTime = 0;
		spotAnimationFrame = 0;
		turnSpeed = 0;
		standAnimationId = -1;
		stepDelay = 0;
		stepTimer = 0;
		runAnim = 0;
		overheadTimer = 100;
		turnRate = 32;
		hidden = false;
		hitDamages = new int[4];
		movementAnimationId = -1;
		queueLength = 0;
		hitDelay = 0;
		faceX = -1;
		stateCode = 0;
		spotAnimationStartCycle = 0;
		turnRightOnSpotAnimationId = -1;
		animationFrame = 0;
		turnAroundAnimationId = -1;
		faceY = -1;
		interactingEntity = -1;
		historyFlags = new boolean[10];
		tileX = new int[10];
		hitExpiry = new int[4];
		targetOrientation = 0;
		turnLeftOnSpotAnimationId = -1;
		dirTimer = 0;
		currentHealth = 0;
		animationDelay = 0;
		size = 1;
		walkAnimationId = -1;
		hitTypes = new int[4];
		overheadText = null;
		runAnimationId = -1;
		historyLength = 0;
		turnRightAnimationId = -1;
		animationId = -1;
		modelHeight = 200;
		tileY = new int[10];
	}

	public static CachedArchive store7;
}
