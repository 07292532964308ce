/**
 * A renderable object that may carry an animation sequence and its playback position, and builds
 * its model on each getModel call from the entity definition for entityId. The class also holds
 * shared labels, counters and the chat and dialog key handling.
 */
public class AnimatedObject extends Renderable {
    /**
     * Corner height handed to getTransformedModel together with the other three height fields. The
     * constructor fills it from its scale argument.
     */
    public int heightSouthEast;
    /**
     * After the static block runs, this holds the same GameString object as privateChatLabel.
     * clearCaches nulls the two references separately.
     */
    public static GameString privateChatLabelAlt;
    public static GameString classicLabelAlt;
    /**
     * Counts updatePlayers calls, incremented once per call before the player loop.
     */
    public static int playerUpdateCount;
    /**
     * Counts every getModel call, including calls that end up returning null.
     */
    public static int modelCallCount;
    /**
     * Counts isStateActive calls, whichever branch returns.
     */
    public static int stateCheckCount;
    /**
     * Three-level table shared by the class. In this class only clearCaches touches it, setting it
     * to null.
     */
    public static int[][][] tileFlagGrid;
    public static GameString freeWorldLabel;
    /**
     * Built with 100 slots at class load. clearCaches drops the whole array, not its entries.
     */
    public static GameString[] labelArray = new GameString[100];
    public static GameString invalidLoginLabel;
    /**
     * Shared array that, in this class, only clearCaches touches, setting it to null.
     */
    public static CacheableNode[] entryArray;
    public static GameString freeWorldLabelAlt;
    public static GameString membersOnlyLabelAlt;
    /**
     * Four values set in the static block and nulled by clearCaches.
     */
    public static int[] directionOffsets;
    /**
     * Sequence being played, or null for a still model. The constructor sets it from sequenceId.
     * getModel sets it to null when stepping past the end leaves no valid frame index.
     */
    public Sequence animation;
    /**
     * Counts processMenuInput calls, not the individual keys drained from the queue.
     */
    public static int inputPollCount;
    /**
     * Position in animation.frameIds. While animation is non-null, getModel keeps it between 0 and
     * frameIds.length - 1.
     */
    public int frameIndex;
    public static GameString classicLabel;
    /**
     * Counts resetTimers calls.
     */
    public static int timerResetCount;
    /**
     * Shared buffer that getModel nulls for any dummy other than 64. clearCaches nulls it as well.
     */
    public static int[] pathBuffer;
    public static GameString privateChatLabel;
    /**
     * Corner height for getTransformedModel, taken from the constructor's offsetX argument.
     */
    public int heightSouthWest;
    /**
     * Corner height for getTransformedModel, taken from the constructor's rotation argument.
     */
    public int heightNorthWest;
    /**
     * Passed to getTransformedModel as the orientation. The constructor takes it from originX.
     */
    public int orientation;
    public static int spareCounter;
    /**
     * Passed as the last argument of getTransformedModel. The constructor takes it from offsetY.
     */
    public int objectType;
    public static GameString membersOnlyLabel;
    /**
     * Corner height for getTransformedModel, taken from the constructor's height argument.
     */
    public int heightNorthEast;
    /**
     * Math.random() * 33.0 lies in [0, 33), so the cast gives 0 to 32 and the field ends up
     * between -16 and 16 inclusive. The value is picked once, when the class loads.
     */
    public static int noiseZ = -16 + (int) (Math.random() * 33.0);
    /**
     * Game cycle from which the current frame's time is measured. getModel subtracts it from
     * FrameCounter.gameCycle to get the elapsed cycles, then moves it forward, keeping any
     * leftover.
     */
    public int frameTimer;
    public static GameString invalidLoginLabelAlt;
    /**
     * Key passed to ActionHandler.getCachedDefinition on every getModel call.
     */
    public int entityId;

    static {
        // Each label is built once, at class load, from literal text. The Alt assignments below
        // copy references, so each primary and its Alt name one object rather than two equal ones.
        freeWorldLabel = ActionHandler.createEncodedText("Free world", -102);
        invalidLoginLabel = ActionHandler.createEncodedText("Invalid loginserver requested)3", -120);
        privateChatLabel = ActionHandler.createEncodedText("Private chat", -84);
        freeWorldLabelAlt = freeWorldLabel;
        classicLabel = ActionHandler.createEncodedText("Classic", -102);
        // Set here at class load. Nothing else in this class refills it after clearCaches nulls
        // it.
        directionOffsets = new int[]{0, -1, 0, 1};
        membersOnlyLabel = ActionHandler.createEncodedText("Members only world", -116);
        classicLabelAlt = classicLabel;
        membersOnlyLabelAlt = membersOnlyLabel;
        invalidLoginLabelAlt = invalidLoginLabel;
        privateChatLabelAlt = privateChatLabel;
    }

    /**
     * Nulls every label, both primary and Alt, plus labelArray, entryArray, directionOffsets,
     * tileFlagGrid and pathBuffer. Counters, noiseZ and instance state keep their values. The
     * static block does not run again, so the labels stay null unless something outside this class
     * assigns them.
     */
    public static void clearCaches(int dummy) {
        classicLabel = null;
        entryArray = null;
        privateChatLabel = null;
        directionOffsets = null;
        privateChatLabelAlt = null;
        membersOnlyLabel = null;
        classicLabelAlt = null;
        freeWorldLabelAlt = null;
        membersOnlyLabelAlt = null;
        tileFlagGrid = null;
        int unusedDivisor = -114 / ((dummy - -17) / 50);
        labelArray = null;
        invalidLoginLabelAlt = null;
        invalidLoginLabel = null;
        pathBuffer = null;
        freeWorldLabel = null;
    }

    /**
     * Counts the call, then flushes four shared caches in a fixed order: primary, secondary,
     * tertiary, then login. Each flush gets false.
     */
    public static void resetTimers(byte dummy) {
        timerResetCount++;
        int unusedModulus = -63 % ((48 - dummy) / 52);
        CacheRoot.primaryCache.flush(false);
        RuntimeExceptionWrapper.secondaryCache.flush(false);
        ResourceCache.tertiaryCache.flush(false);
        ActorCache.loginCache.flush(false);
    }

    /**
     * Any state other than TileInfo.musicState counts as active. Only that one value defers to
     * stateHolder.isReady.
     */
    public static boolean isStateActive(int state) {
        stateCheckCount++;
        // A state that differs from TileInfo.musicState returns true without querying audio. Only
        // an exact match reaches GameApplet.audioMixer.isPlaying(true), and that call's answer is
        // returned.
        if (TileInfo.musicState != state)
            return true;
        else
            return GameApplet.audioMixer.isPlaying(true);
    }

    /**
     * Advances the animation in place before building the model, so each call also moves the
     * playback position forward. The model is then built for the state just reached.
     */
    @Override
    public Model getModel(int dummy) {
        modelCallCount++;
        if (animation != null) {
            // advance the animation by the cycles elapsed since the last frame change
            int elapsed = -frameTimer + FrameCounter.gameCycle;
            // Elapsed above 100 is capped at 100 only when loopBackFrames is positive. This bounds how
            // many frames one call steps through after a long gap. Sequences without a positive
            // loopBackFrames are not capped.
            if (~elapsed < -101 && animation.loopBackFrames > 0)
                elapsed = 100;
            // The complement test reads frameDurations[frameIndex] < elapsed, so a frame lasting 5
            // cycles is held until the sixth. Example: durations {3, 5} and elapsed 10. 3 < 10
            // leaves 7 at frame 1, then 5 < 7 leaves 2 at index 2, which triggers the wrap check
            // below.
            while (~animation.frameDurations[frameIndex] > ~elapsed) {
                elapsed -= animation.frameDurations[frameIndex];
                frameIndex++;
                // The complement test reads frameIndex >= frameIds.length, that is, the index has
                // run off the end.
                if (~animation.frameIds.length >= ~frameIndex) {
                    // Stepping back by loopBackFrames replays the last loopBackFrames frames. With 4 frames
                    // and loopBackFrames 2, index 4 becomes 2.
                    frameIndex -= animation.loopBackFrames;
                    // A loopBackFrames of 0 leaves the index equal to the length, and a loopBackFrames above
                    // the length makes it negative. Either way the sequence ends and the object
                    // continues with no animation.
                    if (frameIndex < 0 || ~frameIndex <= ~animation.frameIds.length) {
                        // frameTimer is still updated after the break, using the elapsed value
                        // left at that point.
                        animation = null;
                        break;
                    }
                }
            }
            // Keeps the unspent cycles so the next call resumes partway into the current frame. In
            // the example above, frameTimer ends 2 behind gameCycle.
            frameTimer = FrameCounter.gameCycle - elapsed;
        }
        // Looked up again on each call rather than kept on the object. If the lookup returned
        // null, reading childIds would throw first, so the null check below catches only a null
        // result from getMorphed.
        LocDefinition definition = ActionHandler.getCachedDefinition(entityId, -126);
        if (definition.childIds != null)
            definition = definition.getMorphed(false);
        // By this point the animation has already advanced, even though no model is returned.
        if (definition == null)
            return null;
        // Any dummy other than 64 also drops the shared pathBuffer, a side effect separate from
        // building the model.
        if (dummy != 64)
            pathBuffer = null;
        // animation may be null here, either from construction or because it ended above.
        // frameIndex is passed as it stands in that case. The four corner heights, orientation and
        // objectType all come from the constructor.
        return definition.getTransformedModel((byte) 120, heightNorthWest, animation, orientation, heightSouthEast, frameIndex, heightSouthWest, heightNorthEast,
                objectType);
    }

    /**
     * Visits slot 2047 first, then the first Actor.playerCount entries of MusicPlayer.localPlayerIndices. Empty
     * slots are skipped.
     */
    public static void updatePlayers(int dummy) {
        // A dummy of 78 or less flushes the four caches through resetTimers before any player is
        // visited.
        if (dummy <= 78)
            resetTimers((byte) 70);
        playerUpdateCount++;
        // index -1 stands for the local player in slot 2047
        for (int i = -1; ~i > ~Actor.playerCount; i++) {
            int index;
            // The complement test reads i == -1.
            if (~i == 0)
                index = 2047;
            else
                index = MusicPlayer.localPlayerIndices[i];
            Player player = TileInfo.players[index];
            if (player != null) {
                // Each present player goes through GameString.processChild with the arguments 1
                // and -30616, in list order after slot 2047.
                GameString.processChild(player, 1, -30616);
            }
        }
    }

    // key code 85 deletes the last character, 84 submits the current input
    public static void processMenuInput(byte dummy) {
        // Counted once per call, however many keys the loop below drains.
        inputPollCount++;
        // Each polled key enters one branch, tested in this order: the interface named by
        // emptyMarker, the name input box, inputMode 1 to 4, then ordinary chat. The if-else chain
        // means a key never edits two texts.
        while (MillisTimer.pollQueue(1)) {
            // Applies only while the interface packet 233 names (emptyMarker) is open. This branch edits
            // pendingTextA but never sets chatDirty and has no submit action.
            if (~IntLookupTable.emptyMarker != 0 && ~GameLogic.selectedId == ~IntLookupTable.emptyMarker) {
                // Backspace removes a character only when the text is non-empty, so substring
                // never receives a negative end.
                if (ModalMenu.keyCode == 85 && ChatInput.pendingTextA.length(-122) > 0)
                    ChatInput.pendingTextA = ChatInput.pendingTextA.substring(0, 0,
                            ChatInput.pendingTextA.length(-86) - 1);
                // The complement tests read keyChar == 32 (space) and length < 12. The text
                // therefore holds at most 12 characters, and characters typed at the limit are
                // dropped.
                if ((GameState.isAllowedChar((byte) 121, KeyboardState.keyChar)
                        || ~KeyboardState.keyChar == -33)
                        && ~ChatInput.pendingTextA.length(97) > -13)
                    ChatInput.pendingTextA = ChatInput.pendingTextA.append(-1,
                            KeyboardState.keyChar);
            } else if (ClientState.inputActive) {
                // Backspace (85) on pendingTextB. The complement test is keyCode == 85.
                if (~ModalMenu.keyCode == -86 && ChatInput.pendingTextB.length(-63) > 0) {
                    ChatInput.pendingTextB = ChatInput.pendingTextB.substring(0, 0,
                            -1 + ChatInput.pendingTextB.length(110));
                    ClientState.chatDirty = true;
                }
                // The complement test reads length < 80, capping the name text at 80 characters.
                if (ObjectDefinition.isPrintableChar(dummy - 127, KeyboardState.keyChar)
                        && ~ChatInput.pendingTextB.length(48) > -81) {
                    ChatInput.pendingTextB = ChatInput.pendingTextB.append(-1,
                            KeyboardState.keyChar);
                    ClientState.chatDirty = true;
                }
                // Submit closes the input box whatever nameInputAction holds. Values 1 to 5 then
                // choose at most one action.
                if (ModalMenu.keyCode == 84) {
                    ClientState.inputActive = false;
                    ClientState.chatDirty = true;
                    // Value 1 adds the name to the ignore list (addIgnore).
                    if (~ModelPool.nameInputAction == -2)
                        UiState.addIgnore(ChatInput.pendingTextB.toText((byte) 69), dummy);
                    // Value 2 removes a friend (removeFriend) only when the friends list status is above 0.
                    if (~ModelPool.nameInputAction == -3 && ~ConnectionStatus.friendListStatus < -1)
                        ArchiveCleaner.removeFriend(1, ChatInput.pendingTextB.toText((byte) 69));
                    // Value 3 sends only non-empty text. Packet 251 reserves a size byte as 0,
                    // writes selectedKey as a long and then the encoded text. It then fills in the
                    // size with the number of bytes written since sizeStart.
                    if (ModelPool.nameInputAction == 3 && ChatInput.pendingTextB.length(-87) > 0) {
                        Network.outBuffer.writeOpcode((byte) -14, 251);
                        Network.outBuffer.writeByte(0, (byte) -46);
                        BitMath.sceneFlags++;
                        // sizeStart is read after the placeholder, so the size byte does not count
                        // itself.
                        int sizeStart = Network.outBuffer.position;
                        Network.outBuffer.writeLong(TileMap.selectedKey, (byte) -43);
                        ModelPool.writeChatText(Network.outBuffer, ChatInput.pendingTextB, 99);
                        // Must follow every body write. Anything written after it would fall
                        // outside the recorded size.
                        Network.outBuffer.writeSizeByte(dummy, Network.outBuffer.position + -sizeStart);
                        // The private chat mode is set to 1 before opcode 11 is written, so that packet
                        // carries the new stage, not 2.
                        if (ModIconNode.privateChatMode == 2) {
                            UpdateCounter.updateCount++;
                            ModIconNode.privateChatMode = 1;
                            client.chatModesChanged = true;
                            // Opcode 11 carries the public, private and trade chat modes, in that
                            // order.
                            Network.outBuffer.writeOpcode((byte) -14, 11);
                            Network.outBuffer.writeByte(ChatSettings.publicChatMode, (byte) -48);
                            Network.outBuffer.writeByte(ModIconNode.privateChatMode, (byte) -107);
                            Network.outBuffer.writeByte(FontTable.tradeChatMode, (byte) -79);
                        }
                    }
                    // Value 4 adds a friend only while friendCount is below 100. Value 5 removes
                    // one only while the count is above 0.
                    if (~ModelPool.nameInputAction == -5 && FileRequest.friendCount < 100)
                        ObjectDefinition.addFriend(ChatInput.pendingTextB.toText((byte) 69), 8);
                    if (~ModelPool.nameInputAction == -6 && FileRequest.friendCount > 0)
                        GraphicDefinition.removeEntry(0, ChatInput.pendingTextB.toText((byte) 69));
                }
            } else if (~ConnectState.inputMode == -2) {
                if (ModalMenu.keyCode == 85 && ChatInput.pendingTextC.length(116) > 0) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.substring(0, 0,
                            ChatInput.pendingTextC.length(dummy - 104) - 1);
                    ClientState.chatDirty = true;
                }
                // The complement test reads length < 10, so at most 10 digits are kept.
                if (ResourceCache.isDigitCode(KeyboardState.keyChar, dummy + 1)
                        && ~ChatInput.pendingTextC.length(94) > -11) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.append(-1,
                            KeyboardState.keyChar);
                    ClientState.chatDirty = true;
                }
                if (ModalMenu.keyCode == 84) {
                    // Empty text sends nothing, but the mode still drops to 0 below and the input
                    // closes.
                    if (ChatInput.pendingTextC.length(-87) > 0) {
                        ImageFactory.unusedIndex++;
                        int value = 0;
                        // When hasMore reports nothing to read, the packet carries 0.
                        if (ChatInput.pendingTextC.hasMore((byte) 124))
                            value = ChatInput.pendingTextC.nextValue(dummy ^ 0x6438);
                        Network.outBuffer.writeOpcode((byte) -14, 73);
                        Network.outBuffer.writeInt(true, value);
                    }
                    // Resetting inputMode to 0 sends later keys to the chat branch instead of this
                    // one.
                    ConnectState.inputMode = 0;
                    ClientState.chatDirty = true;
                }
            } else if (~ConnectState.inputMode == -3) {
                if (ModalMenu.keyCode == 85 && ChatInput.pendingTextC.length(84) > 0) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.substring(dummy + 1, 0,
                            -1 + ChatInput.pendingTextC.length(127));
                    ClientState.chatDirty = true;
                }
                // Space (32) is accepted alongside allowed characters, and the text keeps at most
                // 12 characters.
                if ((GameState.isAllowedChar((byte) -116, KeyboardState.keyChar)
                        || KeyboardState.keyChar == 32)
                        && ChatInput.pendingTextC.length(dummy ^ 0xffffff93) < 12) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.append(dummy,
                            KeyboardState.keyChar);
                    ClientState.chatDirty = true;
                }
                // The complement test is keyCode == 84 (submit).
                if (~ModalMenu.keyCode == -85) {
                    if (ChatInput.pendingTextC.length(-55) > 0) {
                        // Packet 253 carries the text as a single long produced by toText, not as
                        // a sequence of characters.
                        Network.outBuffer.writeOpcode((byte) -14, 253);
                        ModelBuilder.packet253Count++;
                        Network.outBuffer.writeLong(ChatInput.pendingTextC.toText((byte) 69),
                                (byte) -43);
                    }
                    // Submit resets the mode to 0 even when the text was empty and nothing was
                    // sent.
                    ClientState.chatDirty = true;
                    ConnectState.inputMode = 0;
                }
            } else if (ConnectState.inputMode == 3) {
                // The complement test reads length > 0. Printable characters are accepted below
                // while the length is under 40.
                if (ModalMenu.keyCode == 85 && ~ChatInput.pendingTextC.length(dummy ^ 0x3e) < -1) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.substring(0, 0,
                            -1 + ChatInput.pendingTextC.length(-43));
                    ClientState.chatDirty = true;
                }
                if (ObjectDefinition.isPrintableChar(-128, KeyboardState.keyChar)
                        && ~ChatInput.pendingTextC.length(-121) > -41) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.append(-1,
                            KeyboardState.keyChar);
                    ClientState.chatDirty = true;
                }
            } else if (ConnectState.inputMode == 4) {
                // The complement tests read keyCode == 85 and length > 0.
                if (~ModalMenu.keyCode == -86 && ~ChatInput.pendingTextC.length(47) < -1) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.substring(~dummy, 0,
                            ChatInput.pendingTextC.length(91) - 1);
                    ClientState.chatDirty = true;
                }
                if ((ObjectDefinition.isPrintableChar(-128, KeyboardState.keyChar)
                        || KeyboardState.keyChar == 32)
                        && ~ChatInput.pendingTextC.length(dummy + 80) > -81) {
                    ChatInput.pendingTextC = ChatInput.pendingTextC.append(-1,
                            KeyboardState.keyChar);
                    ClientState.chatDirty = true;
                }
                if (~ModalMenu.keyCode == -85) {
                    // The complement test reads length > 0. Packet 221's leading byte is one more
                    // than the character count, so for five characters it is 6.
                    if (~ChatInput.pendingTextC.length(-114) < -1) {
                        ActorCache.packet221Count++;
                        Network.outBuffer.writeOpcode((byte) -14, 221);
                        Network.outBuffer.writeByte(1 + ChatInput.pendingTextC.length(-105),
                                (byte) -52);
                        Network.outBuffer.writeString(ChatInput.pendingTextC, false);
                    }
                    ConnectState.inputMode = 0;
                    ClientState.chatDirty = true;
                }
            } else {
                // Chat entry runs only when TileCache.chatInterfaceId and ConfigOptions.fullscreenInterfaceId are both
                // -1.
                if (~TileCache.chatInterfaceId == 0 && ~ConfigOptions.fullscreenInterfaceId == 0) {
                    // The complement tests read lastIndexB != 0 or Preloader.privilegeLevel > 1.
                    // The same pair gates the history queue below.
                    if (~IndexState.lastIndexB != -1 || ~Preloader.privilegeLevel < -2)
                        TimerTask.recallHistoryLine((byte) -75);
                    // Backspace here edits activeText, the main chat line.
                    if (ModalMenu.keyCode == 85 && ChatInput.activeText.length(47) > 0) {
                        ChatInput.activeText = ChatInput.activeText.substring(0, 0,
                                ChatInput.activeText.length(dummy ^ 0xffffff8d) - 1);
                        ClientState.chatDirty = true;
                    }
                    if (ObjectDefinition.isPrintableChar(dummy ^ 0x7f, KeyboardState.keyChar)
                            && ~ChatInput.activeText.length(48) > -81) {
                        ChatInput.activeText = ChatInput.activeText.append(-1,
                                KeyboardState.keyChar);
                        ClientState.chatDirty = true;
                    }
                    // The complement test reads keyCode == 84. An empty line is neither queued nor
                    // sent, and activeText is not cleared.
                    if (~ModalMenu.keyCode == -85 && ChatInput.activeText.length(89) > 0) {
                        if (IndexState.lastIndexB != 0 || Preloader.privilegeLevel > 1) {
                            // Stores the line before any prefix is trimmed, so the history keeps
                            // exactly what was typed. Setting lastSelected to -1 moves history
                            // recall back to its starting point.
                            ToolTipQueue.queue[Archive.queueIndex++] = ChatInput.activeText;
                            InputState.lastSelected = -1;
                            // The complement test reads queueIndex >= 20, which makes
                            // ToolTipQueue.queue a ring of 20 entries. After slot 19 is written
                            // the index becomes 20 and wraps to 0, so the next line overwrites
                            // slot 0.
                            if (~Archive.queueIndex <= -21)
                                Archive.queueIndex = 0;
                        }
                        // These commands run only at privilege level 2, and each is tested on its
                        // own. A command line still continues to the send below, as packet 56 or
                        // as chat.
                        if (Preloader.privilegeLevel == 2) {
                            // System.gc() only asks the JVM to collect; it does not guarantee that
                            // a collection runs.
                            if (ChatInput.activeText.matches(ChannelMixStream.gcLabel, (byte) 82))
                                System.gc();
                            if (ChatInput.activeText.matches(CommandTable.logoutCommand, (byte) 82))
                                GameLogic.logout((byte) -2);
                            if (ChatInput.activeText.matches(CursorSet.fpsCommandText, (byte) 82))
                                Archive.showDebug = true;
                            if (ChatInput.activeText.matches(TextureLoader.debugOffCommand, (byte) 82))
                                Archive.showDebug = false;
                            if (ChatInput.activeText.matches(GameApplet.clearFlagsCommand, (byte) 82)) {
                                // The loops cover planes 0 to 3 and x, y from 1 to 102. Index 0
                                // and indices from 103 on each axis keep their flags.
                                for (int plane = 0; ~plane > -5; plane++)
                                    for (int x = 1; ~x > -104; x++) {
                                        for (int y = 1; y < 103; y++) {
                                            SoundMixer.tileInfoArray[plane].flags[x][y] = 0;
                                        }
                                    }
                            }
                            // The complement test reads lastIndexB == 2. The thrown exception
                            // leaves the loop and the method at once, so activeText is not
                            // cleared.
                            if (ChatInput.activeText.matches(Archive.crashCommand, (byte) 82)
                                    && ~IndexState.lastIndexB == -3)
                                throw new RuntimeException();
                            // Sets SequenceLoader.forceReload to true.
                            if (ChatInput.activeText.matches(FormatUtil.reloadCommand, (byte) 82))
                                SequenceLoader.forceReload = true;
                        }
                        // Lines starting with the double-colon text go out as packet 56 instead of
                        // chat. The size byte is length - 1 and the text sent is trimTo(2). For a
                        // 5-character line that byte is 4, the same one-more-than-text rule as
                        // packet 221.
                        if (ChatInput.activeText.matches(0, ConnectAttempts.doubleColon)) {
                            Network.outBuffer.writeOpcode((byte) -14, 56);
                            ScrollBar.scrollCount++;
                            Network.outBuffer.writeByte(-1 + ChatInput.activeText
                                    .length(dummy ^ 0xffffffb5), (byte) -66);
                            Network.outBuffer.writeString(ChatInput.activeText.trimTo(2, (byte) -112), false);
                        } else {
                            LayoutMetrics.sizeX++;
                            int color = 0;
                            // Prefixes are matched against this copy, while trimTo is applied to
                            // activeText itself.
                            GameString lowered = ChatInput.activeText.duplicate(true);
                            int effect = 0;
                            // The first match wins. The standard prefixes map to colours 0 to 11
                            // in the order tested. When no prefix matches, color stays 0 and the
                            // text is sent untrimmed.
                            if (lowered.matches(0, client.highlightText)) {
                                ChatInput.activeText = ChatInput.activeText
                                        .trimTo(client.highlightText.length(dummy ^ 0x7f), (byte) -128);
                                color = 0;
                            } else if (!lowered.matches(0, ConfigOptions.redText)) {
                                if (lowered.matches(0, ServerLink.defaultText)) {
                                    ChatInput.activeText = ChatInput.activeText
                                            .trimTo(ServerLink.defaultText.length(-94), (byte) -106);
                                    color = 2;
                                } else if (!lowered.matches(0, Scrollable.cyanPrefix)) {
                                    if (lowered.matches(~dummy, ImageRenderer.purpleLabel)) {
                                        ChatInput.activeText = ChatInput.activeText
                                                .trimTo(ImageRenderer.purpleLabel.length(-102), (byte) -113);
                                        color = 4;
                                    } else if (lowered.matches(0, UpdateCounter.colorPrefix5)) {
                                        color = 5;
                                        ChatInput.activeText = ChatInput.activeText
                                                .trimTo(UpdateCounter.colorPrefix5.length(104), (byte) -118);
                                    } else if (!lowered.matches(~dummy, ChatLog.colorPrefix6)) {
                                        if (!lowered.matches(0, PrefixTable.colorPrefix7)) {
                                            if (lowered.matches(0, ObjectDefinition.flashCopy)) {
                                                ChatInput.activeText = ChatInput.activeText
                                                        .trimTo(ObjectDefinition.flashCopy.length(59), (byte) -119);
                                                color = 8;
                                            } else if (lowered.matches(0, ImageRenderer.glow1Label)) {
                                                color = 9;
                                                ChatInput.activeText = ChatInput.activeText
                                                        .trimTo(ImageRenderer.glow1Label.length(103), (byte) -107);
                                            } else if (!lowered.matches(0, Connection.glowLabel)) {
                                                if (!lowered.matches(0, ToolTip.colorPrefix11)) {
                                                    // The alternate prefixes are tried only after every
                                                    // standard one fails, and only when languageId is
                                                    // not 0. They map to the same colours 0 to 11.
                                                    if (LoginState.languageId != 0) {
                                                        if (!lowered.matches(0, MidiSynthesizer.yellowText)) {
                                                            if (!lowered.matches(0, TileInfo.rotationLabel)) {
                                                                if (!lowered.matches(0, ServerLink.colorPrefix2Alt)) {
                                                                    if (!lowered.matches(0, BitmapPool.spareLabel)) {
                                                                        if (!lowered.matches(dummy + 1,
                                                                                StylePrefixes.colorPrefix4Alt)) {
                                                                            if (!lowered.matches(0,
                                                                                    CursorSet.whiteText)) {
                                                                                if (!lowered.matches(0,
                                                                                        TileCache.blinkLabel)) {
                                                                                    if (lowered.matches(dummy + 1,
                                                                                            PrefixTable.colorPrefix7Alt)) {
                                                                                        ChatInput.activeText =
                                                                                                ChatInput.activeText
                                                                                                        .trimTo(PrefixTable.colorPrefix7Alt
                                                                                                                .length(-108),
                                                                                                                (byte) -110);
                                                                                        color = 7;
                                                                                    } else if (lowered
                                                                                            .matches(0, KeyboardState.colorPrefix8Alt)) {
                                                                                        color = 8;
                                                                                        ChatInput.activeText =
                                                                                                ChatInput.activeText
                                                                                                        .trimTo(KeyboardState.colorPrefix8Alt
                                                                                                                .length(47),
                                                                                                                (byte) -112);
                                                                                    } else if (!lowered
                                                                                            .matches(0, StylePrefixes.colorPrefix9Alt)) {
                                                                                        if (!lowered.matches(~dummy,
                                                                                                GraphicDefinition.glowLabel)) {
                                                                                            if (lowered
                                                                                                    .matches(0, ToolTip.colorPrefix11Alt)) {
                                                                                                color = 11;
                                                                                                ChatInput.activeText =
                                                                                                        ChatInput.activeText
                                                                                                                .trimTo(ToolTip.colorPrefix11Alt
                                                                                                                        .length(dummy
                                                                                                                                ^ 0x35),
                                                                                                                        (byte) -128);
                                                                                            }
                                                                                        } else {
                                                                                            color = 10;
                                                                                            ChatInput.activeText =
                                                                                                    ChatInput.activeText
                                                                                                            .trimTo(GraphicDefinition.glowLabel
                                                                                                                    .length(-66), (byte) -128);
                                                                                        }
                                                                                    } else {
                                                                                        ChatInput.activeText =
                                                                                                ChatInput.activeText
                                                                                                        .trimTo(StylePrefixes.colorPrefix9Alt
                                                                                                                .length(dummy ^ 0x78),
                                                                                                                (byte) -101);
                                                                                        color = 9;
                                                                                    }
                                                                                } else {
                                                                                    ChatInput.activeText =
                                                                                            ChatInput.activeText
                                                                                                    .trimTo(TileCache.blinkLabel.length(-73),
                                                                                                            (byte) -124);
                                                                                    color = 6;
                                                                                }
                                                                            } else {
                                                                                ChatInput.activeText = ChatInput.activeText
                                                                                        .trimTo(CursorSet.whiteText.length(dummy - 68), (byte) -108);
                                                                                color = 5;
                                                                            }
                                                                        } else {
                                                                            color = 4;
                                                                            ChatInput.activeText =
                                                                                    ChatInput.activeText
                                                                                            .trimTo(StylePrefixes.colorPrefix4Alt.length(dummy ^ 0xffffffa8), (byte) -124);
                                                                        }
                                                                    } else {
                                                                        color = 3;
                                                                        ChatInput.activeText = ChatInput.activeText
                                                                                .trimTo(BitmapPool.spareLabel.length(89), (byte) -123);
                                                                    }
                                                                } else {
                                                                    ChatInput.activeText = ChatInput.activeText
                                                                            .trimTo(ServerLink.colorPrefix2Alt.length(-82), (byte) -125);
                                                                    color = 2;
                                                                }
                                                            } else {
                                                                color = 1;
                                                                ChatInput.activeText = ChatInput.activeText
                                                                        .trimTo(TileInfo.rotationLabel.length(120), (byte) -113);
                                                            }
                                                        } else {
                                                            color = 0;
                                                            ChatInput.activeText = ChatInput.activeText
                                                                    .trimTo(MidiSynthesizer.yellowText.length(-51), (byte) -102);
                                                        }
                                                    }
                                                } else {
                                                    ChatInput.activeText = ChatInput.activeText
                                                            .trimTo(ToolTip.colorPrefix11.length(dummy ^ 0xffffff93), (byte) -102);
                                                    color = 11;
                                                }
                                            } else {
                                                color = 10;
                                                ChatInput.activeText = ChatInput.activeText.trimTo(Connection.glowLabel
                                                        .length(102), (byte) -103);
                                            }
                                        } else {
                                            color = 7;
                                            ChatInput.activeText = ChatInput.activeText
                                                    .trimTo(PrefixTable.colorPrefix7.length(-71), (byte) -122);
                                        }
                                    } else {
                                        color = 6;
                                        ChatInput.activeText = ChatInput.activeText.trimTo(ChatLog.colorPrefix6
                                                .length(dummy - 98), (byte) -119);
                                    }
                                } else {
                                    color = 3;
                                    ChatInput.activeText = ChatInput.activeText.trimTo(Scrollable.cyanPrefix
                                            .length(dummy - 55), (byte) -116);
                                }
                            } else {
                                ChatInput.activeText = ChatInput.activeText.trimTo(ConfigOptions.redText
                                        .length(dummy + 61), (byte) -114);
                                color = 1;
                            }
                            // Effects are matched only after the colour prefix has been cut off,
                            // so a colour prefix must come before an effect prefix. If the effect
                            // prefix comes first, the colour test fails, colour stays 0 and the
                            // colour prefix stays in the sent text.
                            GameString loweredRest = ChatInput.activeText.duplicate(true);
                            // The standard prefixes give effects 1 to 5. When languageId is not 0,
                            // a second set also maps to 1 to 5. With no match, effect stays 0 and
                            // the text is left as it is.
                            if (!loweredRest.matches(0, Npc.effectPrefix1)) {
                                if (!loweredRest.matches(0, EffectPrefixes.effectPrefix2)) {
                                    if (loweredRest.matches(dummy + 1, CachedArchive.shakeLabel)) {
                                        effect = 3;
                                        ChatInput.activeText = ChatInput.activeText.trimTo(CachedArchive.shakeLabel.length(92), (byte) -103);
                                    } else if (loweredRest.matches(0, InputState.effectPrefix4)) {
                                        effect = 4;
                                        ChatInput.activeText = ChatInput.activeText.trimTo(InputState.effectPrefix4.length(dummy + 38), (byte) -123);
                                    } else if (loweredRest.matches(0, TextEffects.effectPrefix5)) {
                                        ChatInput.activeText = ChatInput.activeText.trimTo(TextEffects.effectPrefix5.length(dummy + 47), (byte) -128);
                                        effect = 5;
                                    } else if (LoginState.languageId != 0) {
                                        if (loweredRest.matches(0, CachedArchive.waveLabel)) {
                                            ChatInput.activeText = ChatInput.activeText.trimTo(CachedArchive.waveLabel
                                                    .length(dummy - 64), (byte) -119);
                                            effect = 1;
                                        } else if (loweredRest.matches(dummy + 1, Clock.textureLabel)) {
                                            effect = 2;
                                            ChatInput.activeText = ChatInput.activeText.trimTo(Clock.textureLabel.length(110), (byte) -126);
                                        } else if (!loweredRest.matches(0, ArchiveIndex.effectPrefix3Alt)) {
                                            if (loweredRest.matches(~dummy, Preloader.scrollText)) {
                                                effect = 4;
                                                ChatInput.activeText = ChatInput.activeText.trimTo(Preloader.scrollText.length(-66), (byte) -126);
                                            } else if (loweredRest.matches(0, GraphicDefinition.slideLabel)) {
                                                ChatInput.activeText = ChatInput.activeText.trimTo(GraphicDefinition.slideLabel.length(76), (byte) -108);
                                                effect = 5;
                                            }
                                        } else {
                                            effect = 3;
                                            ChatInput.activeText = ChatInput.activeText.trimTo(ArchiveIndex.effectPrefix3Alt.length(-61), (byte) -118);
                                        }
                                    }
                                } else {
                                    effect = 2;
                                    ChatInput.activeText = ChatInput.activeText.trimTo(EffectPrefixes.effectPrefix2.length(dummy + 42), (byte) -127);
                                }
                            } else {
                                ChatInput.activeText = ChatInput.activeText.trimTo(Npc.effectPrefix1
                                        .length(51), (byte) -102);
                                effect = 1;
                            }
                            // Packet 3's body is the colour byte, the effect byte and the encoded
                            // text. The size byte covers everything from sizeStart, so it is at
                            // least 2.
                            Network.outBuffer.writeOpcode((byte) -14, 3);
                            Network.outBuffer.writeByte(0, (byte) -98);
                            int sizeStart = Network.outBuffer.position;
                            Network.outBuffer.writeByte(color, (byte) -41);
                            Network.outBuffer.writeByte(effect, (byte) -85);
                            ModelPool.writeChatText(Network.outBuffer, ChatInput.activeText, -107);
                            Network.outBuffer.writeSizeByte(dummy, -sizeStart + Network.outBuffer.position);
                            // Only a public chat mode of 2 triggers the update. It is moved to 3 before
                            // opcode 11 is written, so the packet carries 3.
                            if (ChatSettings.publicChatMode == 2) {
                                ChatSettings.publicChatMode = 3;
                                UpdateCounter.updateCount++;
                                client.chatModesChanged = true;
                                // Same three-byte layout as the opcode 11 write in the name input
                                // branch.
                                Network.outBuffer.writeOpcode((byte) -14, 11);
                                Network.outBuffer.writeByte(ChatSettings.publicChatMode, (byte) -67);
                                Network.outBuffer.writeByte(ModIconNode.privateChatMode, (byte) -93);
                                Network.outBuffer.writeByte(FontTable.tradeChatMode, (byte) -69);
                            }
                        }
                        // Cleared after every non-empty submit that completes, whether it held a
                        // command, a double-colon line or chat.
                        ChatInput.activeText = GraphicDefinition.emptyText;
                        ClientState.chatDirty = true;
                    }
                }
            }
        }
        // Any dummy other than -1 nulls the shared labels and arrays through clearCaches once the
        // queue is drained.
        if (dummy != -1)
            clearCaches(-53);
    }

    /**
     * Stores the geometry, then optionally sets up an animation. The parameters land in fields
     * with different names: originX becomes orientation, offsetY objectType, offsetX
     * heightSouthWest, rotation heightNorthWest, scale heightSouthEast, and height
     * heightNorthEast.
     */
    public AnimatedObject(int entityId, int offsetY, int originX, int offsetX, int scale, int height, int rotation,
                          int sequenceId, boolean randomStart, Renderable previous) {
        this.orientation = originX;
        this.heightSouthEast = scale;
        this.heightNorthWest = rotation;
        this.entityId = entityId;
        this.heightSouthWest = offsetX;
        this.objectType = offsetY;
        this.heightNorthEast = height;
        // A sequenceId of -1 leaves animation null and frameIndex and frameTimer at 0, giving a
        // still model.
        if (sequenceId != -1) {
            animation = SequenceLoader.getSequence(2238, sequenceId);
            // Starting one cycle back means the first getModel call sees at least one elapsed
            // cycle.
            frameTimer = -1 + FrameCounter.gameCycle;
            frameIndex = 0;
            // continue the previous object's animation state when it plays the same sequence
            if (~animation.alwaysRestart == -1 && previous != null && previous instanceof AnimatedObject) {
                AnimatedObject previousObject = (AnimatedObject) previous;
                // This is a reference comparison: only the very same Sequence object counts, not a
                // different one with equal data.
                if (previousObject.animation == animation) {
                    frameTimer = previousObject.frameTimer;
                    frameIndex = previousObject.frameIndex;
                    // Returning here skips the random start, so an inherited position is never
                    // randomised.
                    return;
                }
            }
            // Sequences whose loopBackFrames is -1 always start at frame 0.
            if (randomStart && animation.loopBackFrames != -1) {
                // Math.random() is below 1, so the index falls between 0 and frameIds.length - 1.
                frameIndex = (int) (Math.random() * animation.frameIds.length);
                // Moving frameTimer further back makes the first getModel call see more elapsed
                // cycles, so playback starts partway into the frame. Example: a duration of 10 and
                // a random draw of 0.5 give frameTimer = gameCycle - 1 - 5.
                frameTimer -= (int) (animation.frameDurations[frameIndex] * Math.random());
            }
        }
    }

    public static int hoveredWidgetId;
}
