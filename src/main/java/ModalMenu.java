/*
 * Static client routines that share counters and text fields. They cover a cache-then-load lookup
 * for object entries, the hover text at the top left of the game view, and a bit-packed update for
 * the local player. They also run a word search over item names, replace a scene object at one
 * tile, and draw the loading and login screens. Most routines bump a call counter of their own.
 * The text fields are built once at class load, three aliases point at the same objects, and
 * releaseResources nulls them, after which code reading them gets null.
 */
import java.awt.Graphics;

public class ModalMenu {
    public static GameString artLabel = ActionHandler.createEncodedText("Art", -128);
    public static int drawCount = 0;
    public static GameString retryMessage = ActionHandler.createEncodedText("Please try again)3", -111);
    public static int keyCode = 0;
    public static GameString badSessionMessage = ActionHandler.createEncodedText("Bad session id)3", -80);
    public static int errorCount = 0;
    public static int packetCount = 0;
    public static int mapObjectCount = 0;
    public static GameString logoutMessage = ActionHandler.createEncodedText(" has logged out)3", -79);
    public static GameString fallbackText;
    public static GameString fallbackTextAlt;
    public static int interfaceDrawCount = 0;
    public static GameString defaultText;
    public static int cacheLookupCount = 0;
    public static int[] slotBuffer;
    public static int traverseCount = 0;

    static {
        slotBuffer = new int[25];
        // The field initialisers run first, so these aliases point at the same three already built
        // text objects; nulling one field later does not clear its alias.
        fallbackText = ModalMenu.retryMessage;
        fallbackTextAlt = ModalMenu.logoutMessage;
        defaultText = ModalMenu.badSessionMessage;
    }

    /**
     * Returns a hit from ToolTip.objectCache as is. On a miss it tries loadIfComplete and caches
     * only a non-null result, so a null return leaves nothing behind and the next call with the
     * same id tries the load again.
     */
    public static CacheableNode getCachedEntry(int id, byte b) {
        if (b != 83) {
            drawScreen(null, (byte) -54, null);
        }
        ++cacheLookupCount;
        final CacheableNode cached = ToolTip.objectCache.getEntry(false, id);
        if (cached != null) {
            return cached;
        }
        final CacheableNode loaded = ModelPool.loadIfComplete(ArchiveCache.archive, 1442206280, false, BitmapPool.fallbackArchive, id);
        if (loaded != null) {
            ToolTip.objectCache.putEntry(0, loaded, id);
        }
        return loaded;
    }

    /**
     * Drops the static references of this class and TileInfo.renderer; retryMessage and
     * defaultText are kept unless key is 3754. Because drawScreen paints through
     * TileInfo.renderer, a later drawScreen with b 49 throws inside its inner try and falls back
     * to canvas.repaint().
     */
    public static void releaseResources(int key) {
        ModalMenu.slotBuffer = null;
        ModalMenu.fallbackTextAlt = null;
        ModalMenu.badSessionMessage = null;
        TileInfo.renderer = null;
        ModalMenu.fallbackText = null;
        ModalMenu.artLabel = null;
        ModalMenu.logoutMessage = null;
        if (key == 3754) {
            ModalMenu.retryMessage = null;
            ModalMenu.defaultText = null;
        }
    }

    public static void drawStatusBar(byte b) {
        ++ModalMenu.drawCount;
        if (b < 1) {
            ModalMenu.slotBuffer = null;
        }
        // The hover text at the view's top left: the menu's first option when there are at least
        // 2 (Cancel is the other), or what the selected item or spell does.
        if (~MenuState.optionCount <= -3 || ~MenuBuffer.itemSelected != -1 || ItemCache.spellSelected) {
            GameString joinText;
            // ~itemSelected == -2 means itemSelected is 1. With fewer than 2 options the text is
            // then built from ToolTip.useOption and GameCanvas.menuText rather than from a menu
            // entry.
            if (~MenuBuffer.itemSelected == -2 && MenuState.optionCount < 2) {
                joinText = TileMap.concat(new GameString[] { ToolTip.useOption, ClickTracker.spaceText, GameCanvas.menuText, ScrollBar.scrollLabel }, (byte) -123);
            } else if (ItemCache.spellSelected && MenuState.optionCount < 2) {
                joinText = TileMap.concat(new GameString[] { WidgetNode.menuLabel, ClickTracker.spaceText, GameApplet.activeLabel, ScrollBar.scrollLabel }, (byte) 102);
            } else {
                // Otherwise the entry at index optionCount - 1 is shown, so 3 options show
                // optionTexts[2].
                joinText = ConfigOptions.optionTexts[-1 + MenuState.optionCount];
            }
            // Past 2 options the text adds how many more there are, so 5 options show 3.
            if (~MenuState.optionCount < -3) {
                // ~optionCount < -3 means optionCount > 2; the count is formatted by
                // FormatUtil.fromInt and placed between suffixText and closingText.
                joinText = TileMap.concat(new GameString[] { joinText, TextParts.suffixText, FormatUtil.fromInt(MenuState.optionCount - 2, 2218), MessageParts.closingText }, (byte) -78);
            }
            ChatFontNode.boldFont.drawText(joinText, 4, 15, 16777215, 0, FrameCounter.gameCycle / 1000);
        }
    }

    /**
     * Reads a local player update from GameString.inBuffer in bit mode: a 1-bit flag, and when it
     * is not 0, a 2-bit mode choosing one of four layouts. Bit access is begun here and not ended,
     * so the caller keeps reading bits after this returns. The bits used are 1 when the flag is 0,
     * else 3, 7, 10 or 21 for modes 0 to 3.
     */
    public static void processBitStream(byte b) {
        ++ModalMenu.packetCount;
        GameString.inBuffer.beginBitAccess((byte) -127);
        final int flag = GameString.inBuffer.readBits(1, (byte) 103);
        // For any b from -2 to 104, (51 - b) / 54 is 0 and the modulo throws ArithmeticException
        // before the mode is read.
        final int check = 104 % ((51 - b) / 54);
        if (~flag != -1) {
            final int mode = GameString.inBuffer.readBits(2, (byte) 123);
            // Mode 0 only appends 2047 to ActorCache.updateIndices and grows updateListSize by
            // one; the other modes append it only when their 1-bit flag is 1.
            if (~mode == -1) {
                ActorCache.updateIndices[ClickTracker.updateListSize++] = 2047;
            } else if (mode == 1) {
                // Mode 1 passes one 3-bit channel to shiftHistory with false; mode 2 passes two
                // with true, in stream order.
                final int channel = GameString.inBuffer.readBits(3, (byte) 116);
                TimerTask.localPlayer.shiftHistory((byte) 110, false, channel);
                if (GameString.inBuffer.readBits(1, (byte) 113) == 1) {
                    ActorCache.updateIndices[ClickTracker.updateListSize++] = 2047;
                }
            } else if (~mode == -3) {
                final int firstChannel = GameString.inBuffer.readBits(3, (byte) 122);
                TimerTask.localPlayer.shiftHistory((byte) 117, true, firstChannel);
                final int secondChannel = GameString.inBuffer.readBits(3, (byte) 124);
                TimerTask.localPlayer.shiftHistory((byte) 119, true, secondChannel);
                if (GameString.inBuffer.readBits(1, (byte) 102) == 1) {
                    ActorCache.updateIndices[ClickTracker.updateListSize++] = 2047;
                }
            } else if (mode == 3) {
                // In mode 3 the flag comes first, then the 2-bit plane written straight into
                // ClientState.plane, then two 7-bit values around a 1-bit toggle. Reading these in
                // another order would shift every later field.
                if (GameString.inBuffer.readBits(1, (byte) 120) == 1) {
                    ActorCache.updateIndices[ClickTracker.updateListSize++] = 2047;
                }
                ClientState.plane = GameString.inBuffer.readBits(2, (byte) 113);
                final int firstLevel = GameString.inBuffer.readBits(7, (byte) 120);
                final int toggle = GameString.inBuffer.readBits(1, (byte) 98);
                final int secondLevel = GameString.inBuffer.readBits(7, (byte) 104);
                TimerTask.localPlayer.setPosition(firstLevel, toggle == 1, 100, secondLevel);
            }
        }
    }

    /**
     * Finds item definitions whose names contain every part of the given text. Matching names go
     * to AnimatedObject.labelArray and their ids to BitBuffer.labelIndices, with
     * TextMatches.matchCount as the count. Parts are stored from index count onwards, and count
     * then marks the end of the stored parts.
     */
    public static void collectTextNodes(int count, GameString fromBytes) {
        ++ModalMenu.traverseCount;
        // A null or empty text matches nothing; the else branch only zeroes matchCount.
        if (fromBytes != null && ~fromBytes.length(count ^ 0xFFFFFFA3) != -1) {
            GameString rest = fromBytes;
            final GameString[] array = new GameString[100];
            // Split the text into parts at each separator.
            while (true) {
                final int separator = rest.findChar(29, 32);
                if (separator == -1) {
                    break;
                }
                // Each part is cut before the separator and passed through splitAfter. Empty
                // results are dropped, so two separators in a row add no part; the array holds at
                // most 100 parts.
                final GameString part = rest.substring(0, 0, separator).splitAfter((byte) (-127));
                if (part.length(120) > 0) {
                    array[count++] = part.duplicate(true);
                }
                // rest continues just past the separator, so the loop ends once no separator
                // remains and the tail is handled after it.
                rest = rest.trimTo(1 + separator, (byte) (-116));
            }
            final GameString lastPart = rest.splitAfter((byte) (-127));
            // ~length < -1 means length > 0, the same empty check as inside the loop.
            if (~lastPart.length(-44) < -1) {
                array[count++] = lastPart.duplicate(true);
            }
            TextMatches.matchCount = 0;
            // Scans every id below TableSizes.itemCount, loading each definition, and keeps only
            // those with templateId -1 and a name.
            for (int index = 0; ~index > ~TableSizes.itemCount; ++index) {
                final ObjectDefinition definition = TileCache.loadItemDefinition(true, index);
                if (definition.templateId == -1 && definition.name != null) {
                    final GameString duplicate = definition.name.duplicate(true);
                    int i = 0;
                    // i stops at the first part whose indexOf in the name is -1; reaching count
                    // means all parts were found. Example: with parts "a" and "b", a name holding
                    // both is kept and one holding only "a" is skipped.
                    while (i < count) {
                        if (~duplicate.indexOf(array[i], (byte) (-62)) == 0) {
                            break;
                        }
                        ++i;
                    }
                    if (i >= count) {
                        AnimatedObject.labelArray[TextMatches.matchCount] = duplicate;
                        BitBuffer.labelIndices[TextMatches.matchCount] = index;
                        ++TextMatches.matchCount;
                        // Returns as soon as labelArray is full, leaving later ids unscanned.
                        if (~TextMatches.matchCount <= ~AnimatedObject.labelArray.length) {
                            return;
                        }
                    }
                }
            }
        }
        else {
            TextMatches.matchCount = 0;
        }
    }

    /**
     * Replaces what sits in one slot of one tile. The old object of slot type 0 to 3 is looked up
     * in Connection.sceneMap, removed, and its clipping undone in PortSelector.tileInfos[plane].
     * Then, when newObjectId is 0 or more, the new one is added through ItemCache.addLocation, so
     * a negative id only removes.
     */
    public static void processSceneLocation(final int plane, final int type, int newObjectId, final int newRotation, final int newType, final int x, final int y, final int guard) {
        ++ModalMenu.mapObjectCount;
        // ~x <= -2 is x >= 1 and ~y >= -103 is y <= 102, so only tiles 1 to 102 on both axes are
        // touched; a change at 0 or 103 is ignored.
        if (~x <= -2 && ~y <= -2 && x <= 102 && ~y >= -103) {
            // In low memory only the plane shown is built, so only changes on that plane are made.
            if (DetailSettings.lowMemory && plane != ClientState.plane) {
                return;
            }
            final int unusedKey = -1;
            int unusedFlags = 0;
            int objectA = 0;
            final int unusedExtra = 0;
            // Each type reads a different sceneMap slot; a type outside 0 to 3 leaves objectA at
            // 0, so nothing is removed.
            if (~type == -1) {
                objectA = Connection.sceneMap.getObjectA(plane, x, y);
            }
            if (~type == -2) {
                objectA = Connection.sceneMap.getObjectB(plane, x, y);
            }
            if (type == 2) {
                objectA = Connection.sceneMap.getObjectC(plane, x, y);
            }
            if (type == 3) {
                objectA = Connection.sceneMap.getObjectD(plane, x, y);
            }
            // ~objectA != -1 is objectA != 0, with 0 taken as an empty slot.
            if (~objectA != -1) {
                // The object id sits in the upper bits of the packed key.
                final int objectId = (objectA & 0x1FFFE218) >> -230019314;
                final int info = Connection.sceneMap.getObjectConfig(plane, x, y, objectA);
                final int objectType = info & 0x1F;
                // Java uses only the low five bits of a shift count, so the id shift is by 14 and
                // this one by 6. With mask 0xD7 the rotation is bits 6 and 7, giving 0 to 3; for
                // example, info 0xC5 gives type 5 and rotation 3.
                final int objectRotation = (info & 0xD7) >> -1398994746;
                // In every type the object leaves sceneMap first. Type 0 then adds wall flags back
                // only when the definition's clipType is not 0.
                if (~type == -1) {
                    Connection.sceneMap.removeA(plane, x, y);
                    final LocDefinition cachedDefinition = ActionHandler.getCachedDefinition(objectId, -117);
                    if (~cachedDefinition.clipType != -1) {
                        PortSelector.tileInfos[plane].addWallFlags(x, objectType, cachedDefinition.blocksProjectiles, 124, y, objectRotation);
                    }
                }
                if (~type == -2) {
                    Connection.sceneMap.removeB(plane, x, y);
                }
                if (type == 2) {
                    Connection.sceneMap.removeC(plane, x, y);
                    final LocDefinition cachedDefinition2 = ActionHandler.getCachedDefinition(objectId, -118);
                    // ~v < -104 is v > 103, so both size and sizeY must keep the footprint inside
                    // 103 on both axes. Otherwise the method returns with the object removed from
                    // sceneMap but its area not cleared, skipping the new object and the guard
                    // check too. Example: x 100 with size 4 gives 104 and returns.
                    if (x - -cachedDefinition2.size > 103 || y - -cachedDefinition2.size > 103 || ~(x - -cachedDefinition2.sizeY) < -104 || ~(y + cachedDefinition2.sizeY) < -104) {
                        return;
                    }
                    if (~cachedDefinition2.clipType != -1) {
                        PortSelector.tileInfos[plane].clearArea(cachedDefinition2.size, cachedDefinition2.blocksProjectiles, cachedDefinition2.sizeY, y, x, objectRotation, (byte) (-125));
                    }
                }
                if (type == 3) {
                    Connection.sceneMap.removeD(plane, x, y);
                    // Only objects with clipType 1 clear the blocked flag.
                    if (~ActionHandler.getCachedDefinition(objectId, -123).clipType == -2) {
                        PortSelector.tileInfos[plane].clearBlockedFlag(95, y, x);
                    }
                }
            }
            if (newObjectId >= 0) {
                // The level given to addLocation rises by one when bit 0x2 of tileFlags[1] is set
                // at this tile and plane is below 3, while sceneMap and tileInfos still use plane
                // itself.
                int level = plane;
                if (level < 3 && (TileMap.tileFlags[1][x][y] & 0x2) == 0x2) {
                    ++level;
                }
                ItemCache.addLocation(x, 127, newRotation, Connection.sceneMap, plane, newType, y, level, newObjectId, PortSelector.tileInfos[plane]);
            }
        }
        if (guard >= -14) {
            ModalMenu.fallbackText = null;
        }
    }

    /**
     * Paints one frame of the pre-game screens, using primary for most text and secondary for the
     * timer line. A full redraw hands both fonts to FrameRenderer.renderFrame and skips the rest.
     * Otherwise the state-specific parts, tab sprite and world box are drawn, and b 49 copies the
     * result to the canvas. A RuntimeException is rethrown through GameString.wrapException with
     * the arguments, non-null fonts shown as {...}.
     */
    public static void drawScreen(final Font primary, final byte b, final Font secondary) {
        try {
            ++ModalMenu.interfaceDrawCount;
            if (RedrawState.fullRedraw) {
                FrameRenderer.renderFrame(secondary, primary, (byte) (-71));
            }
            else {
                // ~s == -1 is state 0 and ~s == -6 is state 5; both show the loading bar.
                if (~GameState.gameState == -1 || ~GameState.gameState == -6) {
                    int offset = 20;
                    primary.drawString(LocDefinition.currentLoadingText, 382, -offset + 245, 16777215, -1);
                    // With offset 20 the text sits at y 225 and the bar at y 233. The filled part
                    // is 3 px per percent of the 300 px inner bar, so 50 percent fills 150 px from
                    // x 232 and the black remainder starts at x 382.
                    final int barY = -offset + 253;
                    Rasterizer2D.drawRect(230, barY, 304, 34, 9179409);
                    Rasterizer2D.drawRect(231, barY + 1, 302, 32, 0);
                    Rasterizer2D.fillRect(232, 2 + barY, 3 * ChatLog.loadingPercent, 30, 9179409);
                    Rasterizer2D.fillRect(232 - -(ChatLog.loadingPercent * 3), barY - -2, -(ChatLog.loadingPercent * 3) + 300, 30, 0);
                    primary.drawString(LoadingScreen.statusText, 382, 276 - offset, 16777215, -1);
                }
                if (GameState.gameState == 20) {
                    int lineY = 211;
                    // The sprite is centred on (382, 271) by subtracting half its size. The header
                    // lines land at y 211, 226 and 241, with an extra 10 px gap before the
                    // username at 266 and the masked password at 281.
                    ChatLog.cachedSprite.draw(-(ChatLog.cachedSprite.width / 2) + 382, -(ChatLog.cachedSprite.height / 2) + 271);
                    primary.drawString(LoginTexts.headerLine1, 382, lineY, 16776960, 0);
                    lineY += 15;
                    primary.drawString(LoginTexts.headerLine2, 382, lineY, 16776960, 0);
                    lineY += 15;
                    primary.drawString(LoginTexts.headerLine3, 382, lineY, 16776960, 0);
                    lineY += 15;
                    lineY += 10;
                    primary.drawLeft(TileMap.concat(new GameString[] { ResourceCache.usernameLabel, Widget.formatLabel(Credentials.username) }, (byte) (-76)), 272, lineY, 16777215, 0);
                    lineY += 15;
                    primary.drawLeft(TileMap.concat(new GameString[] { FrameCounter.passwordLabel, Credentials.password.masked((byte) (-115)) }, (byte) (-110)), 274, lineY, 16777215, 0);
                    lineY += 15;
                }
                if (GameState.gameState == 10) {
                    ChatLog.cachedSprite.draw(202, 171);
                    // screenState 0 draws the prompt and two buttons. Each button sprite sits 73
                    // px left of and 20 px above its buttonX and buttonY, with the label wrapped
                    // in the 144 by 40 box over it.
                    if (~LoginScreen.screenState == -1) {
                        int textY = 251;
                        primary.drawString(MouseState.promptText, 382, textY, 16776960, 0);
                        textY += 30;
                        int buttonY = 291;
                        int buttonX = 302;
                        FormatUtil.cachedSprite.draw(-73 + buttonX, buttonY - 20);
                        primary.drawWrapped(TileMap.okText, buttonX - 73, -20 + buttonY, 144, 40, 16777215, 0, 1, 1, 0);
                        buttonX = 462;
                        FormatUtil.cachedSprite.draw(-73 + buttonX, -20 + buttonY);
                        primary.drawWrapped(ChatLog.cancelText, -73 + buttonX, -20 + buttonY, 144, 40, 16777215, 0, 1, 1, 0);
                    }
                    else if (~LoginScreen.screenState == -3) {
                        int buttonX = 302;
                        int lineY = 211;
                        primary.drawString(LoginTexts.headerLine1, 382, lineY, 16776960, 0);
                        lineY += 15;
                        int buttonY = 321;
                        primary.drawString(LoginTexts.headerLine2, 382, lineY, 16776960, 0);
                        lineY += 15;
                        primary.drawString(LoginTexts.headerLine3, 382, lineY, 16776960, 0);
                        lineY += 15;
                        lineY += 10;
                        // The focused field shows a blinking marker.
                        primary.drawLeft(TileMap.concat(new GameString[] { ResourceCache.usernameLabel, Widget.formatLabel(Credentials.username), (((FocusState.selectionMode == 0) ? 1 : 0) & ((~(FrameCounter.gameCycle % 40) > -21) ? 1 : 0)) != 0x0 ? BlinkText.highlightText :NameConstants.emptyName }, (byte) (-92)), 272, lineY, 16777215, 0);
                        lineY += 15;
                        // The marker shows while gameCycle % 40 is below 20 (~v > -21 is v < 20),
                        // so it is on for 20 cycles and off for 20; selectionMode 0 puts it on the
                        // username and 1 on the password.
                        primary.drawLeft(TileMap.concat(new GameString[] { FrameCounter.passwordLabel, Credentials.password.masked((byte) (-115)), (((FocusState.selectionMode == 1) ? 1 : 0) & ((~(FrameCounter.gameCycle % 40) > -21) ? 1 : 0)) != 0x0 ? BlinkText.highlightText :NameConstants.emptyName }, (byte) (-107)), 274, lineY, 16777215, 0);
                        lineY += 15;
                        FormatUtil.cachedSprite.draw(-73 + buttonX, buttonY - 20);
                        primary.drawString(GameLogic.currentTitle, buttonX, buttonY - -5, 16777215, 0);
                        buttonX = 462;
                        FormatUtil.cachedSprite.draw(-73 + buttonX, buttonY - 20);
                        primary.drawString(ButtonLabels.rightLabel, buttonX, buttonY - -5, 16777215, 0);
                    }
                    else if (LoginScreen.screenState == 3) {
                        int buttonX = 382;
                        int lineY = 236;
                        int buttonY = 321;
                        primary.drawString(TitleAssets.titleLabel, 382, 211, 16776960, 0);
                        primary.drawString(LoginTexts.infoA, 382, lineY, 16777215, 0);
                        lineY += 15;
                        primary.drawString(ArchiveStore.infoB, 382, lineY, 16777215, 0);
                        lineY += 15;
                        primary.drawString(InfoTexts.infoC, 382, lineY, 16777215, 0);
                        lineY += 15;
                        primary.drawString(TaskQueue.docMStringCopy, 382, lineY, 16777215, 0);
                        lineY += 15;
                        FormatUtil.cachedSprite.draw(buttonX - 73, -20 + buttonY);
                        primary.drawString(ButtonLabels.rightLabel, buttonX, 5 + buttonY, 16777215, 0);
                    }
                }
                // Zeroed after flushing so a pending flush runs once, not on every frame.
                if (FlushState.pendingFlush > 0) {
                    FlushHelper.flush(FlushState.pendingFlush, 18588);
                    FlushState.pendingFlush = 0;
                }
                FrameTimer.blendPalette(b + 23);
                // showAlt picks tab sprite 1, otherwise 0.
                RegionLoader.tabSprites[(!ToolTip.showAlt) ? 0 : 1].draw(725, 463);
                // Past state 5 (~v < -6 is v > 5), with loginResult other than 2 and loadStage 0,
                // the world box is drawn.
                if (~GameState.gameState < -6 && ~LoginTexts.loginResult != -3 && LoadProgress.loadStage == 0) {
                    // The splash sprite is loaded lazily: the frame that loads it draws nothing,
                    // and it is drawn from the next frame on. If loading gives null, the load is
                    // tried again each frame.
                    if (SplashScreen.splashSprite == null) {
                        SplashScreen.splashSprite = Clock.loadNamedSprite(b ^ 0xFFFFFFA9, NameConstants.emptyName, LabelTable.buttonLabel, NpcEntity.store8);
                    }
                    else {
                        int baseY = 463;
                        int boxWidth = 100;
                        int baseX = 5;
                        SplashScreen.splashSprite.draw(baseX, baseY);
                        int boxHeight = 35;
                        // The world line is placed at x 5 + 100 / 2 = 55, y 463 + 35 / 2 - 2 =
                        // 478, and the timer line below at y 492.
                        primary.drawString(TileMap.concat(new GameString[] { TileInfo.worldLabel, ClickTracker.spaceText, FormatUtil.fromInt(GameState.worldId, 2218) }, (byte) 100), baseX - -(boxWidth / 2), -2 + (baseY + boxHeight / 2), 16777215, 0);
                        if (SceneManager.frameTimer == null) {
                            secondary.drawString(TimerTexts.timerMissingText, boxWidth / 2 + baseX, baseY + boxHeight / 2 - -12, 16777215, 0);
                        }
                        else {
                            secondary.drawString(RedrawState.timerPresentText, baseX + boxWidth / 2, baseY - (-(boxHeight / 2) - 12), 16777215, 0);
                        }
                    }
                }
                // Any exception while painting, including a null renderer, falls back to asking
                // the canvas to repaint and is not passed on.
                try {
                    if (b == 49) {
                        final Graphics graphics = GameFrame.canvas.getGraphics();
                        TileInfo.renderer.paint(graphics, 0, 0, (byte) (-125));
                    }
                }
                catch (Exception ex) {
                    GameFrame.canvas.repaint();
                }
            }
        }
        catch (RuntimeException ex2) {
            throw GameString.wrapException(ex2, "cb.B(" + ((primary != null) ? "{...}" : "null") + ',' + b + ',' + ((secondary != null) ? "{...}" : "null") + ')');
        }
    }
}
