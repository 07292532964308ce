public class Npc extends Actor {

	public static int action4Count;
	public static int cameraYaw;
	public static GameString effectPrefix1 = ActionHandler.createEncodedText("wave:", -121);
	public static int listChangeCount;
	public static GameString locUseSeparator;
	public static int lookHeight;
	// Local npc list: slots into CacheableNode.npcs, which holds 32768 entries.
	public static int[] npcIndices = new int[32768];

	public NpcDefinition definition;

	/** Starts the chat box's draw: its buffer (479 x 96, shown at 17, 357) becomes the target. */
	public static void beginChatboxDraw(byte check) {
		ArgParser.sceneRenderer.flushPixels(-44);
	}

	/** Starts the minimap's draw: its buffer (172 x 156, shown at 550, 4) becomes the target. */
	public static void prepareMinimap(byte check) {
		ItemCache.renderer.flushPixels(-44);
	}

	/**
	 * Draws sprite centred on the minimap at the offset (x, y) from the local player, in map
	 * pixels (4 a tile; x along worldX, y along worldY), turned and scaled as
	 * GameLogic.drawMinimap turns and scales the map image: worldX runs along the image's columns
	 * and worldY up its rows, about the map's centre (98, 80). A point off the round map area
	 * (the rows and spans DrawQueue.loadInterfaceGraphics measured from the map mask) is skipped.
	 */
	public static void drawOnMinimap(int x, Sprite sprite, int y, byte check) {
		// Addition binds tighter than &, so the sum of both angles is wrapped into 0 to 2047
		// before it indexes the tables.
		int angle = 2047 & ViewState.mapAngleOffset + ModelPool.cameraAngle;
		// A larger offset shrinks the map. Offset 0 gives zoom 256 and leaves the table values as
		// they are; offset 256 halves them. An offset of -256 divides by zero.
		int zoom = 256 + ArchiveCleaner.mapZoomOffset;
		int sin = Rasterizer3D.sinTable[angle] * 256 / zoom;
		int cos = Rasterizer3D.cosTable[angle] * 256 / zoom;
		// Rotates (x, y) by the map angle, drops 16 fraction bits and moves the point to the map
		// centre. The sum is taken before the shift.
		int screenX = 98 + (x * cos + y * sin >> 16);
		int screenY = 80 + (x * sin - y * cos >> 16);
		// Converts to mask coordinates: mask row 0 is map row 5, and mask column 0 is map column
		// 25.
		int row = screenY - 5;
		if (row < 0 || row >= LookupTable.spanStarts.length)
			return;
		int column = screenX - 25;
		// A row's visible span starts at spanStarts[row] and is offsetTable[row] pixels long, end
		// excluded.
		if (column < LookupTable.spanStarts[row] || column >= LookupTable.spanStarts[row] + BitMath2.offsetTable[row])
			return;
		// Centres the sprite on the point using its full size.
		sprite.draw(screenX - sprite.fullWidth / 2, screenY - sprite.fullHeight / 2);
	}

	/** Lit npc models by definition id. */
	public static LoginCache models = new LoginCache(50);

	/**
	 * The npc's model for the scene: its (transformed) definition's parts joined and lit, posed by
	 * its animation and movement as a player's model is (ScrollBar.buildModel), with its
	 * spot animation's model joined on as Player.getModel joins it. Null while a part is not
	 * loaded.
	 */
	@Override
	public Model getModel(int i) {
		if (definition == null)
			return null;
		// The transformed form, not the base definition, decides the model and its cache key.
		NpcDefinition look = definition;
		if (look.transformIds != null)
			look = look.transform(-1);
		if (look == null)
			return null;
		// A primary animation counts only once its delay has run out.
		Sequence animation = animationId != -1 && animationDelay == 0 ? SequenceLoader.getSequence(2238, animationId) : null;
		// While a primary animation plays, the movement animation is dropped if it is only the
		// stand animation. Any other movement is passed along with it.
		Sequence movement = movementAnimationId != -1 && (movementAnimationId != standAnimationId || animation == null) ? SequenceLoader.getSequence(2238, movementAnimationId) : null;
		// Cached by the form's id, so each form has its own entry. The cache holds the lit model
		// before any posing.
		Model model = (Model) models.getEntry(false, look.id);
		if (model == null) {
			// Nothing is cached while a part is missing, so the next call tries again.
			ModelData parts = ModelData.loadModels(look.modelIds);
			if (parts == null)
				return null;
			model = parts.light(64, 850, -30, -50, -30);
			models.putEntry(0, model, look.id);
		}
		if (animation != null)
			model = animation.applyWith(animationFrame, movement, runAnim, model);
		else if (movement != null)
			model = movement.applyTo(0, (byte) 0, runAnim, model);
		// Bounds come from the posed model before the spot animation is joined, so modelHeight
		// leaves the spot animation out.
		model.computeBounds();
		modelHeight = model.modelHeight;
		if (spotAnimationId != -1 && spotAnimationFrame != -1) {
			Model attached = GameLogic.loadGraphic(spotAnimationId, 32).getTransformedModel(spotAnimationFrame, 16664);
			if (attached != null) {
				// The attached model is moved by -pauseTime on y before the two are joined.
				attached.translate(0, -pauseTime, 0);
				// The joined model is returned but never put in the cache.
				model = new Model(new Model[] { model, attached }, 2);
			}
		}
		return model;
	}

	/**
	 * An npc is reported once its definition is known.
	 */
	@Override
	public boolean isMoving(int i) {
		return definition != null;
	}
}
