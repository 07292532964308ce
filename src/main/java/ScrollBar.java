public class ScrollBar {
	public static int dragFromSlot;
	/**
	 * Made at class load; clearStatics sets these names back to null.
	 */
	public static GameString nameA = ActionHandler.createEncodedText("sideback", -121);
	public static GameString nameB = ActionHandler.createEncodedText("redstone2", -98);
	public static GameString redStateText;
	public static int scrollCount;
	public static GameString scrollLabel;
	public static Sprite scrollSprite;
	public static GameString tooltipSpritesName = ActionHandler.createEncodedText("tooltip", -80);
	public boolean smoothWalk;
	/** The look last given by update: 12 worn slots, 5 colour choices, body type, npc look. */
	public int[] equipment;
	public int[] colors;
	public boolean female;
	public int transformId;
	/** Lit models of the looks built so far, by lookKey. */
	public static LoginCache models = new LoginCache(260);
	public long lookKey;

	/**
	 * All six references read as null after this call, including the names made at class load.
	 */
	public static void clearStatics(int guard) {
		nameA = null;
		nameB = null;
		redStateText = null;
		scrollLabel = null;
		scrollSprite = null;
		tooltipSpritesName = null;
	}

	/**
	 * Takes the look a player's appearance block gives (Player.decodeAppearance): for each of the
	 * 12 worn slots 0 for nothing, 256 + k for body part k, 512 + id for an item; the five colour
	 * choices (indices into MusicPlayer.appearanceColors); the body type; the npc id to look like, -1 for
	 * none. lookKey sums it all up for the model cache.
	 */
	public void update(int transformId, int[] colors, boolean female, int guard, int[] equipment) {
		this.transformId = transformId;
		// The arrays are stored as given, not copied; lookKey reflects their contents at this call
		// only.
		this.colors = colors;
		this.female = female;
		this.equipment = equipment;
		// The body type seeds the key, so the same items and colours on the other body give
		// another key.
		long key = female ? 1L : 0L;
		// Only the first 12 equipment and first 5 colour entries are read; shorter arrays throw.
		for (int slot = 0; slot < 12; slot++)
			key = key * 31L + equipment[slot];
		for (int index = 0; index < 5; index++)
			key = key * 7L + colors[index];
		lookKey = key * 31L + transformId;
	}

	/**
	 * The player's model for this look, posed by the animation (animSequence at animFrame) with
	 * the movement (moveSequence at moveFrame) beside it as the animation's mask allows
	 * (Sequence.applyWith), or without an animation by the movement alone. Body part k is model
	 * k of the model archive; an item is worn as ObjectDefinition.buildWornModel makes it.
	 * Colour choice c of slot i turns MusicPlayer.appearanceColors[i][0] into appearanceColors[i][c]. Null until
	 * every part is loaded, and for the npc look (its model is the npc's).
	 */
	public Model buildModel(Sequence moveSequence, int animFrame, Sequence animSequence, int moveFrame, int guard) {
		// The npc look has no player model of its own here.
		if (transformId != -1)
			return null;
		// Cached by lookKey, so an unchanged look skips the building and lighting below.
		Model model = (Model) models.getEntry(false, lookKey);
		if (model == null) {
			ModelData[] parts = new ModelData[12];
			int count = 0;
			for (int slot = 0; slot < 12; slot++) {
				int worn = equipment[slot];
				ModelData part = null;
				// 512 and up is item id + 512, 256 to 511 is body part + 256, and below 256 the
				// slot adds nothing.
				if (worn >= 512) {
					ObjectDefinition item = TileCache.loadItemDefinition(true, worn - 512);
					// An unloaded part returns null and caches nothing, so a later call tries
					// again.
					if (!item.areWornModelsLoaded(female, (byte) -70))
						return null;
					part = item.buildWornModel(0, female);
				} else if (worn >= 256) {
					part = ModelData.loadModel(ModelStore.modelArchive, worn - 256, 0);
					if (part == null)
						return null;
				}
				if (part != null)
					parts[count++] = part;
			}
			// Lit once before caching, so every later call shares the lit model.
			model = recolor(new ModelData(parts, count)).light(64, 850, -30, -50, -30);
			models.putEntry(0, model, lookKey);
		}
		// posed on the scratch copy (Sequence.applyTo, no turn): a spot animation joined on after
		// is posed on the temporary one
		if (animSequence != null)
			return animSequence.applyWith(animFrame, moveSequence, moveFrame, model);
		if (moveSequence != null)
			return moveSequence.applyTo(0, (byte) 0, moveFrame, model);
		return model;
	}

	/** look in this look's colour choices (buildModel). */
	public ModelData recolor(ModelData look) {
		for (int index = 0; index < 5; index++) {
			// Choice 0 keeps the default colour, so it is skipped.
			if (colors[index] != 0)
				look.recolor(MusicPlayer.appearanceColors[index][0], MusicPlayer.appearanceColors[index][colors[index]]);
		}
		return look;
	}

	/**
	 * The head of this look, as a dialogue shows it (widget model type 3, packet 128): the worn
	 * items' head models (ObjectDefinition.getHeadModel) joined and coloured as buildModel
	 * colours the body (a body part has no head model of its own in this store); for the npc
	 * look, the npc's head. Null while a part is not loaded.
	 */
	public ModelData buildHeadModel() {
		if (transformId != -1)
			return ModelData.loadModels(ArchiveCleaner.getNpcDefinition(0, transformId).headModelIds);
		ModelData[] parts = new ModelData[12];
		int count = 0;
		for (int slot = 0; slot < 12; slot++) {
			// Body parts and empty slots are skipped: only worn items give a head.
			if (equipment[slot] >= 512) {
				ObjectDefinition item = TileCache.loadItemDefinition(true, equipment[slot] - 512);
				if (!item.areHeadModelsLoaded(11777, female))
					return null;
				ModelData part = item.getHeadModel(true, female);
				if (part != null)
					parts[count++] = part;
			}
		}
		return recolor(new ModelData(parts, count));
	}

	/**
	 * The player's look as one number (packet 128 gives it to a component showing the local
	 * player's head, model type 3): equal looks give equal numbers, and a change of worn item,
	 * colour, body or creature shown changes it.
	 */
	public int getModelId(byte guard) {
		// Unlike lookKey, this reads every entry of both arrays and works in int, which wraps.
		int id = transformId;
		for (int index = 0; index < equipment.length; index++)
			id = id * 31 + equipment[index];
		for (int index = 0; index < colors.length; index++)
			id = id * 31 + colors[index];
		// ~id is -id - 1, so the same items on the other body give another number.
		return female ? ~id : id;
	}
}
