/**
 * Instances are the mouse wheel Clock.createDefault builds by reflection (stored in
 * InputDevices.mouseWheel); the statics are unrelated helpers.
 */
public class SubValidator extends MouseWheel {
	public static Sprite rasterTarget;

	/**
	 * Makes interface interfaceId (a group of the interface archive, one file a component) ready
	 * in SubTable.entries; false while its group has not arrived (it is asked for). Components
	 * already there (the item containers an unload keeps) stay as they are.
	 */
	public static boolean validate(int guard, int interfaceId) {
		// Once an interface is marked loaded, it is never decoded again.
		if (NodeQueue.loadedFlags[interfaceId])
			return true;
		int[] ids = Archives.interfaceArchive.getFileIds((byte) 0, interfaceId);
		// Only the group's first file is checked for readiness.
		if (ids == null || !Archives.interfaceArchive.isLoaded((byte) 0, interfaceId, ids[0]))
			return false;
		if (SubTable.entries[interfaceId] == null)
			SubTable.entries[interfaceId] = new Widget[Archives.interfaceArchive.getFileCount((byte) 0, interfaceId)];
		for (int index = 0; index < ids.length; index++) {
			int child = ids[index];
			if (SubTable.entries[interfaceId][child] == null) {
				byte[] data = Archives.interfaceArchive.getFile(5, interfaceId, child);
				if (data != null)
					SubTable.entries[interfaceId][child] = decodeComponent((interfaceId << 16) + child, new Buffer(data));
			}
		}
		// The flag is set after all components are decoded, so the next call returns at once.
		NodeQueue.loadedFlags[interfaceId] = true;
		return true;
	}

	/**
	 * One interface component, id interface << 16 | child, from its opcodes, until a 0:
	 * 1 u8 type; 2 u16 content type; 3 s16 x, s16 y; 4 u16 width, u16 height; 5 u16 parent child
	 * (65535: none, a root component); 6 hidden; 7 u16 scroll height; 8 u8 transparency;
	 * 9 int colour, active colour, hover colour, active hover colour; 10 filled; 11 string text;
	 * 12 string active text; 13 string first label; 14 string second label; 15 text shadow;
	 * 16 u8 horizontal and vertical alignment, u8 line height, u16 line width;
	 * 17 item container of width x height slots, u8 padding x and y (the first 20 slots get offsets); 18 shows an item, u8 border,
	 * int shadow colour; 19 u8 model type, u16 model; 20 u16 animation, u16 active animation;
	 * 21 u16 zoom, u16 rotation x, y, z; 22 s16 model offset x, y; 23 orthographic; 24 u16 base
	 * scale; 25 u8 n, n (u8 comparison, u16 value); 26 u8 n value scripts, each u16 length and
	 * that many u16; 27 u8 n sprite slots, each u16 sprite, s16 x, s16 y; 28 u16 sprite angle,
	 * u8 tiling; 29 to 33 the load, action, drag, drag-complete and drop script calls, each u8 n
	 * and n values (u8 0 and an int, or u8 1 and a string), the first one the script id; 34 u16
	 * drag dead zone, u16 drag dead time; 35 drawn while dragged; 36 new format; 37 int default
	 * colour; 38 u8 player head mode; 39 rotation disabled; 40 u16 font (Widget.fontId). u16
	 * animations of 65535 are none.
	 */
	public static Widget decodeComponent(int id, Buffer buffer) {
		Widget widget = new Widget();
		widget.id = id;
		// The low 16 bits of the id are the child index.
		widget.componentIndex = id & 0xffff;
		// These fields stay -1, meaning none, unless an opcode sets them.
		widget.parentId = -1;
		widget.animationId = -1;
		widget.activeAnimation = -1;
		widget.itemId = -1;
		// Opcodes may come in any order until a 0. A repeated opcode overwrites the fields set
		// earlier.
		for (int opcode = buffer.readUByte((byte) -50); opcode != 0; opcode = buffer.readUByte((byte) -50)) {
			if (opcode == 1)
				widget.type = buffer.readUByte((byte) -50);
			else if (opcode == 2)
				widget.contentType = buffer.readUnsignedShort(-4853);
			else if (opcode == 3) {
				widget.x = widget.baseX = buffer.readShort(0);
				widget.y = widget.baseY = buffer.readShort(0);
			} else if (opcode == 4) {
				widget.width = buffer.readUnsignedShort(-4853);
				widget.height = buffer.readUnsignedShort(-4853);
			} else if (opcode == 5) {
				int parent = buffer.readUnsignedShort(-4853);
				// The parent is in the same interface, so the high bits are kept and the child is
				// swapped. For example, id 0x120005 with parent 2 gives 0x120002.
				widget.parentId = parent == 65535 ? -1 : (id & ~0xffff) + parent;
			} else if (opcode == 6)
				widget.hidden = true;
			else if (opcode == 7)
				widget.scrollHeight = buffer.readUnsignedShort(-4853);
			else if (opcode == 8)
				widget.transparency = buffer.readUByte((byte) -50);
			else if (opcode == 9) {
				widget.color = buffer.readInt((byte) 0);
				widget.activeColor = buffer.readInt((byte) 0);
				widget.hoverColor = buffer.readInt((byte) 0);
				widget.activeHoverColor = buffer.readInt((byte) 0);
			} else if (opcode == 10)
				widget.filled = true;
			else if (opcode == 11)
				widget.text = buffer.readString(-126);
			else if (opcode == 12)
				widget.activeText = buffer.readString(-126);
			else if (opcode == 13)
				widget.optionText = buffer.readString(-126);
			else if (opcode == 14)
				widget.spellName = buffer.readString(-126);
			else if (opcode == 15)
				widget.textShadow = true;
			else if (opcode == 16) {
				widget.horizontalAlignment = buffer.readUByte((byte) -50);
				widget.verticalAlignment = buffer.readUByte((byte) -50);
				widget.lineHeight = buffer.readUByte((byte) -50);
				widget.lineWidth = buffer.readUnsignedShort(-4853);
			} else if (opcode == 17) {
				// The grid size comes from width and height, so opcode 4 must come before opcode
				// 17. Otherwise the arrays are empty. For example, width 4 and height 7 gives 28
				// slots.
				widget.itemIds = new int[widget.width * widget.height];
				widget.itemAmounts = new int[widget.width * widget.height];
				widget.paddingX = buffer.readUByte((byte) -50);
				widget.paddingY = buffer.readUByte((byte) -50);
				// Offsets already made by an earlier opcode 27 are kept.
				if (widget.spriteOffsetX == null) {
					widget.spriteOffsetX = new int[20];
					widget.spriteOffsetY = new int[20];
				}
			} else if (opcode == 18) {
				widget.showsItem = true;
				widget.itemBorder = buffer.readUByte((byte) -50);
				widget.itemShadowColor = buffer.readInt((byte) 0);
			} else if (opcode == 19) {
				widget.modelType = buffer.readUByte((byte) -50);
				widget.modelId = buffer.readUnsignedShort(-4853);
			} else if (opcode == 20) {
				widget.animationId = ArchiveCleaner.readId(buffer);
				widget.activeAnimation = ArchiveCleaner.readId(buffer);
			} else if (opcode == 21) {
				widget.zoom = buffer.readUnsignedShort(-4853);
				widget.rotationX = buffer.readUnsignedShort(-4853);
				widget.rotationY = buffer.readUnsignedShort(-4853);
				widget.rotationZ = buffer.readUnsignedShort(-4853);
			} else if (opcode == 22) {
				widget.modelOffsetX = buffer.readShort(0);
				widget.modelOffsetY = buffer.readShort(0);
			} else if (opcode == 23)
				widget.orthographic = true;
			else if (opcode == 24)
				widget.baseScale = buffer.readUnsignedShort(-4853);
			else if (opcode == 25) {
				int count = buffer.readUByte((byte) -50);
				widget.compareTypes = new int[count];
				widget.scriptValues = new int[count];
				for (int index = 0; index < count; index++) {
					widget.compareTypes[index] = buffer.readUByte((byte) -50);
					widget.scriptValues[index] = buffer.readUnsignedShort(-4853);
				}
			} else if (opcode == 26) {
				widget.scripts = new int[buffer.readUByte((byte) -50)][];
				for (int index = 0; index < widget.scripts.length; index++) {
					widget.scripts[index] = new int[buffer.readUnsignedShort(-4853)];
					for (int word = 0; word < widget.scripts[index].length; word++)
						widget.scripts[index][word] = buffer.readUnsignedShort(-4853);
				}
			} else if (opcode == 27) {
				int count = buffer.readUByte((byte) -50);
				// the item grid's first 20 slots always have an offset and a sprite slot
				widget.slotSpriteIds = new int[Math.max(count, 20)];
				widget.spriteOffsetX = new int[Math.max(count, 20)];
				widget.spriteOffsetY = new int[Math.max(count, 20)];
				// Slots after the given count keep -1, meaning no sprite, and offsets of 0.
				java.util.Arrays.fill(widget.slotSpriteIds, -1);
				for (int index = 0; index < count; index++) {
					widget.slotSpriteIds[index] = ArchiveCleaner.readId(buffer);
					widget.spriteOffsetX[index] = buffer.readShort(0);
					widget.spriteOffsetY[index] = buffer.readShort(0);
				}
			} else if (opcode == 28) {
				widget.spriteAngle = buffer.readUnsignedShort(-4853);
				// Only the value 1 turns tiling on.
				widget.spriteTiling = buffer.readUByte((byte) -50) == 1;
			} else if (opcode == 29)
				widget.handlerArgs = readScriptCall(buffer);
			else if (opcode == 30)
				widget.actionArgs = readScriptCall(buffer);
			else if (opcode == 31)
				widget.onDragListener = readScriptCall(buffer);
			else if (opcode == 32)
				widget.onDragCompleteListener = readScriptCall(buffer);
			else if (opcode == 33)
				widget.onDropListener = readScriptCall(buffer);
			else if (opcode == 34) {
				widget.dragDeadZone = buffer.readUnsignedShort(-4853);
				widget.dragDeadTime = buffer.readUnsignedShort(-4853);
			} else if (opcode == 35)
				widget.dragRenderBehaviour = true;
			else if (opcode == 36)
				widget.isNewFormat = true;
			else if (opcode == 37)
				widget.defaultColour = buffer.readInt((byte) 0);
			else if (opcode == 38)
				widget.playerHeadMode = buffer.readUByte((byte) -50);
			else if (opcode == 39)
				widget.rotationDisabled = true;
			else if (opcode == 40)
				widget.fontId = buffer.readUnsignedShort(-4853);
		}
		return widget;
	}

	/** A script call: the script id (an Integer) and its arguments (Integers and GameStrings). */
	public static Object[] readScriptCall(Buffer buffer) {
		// The count is a u8, so a call has 0 to 255 entries.
		Object[] call = new Object[buffer.readUByte((byte) -50)];
		for (int index = 0; index < call.length; index++) {
			// Tag 0 is followed by an int. Any other tag is followed by a string.
			if (buffer.readUByte((byte) -50) == 0)
				call[index] = new Integer(buffer.readInt((byte) 0));
			else
				call[index] = buffer.readString(-126);
		}
		return call;
	}
}
