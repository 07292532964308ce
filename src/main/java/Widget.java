public class Widget {

	public static int action6Count;
	public static GameString amountSeparator;
	public static int[] arg1Table = new int[500];
	public static int countE;
	public static boolean inputReset;
	public static GameString prefixText;
	public static int dragWidgetId;

	public int id;
	public int parentId;
	public int componentIndex;
	public int type;
	public boolean isNewFormat;
	public boolean hidden;
	public int contentType;
	public int x;
	public int y;
	public int baseX;
	public int baseY;
	public int width;
	public int height;
	public int scrollX;
	public int scrollY;
	public int scrollHeight;
	public int transparency;
	public int defaultColour;
	public Widget[] children;
	public int[][] scripts;
	public int[] compareTypes;
	public int[] scriptValues;
	public Object[] actionArgs;
	public Object[] handlerArgs;
	public Object[] onDragListener;
	public Object[] onDragCompleteListener;
	public Object[] onDropListener;
	public int dragDeadZone;
	public int dragDeadTime;
	public boolean dragRenderBehaviour;
	public int color;
	public int activeColor;
	public int hoverColor;
	public int activeHoverColor;
	public boolean filled;
	public GameString text;
	public GameString activeText;
	public GameString optionText;
	public GameString spellName;
	public boolean textShadow;
	public int horizontalAlignment;
	public int verticalAlignment;
	public int lineHeight;
	public int lineWidth;
	public int[] itemIds;
	public int[] itemAmounts;
	public int itemId;
	public int itemAmount;
	public int itemBorder;
	public int itemShadowColor;
	public boolean showsItem;
	public int paddingX;
	public int paddingY;
	public int[] spriteOffsetX;
	public int[] spriteOffsetY;
	public int[] slotSpriteIds;
	public int spriteAngle;
	public boolean spriteTiling;
	public int modelType;
	public int modelId;
	public int playerHeadMode;
	public int animationId;
	public int activeAnimation;
	public int animationFrame;
	public int animationCycle;
	public int zoom;
	public int baseScale;
	public int rotationX;
	public int rotationY;
	public int rotationZ;
	public int rotationSpeed;
	public boolean rotationDisabled;
	public int modelOffsetX;
	public int modelOffsetY;
	public boolean orthographic;
	/**
	 * What the widget draws from the stores, -1 for none: spriteId and activeSpriteId (types 5,
	 * the second while the widget's conditions hold) and the slotSpriteIds are groups of the
	 * sprite archive (ChatRoom.configArchive, file 0 of the group); fontId is a font's
	 * group in the same archive; activeModelType and activeModelId are the model shown while the
	 * conditions hold, as modelType and modelId are otherwise (type 1 a model of the model
	 * archive, 4 an item's model; 0 none).
	 */
	public int spriteId = -1;
	public int activeSpriteId = -1;
	public int fontId = -1;
	public int activeModelType;
	public int activeModelId = -1;

	/** The display form of the username on the title screen. */
	public static GameString formatLabel(GameString text) {
		return text.formatName(-98);
	}

	/**
	 * Exchanges the item ids and amounts of the two slots.
	 */
	public void swapItems(boolean flag, int slotA, int slotB) {
		// Ids and amounts move together so each slot keeps its own amount; swapping a slot with
		// itself leaves it as it was. Both slots must be within both arrays.
		int itemId = itemIds[slotA];
		itemIds[slotA] = itemIds[slotB];
		itemIds[slotB] = itemId;
		int amount = itemAmounts[slotA];
		itemAmounts[slotA] = itemAmounts[slotB];
		itemAmounts[slotB] = amount;
	}

	/** The widget's font, kept in ResourceCache.tertiaryCache by id; null while not loaded. */
	public Font getFont(int i) {
		// -1 is checked first, so it is never used as a cache key.
		if (fontId == -1)
			return null;
		Font font = (Font) ResourceCache.tertiaryCache.getEntry(false, fontId);
		if (font != null)
			return font;
		// Only a font that did load is cached; a missing one is asked for again on the next call.
		font = GameLogic.loadFont(fontId, 0, 1, ChatRoom.configArchive);
		if (font != null)
			ResourceCache.tertiaryCache.putEntry(0, font, fontId);
		return font;
	}

	/** The sprite the widget shows (the active one while active), null when none or not loaded. */
	public Sprite getSprite(boolean active, int i) {
		return loadSprite(active ? activeSpriteId : spriteId);
	}

	/** The sprite of an empty inventory slot (0 to 19), null when none or not loaded. */
	public Sprite getSlotSprite(boolean flag, int slot) {
		return loadSprite(slotSpriteIds[slot]);
	}

	/** Image id (flat) of the sprite archive, kept in CacheRoot.primaryCache by id. */
	public static Sprite loadSprite(int id) {
		if (id == -1)
			return null;
		Sprite sprite = (Sprite) CacheRoot.primaryCache.getEntry(false, id);
		if (sprite != null)
			return sprite;
		// The null is not cached, so the sprite is tried again until its group is loaded.
		if (!ArchiveLoader.isLoaded(false, ChatRoom.configArchive, id))
			return null;
		sprite = SoundMixer.createSprite(96);
		CacheRoot.primaryCache.putEntry(0, sprite, id);
		return sprite;
	}

	/**
	 * The widget's model (the active one while active), lit and kept in
	 * RuntimeExceptionWrapper.secondaryCache by type and id, then posed at frame of sequence when
	 * one is given. Type 1 is a model of the model archive, 2 the head of creature id
	 * (NpcDefinition.headModelIds), 3 the head of appearance (the local player's, id its look's
	 * number), 4 an item's model; null when there is none or it is not loaded yet.
	 */
	public Model loadWidgetModel(ScrollBar appearance, int i, boolean active, int frame, Sequence sequence) {
		int type = active ? activeModelType : modelType;
		int id = active ? activeModelId : modelId;
		if (type == 0 || id == -1)
			return null;
		// Type in the bits above 16, id below: type 1, id 500 gives 65536 + 500 = 66036. Keys stay
		// distinct only while id is below 65536.
		long key = ((long) type << 16) + id;
		Model model = (Model) RuntimeExceptionWrapper.secondaryCache.getEntry(false, key);
		if (model == null) {
			// An item's model is taken as the item definition gives it and skips the lighting
			// below.
			if (type == 4) {
				model = TileCache.loadItemDefinition(true, id).getCachedModel(1, 0);
				if (model == null)
					return null;
			} else {
				ModelData data = type == 1 ? ModelData.loadModel(ModelStore.modelArchive, id, 0)
						: type == 2 ? ModelData.loadModels(ArchiveCleaner.getNpcDefinition(0, id).headModelIds)
						: type == 3 ? appearance.buildHeadModel() : null;
				if (data == null)
					return null;
				model = data.light(64, 768, -50, -10, -50);
			}
			// The cache holds the model before any frame is applied; the pose is redone on every
			// call.
			RuntimeExceptionWrapper.secondaryCache.putEntry(0, model, key);
		}
		if (sequence != null)
			model = sequence.applyFrame(frame, (byte) 0, model);
		return model;
	}
}
