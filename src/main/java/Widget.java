public class Widget {

	public static int action6Count;
	public static GameString amountSeparator;
	public static int[] arg1Table = new int[500];
	public static int countE;
	public static boolean inputReset;
	public static GameString prefixText;
	public static int spareCounter;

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
	public int childCount;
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
	public GameString labelA;
	public GameString labelB;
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

	/** The display form of the username on the title screen. */
	public static GameString formatLabel(GameString text) {
		return text.formatName(-98);
	}

	/**
	 * Exchanges the item ids and amounts of the two slots.
	 */
	public void swapItems(boolean flag, int slotA, int slotB) {
		int itemId = itemIds[slotA];
		itemIds[slotA] = itemIds[slotB];
		itemIds[slotB] = itemId;
		int amount = itemAmounts[slotA];
		itemAmounts[slotA] = itemAmounts[slotB];
		itemAmounts[slotB] = amount;
	}

	public Font getFont(int i) {
		throw new UnsupportedOperationException("not written");
	}

	public Sprite getSprite(boolean active, int i) {
		throw new UnsupportedOperationException("not written");
	}

	public Sprite getSlotSprite(boolean flag, int slot) {
		throw new UnsupportedOperationException("not written");
	}

	public Model loadWidgetModel(ScrollBar appearance, int i, boolean active, int frame, Sequence sequence) {
		throw new UnsupportedOperationException("not written");
	}
}
