/**
 * Holds one model definition read from an opcode stream (model id, animation sequence, scale,
 * rotation, two lighting offsets and up to six colour pairs) and turns it into a lit, cached model
 * that is animated, scaled and rotated per request. The class also carries static chat-box
 * drawing, ignore-list removal and label-reset code, all working on shared static text fields.
 * readOpcodes must fill the fields before getTransformedModel uses them. The static initializer
 * points most input and label texts at one shared empty text, and resetLabels nulls them again.
 */
public class GraphicDefinition extends CacheableNode {

   /**
    * A value of -1 means no animation, and getTransformedModel then uses copyToTemp instead of
    * applying a frame.
    */
   public int sequenceId = -1;
   /**
    * Incremented on every getTransformedModel call.
    */
   public static int methodCallCount;
   /**
    * Only 90, 180 and 270 change the model. Any other nonzero value leaves it unrotated.
    */
   public int rotation;
   public static GameString plainText;
   public static GameString emptyText;
   public static GameString selectedText;
   public static GameString glowLabel;
   /**
    * Replacement colours, matched by index to shortValues and written by opcodes from 50 upward.
    */
   public short[] shortValuesB;
   public int modelId;
   public static int drawCallCount;
   public static GameString titleText;
   /**
    * Added to 850 to form the second lighting argument.
    */
   public int offsetY;
   public static GameString slideLabel = ActionHandler.createEncodedText("gleiten:", -101);
   public static GameString takeLabel = ActionHandler.createEncodedText("Nehmen", -110);
   /**
    * Key for storing and fetching the lit model in Caches.modelCache, so definitions with equal
    * keys share one lit model.
    */
   public int cacheKey;
   /**
    * Source colours written by opcodes from 40 upward at index opcode minus 40. Entry 0 being
    * nonzero enables all recolouring.
    */
   public short[] shortValues;
   public static GameString ignoreText;
   public static int spareCounterB;
   public static int readCallCount;
   public int scaleY;
   public static int decodeCallCount;
   public static int unusedCounterB;
   public static GameString blankTextC;
   public static GameString blankTextB;
   public static int removeCallCount;
   public static int hintArrowTileX = 0;
   public int offsetX;
   public int scaleX;
   public static int spareCounter = 0;
   /**
    * Compared by reference with ChatInput.pendingTextC, so the search in input mode 3 reruns only
    * when a different text object arrives.
    */
   public static GameString lastSelectedText;
   public static boolean readyFlag;
   public static boolean unusedFlag = false;


   /**
    * Returns null when the model data cannot be loaded. A frame of -1 requests the unanimated
    * model. Scaling and rotation act on the model from applyFrame or copyToTemp, never on the
    * cached reference itself.
    */
   public Model getTransformedModel(int frame, int guard) {
      ++methodCallCount;
      Model cached = (Model)Caches.modelCache.getEntry(false, this.cacheKey);
      if(cached == null) {
         ModelData modelData = ModelData.loadModel(ModelStore.modelArchive, this.modelId, 0);
         if(modelData == null) {
            return null;
         }

         // Recolouring only happens when the first source colour is set.
         for(int index = 0; index < 6; ++index) {
            if(this.shortValues[0] != 0) {
               modelData.recolor(this.shortValues[index], this.shortValuesB[index]);
            }
         }

         // The first two lighting arguments are offsetX + 64 and 850 + offsetY, since subtracting
         // a negative adds. With both offsets at 0 they are 64 and 850.
         cached = modelData.light(this.offsetX + 64, 850 - -this.offsetY, -30, -50, -30);
         // When guard is 16664, the first argument evaluates to 0.
         Caches.modelCache.putEntry(guard ^ 16664, cached, this.cacheKey);
      }

      Model model;
      // 0 != ~frame is frame != -1, so a frame is applied only when a sequence is set and a real
      // frame is requested.
      if(this.sequenceId != -1 && 0 != ~frame) {
         model = SequenceLoader.getSequence(2238, this.sequenceId).applyFrame(frame, (byte) -112, cached);
      } else {
         model = cached.copyToTemp(true);
      }

      if(guard != 16664) {
         this.modelId = -24;
      }

      // -129 != ~x means x != 128. 128 is the constructor default and acts as the unit scale, so
      // scale is skipped there. For example, scaleX 256 with scaleY 128 calls scale(256, 128,
      // 256).
      if(-129 != ~this.scaleX || -129 != ~this.scaleY) {
         model.scale(this.scaleX, this.scaleY, this.scaleX);
      }

      // -1 != ~rotation means rotation != 0.
      if(-1 != ~this.rotation) {
         if(this.rotation == 90) {
            model.rotateRight90();
         }

         // Matches rotation 180, giving two quarter turns. The test below matches 270, giving
         // three.
         if(-181 == ~this.rotation) {
            model.rotateRight90();
            model.rotateRight90();
         }

         if(-271 == ~this.rotation) {
            model.rotateRight90();
            model.rotateRight90();
            model.rotateRight90();
         }
      }

      return model;
   }

   /**
    * Branch priority is: active input, then inputMode 1, 2 and 3, then the normal chat view for
    * any mode except 4, and finally the mode 4 prompt. The canvas is redrawn only when guard is
    * -7.
    */
   public static void drawChatbox(int guard) {
      Npc.beginChatboxDraw((byte)61);
      Entity.chatboxRedraw = true;
      ++drawCallCount;
      ChatArea.prepare(true);
      if(ClientState.inputActive) {
         ChatFontNode.boldFont.drawCentered(titleText, 239, 40, 0, -1);
         ChatFontNode.boldFont.drawCentered(TileMap.concat(new GameString[]{Font.escape(ChatInput.pendingTextB), PromptNode.inputSuffix}, (byte) 86), 239, 60, 128, -1);
      } else if(-2 == ~ConnectState.inputMode) {
         ChatFontNode.boldFont.drawCentered(IntLookupTable.enterAmountPrompt, 239, 40, 0, -1);
         ChatFontNode.boldFont.drawCentered(TileMap.concat(new GameString[]{Font.escape(ChatInput.pendingTextC), PromptNode.inputSuffix}, (byte) -37), 239, 60, 128, -1);
      } else if(ConnectState.inputMode == 2) {
         ChatFontNode.boldFont.drawCentered(InputPrompts.namePrompt, 239, 40, 0, -1);
         ChatFontNode.boldFont.drawCentered(TileMap.concat(new GameString[]{Font.escape(ChatInput.pendingTextC), PromptNode.inputSuffix}, (byte) 83), 239, 60, 128, -1);
      } else if(ConnectState.inputMode == 3) {
         if(ChatInput.pendingTextC != lastSelectedText) {
            ModalMenu.collectTextNodes(0, ChatInput.pendingTextC);
            lastSelectedText = ChatInput.pendingTextC;
         }

         Font font = ChatRoom.chatFont;
         Rasterizer2D.setClip(0, 0, 463, 77);

         int line;
         int lineY;
         for(line = 0; TextMatches.matchCount > line; ++line) {
            // Results are spaced 14 pixels apart from y 18, shifted by searchScroll. Only those
            // with 0 < y < 110 are drawn.
            lineY = 14 * line + 18 - ChatboxState.searchScroll;
            if(-1 > ~lineY && lineY < 110) {
               font.drawCentered(AnimatedObject.labelArray[line], 239, lineY, 0, -1);
            }
         }

         Rasterizer2D.resetClip();
         // ~matchCount < -6 means more than five results. The content height is 7 + 14 per result,
         // so 10 results give 147.
         if(~TextMatches.matchCount < -6) {
            Renderable.drawScrollBar(ChatboxState.searchScroll, 463, 7 + TextMatches.matchCount * 14, (byte) -42, 0, 77);
         }

         // Typed text with zero matches shows the no-results text. An empty input shows the
         // object-name prompt instead.
         if(ChatInput.pendingTextC.length(-122) != 0) {
            if(-1 == ~TextMatches.matchCount) {
               ChatFontNode.boldFont.drawCentered(WrappedException.noResultsText, 239, 40, 0, -1);
            }
         } else {
            ChatFontNode.boldFont.drawCentered(Clock.objectNamePrompt, 239, 40, 255, -1);
         }

         font.drawCentered(TileMap.concat(new GameString[]{Font.escape(ChatInput.pendingTextC), PromptNode.inputSuffix}, (byte) 79), 239, 90, 0, -1);
         Rasterizer2D.drawHorizontalLine(0, 77, 479, 0);
      } else if(-5 != ~ConnectState.inputMode) {
         int lineCount;
         int index;
         // A pending message takes precedence and is drawn wrapped with a continue prompt. After
         // that come the chat interface, the dialog interface, and finally the message list.
         if(BitmapPool.pendingText == null) {
            if(TileCache.chatInterfaceId != -1) {
               // A false result sets ClientState.chatDirty. The same applies to the dialog
               // interface below.
               if(!MillisTimer.drawInterface(TileCache.chatInterfaceId, 96, 0, 2, (byte) -118, 0, 479)) {
                  ClientState.chatDirty = true;
               }
            } else if(BitMath2.dialogInterfaceId != -1) {
               if(!MillisTimer.drawInterface(BitMath2.dialogInterfaceId, 96, 0, 3, (byte) -113, 0, 479)) {
                  ClientState.chatDirty = true;
               }
            } else {
               Font font = ChatRoom.chatFont;
               Rasterizer2D.setClip(0, 0, 463, 77);
               lineCount = 0;

               GameString name;
               int type;
               int icon;
               int y;
               int x;
               int textX;
               // Scans all 100 message slots. Each shown message moves the next one 14 pixels up:
               // with chatScroll 0 the first lands at y 70 and the second at 56. lineCount grows
               // even for lines outside 0 < y < 110, so the scroll height counts hidden lines.
               for(index = 0; index < 100; ++index) {
                  if(SceneRenderable.chatMessages[index] != null) {
                     y = 70 - (14 * lineCount - ChatScrollNode.chatScroll);
                     name = ChatHistory.senders[index];
                     type = Node.chatTypes[index];
                     icon = 0;
                     // A name matching crownTag gets icon 1 and one matching rankHighTag gets icon
                     // 2, each passed through trimTo. The second test sees the already trimmed
                     // name.
                     if(name != null && name.matches(0, CachedArchive.crownTag)) {
                        icon = 1;
                        name = name.trimTo(5, (byte) -127);
                     }

                     if(name != null && name.matches(0, IncomingPacket.rankHighTag)) {
                        icon = 2;
                        name = name.trimTo(5, (byte) -122);
                     }

                     // Type 0 is drawn without a name. The y test below means 0 < y < 110.
                     if(-1 == ~type) {
                        if(-1 > ~y && -111 < ~y) {
                           font.drawLeft(SceneRenderable.chatMessages[index], 4, y, 0, -1);
                        }

                        ++lineCount;
                     }

                     // Types 1 and 2 are handled here. Type 1 is always listed. Type 2 is listed
                     // when publicChatMode is 0, or when it is 1 and checkFilter accepts the name.
                     if((-2 == ~type || -3 == ~type) && (-2 == ~type || ChatSettings.publicChatMode == 0 || -2 == ~ChatSettings.publicChatMode && LocDefinition.checkFilter(name, 126))) {
                        if(y > 0 && y < 110) {
                           x = 4;
                           if(-2 == ~icon) {
                              ModIconNode.modIcons[0].draw(x, y - 12);
                              x += 14;
                           }

                           if(icon == 2) {
                              ModIconNode.modIcons[1].draw(x, y - 12);
                              x += 14;
                           }

                           font.drawLeft(TileMap.concat(new GameString[]{name, TextConstants.colonSeparator}, (byte) -109), x, y, 0, -1);
                           // The message starts 8 pixels past the name width, leaving room for the
                           // colon separator.
                           textX = x + (8 + font.getTextWidth(name));
                           font.drawLeft(SceneRenderable.chatMessages[index], textX, y, 255, -1);
                        }

                        ++lineCount;
                     }

                     // Types 3 and 7 appear only when splitPrivateChat is 0. Type 7 ignores
                     // privateChatMode; otherwise mode 0 shows all and mode 1 filters. With guard
                     // -7 the filter argument evaluates to 127.
                     if((type == 3 || type == 7) && GameCanvas.splitPrivateChat == 0 && (-8 == ~type || ModIconNode.privateChatMode == 0 || ~ModIconNode.privateChatMode == -2 && LocDefinition.checkFilter(name, guard ^ 0xffffff86))) {
                        if(-1 > ~y && y < 110) {
                           x = 4;
                           font.drawLeft(PrivateLabels.fromLabel, x, y, 0, -1);
                           // Advances by the label width plus the width of character 32, a space.
                           x += font.getTextWidth(PrivateLabels.fromLabel) + font.getCharWidth(32);
                           if(-2 == ~icon) {
                              ModIconNode.modIcons[0].draw(x, y - 12);
                              x += 14;
                           }

                           if(icon == 2) {
                              ModIconNode.modIcons[1].draw(x, y - 12);
                              x += 14;
                           }

                           font.drawLeft(TileMap.concat(new GameString[]{name, TextConstants.colonSeparator}, (byte) -63), x, y, 0, -1);
                           textX = x + (font.getTextWidth(name) - -8);
                           font.drawLeft(SceneRenderable.chatMessages[index], textX, y, 8388608, -1);
                        }

                        ++lineCount;
                     }

                     // Type 4 is shown for tradeChatMode 0, or for mode 1 when checkFilter accepts
                     // the name.
                     if(type == 4 && (-1 == ~FontTable.tradeChatMode || FontTable.tradeChatMode == 1 && LocDefinition.checkFilter(name, 127))) {
                        if(-1 > ~y && y < 110) {
                           font.drawLeft(TileMap.concat(new GameString[]{name, ClickTracker.spaceText, SceneRenderable.chatMessages[index]}, (byte) 124), 4, y, 8388736, -1);
                        }

                        ++lineCount;
                     }

                     // Type 5 needs split chat off and privateChatMode below 2.
                     if(type == 5 && -1 == ~GameCanvas.splitPrivateChat && ModIconNode.privateChatMode < 2) {
                        if(-1 > ~y && y < 110) {
                           font.drawLeft(SceneRenderable.chatMessages[index], 4, y, 8388608, -1);
                        }

                        ++lineCount;
                     }

                     // Type 6 draws the to-label, a space, the name and a colon. The message
                     // starts 12 pixels past the width of label, space and name.
                     if(-7 == ~type && GameCanvas.splitPrivateChat == 0 && ModIconNode.privateChatMode < 2) {
                        if(-1 > ~y && y < 110) {
                           font.drawLeft(TileMap.concat(new GameString[]{RequestNode.toLabel, ClickTracker.spaceText, name, TextConstants.colonSeparator}, (byte) -95), 4, y, 0, -1);
                           font.drawLeft(SceneRenderable.chatMessages[index], font.getTextWidth(TileMap.concat(new GameString[]{RequestNode.toLabel, ClickTracker.spaceText, name}, (byte) -88)) + 12, y, 8388608, -1);
                        }

                        ++lineCount;
                     }

                     // Type 8 increments lineCount before drawing, but y was computed earlier, so
                     // its position is unaffected. With guard -7 the filter argument is 126.
                     if(-9 == ~type && (-1 == ~FontTable.tradeChatMode || FontTable.tradeChatMode == 1 && LocDefinition.checkFilter(name, 133 + guard))) {
                        ++lineCount;
                        if(-1 > ~y && -111 < ~y) {
                           font.drawLeft(TileMap.concat(new GameString[]{name, ClickTracker.spaceText, SceneRenderable.chatMessages[index]}, (byte) 100), 4, y, 8270336, -1);
                        }
                     }
                  }
               }

               Rasterizer2D.resetClip();
               // 14 per line plus 7, with a minimum of 78: 3 lines give 49 and are raised to 78,
               // while 10 lines give 147.
               ScrollState.chatScrollHeight = 14 * lineCount - -7;
               if(ScrollState.chatScrollHeight < 78) {
                  ScrollState.chatScrollHeight = 78;
               }

               // chatScroll counts up from the bottom. With height 147 and chatScroll 0, the
               // position passed is 70, the bottom of the track.
               Renderable.drawScrollBar(ScrollState.chatScrollHeight + -ChatScrollNode.chatScroll - 77, 463, ScrollState.chatScrollHeight, (byte) -42, 0, 77);
               GameString playerName;
               if(TimerTask.localPlayer != null && TimerTask.localPlayer.playerName != null) {
                  playerName = TimerTask.localPlayer.playerName;
               } else {
                  playerName = DefaultsNode.defaultName;
               }

               font.drawLeft(TileMap.concat(new GameString[]{playerName, TextConstants.colonSeparator}, (byte) -72), 4, 90, 0, -1);
               // The input x is measured with colonSuffix plus 6, while the name line is drawn
               // with colonSeparator.
               font.drawLeft(TileMap.concat(new GameString[]{Font.escape(ChatInput.activeText), PromptNode.inputSuffix}, (byte) -115), font.getTextWidth(TileMap.concat(new GameString[]{playerName, TextSuffixes.colonSuffix}, (byte) 114)) + 6, 90, 255, -1);
               Rasterizer2D.drawHorizontalLine(0, 77, 479, 0);
            }
         } else {
            ChatFontNode.boldFont.drawWrapped(BitmapPool.pendingText, 10, 20, 459, 40, 0, -1, 1, 1, 0);
            ChatFontNode.boldFont.drawCentered(ChatFontNode.continuePrompt, 239, 80, 128, -1);
         }
      } else {
         ChatFontNode.boldFont.drawCentered(plainText, 239, 40, 0, -1);
         ChatFontNode.boldFont.drawCentered(TileMap.concat(new GameString[]{Font.escape(ChatInput.pendingTextC), PromptNode.inputSuffix}, (byte) 119), 239, 60, 128, -1);
      }

      // -3 == ~ToolTip.area means area 2. With guard -7, the argument to updateScreen evaluates to
      // 16776960.
      if(UiState.menuOpen && -3 == ~ToolTip.area) {
         InputPrompts.updateScreen(guard ^ 0xff0000f9);
      }

      if(guard == -7) {
         TileInfo.redrawCanvas((byte) 120);
      }

   }

   /**
    * Called from readOpcodes with -53 when keepLabels is false, so every listed static text
    * becomes null.
    */
   public static void resetLabels(int guard) {
      ChatInput.activeText = null;
      ChatInput.pendingTextB = null;
      lastSelectedText = null;
      titleText = null;
      if(guard != -1) {
         takeLabel = null;
      }

      emptyText = null;
      blankTextC = null;
      blankTextB = null;
      plainText = null;
      slideLabel = null;
      glowLabel = null;
      takeLabel = null;
      ignoreText = null;
      selectedText = null;
   }

   /**
    * A key of 0 is ignored. The search covers indices from start up to ignoreCount, and only the
    * first match is removed. A removal shifts later entries down, flags the tab and list as
    * changed, and sends opcode 254 with the key. When nothing matches, nothing is sent.
    */
   public static void removeEntry(int start, long key) {
      try {
         ++removeCallCount;
         if(key != 0L) {
            for(int index = start; WindowFocus.ignoreCount > index; ++index) {
               if(key == RuntimeExceptionWrapper.ignoreList[index]) {
                  LoginCache.tabDirty = true;
                  ++Npc.listChangeCount;
                  --WindowFocus.ignoreCount;

                  // ~shift > ~count means shift < count. Removing index 1 from 5 entries lowers
                  // the count to 4 and copies entries 2, 3 and 4 down by one.
                  for(int shift = index; ~shift > ~WindowFocus.ignoreCount; ++shift) {
                     RuntimeExceptionWrapper.ignoreList[shift] = RuntimeExceptionWrapper.ignoreList[1 + shift];
                  }

                  Network.outBuffer.writeOpcode((byte) -14, 254);
                  Network.outBuffer.writeLong(key, (byte) -43);
                  return;
               }
            }
         }

      } catch (RuntimeException e) {
         // Rethrown with the method tag and both arguments attached.
         throw GameString.wrapException(e, "pc.B(" + start + ',' + key + ')');
      }
   }

   /**
    * Reads opcodes until a 0 terminator, passing each nonzero opcode to readOpcode.
    */
   public void readOpcodes(Buffer buffer, boolean keepLabels) {
      ++decodeCallCount;

      while(true) {
         int opcode = buffer.readUByte((byte) -50);
         if(opcode == 0) {
            if(!keepLabels) {
               resetLabels(-53);
            }

            return;
         }

         this.readOpcode(opcode, buffer, 126);
      }
   }

   /**
    * Opcodes 1, 2, 4, 5 and 6 read unsigned shorts into model, sequence, scaleX, scaleY and
    * rotation. Opcodes 7 and 8 read unsigned bytes into the offsets. Any other opcode below 40,
    * including 3, reads nothing.
    */
   public void readOpcode(int opcode, Buffer buffer, int guard) {
      ++readCallCount;
      // ~opcode == -2 means opcode 1.
      if(~opcode == -2) {
         this.modelId = buffer.readUnsignedShort(-4853);
      } else if(2 == opcode) {
         this.sequenceId = buffer.readUnsignedShort(-4853);
      } else if(-5 == ~opcode) {
         this.scaleX = buffer.readUnsignedShort(-4853);
      } else if(5 == opcode) {
         this.scaleY = buffer.readUnsignedShort(-4853);
      } else if(6 == opcode) {
         this.rotation = buffer.readUnsignedShort(-4853);
      } else if(-8 == ~opcode) {
         this.offsetX = buffer.readUByte((byte) -50);
      } else if(opcode == 8) {
         this.offsetY = buffer.readUByte((byte) -50);
      } else if(-41 >= ~opcode && -51 < ~opcode) {
         this.shortValues[opcode - 40] = (short)buffer.readUnsignedShort(-4853);
      } else if(-51 >= ~opcode && opcode < 60) {
         this.shortValuesB[opcode - 50] = (short)buffer.readUnsignedShort(-4853);
      }

      // Divides by zero for guard values from 26 to 122.
      int unusedValue = -18 % ((74 - guard) / 49);
   }

   /**
    * Scale 128 means no scaling and rotation 0 means none. The six zeroed source colours keep
    * recolouring off until opcode 40 sets entry 0.
    */
   public GraphicDefinition() {
      this.offsetX = 0;
      this.shortValuesB = new short[6];
      this.shortValues = new short[6];
      this.scaleX = 128;
      this.scaleY = 128;
      this.offsetY = 0;
      this.rotation = 0;
   }

   static {
      // lastSelectedText and ChatInput.pendingTextC start as the same emptyText object, so mode 3
      // does not search until the input text object changes.
      ignoreText = ActionHandler.createEncodedText(" steht bereits auf Ihrer Ignorieren)2Liste(Q", -117);
      emptyText = ActionHandler.createEncodedText("", -94);
      ChatInput.pendingTextB = emptyText;
      lastSelectedText = emptyText;
      titleText = emptyText;
      ChatInput.pendingTextC = emptyText;
      blankTextB = emptyText;
      unusedFlag = false;
      plainText = emptyText;
      glowLabel = ActionHandler.createEncodedText("leuchten2:", -102);
      ChatInput.activeText = emptyText;
      blankTextC = emptyText;
      readyFlag = true;
   }
}
