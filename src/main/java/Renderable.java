/**
 * Forms the base for drawable nodes and holds static UI and audio helpers. renderPart asks
 * getModel for a model, records its height and delegates drawing to it. getModel returns null
 * here, so only subclasses that override it, such as SpotAnim, draw anything. fadeOutMusic lowers
 * the mixer volume one step per call, evaluateScript interprets a widget's value scripts, and
 * drawScrollBar paints a bevelled scroll bar. Shared texts are set in the static initializer and
 * cleared by clearTexts.
 */
public abstract class Renderable extends CacheableNode {

	public static int calcCount;
	public static GameString skillLabel;
	public int modelHeight = 1000;
	public static GameString loggingInText;
	public static int drawCount;
	public static GameString attackText;
	public static int childCount;
	public static int barCount;
	public static Sprite cachedSprite;
	public static int pendingCount = 0;
	public static GameString skillName;
	public static GameString attackAction;
	public static int resetCount;
	public static GameString configLoadText;
	public static GameString waitText;
	static {
		loggingInText = ActionHandler.createEncodedText(" loggt sich ein)3", -124);
		attackText = ActionHandler.createEncodedText("Attack", -92);
		attackAction = attackText;
		skillLabel = ActionHandler.createEncodedText("skill)2", -119);
		skillName = skillLabel;
		configLoadText = ActionHandler.createEncodedText("Lade Konfiguration )2 ", -113);
		waitText = ActionHandler.createEncodedText("Bitte warten Sie eine Minute", -89);
	}

	/**
	 * While musicState is 1, each call lowers the master volume by AudioSettings.savedVolume,
	 * never below 0. For example, 200 with a step of 64 becomes 136. Once the volume is 0 or the
	 * mixer has stopped, the mixer is reset and musicState becomes 2 if LoginCache.archive is
	 * loaded, or 0 otherwise.
	 */
	public static void fadeOutMusic(byte check) {
		resetCount++;
		if (check >= -23)
			clearTexts((byte) -125);
		try {
			if (TileInfo.musicState == 1) {
				int volume = GameApplet.audioMixer.getMasterVolume(19426);
				if (volume > 0 && GameApplet.audioMixer.isPlaying(true)) {
					int reduced = volume - AudioSettings.savedVolume;
					if (reduced < 0)
						reduced = 0;
					GameApplet.audioMixer.setMasterVolume((byte) -87, reduced);
				} else {
					GameApplet.audioMixer.reset(-16257);
					GameApplet.audioMixer.releaseAllInstruments(2002216710);
					Player.pendingSong = null;
					if (LoginCache.archive == null)
						TileInfo.musicState = 0;
					else
						TileInfo.musicState = 2;
					InputState.sampleLoader = null;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			GameApplet.audioMixer.reset(-16257);
			LoginCache.archive = null;
			Player.pendingSong = null;
			TileInfo.musicState = 0;
			InputState.sampleLoader = null;
		}
	}

	public static void clearTexts(byte check) {
		skillName = null;
		attackAction = null;
		skillLabel = null;
		loggingInText = null;
		waitText = null;
		cachedSprite = null;
		attackText = null;
		configLoadText = null;
		if (check != -84)
			configLoadText = null;
	}

	/**
	 * Runs one of the component's value scripts; returns -2 when there is no
	 * such script and -1 when it fails.
	 */
	public static int evaluateScript(Widget component, byte check, int scriptIndex) {
		calcCount++;
		if (component.scripts == null || scriptIndex >= component.scripts.length)
			return -2;
		try {
			int[] script = component.scripts[scriptIndex];
			if (check <= 9)
				clearTexts((byte) 69);
			// result accumulates values, and operator holds the operation for the next value: 0
			// adds, 1 subtracts, 2 divides and 3 multiplies. Opcodes 15 to 17 only set operator.
			// For example, [20,10,15,20,3,0] adds 10, then subtracts 3, and returns 7.
			int result = 0;
			int operator = 0;
			int pc = 0;
			for (;;) {
				int opcode = script[pc++];
				int value = 0;
				int nextOperator = 0;
				if (opcode == 0)
					break;
				if (opcode == 1)
					value = StatusTexts.skillLevels[script[pc++]];
				if (opcode == 2)
					value = LevelTable.baseLevels[script[pc++]];
				if (opcode == 15)
					nextOperator = 1;
				if (opcode == 16)
					nextOperator = 2;
				if (opcode == 17)
					nextOperator = 3;
				if (opcode == 3)
					value = Player.skillExperience[script[pc++]];
				if (opcode == 4) {
					// The shift amount's low five bits are 16, so the widget id is (first << 16) +
					// second.
					Widget target = ChatRoom.getWidget(68, (script[pc++] << -170577456) + script[pc++]);
					int itemId = script[pc++];
					// Item slots store id + 1. Every matching slot's amount is summed, and an item
					// flagged isTransparent counts only when members are enabled.
					if (itemId != -1 && (!TileCache.loadItemDefinition(true, itemId).isTransparent || MembersFlag.membersEnabled)) {
						for (int slot = 0; slot < target.itemIds.length; slot++) {
							if (itemId + 1 == target.itemIds[slot])
								value += target.itemAmounts[slot];
						}
					}
				}
				if (opcode == 5)
					value = ConnectAttempts.clientVarps[script[pc++]];
				// The table is indexed by base level minus 1.
				if (opcode == 6)
					value = SkillTable.experienceTable[-1 + LevelTable.baseLevels[script[pc++]]];
				if (opcode == 7)
					value = 100 * ConnectAttempts.clientVarps[script[pc++]] / 46875;
				if (opcode == 8)
					value = TimerTask.localPlayer.animationIndex;
				if (opcode == 9) {
					for (int skill = 0; skill < 25; skill++) {
						if (SkillState.enabledSkills[skill])
							value += LevelTable.baseLevels[skill];
					}
				}
				if (opcode == 10) {
					Widget target = ChatRoom.getWidget(45, (script[pc++] << -469284304) + script[pc++]);
					int itemId = script[pc++];
					if (itemId != -1 && (!TileCache.loadItemDefinition(true, itemId).isTransparent || MembersFlag.membersEnabled)) {
						for (int slot = 0; slot < target.itemIds.length; slot++) {
							if (itemId + 1 == target.itemIds[slot]) {
								// Opcode 10 only tests whether the item is present, giving
								// 999999999 if it is.
								value = 999999999;
								break;
							}
						}
					}
				}
				if (opcode == 11)
					value = OptionState.statusValue;
				if (opcode == 12)
					value = IdleTracker.accountValue;
				// Reads one bit of a varp; for example, varp 0b1010 shifted by 1 gives 1.
				if (opcode == 13)
					value = (ConnectAttempts.clientVarps[script[pc++]] >> script[pc++]) & 1;
				if (opcode == 14)
					value = WindowFocus.readVarBit((byte) 89, script[pc++]);
				// The shift reduces to 7, which divides world units by 128 to get a tile, and then
				// the region base is added.
				if (opcode == 18)
					value = (TimerTask.localPlayer.worldX >> 270079655) - -ModelBuilder.regionBaseX;
				if (opcode == 19)
					value = ChatRoom.regionBaseY + (TimerTask.localPlayer.worldY >> -2015655961);
				if (opcode == 20)
					value = script[pc++];
				// Division by a zero value leaves result unchanged. An opcode that sets no value
				// adds 0.
				if (nextOperator == 0) {
					if (operator == 0)
						result += value;
					else if (operator == 1)
						result -= value;
					else if (operator == 2 && value != 0)
						result /= value;
					else if (operator == 3)
						result *= value;
					operator = 0;
				} else
					operator = nextOperator;
			}
			return result;
		} catch (Exception exception) {
			return -1;
		}
	}

	/**
	 * Copies the child model's modelHeight before delegating. Without a child, nothing is drawn.
	 */
	public void renderPart(int angle, int angleSin, int angleCos, int yawSin,
			int baseRot, int x, int y, int xOffset, int yOffset) {
		Model child = getModel(64);
		if (child != null) {
			modelHeight = child.modelHeight;
			child.renderPart(angle, angleSin, angleCos, yawSin, baseRot, x, y, xOffset,
					yOffset);
		}
		drawCount++;
	}

	/**
	 * The base class returns null in every case, so renderPart draws nothing unless a subclass
	 * overrides this.
	 */
	public Model getModel(int i) {
		childCount++;
		if (i != 64)
			return null;
		return null;
	}

	/**
	 * The arrow buttons take 16 pixels at each end, leaving a track of _height - 32. The thumb is
	 * the track scaled by _height / contentHeight, with a minimum of 8. For example, with _height
	 * 100 and contentHeight 400, the thumb is 68 * 100 / 400 = 17. At scrollPos 150 it sits (68 -
	 * 17) * 150 / 300 = 25 pixels down the track.
	 */
	public static void drawScrollBar(int scrollPos, int x, int contentHeight,
			byte check, int y, int _height) {
		GameString.scrollButtons[0].draw(x, y);
		GameString.scrollButtons[1].draw(x, y + _height - 16);
		int scrollButtonSize = (_height - 32) * _height / contentHeight;
		barCount++;
		if (scrollButtonSize < 8)
			scrollButtonSize = 8;
		int y1 = (_height - 32 - scrollButtonSize) * scrollPos
				/ (contentHeight - _height);
		Rasterizer2D.fillRect(x, y + 16, 16, _height - 32,
				Player.backgroundColor);
		Rasterizer2D.fillRect(x, y + 16 + y1, 16, scrollButtonSize,
				ScrollColors.thumbColor);
		// Two edgeColor lines on the left and top and ShadeColors.defaultColor lines on the right
		// and bottom give the thumb its bevel.
		Rasterizer2D.drawVerticalLine(x, y + 16 + y1,
				scrollButtonSize, EdgeColors.edgeColor);
		Rasterizer2D.drawVerticalLine(x + 1, y + 16 + y1,
				scrollButtonSize, EdgeColors.edgeColor);
		Rasterizer2D.drawHorizontalLine(x, y + 16 + y1, 16,
				EdgeColors.edgeColor);
		Rasterizer2D.drawHorizontalLine(x, y + 17 + y1, 16,
				EdgeColors.edgeColor);
		Rasterizer2D.drawVerticalLine(x + 15, y + 16 + y1,
				scrollButtonSize, ShadeColors.defaultColor);
		Rasterizer2D.drawVerticalLine(x + 14, y + 17 + y1,
				scrollButtonSize - 1, ShadeColors.defaultColor);
		Rasterizer2D.drawHorizontalLine(x, y + 15 + (y1 + scrollButtonSize),
				16, ShadeColors.defaultColor);
		if (check != -42)
			attackAction = null;
		// This line works out to y + 14 + y1 + scrollButtonSize, the second bottom shade line.
		Rasterizer2D.drawHorizontalLine(x + 1, y + scrollButtonSize - (-14 - y1),
				15, ShadeColors.defaultColor);
	}
}
