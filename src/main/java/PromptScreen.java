public class PromptScreen {
	public static void clearStatics(int guard) {
	}

	/**
	 * The in-game frame (gameState 30). Each area is drawn into its own buffer and painted to the
	 * canvas by its own piece: the frame's border pieces once after a full redraw, the 3D view
	 * every frame, the side panel and the chat box when their redraw flags are set (a piece that
	 * cannot draw yet sets its flag again), the minimap every frame, the chat modes' bar when
	 * they change. The animated widgets of the open interfaces move on first and mark their area
	 * for redraw; the elapsed game cycles are used up at the end.
	 */
	public static void drawGameFrame(byte guard) {
		DrawQueue.loadInterfaceGraphics(GameFrame.canvas, NpcEntity.store8, 28448);
		// A full redraw repaints the border and marks every area, so each is drawn again below in
		// this same frame.
		if (RedrawState.fullRedraw) {
			CachedArchive.drawLoadingScreen(true);
			LoginCache.tabDirty = true;
			Player.sidebarDirty = true;
			ClientState.chatDirty = true;
			client.chatModesChanged = true;
			RedrawState.fullRedraw = false;
		}
		// An interface covering the side panel replaces the selected tab's interface, and only the
		// one shown is animated.
		if (TileCache.sideInterfaceId != -1) {
			if (LabelTable.advanceWidgetAnimations(0, TileCache.sideInterfaceId))
				LoginCache.tabDirty = true;
		} else if (Packet.tabInterfaces[LoginCache.selectedTab] != -1
				&& LabelTable.advanceWidgetAnimations(0, Packet.tabInterfaces[LoginCache.selectedTab])) {
			LoginCache.tabDirty = true;
		}
		if (TileCache.chatInterfaceId != -1) {
			if (LabelTable.advanceWidgetAnimations(0, TileCache.chatInterfaceId))
				ClientState.chatDirty = true;
		} else if (BitMath2.dialogInterfaceId != -1 && LabelTable.advanceWidgetAnimations(0, BitMath2.dialogInterfaceId)) {
			ClientState.chatDirty = true;
		}
		// drawView draws this interface every frame, so its animation result needs no flag.
		if (BitMath2.mainInterfaceId != -1)
			LabelTable.advanceWidgetAnimations(0, BitMath2.mainInterfaceId);
		else if (LinkedQueue.screenOverlayId != -1)
			LabelTable.advanceWidgetAnimations(0, LinkedQueue.screenOverlayId);
		// an open menu follows the mouse, so its area is drawn again every frame
		if (UiState.menuOpen && ToolTip.area == 1)
			LoginCache.tabDirty = true;
		if (UiState.menuOpen && ToolTip.area == 2)
			ClientState.chatDirty = true;
		// so does an item dragged in a side tab's container (click state 2) or the chat area's (3)
		if (GameLogic.clickState == 2)
			LoginCache.tabDirty = true;
		if (GameLogic.clickState == 3)
			ClientState.chatDirty = true;
		drawView();
		if (LoginCache.tabDirty) {
			// The flag is cleared before drawing, so a piece that cannot draw yet can set it again
			// for the next frame.
			LoginCache.tabDirty = false;
			ModelPool.updateUi(0);
		}
		if (ClientState.chatDirty) {
			ClientState.chatDirty = false;
			GraphicDefinition.drawChatbox(-7);
		}
		// the tab rows when the tabs change, and every frame while a tab flashes
		if (Player.sidebarDirty || GameState.flashTab != -1) {
			Player.sidebarDirty = false;
			drawTabs();
		}
		GameLogic.drawMinimap(true);
		if (client.chatModesChanged) {
			// the bar under the chat box: public, private and trade chat modes
			client.chatModesChanged = false;
			CacheFile.drawStatusBar(FontTable.tradeChatMode, ChatRoom.chatFont, -565239136, ModIconNode.privateChatMode,
					ChatSettings.publicChatMode);
		}
		// drawView used these cycles for ambient sounds and textures, so they are reset only after
		// it.
		client.ticksSinceDraw = 0;
	}

	/**
	 * The 3D view (512 x 334, shown at 4, 4): the camera, the moving things put into the scene
	 * (the local player, the npcs, the other players, projectiles and spot animations), the scene,
	 * then over it the overhead marks, the hint arrow, the view's interface and the menu when it
	 * is open there.
	 */
	public static void drawView() {
		LocDefinition.flushRenderer(0);
		SpriteUtil.flushBuffers();
		CycleCounter.pendingResets++;
		if (!CameraState.cameraLocked) {
			// orbit the local player at the pitch and yaw the player set, 600 units out
			int pitch = GameString.cameraPitch;
			// Pitch is held to 128..383 of 2048ths, which stays under a quarter turn (512).
			if (pitch < 128)
				pitch = 128;
			if (pitch > 383)
				pitch = 383;
			GameString.cameraPitch = pitch;
			// The & 2047 wraps the yaw into the 2048 entries of the sine and cosine tables. For
			// example, -1 becomes 2047.
			Npc.cameraYaw = ModelPool.cameraAngle & 2047;
			int focusX = TimerTask.localPlayer.worldX;
			int focusY = TimerTask.localPlayer.worldY;
			int focusHeight = ArchiveCleaner.getTileHeight(128, focusY, ClientState.plane, focusX) - 50;
			// The table values are scaled by 65536, hence the >> 16. across is the camera's level
			// distance from the focus: pitch 256 (45°) gives about 424.
			int across = 600 * Rasterizer3D.cosTable[pitch] >> 16;
			BitMath.cameraX = focusX + (across * Rasterizer3D.sinTable[Npc.cameraYaw] >> 16);
			ConfigOptions.cameraY = focusY - (across * Rasterizer3D.cosTable[Npc.cameraYaw] >> 16);
			// The camera's height is the focus height less 600·sin(pitch), in the same direction
			// the -50 above takes the focus from the ground.
			LoginCache.cameraZ = focusHeight - (600 * Rasterizer3D.sinTable[pitch] >> 16);
		}
		Connection.sceneMap.clearMovers();
		CachedArchive.updateEntities(true, 33538048);
		for (int index = 0; index < NpcList.localCount; index++) {
			Npc npc = CacheableNode.npcs[Npc.npcIndices[index]];
			if (npc != null && npc.isMoving(18)) {
				// There are 128 fine units to a tile. Npcs outside the 104 x 104 tile area are
				// left out of the scene.
				int tileX = npc.worldX >> 7;
				int tileY = npc.worldY >> 7;
				if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
					// uid: type 1 (npc) in bits 29-30, the npc's index from bit 14
					int uid = 0x20000000 + (Npc.npcIndices[index] << 14);
					int height = ArchiveCleaner.getTileHeight(128, npc.worldY, ClientState.plane, npc.worldX);
					// The size is 60 for one tile plus 64 for each extra tile. For example, size 2
					// gives 124.
					Connection.sceneMap.queueMoveFast(ClientState.plane, npc.worldX, npc.worldY, height,
							60 + (npc.size - 1) * 64, npc, npc.rotation, uid, npc.hidden);
				}
			}
		}
		CachedArchive.updateEntities(false, 33538048);
		Preloader.updateProjectiles((byte) -30);
		FrameTimer.processSubAnimations(30);
		AmbientSound.updateAmbientSounds(ClientState.plane, TimerTask.localPlayer.worldX, TimerTask.localPlayer.worldY, (byte) -117, client.ticksSinceDraw);
		// The view spans 4..516 by 4..338 with the ends excluded, and the mouse position is
		// shifted into view coordinates.
		boolean mouseInView = ArgParser.mouseX > 4 && ArgParser.mouseX < 516 && MouseState.mouseY > 4 && MouseState.mouseY < 338;
		// Hit testing under the mouse runs only while no menu is open, and the hit count restarts
		// each frame.
		Model.hitTestEnabled = mouseInView && !UiState.menuOpen;
		Model.mouseX = ArgParser.mouseX - 4;
		Model.mouseY = MouseState.mouseY - 4;
		Model.hitCount = 0;
		// the planes up to the player's when a roof is between the camera and the player, else all
		Connection.sceneMap.draw(BitMath.cameraX, LoginCache.cameraZ, ConfigOptions.cameraY,
				GameString.cameraPitch, Npc.cameraYaw, LocDefinition.getRenderLevel(-100));
		// the animated textures the scene used move on by the cycles elapsed
		Rasterizer3D.textureSource.refreshDirtyEntries((byte) -100, client.ticksSinceDraw);
		ConfigState.renderOverlays((byte) 20);
		Player.drawHintArrow((byte) -103);
		// the cross where the player clicked, for 20 ticks: frames 0 to 3 after a walk (1), 4 to 7
		// after an action (2)
		if (BitMath2.actionType != 0) {
			// clickCrossTime / 100 picks one of four frames, so the time must stay below 400. For
			// example, action 2 at time 250 gives sprite 6.
			Sprite cross = FrameCounter.sprites[(BitMath2.actionType - 1) * 4 + IntLookupTable.clickCrossTime / 100];
			// The cross is centred on the click, with the view's offset of 4 taken off.
			cross.draw(ArgParser.selectedX - 4 - cross.fullWidth / 2, GameCanvas.lastY - 4 - cross.fullHeight / 2);
		}
		if (BitMath2.mainInterfaceId != -1)
			MillisTimer.drawInterface(BitMath2.mainInterfaceId, 334, 0, 0, (byte) 92, 0, 512);
		else if (LinkedQueue.screenOverlayId != -1)
			MillisTimer.drawInterface(LinkedQueue.screenOverlayId, 334, 0, 0, (byte) 92, 0, 512);
		Connection.drawSplitPrivateChat(2);
		if (SoundMixer.systemUpdateTimer != 0) {
			// 50 ticks a second, shown as minutes:seconds on the line split private chat leaves free
			int seconds = SoundMixer.systemUpdateTimer / 50;
			ChatRoom.chatFont.drawLeft(TileMap.concat(new GameString[] { MusicPlayer.activeLabel, FormatUtil.fromInt(seconds / 60, 2218),
					ErrorCounter.nameSeparator, seconds % 60 < 10 ? FormatUtil.fromInt(0, 2218) : null, FormatUtil.fromInt(seconds % 60, 2218) }, (byte) 0),
					4, 328, 0xffff00, 0);
		}
		if (Archive.showDebug) {
			Runtime runtime = Runtime.getRuntime();
			// This is the used heap in KiB, total minus free divided by 1024.
			int memory = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
			ChatRoom.chatFont.drawRight(TileMap.concat(new GameString[] { ChannelMixStream.memLabel, FormatUtil.fromInt(memory, 2218), IntLookupTable.suffixK }, (byte) 0),
					507, 20, 0xffff00, 0);
		}
		if (!UiState.menuOpen)
			ModalMenu.drawStatusBar((byte) 1);
		if (UiState.menuOpen && ToolTip.area == 0) {
			// ~layout != -2 holds exactly when layout != 1. Layout 1 draws the alternate menu.
			if (~MenuConfig.menuLayout != -2)
				UiEvents.drawMenu(16776960);
			else
				MenuRenderer.drawAltMenu(-1);
		}
		IntLookupTable.repaintCanvas(-1);
	}

	/**
	 * The two rows of tab buttons in the gaps the frame's border leaves above the side panel
	 * (SoundMixer.buffer, 249 x 45 at 516, 160) and below it (ClickTracker.buffer, 269 x 37 at
	 * 496, 466), seven tabs a row, 34 wide from x 521 and 37 high from y 168 and 466 (where
	 * InputState.processTabInput reads the clicks): each row's back, a stone behind the selected
	 * tab (none while an interface covers the side panel) and behind the flashing one for 10 of
	 * every 20 ticks, then the icon of each tab that holds an interface. The stones are the three
	 * loaded shapes and their mirror images: left to right 1, 2, 2, 3, 2, 2, 1, the right half
	 * flipped, and the bottom row turned upside down (the third is only flipped).
	 */
	public static void drawTabs() {
		// This is indexed by tab 0..13: the first seven are the top row and the rest the bottom
		// row.
		Sprite[] stones = { ModelPool.redstone1, NpcObject.redstone2, NpcObject.redstone2, ChatSprites.chatSprite,
				ChatInput.inputSprite, ChatInput.inputSprite, ScrollSprites.sprite, NpcObject.redstone1UpsideDown, BitMath.bitSprite,
				BitMath.bitSprite, MusicPlayer.redstone3Mirrored, ScrollBar.scrollSprite, ScrollBar.scrollSprite, MenuSprites.menuSprite };
		for (int row = 0; row < 2; row++) {
			AbstractRenderer buffer = row == 0 ? SoundMixer.buffer : ClickTracker.buffer;
			int left = row == 0 ? 516 : 496;
			int top = row == 0 ? 160 : 466;
			// The top buffer starts at y 160 and its tabs at 168, an offset of 8. The bottom tabs
			// start at the buffer's top.
			int y = row == 0 ? 168 - top : 0;
			buffer.flushPixels(0);
			(row == 0 ? RenderSettings.settingsSprite : SpriteSet1.sprite).drawUnscaled(0, 0);
			for (int column = 0; column < 7; column++) {
				int tab = row * 7 + column;
				// This converts the tab's screen x into the buffer's own coordinates.
				int x = InputState.TAB_LEFT + column * InputState.TAB_WIDTH - left;
				Sprite stone = stones[tab];
				// The && binds before the ||. The selected tab gets a stone only without a side
				// interface, while the flashing tab gets one on cycles 0..9 of every 20
				// regardless.
				if (tab == LoginCache.selectedTab && TileCache.sideInterfaceId == -1
						|| tab == GameState.flashTab && FrameCounter.gameCycle % 20 < 10)
					stone.draw(x + (InputState.TAB_WIDTH - stone.fullWidth) / 2, y + (37 - stone.fullHeight) / 2);
				// Tabs past the loaded icons get no icon.
				if (Packet.tabInterfaces[tab] != -1 && tab < SpriteSet.sideIcons.length) {
					Sprite icon = SpriteSet.sideIcons[tab];
					icon.draw(x + (InputState.TAB_WIDTH - icon.fullWidth) / 2, y + (37 - icon.fullHeight) / 2);
				}
			}
			try {
				// If painting throws, a canvas repaint is asked for instead.
				buffer.paint(GameFrame.canvas.getGraphics(), left, top, (byte) -128);
			} catch (Exception e) {
				GameFrame.canvas.repaint();
			}
		}
	}
}
