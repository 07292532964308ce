/**
 * Decodes a record of scalar values, a text value and option lists from a Buffer, holds a set of
 * static message strings that can be cleared, and draws the per-frame overlays above players and
 * NPCs. readFields reads field ids until a zero id and hands each one to readField, which stores
 * the matching value in instance fields. renderOverlays first walks the local player, the other
 * players and the NPCs. For each one it draws icons, health bars and hit marks, and it also
 * records overhead text into the parallel FormatUtil arrays counted by
 * CacheableNode.overheadCount. A second pass then stacks and draws those texts. Both passes share
 * the static ProjectedEntity.projectedX and ScreenState.projectedY, which are read right after
 * each ClickTracker.drawEntity call.
 */
public class ConfigState extends CacheableNode {


    public static GameString pendingText;
    public static GameString mapReadyText;

    public static GameString selectWorldLabel;
    public static int flagCount;
    /**
     * Static initialisers run in textual order, so this value and memberAreaText already exist
     * when the static block copies selectWorldText into selectWorldLabel.
     */
    public static GameString selectWorldText = ActionHandler.createEncodedText("Select a world", -120);
    public static int unusedCounter;
    public static int renderCount;
    public static int readFieldsCount;
    public static GameString invalidLoginText;
    public static int setIndexCount;
    public GameString defaultText = BitMath.emptyText;
    public int secondValue;
    /**
     * Length of whichever option list field 5 or 6 last decoded, and 0 until one of them is read.
     */
    public int entryCount = 0;
    public int firstValue;
    public static int lastIndexA;
    public int optionFlags;
    public static int refreshCount;
    /**
     * Fields 5 and 6 both reallocate this array, so a later one replaces the ids written by an
     * earlier one.
     */
    public int[] optionIds;
    public GameString[] optionNames;
    public static GameString memberAreaText = ActionHandler.createEncodedText("Sie befinden sich in einem Mitglieder)2Gebiet(Q", -99);
    public static int readFieldCount;
    public int[] optionValues;

    public static void flagMatchingEntity(Widget entity, boolean clear){
        flagCount++;
        // Java uses only the low five bits of an int shift count, and -1981569200 & 31 is 16, so
        // index is the upper 16 bits of id.
        int index = entity.id >> -1981569200;
        // Comparing the complements is the same as comparing the values, so this tests index
        // against the chat interface id or selectedObj.
        if (~TileCache.chatInterfaceId == ~index || BitMath2.selectedObj == index) {
            SceneModel.needsRedraw = true;
        }
        // Passing 73 clears only pendingText, selectWorldLabel and selectWorldText, because the
        // wider reset in clearMessages needs key 113.
        if (clear){
            clearMessages((byte) 73);
        }
        // The tabs are flagged for redraw when the widget belongs to the side interface or to the
        // interface of the selected tab.
        if (~index == ~TileCache.sideInterfaceId || ~Packet.tabInterfaces[LoginCache.selectedTab] == ~index) {
            TabState.redrawTabs = true;
        }
    }

    public static void refreshState(int seed){
        CacheRegistry.cache.flush(false);

        refreshCount++;
        int unused = -23 / ((-71 - seed) / 35);
    }

    public static void clearMessages(byte resetKey){
        pendingText = null;

        selectWorldLabel = null;
        selectWorldText = null;
        // Only key 113 also drops the map, member-area and invalid-login strings; every other key
        // leaves those three set.
        if (resetKey == 113) {
            mapReadyText = null;
            memberAreaText = null;
            invalidLoginText = null;
        }
    }

    public void readField(int key, Buffer buffer, int fieldId) {
        readFieldCount++;
        // Field ids map as follows: 1 and 2 read an unsigned byte, 3 reads a string into
        // defaultText, 4 reads an int into optionFlags, 5 reads id and name pairs, and 6 reads id
        // and value pairs. Any other id consumes nothing and changes no field.
        if (fieldId == 1) {
            this.firstValue = buffer.readUByte((byte) -50);
        } else if (~fieldId != -3) {
            if (~fieldId != -4) {
                if (~fieldId == -5) {
                    this.optionFlags = buffer.readInt((byte) 67);
                } else if (~fieldId == -6) {
                    this.entryCount = buffer.readUnsignedShort(-4853);
                    this.optionIds = new int[this.entryCount];
                    this.optionNames = new GameString[this.entryCount];

                    // The loop runs entryCount times and reads an int id and then a string for
                    // each entry, so a count of 0 leaves empty arrays.
                    for (int i = 0; ~this.entryCount < ~i; i++) {
                        this.optionIds[i] = buffer.readInt((byte) -99);
                        this.optionNames[i] = buffer.readString(-126);
                    }
                } else if (~fieldId == -7) {
                    // With the key -16347 that readFields passes, -16347 ^ 11566 is -4853, which
                    // is the same argument field 5 uses.
                    this.entryCount = buffer.readUnsignedShort(key ^ 11566);
                    this.optionIds = new int[this.entryCount];
                    this.optionValues = new int[this.entryCount];

                    for (int i = 0; this.entryCount > i; i++) {
                        this.optionIds[i] = buffer.readInt((byte) 40);
                        this.optionValues[i] = buffer.readInt((byte) -103);
                    }
                }
            } else {
                this.defaultText = buffer.readString(-128);
            }
        } else {
            this.secondValue = buffer.readUByte((byte) -50);
        }

        // readFields always passes -16347, so only direct calls that use another key clear
        // pendingText.
        if (key != -16347) {
            pendingText = null;
        }
    }

    public static void setBaseIndex(int baseIndex, byte b) {
        ImageFactory.mouseIdleTicks = baseIndex;
         // Any b up to 111 clears pendingText, so only 112 to 127 keep it.
         if (b <= 111) {
            pendingText = null;
        }
        setIndexCount++;
    }

    public void readFields(Buffer buffer, byte marker) {
        readFieldsCount++;
        // Any marker other than -86 returns without consuming any bytes from the buffer.
        if (marker == -86) {
            while (true) {
                int fieldId = buffer.readUByte((byte) -50);
                // A zero id ends the record. This loop has no other exit, so the buffer must
                // contain that terminator.
                if (~fieldId == -1) {
                    break;
                }

                readField(-16347, buffer, fieldId);
            }
        }
    }

     public static void renderOverlays(byte offset) {

        // The count is reset before the entity pass, so the overhead arrays hold only texts
        // gathered in this frame.
        CacheableNode.overheadCount = 0;
        renderCount++;
        // index -1 is the local player, then the other players, then the npcs
        for (int index = -1; ~index > ~(NpcList.localCount + Actor.playerCount); index++) {
            Actor entity;
            if (~index == 0) {
                entity = TimerTask.localPlayer;
            } else if (Actor.playerCount > index) {
                entity = TileInfo.players[MusicPlayer.localPlayerIndices[index]];
            } else {
                entity = CacheableNode.npcs[Npc.npcIndices[index + -Actor.playerCount]];
            }

            // Null slots are skipped, and so is any entity for which isMoving(18) returns false.
            if (entity != null && entity.isMoving(18)) {
                if (entity instanceof Npc) {
                    NpcDefinition frameSet = ((Npc) entity).definition;
                    // An NPC whose transformed definition is null is skipped completely, including
                    // its text, health bar and hit marks.
                    if (frameSet.transformIds != null) {
                        frameSet = frameSet.transform(-128);
                    }
                    if (frameSet == null) {
                        continue;
                    }
                }

                // This test is also true for index -1, so the local player takes the player
                // branch.
                if (Actor.playerCount > index) {
                    Player npc = (Player) entity;
                    // Each icon drawn raises the next one by 25, so with both icons the skull sits
                    // 30 above the projected point and the head icon 55 above it.
                    int yOffset = 30;
                    if (npc.skullIcon != -1 || ~npc.headIcon != 0) {
                        ClickTracker.drawEntity((byte) 126, 15 + entity.modelHeight, entity);
                        // A negative projectedX after drawEntity skips drawing; the same test
                        // guards every later sprite and text.
                        if (~ProjectedEntity.projectedX < 0) {
                            if (~npc.skullIcon != 0) {
                                SkullIcons.sprites[npc.skullIcon].draw(-12 + ProjectedEntity.projectedX, -yOffset + ScreenState.projectedY);
                                yOffset += 25;
                            }

                            if (npc.headIcon != -1) {
                                HeadIcons.sprites[npc.headIcon].draw(-12 + ProjectedEntity.projectedX, -yOffset + ScreenState.projectedY);
                                yOffset += 25;
                            }
                        }
                    }

                    // index >= 0 keeps the local player (index -1) out of the indices lookup.
                    // ~hintArrowType == -11 means hintArrowType == 10.
                    if (index >= 0 && ~FrameTimer.hintArrowType == -11 && MusicPlayer.localPlayerIndices[index] == GameCanvas.hintPlayerIndex) {
                        ClickTracker.drawEntity((byte) 126, 15 + entity.modelHeight, entity);
                        if (ProjectedEntity.projectedX > -1) {
                            HintIcons.sprites[1].draw(ProjectedEntity.projectedX - 12, -yOffset + ScreenState.projectedY);
                        }
                    }
                } else {
                    NpcDefinition frameSet = ((Npc) entity).definition;
                    if (frameSet.transformIds != null) {
                        frameSet = frameSet.transform(offset - 147);
                    }

                    // The head icon is drawn only when it is a valid index into HeadIcons.sprites,
                    // which keeps negative or too-large ids out of the array lookup.
                    if (~frameSet.headIcon <= -1 && ~HeadIcons.sprites.length < ~frameSet.headIcon) {
                        ClickTracker.drawEntity((byte) 126, 15 + entity.modelHeight, entity);
                        if (ProjectedEntity.projectedX > -1) {
                            HeadIcons.sprites[frameSet.headIcon].draw(ProjectedEntity.projectedX - 12, -30 + ScreenState.projectedY);
                        }
                    }

                    // Drawn only while gameCycle % 20 is 0..9, so the icon is visible half the
                    // time.
                    if (FrameTimer.hintArrowType == 1 && HintState.hintArrowNpcIndex == Npc.npcIndices[index - Actor.playerCount] && FrameCounter.gameCycle % 20 < 10) {
                        ClickTracker.drawEntity((byte) 126, entity.modelHeight + 15, entity);
                        if (ProjectedEntity.projectedX > -1) {
                            HintIcons.sprites[0].draw(ProjectedEntity.projectedX - 12, -28 + ScreenState.projectedY);
                        }
                    }
                }

                // NPC text is always kept. Player text is kept when publicChatMode is 0 or 3, or
                // when it is 1 and checkFilter accepts the name; && binds tighter than ||, so the
                // Player cast runs only for players.
                if (entity.overheadText != null && (~Actor.playerCount >= ~index || ~ChatSettings.publicChatMode == -1 || ~ChatSettings.publicChatMode == -4 || ~ChatSettings.publicChatMode == -2 && LocDefinition.checkFilter(((Player) entity).playerName, 124))) {
                    ClickTracker.drawEntity((byte) 126, entity.modelHeight, entity);
                    // Texts beyond maxOverheadTexts in one frame are dropped rather than
                    // overwriting earlier entries.
                    if (~ProjectedEntity.projectedX < 0 && CacheableNode.overheadCount < FormatUtil.maxOverheadTexts) {
                        FormatUtil.overheadHalfWidths[CacheableNode.overheadCount] = ChatFontNode.boldFont.getTextWidth(entity.overheadText) / 2;
                        FormatUtil.overheadHeights[CacheableNode.overheadCount] = ChatFontNode.boldFont.baseHeight;
                        FormatUtil.overheadX[CacheableNode.overheadCount] = ProjectedEntity.projectedX;
                        FormatUtil.overheadY[CacheableNode.overheadCount] = ScreenState.projectedY;
                        FormatUtil.overheadColors[CacheableNode.overheadCount] = entity.overheadColor;
                        FormatUtil.overheadEffects[CacheableNode.overheadCount] = entity.overheadEffect;
                        FormatUtil.overheadCycles[CacheableNode.overheadCount] = entity.overheadTimer;
                        FormatUtil.overheadTexts[CacheableNode.overheadCount] = entity.overheadText;
                        CacheableNode.overheadCount++;
                    }
                }

                // lastHealth works as an expiry cycle, so the bar shows only while it is later
                // than the current gameCycle.
                if (~entity.lastHealth < ~FrameCounter.gameCycle) {
                    ClickTracker.drawEntity((byte) 126, entity.modelHeight - -15, entity);
                    if (ProjectedEntity.projectedX > -1) {
                        // For example, 7 of 10 health gives 21 pixels, and the value is capped at
                        // 30 when currentHealth exceeds fullHealth.
                        int barWidth = entity.currentHealth * 30 / entity.fullHealth;
                        if (~barWidth < -31) {
                            barWidth = 30;
                        }

                        Rasterizer2D.fillRect(-15 + ProjectedEntity.projectedX, -3 + ScreenState.projectedY, barWidth, 5, 65280);
                        // Starts where the first bar ends, so the two together are always 30
                        // pixels wide, centred on projectedX.
                        Rasterizer2D.fillRect(-15 + ProjectedEntity.projectedX - -barWidth, ScreenState.projectedY - 3, -barWidth + 30, 5, 16711680);
                    }
                }

                // Each of the four slots shows while its hitExpiry is after gameCycle, anchored at
                // half the model height.
                for (int slot = 0; slot < 4; slot++) {
                    if (~entity.hitExpiry[slot] < ~FrameCounter.gameCycle) {
                        ClickTracker.drawEntity((byte) 126, entity.modelHeight / 2, entity);
                        if (ProjectedEntity.projectedX > -1) {
                            // Slot 0 stays at the anchor, slot 1 moves up 20, and slots 2 and 3
                            // move up 10 and 15 to the left or right, so up to four marks can show
                            // without overlapping.
                            if (slot == 1) {
                                ScreenState.projectedY -= 20;
                            }

                            if (~slot == -3) {
                                ScreenState.projectedY -= 10;
                                ProjectedEntity.projectedX -= 15;
                            }

                            if (slot == 3) {
                                ScreenState.projectedY -= 10;
                                ProjectedEntity.projectedX += 15;
                            }

                            HitSplats.hitmarkSprites[entity.hitTypes[slot]].draw(ProjectedEntity.projectedX - 12, ScreenState.projectedY - 12);
                            // The damage number is centred on the mark, one pixel left and three
                            // pixels below its centre.
                            ChatRoom.smallFont.drawCentered(FormatUtil.fromInt(entity.hitDamages[slot], 2218), ProjectedEntity.projectedX - 1, ScreenState.projectedY - -3, 16777215, 0);
                        }
                    }
                }
            }
        }

        for (int slot = 0; ~slot > ~CacheableNode.overheadCount; slot++) {
            // Despite the names, drawX holds the text's y, drawY its x, drawZ its height and
            // maxHeight its half width.
            int drawX = FormatUtil.overheadY[slot];
            int drawY = FormatUtil.overheadX[slot];
            int drawZ = FormatUtil.overheadHeights[slot];
            int moved = 1;
            int maxHeight = FormatUtil.overheadHalfWidths[slot];

            // shift the text up until it no longer overlaps any earlier text
            while (moved != 0) {
                moved = 0;
                for (int other = 0; slot > other; other++) {
                    // Two texts clash when their x ranges overlap and their vertical bands,
                    // widened by 2 pixels, intersect while the new text is still below the other's
                    // top. The new text is then moved to that top. For example, an earlier text at
                    // y 100 with height 12 moves a new one at y 105 up to 88. On the next pass 88
                    // is not above 88, so the loop stops. Each move strictly lowers drawX, so the
                    // loop ends.
                    if (~(-FormatUtil.overheadHeights[other] + FormatUtil.overheadY[other]) > ~(2 + drawX) && ~(drawX - drawZ) > ~(2 + FormatUtil.overheadY[other]) && FormatUtil.overheadHalfWidths[other] + FormatUtil.overheadX[other] > drawY + -maxHeight && -FormatUtil.overheadHalfWidths[other] + FormatUtil.overheadX[other] < maxHeight + drawY && ~drawX < ~(FormatUtil.overheadY[other] + -FormatUtil.overheadHeights[other])) {
                        drawX = -FormatUtil.overheadHeights[other] + FormatUtil.overheadY[other];
                        moved = 1;
                    }
                }
            }

            ProjectedEntity.projectedX = FormatUtil.overheadX[slot];
            // The moved y is written back so that later texts test against this text's final
            // place.
            FormatUtil.overheadY[slot] = drawX;
            ScreenState.projectedY = drawX;

            GameString label = FormatUtil.overheadTexts[slot];
            // When chatEffects is not 0, every text is drawn plainly in one fixed colour, with no
            // effect.
            if (ClientSettings.chatEffects == 0) {
                int color = 16776960;
                // Values 0..5 index highlightColors. Values 6, 7 and 8 alternate every 10 of 20
                // pendingResets ticks.
                if (~FormatUtil.overheadColors[slot] > -7) {
                    color = LocDefinition.highlightColors[FormatUtil.overheadColors[slot]];
                }

                if (FormatUtil.overheadColors[slot] == 6) {
                    color = CycleCounter.pendingResets % 20 < 10 ? 16711680 : 16776960;
                }

                if (FormatUtil.overheadColors[slot] == 7) {
                    color = ~(CycleCounter.pendingResets % 20) > -11 ? 255 : 65535;
                }

                if (~FormatUtil.overheadColors[slot] == -9) {
                    color = CycleCounter.pendingResets % 20 >= 10 ? 8454016 : 45056;
                }

                // Colour 9 steps through three 50-tick phases of distance, which is 150 minus the
                // remaining cycles. For example, distance 20 gives 16711680 + 25600 = 16737280. A
                // distance of 150 or more leaves the default colour.
                if (FormatUtil.overheadColors[slot] == 9) {
                    int distance = -FormatUtil.overheadCycles[slot] + 150;
                    if (~distance > -51) {
                        color = 16711680 - -(1280 * distance);
                    } else if (distance < 100) {
                        color = 16776960 - 327680 * (-50 + distance);
                    } else if (distance < 150) {
                        color = 65280 - -(5 * (-100 + distance));
                    }
                }

                // For example, distance 60 falls in the middle branch and gives 16711935 - 3276800
                // = 13435135. A distance of 150 or more keeps the default colour.
                if (FormatUtil.overheadColors[slot] == 10) {
                    int distance = 150 - FormatUtil.overheadCycles[slot];
                    if (distance < 50) {
                        color = 5 * distance + 16711680;
                    } else if (~distance <= -101) {
                        if (~distance > -151) {
                            color = (distance - 100) * 327680 + (255 - (-100 + distance) * 5);
                        }
                    } else {
                        color = 16711935 - 327680 * (distance - 50);
                    }
                }

                // For example, distance 30 takes the last branch: 16777215 - 30 * 327685 =
                // 6946665.
                if (~FormatUtil.overheadColors[slot] == -12) {
                    int distance = 150 + -FormatUtil.overheadCycles[slot];
                    if (distance >= 50) {
                        if (distance < 100) {
                            color = 327685 * (-50 + distance) + 65280;
                        } else if (distance < 150) {
                            color = 49545215 - distance * 327680;
                        }
                    } else {
                        color = -(distance * 327685) + 16777215;
                    }
                }

                // Effects 0 to 5 pick plain, wave, second wave, shake, scroll or slide drawing;
                // any other value draws nothing for this text.
                if (~FormatUtil.overheadEffects[slot] == -1) {
                    ChatFontNode.boldFont.drawCentered(label, ProjectedEntity.projectedX, ScreenState.projectedY, color, 0);
                }

                if (FormatUtil.overheadEffects[slot] == 1) {
                    ChatFontNode.boldFont.drawCenteredWave(label, ProjectedEntity.projectedX, ScreenState.projectedY, color, 0, CycleCounter.pendingResets);
                }

                if (~FormatUtil.overheadEffects[slot] == -3) {
                    ChatFontNode.boldFont.drawCenteredWave2(label, ProjectedEntity.projectedX, ScreenState.projectedY, color, 0, CycleCounter.pendingResets);
                }

                if (FormatUtil.overheadEffects[slot] == 3) {
                    // The shake call also receives the elapsed distance, 150 minus the remaining
                    // cycles, which the other effects do not get.
                    ChatFontNode.boldFont.drawCenteredShake(label, ProjectedEntity.projectedX, ScreenState.projectedY, color, 0, CycleCounter.pendingResets, -FormatUtil.overheadCycles[slot] + 150);
                }

                if (FormatUtil.overheadEffects[slot] == 4) {
                    // Scrolls the text leftwards across a 100-pixel clip. With textWidth 60 and
                    // cycles 75, width = 160*75/150 = 80, so x = projectedX + 50 - 80.
                    int width = (ChatFontNode.boldFont.getTextWidth(label) + 100) * (-FormatUtil.overheadCycles[slot] + 150) / 150;
                    Rasterizer2D.setClip(ProjectedEntity.projectedX - 50, 0, ProjectedEntity.projectedX - -50, 334);
                    ChatFontNode.boldFont.drawLeft(label, -width + (ProjectedEntity.projectedX - -50), ScreenState.projectedY, color, 0);
                    Rasterizer2D.resetClip();
                }

                if (~FormatUtil.overheadEffects[slot] == -6) {
                    int distance = -FormatUtil.overheadCycles[slot] + 150;
                    Rasterizer2D.setClip(0, -ChatFontNode.boldFont.baseHeight + ScreenState.projectedY - 1, 512, ScreenState.projectedY + 5);
                    int offsetY = 0;

                    // Below 25 the text starts 25 pixels up and slides down to rest, for example
                    // distance 10 gives -15. Above 125 it slides down out of the clip band, for
                    // example distance 140 gives 15.
                    if (distance >= 25) {
                        if (distance > 125) {
                            offsetY = distance - 125;
                        }
                    } else {
                        offsetY = -25 + distance;
                    }

                    ChatFontNode.boldFont.drawCentered(label, ProjectedEntity.projectedX, ScreenState.projectedY - -offsetY, color, 0);
                    Rasterizer2D.resetClip();
                }
            } else {
                ChatFontNode.boldFont.drawCentered(label, ProjectedEntity.projectedX, ScreenState.projectedY, 16776960, 0);
            }
        }

        // Any offset other than 20 discards selectWorldText after drawing.
        if (offset != 20) {
            selectWorldText = null;
        }
    }

    static {
        // This copies the value built by the field initialiser, so clearMessages can null
        // selectWorldText without losing the label.
        selectWorldLabel = selectWorldText;
        pendingText = ActionHandler.createEncodedText("(U5", -96);
        mapReadyText = ActionHandler.createEncodedText("Sichtbare Karte vorbereitet)3", -80);
        invalidLoginText = ActionHandler.createEncodedText("Ung-Ultige Verbindung mit einem Anmelde)2Server)3", -92);
        IndexState.lastIndexB = 0;
    }
}
