/**
 * Holds static routines that advance interface model animations and rotations, start or restart an
 * actor's animation sequence by priority, decode base-37 names, allocate per-plane region tile
 * arrays and drop cached static text and objects. Several of these methods bump a static counter
 * when they run (updateCount, moveCount, decodeCount, regionLoadCount), and the static text fields
 * are built at class load and later nulled by clearCachedState.
 */
public class LabelTable extends CacheableNode {

    public static boolean advanceWidgetAnimations(int offset, int interfaceId) {
        updateCount++;
        if (!SubValidator.validate(offset, interfaceId)) {
            return false;
        }
        // Set when any widget advances a frame or rotates, so the caller learns whether anything
        // changed since the last draw.
        boolean usedSpareCounter = false;
        Widget[] widgetArray = SubTable.entries[interfaceId];
        for (int widgetId = 0; widgetArray.length > widgetId; widgetId++) {
            Widget tempWidget = widgetArray[widgetId];
            if (null != tempWidget && tempWidget.type == 6) {
                if (tempWidget.animationId != -1 || tempWidget.activeAnimation != -1) {
                    int sequence;
                    // The active animation is used when the condition check passes, otherwise the
                    // default one; a result of -1 skips frame stepping.
                    if (RegionEntry.checkConditions(tempWidget, (byte) -33)) {
                        sequence = tempWidget.activeAnimation;
                    } else {
                        sequence = tempWidget.animationId;
                    }
                    if (sequence != -1) {
                        Sequence tempSequence = SequenceLoader.getSequence(offset + 2238, sequence);
                        tempWidget.animationCycle += client.ticksSinceDraw;
                        // Steps through as many frames as the elapsed ticks cover, e.g. durations
                        // [5,5,5], frame 0, cycle 3 plus 9 ticks gives 12, then 7 at frame 1, then
                        // 2 at frame 2.
                        while (tempWidget.animationCycle > tempSequence.frameDurations[tempWidget.animationFrame]) {
                            usedSpareCounter = true;
                            tempWidget.animationCycle -= tempSequence.frameDurations[tempWidget.animationFrame];
                            ++tempWidget.animationFrame;
                            if (tempWidget.animationFrame >= tempSequence.frameIds.length) {
                                // On running past the last frame the index moves back by
                                // loopBackFrames, and falls to frame 0 if that lands outside the
                                // frame list.
                                tempWidget.animationFrame -= tempSequence.loopBackFrames;
                                if (tempWidget.animationFrame < 0 || tempWidget.animationFrame >= tempSequence.frameIds.length) {
                                    tempWidget.animationFrame = 0;
                                }
                            }
                        }
                    }
                }
                if (tempWidget.rotationSpeed != 0 && !tempWidget.rotationDisabled) {
                    usedSpareCounter = true;
                    // the speed holds two signed 16-bit halves
                    int speedX = tempWidget.rotationSpeed >> 16;
                    // Shifting left then right sign-extends the low half, so 0x0001FFFF gives
                    // speedX 1 and speedY -1.
                    int speedY = tempWidget.rotationSpeed << 16 >> 16;
                    int deltaX = client.ticksSinceDraw * speedX;
                    int deltaY = client.ticksSinceDraw * speedY;
                    tempWidget.rotationY += deltaY;
                    // Masking keeps each angle in 0..2047, wrapping around instead of growing.
                    tempWidget.rotationY &= 0x7ff;
                    tempWidget.rotationX += deltaX;
                    tempWidget.rotationX &= 0x7ff;
                }
            }
        }
        return usedSpareCounter;
    }

    public int[] slotBuffer;
    public int[] indexBuffer;
    public GameString[] labelArray;
    public int slotCountA;
    public int slotCountB;
    public int slotCountC;
    public int slotCountD;
    public static int decodeCount;
    public static int regionLoadCount;
    public static GameString previousText = ActionHandler.createEncodedText("Your account is already logged in)3", -80);
    public static GameString millionSuffix = ActionHandler.createEncodedText(" million", -93);
    /**
     * Points at the same GameString as millionSuffix.
     */
    public static GameString defaultSuffix = millionSuffix;

    public static void allocateRegionArrays(boolean flag) {
        ShadeBuffer.hueSums = new int[104];
        TerrainState.lightValues = new int[105][105];
        CacheFile.sumG = new int[104];
        ActorCache.underlayIds = new byte[4][104][104];
        MusicPlayer.tileShadows = new byte[4][105][105];
        // Height and shadow grids get 105 entries per side, one more than the 104 used by the tile
        // grids, each with 4 planes.
        OverlayDefinition.heights = new int[4][105][105];
        ServerScript.tileShapes = new byte[4][104][104];
        OverlayData.overlayIds = new byte[4][104][104];
        regionLoadCount++;
        StringEntry.flushThreshold = 99;
        ByteStream.sumB = new int[104];
        ServerLink.chromaSums = new int[104];
        if (flag) {
            setSequence((byte) 111, null, 106, -2);
        }
        Clock.tileRotations = new byte[4][104][104];
        FlagHolderA.counts = new int[104];
    }

    /**
     * Nulls the static references; stateCode changes to 71 only when code is nonzero.
     */
    public static void clearCachedState(int code) {
        loginCache = null;
        millionSuffix = null;
        NameCodec.serverVarps = null;
        targetEntity = null;
        previousText = null;
        defaultSuffix = null;
        alreadyLoggedInText = null;
        if (code != 0) {
            stateCode = 71;
        }
        buttonLabel = null;
    }

    public static void setSequence(byte check, Actor mobile, int sequenceId, int pendingHit) {
        int delay = 61 % ((check + 51) / 60);
        // A different id, or a clear request of -1, goes through the priority test; replaying the
        // same id is handled by its replay mode.
        if (mobile.animationId != sequenceId || sequenceId == -1) {
            // a new sequence replaces the current one only if its priority is not lower
            if (-1 == sequenceId || mobile.animationId == -1 || SequenceLoader.getSequence(2238, sequenceId).priority >= SequenceLoader.getSequence(2238, mobile.animationId).priority) {
                // Restarting resets the frame, delays and queue, and copies historyLength into
                // stepTimer.
                mobile.queueLength = 0;
                mobile.animationDelay = pendingHit;
                mobile.animationFrame = 0;
                mobile.hitDelay = 0;
                mobile.stepTimer = mobile.historyLength;
                mobile.animationId = sequenceId;
            }
        } else {
            // Mode 1 restarts the sequence from frame 0, mode 2 only empties the queue, and any
            // other mode leaves the running animation unchanged.
            int animationType = SequenceLoader.getSequence(2238, sequenceId).replayMode;
            if (1 == animationType) {
                mobile.animationDelay = pendingHit;
                mobile.hitDelay = 0;
                mobile.queueLength = 0;
                mobile.animationFrame = 0;
            }
            if (animationType == 2) {
                mobile.queueLength = 0;
            }
        }
        moveCount++;
    }

    // decodes a base-37 encoded name
    public static GameString base37ToName(byte check, long encoded) {
        try {
            decodeCount++;
            // The bound equals 37^12, so valid input has at most 12 base-37 digits.
            if (encoded <= 0L || encoded >= 6582952005840035281L) {
                return null;
            }
            // A value divisible by 37 has a zero lowest digit, which would become the last
            // character, so it is rejected.
            if (0L == encoded % 37L) {
                return null;
            }

            int nameLength = 0;
            // Counts base-37 digits, e.g. 38 divides to 1 then 0, giving length 2.
            for (long offset = encoded; ~offset != ~0x0L; offset /= 37L) {
                nameLength++;
            }
            // Returns null unless check is -54, after the length count.
            if (check != -54) {
                return null;
            }
            byte[] nameData = new byte[nameLength];

            // Fills the array from the end, since the lowest digit is the last character; for 38
            // both positions get base37Chars[1].
            while (encoded != 0L) {
                long previous = encoded;
                encoded /= 37L;
                nameLength--;
                nameData[nameLength] = NameTable.base37Chars[(int) (previous - 37L * encoded)];
            }
            GameString tempString = new GameString();
            tempString.bytes = nameData;
            tempString.length = nameData.length;
            return tempString;
        } catch (RuntimeException e) {
            throw GameString.wrapException(e, "de.A(" + check + ',' + encoded + ')');
        }
    }

    public static LoginCache loginCache = new LoginCache(50);
    public static EntityNode targetEntity;
    public static int moveCount;
    public static int updateCount;
    public static int pendingActionCount = 0;
    public static int pendingFrameCount;
    public static int stateCode = 0;
    /**
     * Static initializers run in textual order, so previousText is already set and both fields
     * share its object.
     */
    public static GameString alreadyLoggedInText = previousText;
    public static GameString buttonLabel = ActionHandler.createEncodedText("sl_button", -92);

	public static GameString label14C;
	public static GameString label23C;
}
