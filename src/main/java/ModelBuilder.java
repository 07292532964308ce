/**
 * Holds client-wide static counters, labels and caches, and supplies helpers for widget hit
 * testing, sprite loading, three-part message labels and per-widget slot arrays. findWidgetAt
 * walks a widget array recursively, clipping each level to its parent's rectangle. loadSprite and
 * loadSpriteArray build Sprite objects, either from an archive or from parallel static tables.
 * sendMessageById picks three labels by channelType and then switches the game state to 10, while
 * setSlotValue grows and writes the arrays of a SpriteSheet kept per widget id. clearCachedText
 * nulls labels set in the static block, including defaultLabel, which case 19 of sendMessageById
 * passes on.
 */
public class ModelBuilder {

    public static int auxCounter;
    public static int extraCounter;
    public static int setWidgetCalls;
    public static int loadCalls;
    public static int hitTestCalls;
    public static Sprite cachedSprite;
    public static int slotCalls;
    public static int spriteLoadCalls;
    public static GameString loadedLabel;
    public static int messageCalls;
    public static int baseCounter;
    public static GameString invitedOnlyLabel;
    public static GameString defaultLabel;
    /**
     * Sized for 200 entries in the static block; clearCachedText sets it to null.
     */
    public static int[] friendWorlds;
    public static GameString lLabel;
    public static int miscCounter;
    public static int spareCounter;
    public static int tallyCounter;
    public static int overflowCounter;
    public static int lastIndex;
    public static boolean loading;
    public static GameString wordpackLabel;
    public static int spellChildIndex;
    public static volatile int mousePressY;

    static {
        baseCounter = 0;
        invitedOnlyLabel = ActionHandler.createEncodedText("Sorry invited players only)3", -112);
        lLabel = ActionHandler.createEncodedText("l", -123);
        lastIndex = -1;
        wordpackLabel = ActionHandler.createEncodedText("Loaded wordpack", -119);
        // defaultLabel and loadedLabel alias the same instances as invitedOnlyLabel and
        // wordpackLabel, so nulling one field leaves the other still holding the text.
        defaultLabel = invitedOnlyLabel;
        loadedLabel = wordpackLabel;
        spellChildIndex = -1;
        friendWorlds = new int[200];
        mousePressY = 0;
    }

    public ModelBuilder() {
    }

    // Finds the widget under (mouseX, mouseY) among the children of parentId, searching nested containers first.
    public static Widget findWidgetAt(int mouseX, int bottom, int originX, int top, int originY, int right,
                                      Widget[] widgets, int offsetB, int offsetA,
                                      int parentId, int mouseY, Widget excluded) {
        try {
            hitTestCalls++;
            // Half-open clip test against this level's rectangle: offsetA is the left edge and
            // right, top and bottom are the others. A point on right or bottom counts as outside,
            // and nothing below is searched.
            if (mouseX < offsetA || mouseY < top || mouseX >= right || mouseY >= bottom) {
                return null;
            }
            // Scans from offsetB to the end; the first matching child in array order wins, and a
            // container's descendants are tried before the container itself.
            for (int index = offsetB; widgets.length > index; index++) {
                Widget child = widgets[index];
                // Only direct children of parentId count; a hidden child or the excluded widget is
                // skipped together with its whole subtree.
                if (child != null
                        && parentId == child.parentId
                        && !WidgetVisibility.isHidden(child, (byte) -119)
                        && excluded != child) {

                    // Screen position is the parent's left or top plus the child offset minus the
                    // parent's scroll; e.g. left 100, originX 20 and child.x 50 give nx 130.
                    int nx = offsetA + (child.x - originX);
                    int ny = top + (child.y - originY);

                    // Type 0 widgets are containers: recurse with the child's rectangle as the new
                    // clip and its scroll as the new origin, first over the flat array by parent
                    // id, then over its own children array.
                    if (child.type == 0) {
                        Widget r1 = findWidgetAt(mouseX, ny + child.height, child.scrollX,
                                ny, child.scrollY, nx + child.width, widgets, 0,
                                nx, child.id, mouseY, excluded);
                        if (r1 != null) return r1;

                        if (child.children != null) {
                            Widget r2 = findWidgetAt(mouseX, ny + child.height, child.scrollX,
                                    ny, child.scrollY, nx + child.width,
                                    child.children, 0, nx, child.id,
                                    mouseY, excluded);
                            if (r2 != null) return r2;
                        }
                    }

                    // A widget is returned only when its settings pass isDropTarget and the point
                    // lies in its own half-open rectangle; otherwise the scan goes on.
                    if (ColourUtil.isDropTarget(CachedArchive.getWidgetSettings(child, 101), 0)
                            && mouseX >= nx
                            && mouseY >= ny
                            && mouseX < nx + child.width
                            && mouseY < ny + child.height) {
                        return child;
                    }
                }
            }
            return null;
        } catch (RuntimeException runtimeexception) {
            // Rethrows with the arguments recorded, arrays shown only as present or null.
            throw GameString.wrapException(runtimeexception,
                    "hf.E(" + mouseX + ',' + bottom + ',' + originX + ',' + top + ',' + originY
                            + ',' + right + ','
                            + (widgets != null ? "{...}" : "null") + ',' + offsetB
                            + ',' + offsetA + ',' + parentId + ',' + mouseY + ','
                            + (excluded != null ? "{...}" : "null") + ')');
        }
    }

    public static void setFontArchive(int mode, Archive archive) {
        setWidgetCalls++;
        // The archive is stored only when mode is -28; any other mode just counts the call.
        if (mode == -28) FontData.fontArchive = archive;
    }

    public static Sprite loadSprite(byte mode, Archive archive, GameString fileGroup,
                                    GameString spriteName) {
        try {
            loadCalls++;
            // Resolves the group by name, then the file by name inside that group, and decodes
            // that group and file pair.
            int groupId = archive.lookupFileId(fileGroup, (byte) -72);
            int fileId = archive.lookupFileId(spriteName, false, groupId);
            // Throws ArithmeticException, which the catch below wraps, when mode is 14 through
            // 118, since the divisor is then zero.
            int unused = 28 % ((66 - mode) / 53);
            return SpriteDecoder.decodeSprite(archive, (byte) -108, fileId, groupId);
        } catch (RuntimeException runtimeexception) {
            throw GameString.wrapException(runtimeexception,
                    "hf.A(" + mode + ',' + (archive != null ? "{...}" : "null") + ','
                            + (fileGroup != null ? "{...}" : "null") + ','
                            + (spriteName != null ? "{...}" : "null") + ')');
        }
    }

    public static void clearCachedText(byte b) {
        wordpackLabel = null;
        defaultLabel = null;
        loadedLabel = null;
        // Throws ArithmeticException for b from -26 through 82 (zero divisor), after the first
        // three fields are already nulled; sendMessageById passes 91, giving divisor 1.
        int unused = 45 % ((b - 28) / 55);
        friendWorlds = null;
        cachedSprite = null;
        lLabel = null;
        invitedOnlyLabel = null;
    }

    /**
     * Builds one sprite for each index 0..FrameCounter.spriteCount - 1 from the parallel offset, size
     * and pixel tables; every sprite gets the same full canvas size.
     */
    public static Sprite[] loadSpriteArray(byte mode) {
        spriteLoadCalls++;
        // Every table must hold at least spriteCount entries, and each pixel table at least width
        // * height bytes.
        Sprite[] sprites = new Sprite[FrameCounter.spriteCount];

        for (int i = 0; i < FrameCounter.spriteCount; i++) {
            sprites[i] = new Sprite();
            sprites[i].fullWidth = SpriteMetrics.maxWidth;
            sprites[i].fullHeight = ClientState.maxHeight;
            sprites[i].offsetX = SpriteLayout.offsetsX[i];
            sprites[i].offsetY = FogSettings.spriteOffsetsY[i];
            sprites[i].width = TileInfo.spriteWidths[i];
            sprites[i].height = ChatInput.spriteHeights[i];

            // Example: width 4 and height 3 give 12 palette lookups.
            int sz = sprites[i].height * sprites[i].width;
            byte[] data = SpriteRenderer.spritePixels[i];
            sprites[i].pixels = new int[sz];
            // ~j > ~sz is the same test as j < sz; each byte goes through BitMath.and with 255
            // before it indexes the palette.
            for (int j = 0; ~j > ~sz; j++) {
                sprites[i].pixels[j] =
                        ClientState.palette[BitMath.and(data[j], 255)];
            }
        }

        // Throws ArithmeticException for mode -16 through 92, after every sprite is built but
        // before clearState runs.
        int unused = 76 % ((38 - mode) / 55);
        LinkedQueue2.clearState(-89);
        return sprites;
    }

    public static void sendMessageById(int messageId, int channelType) {
        // Any messageId other than 23292 first nulls the cached labels, including defaultLabel
        // used by case 19. With 23292 every fourth argument below is 0, since 23292 ^ 0x5afc and
        // 23292 - 23292 are both 0.
        if (messageId != 23292) clearCachedText((byte) 91);
        messageCalls++;

        // ~channelType == k means channelType == -k - 1, so the chain handles -3, -2, -1, 3 to 14,
        // 16 to 20 and 22 to 27; any other value, such as 0, 15 or 21, falls to the branch with
        // ConnectAttempts.errorLabel.
        if (channelType == -3) {
            LabelHolder.setLabels(BitMath.text01, ToolTipHolder.labelM3B, ChatRoom.labelM3C, 0);
        } else if (~channelType == 1) {
            LabelHolder.setLabels(BitMath.text02, BitMath.text03,
                    PromptTexts.labelM2C, messageId ^ 0x5afc);
        } else if (channelType == -1) {
            LabelHolder.setLabels(BitMath.text04, IntLookupTable.noResponseMessage, ChatRoom.labelM1C, 0);
        } else if (~channelType != -4) {
            if (~channelType != -5) {
                if (~channelType == -6) {
                    LabelHolder.setLabels(BitMath.text05, LabelTable.alreadyLoggedInText, ItemCache.tryAgainTextAlias, 0);
                } else if (~channelType != -7) {
                    if (~channelType != -8) {
                        if (~channelType != -9) {
                            if (channelType == 9) {
                                LabelHolder.setLabels(BitMath.text06, ActionHandler.limitTextAlias, ChatRoom.label9C, 0);
                            } else if (~channelType == -11) {
                                LabelHolder.setLabels(BitMath.text07, IntEntry.connectText, ModalMenu.defaultText, 0);
                            } else if (~channelType == -12) {
                                LabelHolder.setLabels(BitMath.text08, FontTable.label11B, SpriteSheet.label11C, 0);
                            } else if (channelType == 12) {
                                LabelHolder.setLabels(BitMath.text09, SpriteDecoder.label12B, ToolTip.label12C, 0);
                            } else if (channelType == 13) {
                                LabelHolder.setLabels(BitMath.text10, FogSettings.defaultError, ChatRoom.label13C, 0);
                            } else if (~channelType == -15) {
                                LabelHolder.setLabels(BitMath.text11, SceneManager.activeNotice, LabelTable.label14C, 0);
                            } else if (channelType != 16) {
                                if (channelType == 17) {
                                    LabelHolder.setLabels(BitMath.text12, SceneManager.lastMembersNotice, DrawQueue.freeAreaText, 0);
                                } else if (channelType == 18) {
                                    LabelHolder.setLabels(BitMath.text13,
                                            TextPool.label18B,
                                            ErrorCounter.titleText, messageId - 23292);
                                } else if (~channelType == -20) {
                                    LabelHolder.setLabels(GameString.label19A, GameString.label19B, defaultLabel, 0);
                                } else if (~channelType == -21) {
                                    LabelHolder.setLabels(BitMath.text14, TimerHolder.label20B, ChatRoom.label20C, 0);
                                } else if (~channelType == -23) {
                                    LabelHolder.setLabels(BitMath.text15, SpriteDecoder.label22B, ModalMenu.fallbackText, 0);
                                } else if (~channelType != -24) {
                                    if (~channelType != -25) {
                                        if (~channelType == -26) {
                                            LabelHolder.setLabels(BitMath.text16, TextSet.label25B, ChatRoom.label25C, 0);
                                        } else if (channelType == 26) {
                                            LabelHolder.setLabels(BitMath.text17, ConfigOptions.blockedLabel, Clock.activeLabel, messageId - 23292);
                                        } else if (~channelType != -28) {
                                            LabelHolder.setLabels(BitMath.text18, ConnectAttempts.errorLabel,
                                                    ChatRoom.labelOtherC, 0);
                                        } else {
                                            LabelHolder.setLabels(BitMath.text19, BitMath.text20, ToolTip.label27C, 0);
                                        }
                                    } else {
                                        LabelHolder.setLabels(BitMath.text21, FormatUtil.label24B, Scrollable.label24C, 0);
                                    }
                                } else {
                                    LabelHolder.setLabels(BitMath.text22, CaptionTable.label23B, LabelTable.label23C, 0);
                                }
                            } else {
                                LabelHolder.setLabels(BitMath.text23, IntLookupTable.tooManyLoginsMessage,
                                        MouseState.label16C, messageId ^ 0x5afc);
                            }
                        } else {
                            LabelHolder.setLabels(BitMath.text24, IntEntry.connectMessage, Preloader.offlineAlias, 0);
                        }
                    } else {
                        LabelHolder.setLabels(BitMath.text25, DrawQueue.worldFullText, GameString.label7C,
                                messageId ^ 0x5afc);
                    }
                } else {
                    LabelHolder.setLabels(BitMath.text26, ImageRenderer.updatedMessageB, FrameCounter.currentReloadText,
                            messageId ^ 0x5afc);
                }
            } else {
                LabelHolder.setLabels(BitMath.text27, ImageFactory.disabledLabel, LinkedQueue2.label4C, 0);
            }
        } else {
            LabelHolder.setLabels(BitMath.text28, BitMath.text29, FrameCounter.currentInvalidText, 0);
        }

        // Every path, the default included, ends by switching the game state to 10.
        NodeTable.setGameState((byte) -119, 10);
    }

    public static void setSlotValue(int slotValue, int widgetId, int guard, int slotIndex, int value) {
        slotCalls++;
        // One SpriteSheet per widgetId, created and stored on first use.
        SpriteSheet sheet = (SpriteSheet) ConfigOptions.slotMap.get(false, widgetId);

        if (sheet == null) {
            sheet = new SpriteSheet();
            ConfigOptions.slotMap.put(sheet, widgetId, (byte) -118);
        }

        // Grows both arrays to slotIndex + 1, copying old entries and filling gaps with value -1
        // and key 0; e.g. length 2 and slotIndex 4 give length 5, with indices 2 and 3 filled and
        // index 4 set below with its key left at 0. slotKeys must be at least as long as
        // slotValues.
        if (sheet.slotValues.length <= slotIndex) {
            int[] newValues = new int[slotIndex - -1];
            int[] newKeys = new int[1 + slotIndex];
            for (int j = 0; j < sheet.slotValues.length; j++) {
                newValues[j] = sheet.slotValues[j];
                newKeys[j] = sheet.slotKeys[j];
            }
            // ~slotIndex < ~j means j < slotIndex, so slotIndex itself is left for the write
            // below.
            for (int j = sheet.slotValues.length; ~slotIndex < ~j; j++) {
                newValues[j] = -1;
                newKeys[j] = 0;
            }
            sheet.slotKeys = newKeys;
            sheet.slotValues = newValues;
        }

        sheet.slotValues[slotIndex] = value;

        // The key is written only when guard is -1403; otherwise the existing key stays.
        if (guard == -1403) {
            sheet.slotKeys[slotIndex] = slotValue;
        }
    }

    public static Sprite backgroundSprite;
    public static int cameraPacketCount;
    public static int cameraRotateSpeed;
    public static int cameraTileX;
    public static int currentSong = -1;
    public static boolean hasFocus;
    public static int lookSpeed;
    /** World tile x of the loaded region's corner (MillisTimer.shiftScene sets it). */
    public static int regionBaseX;
    public static int optionCount;
    public static int packet253Count;
    public static int settingValue;
}
