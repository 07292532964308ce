public class UiEvents {
	public static boolean dragActive;

	/**
	 * Draws the open right-click menu into the current target, at MenuPosition.x, MenuOffset.y in
	 * its area's coordinates: a dark box with the title bar, then the options from the bottom row
	 * up, 15 pixels apart, the row under the mouse in color (the rows are the ones the menu's
	 * click test uses).
	 */
	public static void drawMenu(int color) {
		int x = MenuPosition.x;
		int y = MenuOffset.y;
		int width = MenuBox.width;
		int height = MenuBounds.height;
		// The mouse is taken into the menu area's coordinates, the ones x and y are in.
		int mouseX = ArgParser.mouseX - menuAreaX();
		int mouseY = MouseState.mouseY - menuAreaY();
		Rasterizer2D.fillRect(x, y, width, height, 0x303030);
		Rasterizer2D.fillRect(x + 1, y + 1, width - 2, 16, 0);
		Rasterizer2D.drawRect(x + 1, y + 18, width - 2, height - 19, 0);
		ChatFontNode.boldFont.drawLeft(MenuData.titleText, x + 3, y + 14, 0xc0c0c0, -1);
		for (int index = 0; index < MenuState.optionCount; index++) {
			// Option 0 is the bottom row. With 3 options, index 2 is drawn at y + 31 and index 0
			// at y + 61.
			int rowY = y + 31 + 15 * (MenuState.optionCount - 1 - index);
			int textColor = 0xffffff;
			// The bounds are exclusive: the row is lit from 12 pixels above its baseline down to 2
			// below it.
			if (mouseX > x && mouseX < x + width && mouseY > rowY - 13 && mouseY < rowY + 3)
				textColor = color;
			ChatFontNode.boldFont.drawLeft(ConfigOptions.optionTexts[index], x + 3, rowY, textColor, 0);
		}
	}

	/** Left edge of the open menu's area on the canvas (ToolTip.area 0 view, 1 side, 2 chat). */
	public static int menuAreaX() {
		if (ToolTip.area == 1)
			return 553;
		if (ToolTip.area == 2)
			return 17;
		// The game view's origin is 4, 4, or 0, 0 while a fullscreen interface is open.
		return ConfigOptions.fullscreenInterfaceId != -1 ? 0 : 4;
	}

	/** Top edge of the open menu's area on the canvas. */
	public static int menuAreaY() {
		if (ToolTip.area == 1)
			return 205;
		if (ToolTip.area == 2)
			return 357;
		return ConfigOptions.fullscreenInterfaceId != -1 ? 0 : 4;
	}

	/**
	 * Runs a component's or the server's script call: script is the call (Object[]), its first
	 * value the script id (a group of ScriptStore.scriptArchive, file 0, read by
	 * TileCache.loadScript), the rest its arguments, Integers and GameStrings. A script not yet
	 * arrived does not run. The call's widget and target may be null (packet 11 has neither;
	 * only the drop call has a target).
	 *
	 * Our script format. The 12-byte trailer after the instructions: int instruction count, then
	 * u16 int local count (slotCountD), u16 string local count (slotCountA), u16 int argument count
	 * (slotCountB), u16 string argument count (slotCountC). The arguments are the first locals of
	 * their kind: the call's Integers go to int locals 0, 1, ... in order, its GameStrings to
	 * string locals 0, 1, ... An Integer argument of one of these values is replaced:
	 * Integer.MIN_VALUE + 1 the x the caller gives, + 2 its y (in the drag calls the dragged
	 * widget's place in the drag area), + 3 the widget's id, + 4 the target's id (-1 for none),
	 * + 5 extra (the action number of an action call).
	 *
	 * Each instruction is a u16 opcode and its operand: opcode 3 a string, opcodes below 100 other
	 * than 21, 38 and 39 an int, the others a u8. One int stack and one string stack; "pop b, a"
	 * pops b first. A jump of n goes n instructions on from the next one.
	 * 0 push the operand; 1 push int local n; 2 pop into int local n; 3 push the string;
	 * 4 push string local n; 5 pop into string local n; 6 jump n; 7 pop b, a, jump n if a == b;
	 * 8 if a != b; 9 if a < b; 10 if a > b; 21 return; 38 pop b, a, push a + b (n 0), a - b (1),
	 * a * b (2), a / b (3), a % b (4); 39 pop an int, push it as a decimal string.
	 * The widget operations act on the call's widget (n 0), its target (n 1), or (other n) the
	 * component whose id is popped after the values: 100 pop a string, the text; 101 pop an int,
	 * hidden when not 0; 102 pop y, x, the position; 103 pop an int, the colour.
	 * Any other opcode is an error.
	 */
	public static void runWidgetScript(int guard, Widget widget, Object script, Widget target, int x, int y, int extra) {
		try {
			Object[] call = (Object[]) script;
			ScriptDef def = TileCache.loadScript((byte) 100, ((Integer) call[0]).intValue());
			if (def == null)
				return;
			int[] intLocals = new int[def.slotCountD];
			GameString[] stringLocals = new GameString[def.slotCountA];
			int intCount = 0;
			int stringCount = 0;
			// Index 0 is the script id. Integers and GameStrings fill their own locals in the
			// order they come, whatever way they are mixed.
			for (int index = 1; index < call.length; index++) {
				if (call[index] instanceof GameString) {
					stringLocals[stringCount++] = (GameString) call[index];
					continue;
				}
				int value = ((Integer) call[index]).intValue();
				if (value == Integer.MIN_VALUE + 1)
					value = x;
				else if (value == Integer.MIN_VALUE + 2)
					value = y;
				else if (value == Integer.MIN_VALUE + 3)
					value = widget.id;
				else if (value == Integer.MIN_VALUE + 4)
					value = target != null ? target.id : -1;
				else if (value == Integer.MIN_VALUE + 5)
					value = extra;
				intLocals[intCount++] = value;
			}
			// Every run starts with fresh stacks of 1000 entries each.
			int[] ints = new int[1000];
			GameString[] strings = new GameString[1000];
			int intTop = 0;
			int stringTop = 0;
			for (int pc = 0; pc < def.opcodes.length; pc++) {
				int opcode = def.opcodes[pc];
				int operand = def.operands[pc];
				if (opcode == 0)
					ints[intTop++] = operand;
				else if (opcode == 1)
					ints[intTop++] = intLocals[operand];
				else if (opcode == 2)
					intLocals[operand] = ints[--intTop];
				else if (opcode == 3)
					strings[stringTop++] = def.labels[pc];
				else if (opcode == 4)
					strings[stringTop++] = stringLocals[operand];
				else if (opcode == 5)
					stringLocals[operand] = strings[--stringTop];
				else if (opcode == 6)
					pc += operand;
				else if (opcode >= 7 && opcode <= 10) {
					int b = ints[--intTop];
					// a is popped second, so it is the value pushed first.
					int a = ints[--intTop];
					if (opcode == 7 ? a == b : opcode == 8 ? a != b : opcode == 9 ? a < b : a > b)
						pc += operand;
				} else if (opcode == 21)
					return;
				else if (opcode == 38) {
					int b = ints[--intTop];
					int a = ints[--intTop];
					if (operand == 0)
						ints[intTop++] = a + b;
					else if (operand == 1)
						ints[intTop++] = a - b;
					else if (operand == 2)
						ints[intTop++] = a * b;
					else if (operand == 3)
						ints[intTop++] = a / b;
					else
						ints[intTop++] = a % b;
				} else if (opcode == 39)
					strings[stringTop++] = FormatUtil.fromInt(ints[--intTop], 2218);
				else if (opcode >= 100 && opcode <= 103) {
					int valueA = 0;
					int valueB = 0;
					GameString text = null;
					if (opcode == 100)
						text = strings[--stringTop];
					else if (opcode == 102) {
						valueB = ints[--intTop];
						valueA = ints[--intTop];
					} else
						valueA = ints[--intTop];
					// The component id is popped only after the values, so a script pushes it
					// before them.
					Widget component = operand == 0 ? widget : operand == 1 ? target : ChatRoom.getWidget(0, ints[--intTop]);
					if (opcode == 100)
						component.text = text;
					else if (opcode == 101)
						component.hidden = valueA != 0;
					else if (opcode == 102) {
						component.x = valueA;
						component.y = valueB;
					} else
						component.color = valueA;
				} else
					throw new IllegalStateException("opcode " + opcode);
			}
		} catch (RuntimeException e) {
			// Any RuntimeException, a bad cast or index in the call included, is rethrown wrapped
			// with the arguments.
			throw GameString.wrapException(e, "UiEvents.runWidgetScript(" + guard + ',' + (widget != null ? "{...}" : "null") + ','
					+ (script != null ? "{...}" : "null") + ',' + (target != null ? "{...}" : "null") + ',' + x + ',' + y + ','
					+ extra + ')');
		}
	}
}
