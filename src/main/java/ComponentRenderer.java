public class ComponentRenderer {
	public static int passCount;
	/** The menu opcodes of an item's options 0 to 4 in an item container. */
	public static final int[] ITEM_OPTION_OPCODES = { 47, 22, 41, 38, 44 };

	/**
	 * The interface mouse pass over the components of parentId in components, shown with their
	 * area (0 the 3D view, 1 the side panel, 2 the chat box, 3 the full screen) in the box left,
	 * top, right, bottom of the canvas, scrolled by (scrollX, scrollY). Containers (type 0) are
	 * gone into, the components that hold the mouse are the ones acted on, the innermost last.
	 * <ul>
	 * <li>pass above 0 (the tick's first pass): the area's hovered and tooltip components are
	 * cleared;</li>
	 * <li>pass below 0 (the tick's second pass): they become the component under the mouse (its
	 * index, as LocDefinition.drawWidgets compares them; a tooltip is a type 8), and a press on a
	 * draggable component (settings, ClickBounds.isDraggable) that is no item container starts
	 * its drag (ModelPool.handleDragRelease moves it);</li>
	 * <li>pass 0 (ModelPool.updateHover): the menu options of the component under the mouse;</li>
	 * <li>pass 1 (InterfaceModel.findHoveredWidget): the item container and slot under the mouse
	 * (AnimatedObject.hoveredWidgetId, GameString.dragToSlot).</li>
	 * </ul>
	 */
	public static void handleMouse(int scrollX, int pass, int right, int parentId, int left, Widget[] components, byte guard,
			int area, int top, int bottom, int scrollY) {
		// Counts every call, the recursive ones too.
		passCount++;
		// Only the outermost call (parentId -1) clears, so each area is reset once per pass, not
		// once per container.
		if (pass > 1) {
			if (parentId == -1)
				setHovered(area, -1, -1);
			return;
		}
		int mouseX = ArgParser.mouseX;
		int mouseY = MouseState.mouseY;
		for (int index = 0; index < components.length; index++) {
			Widget component = components[index];
			if (component == null || component.parentId != parentId || component.hidden)
				continue;
			int x = left + component.x - scrollX;
			int y = top + component.y - scrollY;
			int width = component.width;
			int height = component.height;
			// An item container's width and height count slots of 32 pixels plus padding. Example:
			// 4 slots wide with paddingX 10 is 168 pixels.
			if (component.type == 2) {
				width *= 32 + component.paddingX;
				height *= 32 + component.paddingY;
			}
			// The pointer must be inside both the component and the clip box, so parts scrolled
			// out of a container are never hit.
			boolean under = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height
					&& mouseX >= left && mouseY >= top && mouseX < right && mouseY < bottom;
			if (under) {
				if (pass < 0) {
					// A tooltip sets the area's tooltip to itself and keeps the hovered one; the
					// next line makes it the hovered one as well.
					if (component.type == 8)
						setHovered(area, getHovered(area), index);
					setHovered(area, index, getTooltip(area));
					if (FontTable.clickButton == 1 && component.type != 2
							&& ClickBounds.isDraggable(CachedArchive.getWidgetSettings(component, 89), 0)) {
						Archive.draggedWidget = component;
						// The press point relative to the component, so the component keeps the
						// same grab point while it follows the pointer.
						DragOffsets.dragOffsetX = OutBuffer.clickX - x;
						Archive.dragOffsetY = MembersFlag.clickY - y;
						DisplaySettings.dragArea = area;
						DragTimer.dragCycles = 0;
						UiEvents.dragActive = false;
					}
				} else if (component.type == 2) {
					// Only passes 0 and 1 use the slot; a negative pass has already taken the
					// branch above.
					int slot = slotAt(component, x, y, mouseX, mouseY);
					if (slot != -1 && pass == 1) {
						AnimatedObject.hoveredWidgetId = component.id;
						GameString.dragToSlot = slot;
					}
					// itemIds hold the item id + 1, 0 for an empty slot, so an empty slot gets no
					// options.
					if (slot != -1 && pass == 0 && component.itemIds[slot] > 0)
						addItemOptions(component, slot, guard);
				} else if (pass == 0 && component.contentType >= 1 && component.contentType <= 200
						&& component.contentType <= FileRequest.friendCount) {
					// a row of the friends list: message the friend or remove it (the dispatcher
					// takes the name after the colour tag)
					GameString name = TileMap.concat(new GameString[] { Scrollable.colPrefix, component.text }, (byte) 0);
					// Only rows 1 to the friend count are acted on; rows past it get nothing.
					MenuState.addMenuOption(component.id, 3, 0, guard, -1, name, WindowFocus.removeLabel);
					MenuState.addMenuOption(component.id, 48, 0, guard, -1, name, LinkedQueue.messageLabelCopy);
				} else if (pass == 0 && component.contentType >= 501 && component.contentType <= 600
						&& component.contentType - 500 <= WindowFocus.ignoreCount) {
					// Ignore rows are contentType 501 to 600, row n being contentType - 500, up to
					// the ignore count.
					MenuState.addMenuOption(component.id, 2, 0, guard, -1,
							TileMap.concat(new GameString[] { Scrollable.colPrefix, component.text }, (byte) 0), WindowFocus.removeLabel);
				} else if (pass == 0 && component.optionText != null) {
					// an interface's own component goes by its id, a child of one by its
					// parent's id and its index among the children
					if ((component.id & 0xffff) < components.length && components[component.id & 0xffff] == component)
						addOptions(component, component.id, -1, guard);
					else
						addOptions(component, parentId, index, guard);
				}
			}
			// A container's inner box is the intersection of its own box and the clip box, so
			// nested hits never fall outside either.
			if (component.type == 0) {
				int innerRight = Math.min(right, x + width);
				int innerBottom = Math.min(bottom, y + height);
				// Children run after their container in the same pass, so the innermost component
				// under the pointer is acted on last and its hover settings win.
				handleMouse(component.scrollX, pass, innerRight, component.id, Math.max(left, x), components, guard, area,
						Math.max(top, y), innerBottom, component.scrollY);
				if (component.children != null)
					handleMouse(component.scrollX, pass, innerRight, component.id, Math.max(left, x), component.children, guard,
							area, Math.max(top, y), innerBottom, component.scrollY);
			}
		}
	}

	/** The pass given over interface interfaceId (-1 none) shown in area in the box given. */
	public static void handleInterfaceMouse(int pass, int interfaceId, int area, int left, int top, int right, int bottom) {
		if (interfaceId != -1 && SubValidator.validate(0, interfaceId))
			handleMouse(0, pass, right, -1, left, SubTable.entries[interfaceId], (byte) 0, area, top, bottom, 0);
	}

	/**
	 * The slot of an item container (drawn at x, y) whose 32 x 32 item picture holds (mouseX,
	 * mouseY), -1 for none.
	 */
	public static int slotAt(Widget container, int x, int y, int mouseX, int mouseY) {
		// Slots count row by row: slot = row * width + column. Example: 4 wide, row 1, column 2 is
		// slot 6.
		int slot = 0;
		for (int row = 0; row < container.height; row++) {
			for (int column = 0; column < container.width; column++) {
				int slotX = x + (32 + container.paddingX) * column;
				int slotY = y + (32 + container.paddingY) * row;
				// Only the first 20 slots take sprite offsets; spriteOffsetY is read whenever
				// spriteOffsetX is set, so the two go together.
				if (slot < 20 && container.spriteOffsetX != null) {
					slotX += container.spriteOffsetX[slot];
					slotY += container.spriteOffsetY[slot];
				}
				if (mouseX >= slotX && mouseY >= slotY && mouseX < slotX + 32 && mouseY < slotY + 32)
					return slot;
				slot++;
			}
		}
		return -1;
	}

	/**
	 * The options of the item in slot of an item container: with an item selected its use on this
	 * one (9), with a spell that takes items (target bit 16) the spell on it (14), otherwise the
	 * item's options 0 to 4 (the first on top), use (32) and examine (1006).
	 */
	public static void addItemOptions(Widget container, int slot, byte guard) {
		// Undoes the +1 of itemIds.
		int itemId = container.itemIds[slot] - 1;
		ObjectDefinition item = TileCache.loadItemDefinition(true, itemId);
		GameString name = TileMap.concat(new GameString[] { MenuUtil.itemNamePrefix, item.name }, (byte) 0);
		if (MenuBuffer.itemSelected == 1) {
			// No use-on option for the selected item on itself (same slot of the same container).
			if (RenderSettings.selectedItemSlot != slot || IgnoreList.selectedWidget != container.id)
				MenuState.addMenuOption(container.id, 9, itemId, guard, slot,
						TileMap.concat(new GameString[] { GameCanvas.menuText, name }, (byte) 0), ToolTip.useOption);
		} else if (ItemCache.spellSelected) {
			// Target bit 16 marks a spell that takes items; without it the item gets no option at
			// all.
			if ((ItemDefinition.spellTargetMask & 16) == 16)
				MenuState.addMenuOption(container.id, 14, itemId, guard, slot,
						TileMap.concat(new GameString[] { GameApplet.activeLabel, name }, (byte) 0), WidgetNode.menuLabel);
		} else {
			// Added in reverse of the shown order, since the last added is on top: examine ends
			// last, option 0 first.
			MenuState.addMenuOption(container.id, 1006, itemId, guard, slot, name, TextNode.examineOption);
			MenuState.addMenuOption(container.id, 32, itemId, guard, slot, name, ToolTip.useOption);
			// interactOptions, when present, must hold at least 5 entries.
			for (int option = 4; option >= 0; option--) {
				if (item.interactOptions != null && item.interactOptions[option] != null)
					MenuState.addMenuOption(container.id, ITEM_OPTION_OPCODES[option], itemId, guard, slot, name,
							item.interactOptions[option]);
			}
		}
	}

	/**
	 * The options of a component with an option text (optionText): one action (35) for each of the
	 * actions 1 to 10 its settings allow (bits 1 to 10), the first on top; else a spell (45) when
	 * it names one (spellName); else a button (58). The option goes to the component id and child
	 * (-1 for the component itself) FogSettings.getChildEntry finds it by.
	 */
	public static void addOptions(Widget component, int id, int child, byte guard) {
		int settings = CachedArchive.getWidgetSettings(component, 89);
		// 0x7fe is bits 1 to 10. Example: settings 0x6 give actions 1 and 2, with action 1 on top.
		if ((settings & 0x7fe) != 0) {
			for (int action = 10; action >= 1; action--) {
				if ((settings >> action & 1) != 0)
					MenuState.addMenuOption(id, 35, action, guard, child, null, component.optionText);
			}
		} else if (component.spellName != null) {
			MenuState.addMenuOption(id, 45, 0, guard, child, component.spellName, component.optionText);
		} else {
			MenuState.addMenuOption(id, 58, 0, guard, child, null, component.optionText);
		}
	}

	/** The component hovered in area (for the hover colours) and the tooltip shown there. */
	public static void setHovered(int area, int hovered, int tooltip) {
		// Any area other than 0 or 1 (the chat box 2 and the full screen 3) shares the chat box's
		// slots.
		if (area == 0) {
			ChatSettings.hoveredViewComponent = hovered;
			MusicPlayer.viewTooltipComponent = tooltip;
		} else if (area == 1) {
			ChatFilter.hoveredSideComponent = hovered;
			MouseTracker.sideTooltipComponent = tooltip;
		} else {
			GroupSettings.hoveredChatComponent = hovered;
			LinkedQueue2.chatTooltipComponent = tooltip;
		}
	}

	/**
	 * Same area split as setHovered: anything but 0 or 1 reads the chat box's slots.
	 */
	public static int getHovered(int area) {
		return area == 0 ? ChatSettings.hoveredViewComponent : area == 1 ? ChatFilter.hoveredSideComponent : GroupSettings.hoveredChatComponent;
	}

	public static int getTooltip(int area) {
		return area == 0 ? MusicPlayer.viewTooltipComponent : area == 1 ? MouseTracker.sideTooltipComponent : LinkedQueue2.chatTooltipComponent;
	}
}
