/**
 * Holds static text labels and counters, plus routines that mostly work on fields of other
 * classes. loadTables decodes a packed sprite archive into parallel offset, size, pixel and
 * palette arrays held elsewhere. setMusicVolume sends a volume to the mixer or to a pending slot.
 * updateSelection rebuilds the scene or region objects after a plane change. checkDefinitionType
 * normalizes a variant before asking a cached definition whether it is loaded. Most methods
 * increment their own counter on each call, and clearLabels nulls every label set in the static
 * block.
 */
public class ErrorCounter {

    public static int idleCount;
    public static int crcFailureCount;
    public static boolean tableFlag = false;
    public static GameString backbaseText;
    public static int loadCount;
    public static GameString addPlayerText;
    public static GameString titleText;
    public static GameString examineText;
    public static int selectedIndex = -1;
    public static int lookupCount;
    public static volatile int activeIndex = -1;
    public static int refreshCount;
    public static int pendingCount;
    public static GameString addPlayerPrompt;
    public static GameString lockedAccountText = ActionHandler
        .createEncodedText("Press (Wrecover a locked account(W on front page)3", -82);
    public static int tickCount;
    public static GameString nameSeparator;

    static {
        // titleText and lockedAccountText share one object here, as do addPlayerPrompt and
        // addPlayerText below.
        titleText = lockedAccountText;
        nameSeparator = ActionHandler.createEncodedText(":", -123);
        examineText = ActionHandler.createEncodedText("Untersuchen", -128);
        crcFailureCount = 0;
        backbaseText = ActionHandler.createEncodedText("backbase2", -127);
        addPlayerText = ActionHandler.createEncodedText("Enter name of player to add to list", -116);
        addPlayerPrompt = addPlayerText;
    }

    public static void setMusicVolume(int value, int threshold) {
        if (threshold < 37) {
            // checkDefinitionType gets guard -123, which is not 10, so refreshPanels runs with
            // seed -100: (47 + 100) / 63 = 2, and 17 / 2 does not throw.
            checkDefinitionType(-123, 56, 52);
        }
        // The value reaches the mixer only while TileInfo.musicState is 0; after the reset in
        // stopMusic it goes to RegionBuilder.pendingMusicVolume.
        if (TileInfo.musicState == 0) {
            GameApplet.audioMixer.setMasterVolume((byte) -123, value);
        } else {
            RegionBuilder.pendingMusicVolume = value;
        }
        pendingCount++;
    }

    public static void clearLabels(byte keep) {
        titleText = null;
        nameSeparator = null;
        addPlayerPrompt = null;
        lockedAccountText = null;
        examineText = null;
        backbaseText = null;
        addPlayerText = null;
        if (keep >= -121) {
            examineText = null;
        }
    }

    public static void loadTables(byte[] data, int level) {
        loadCount++;
        Buffer reader = new Buffer(data);
        // the entry count sits in the last two bytes, the header tables just before it
        reader.position = data.length - 2;
        FrameCounter.spriteCount = reader.readUnsignedShort(-4853);
        TileInfo.spriteWidths = new int[FrameCounter.spriteCount];
        SpriteRenderer.spritePixels = new byte[FrameCounter.spriteCount][];
        SpriteLayout.offsetsX = new int[FrameCounter.spriteCount];
        FogSettings.spriteOffsetsY = new int[FrameCounter.spriteCount];
        ChatInput.spriteHeights = new int[FrameCounter.spriteCount];
        // The header is five bytes (max width, max height, group byte) followed by four ushort
        // tables of N entries, and it ends where the count begins. With length 100 and N = 2 it
        // starts at 100 - 7 - 16 = 77, and 77 + 5 + 16 = 98 is the count's position.
        reader.position = -(FrameCounter.spriteCount * 8) + (data.length - 7);
        SpriteMetrics.maxWidth = reader.readUnsignedShort(-4853);
        ClientState.maxHeight = reader.readUnsignedShort(-4853);
        // The stored byte is one less than the group count, so groupCount runs from 1 to 256.
        int groupCount = 1 + (0xff & reader.readUByte((byte) -50));
        for (int index = 0; index < FrameCounter.spriteCount; index++) {
            SpriteLayout.offsetsX[index] = reader.readUnsignedShort(-4853);
        }
        // ~a < ~b holds exactly when a > b, so this loop and the later loops written this way run
        // index from 0 to spriteCount - 1.
        for (int index = 0; ~FrameCounter.spriteCount < ~index; index++) {
            FogSettings.spriteOffsetsY[index] = reader.readUnsignedShort(-4853);
        }
        for (int index = 0; ~FrameCounter.spriteCount < ~index; index++) {
            TileInfo.spriteWidths[index] = reader.readUnsignedShort(-4853);
        }
        if (level <= 60) {
            tableFlag = false;
        }
        for (int index = 0; index < FrameCounter.spriteCount; index++) {
            ChatInput.spriteHeights[index] = reader.readUnsignedShort(-4853);
        }
        // Palette entries 1 to groupCount - 1 take three bytes each and sit just before the
        // header. With the header at 77 and groupCount 4, reading starts at 77 + 3 - 12 = 68 and
        // ends at 77. Entry 0 is never read and stays 0.
        reader.position = -7 + (data.length + -(FrameCounter.spriteCount * 8)) + (3 + -(groupCount * 3));
        ClientState.palette = new int[groupCount];
        for (int index = 1; ~index > ~groupCount; index++) {
            ClientState.palette[index] = reader.readMedium(true);
            // A stored 0 becomes 1, so only index 0 holds zero.
            if (~ClientState.palette[index] == -1) {
                ClientState.palette[index] = 1;
            }
        }
        reader.position = 0;
        for (int index = 0; ~FrameCounter.spriteCount < ~index; index++) {
            int width = TileInfo.spriteWidths[index];
            int height = ChatInput.spriteHeights[index];
            int size = width * height;
            byte[] pixels = new byte[size];
            SpriteRenderer.spritePixels[index] = pixels;
            // 0 stores pixels row by row, 1 stores them column by column
            int encoding = reader.readUByte((byte) -50);
            // Encoding 1 reads column by column but stores into the row-major array at x + y *
            // width. Any other nonzero value reads no bytes and leaves that sprite's pixels zero.
            if (encoding != 0) {
                if (~encoding == -2) {
                    for (int x = 0; width > x; x++) {
                        for (int y = 0; ~height < ~y; y++) {
                            pixels[x + y * width] = reader.readByte(-112);
                        }
                    }
                }
            } else {
                for (int x = 0; ~size < ~x; x++) {
                    pixels[x] = reader.readByte(-127);
                }
            }
        }
    }

    public static void updateSelection(byte code) {
        tickCount++;
        // Only code 118 does more than count the tick; shiftScene then gets 118 - 27 = 91 as its
        // third argument.
        if (code == 118) {
            if (DetailSettings.lowMemory
                && ~SceneState.scenePlane != ~ClientState.plane) {
                MillisTimer.shiftScene(ClientState.plane, ClickTracker.regionCenterX, code - 27,
                    MillisTimer.regionCenterY,
                    TimerTask.localPlayer.tileX[0],
                    TimerTask.localPlayer.tileY[0]);
            } else if (Connection.minimapPlane != ClientState.plane) {
                // minimapPlane stops region objects being rebuilt until the plane changes.
                Connection.minimapPlane = ClientState.plane;
                ChannelMixStream.buildRegionObjects(ClientState.plane, (byte) 6);
            }
        }
    }

    public static void refreshPanels(byte seed) {
        ViewBuffer.buffer.flushPixels(-77);
        refreshCount++;
        ConfigOptions.spriteA.drawUnscaled(0, 0);
        Rasterizer3D.resetBounds();
        // throws ArithmeticException when the divisor works out to zero
        int unused = 17 / ((47 - seed) / 63);
    }

    public static boolean checkDefinitionType(int guard, int id, int variant) {
        lookupCount++;
        // ~variant == -12 means variant is 11, which becomes 10. Variants 5 to 8 all reach the
        // definition as 4.
        if (~variant == -12) {
            variant = 10;
        }
        if (variant >= 5 && variant <= 8) {
            variant = 4;
        }
        // Any guard other than 10 first flushes and redraws through refreshPanels with seed -100,
        // which does not throw.
        if (guard != 10) {
            refreshPanels((byte) -100);
        }
        return ActionHandler.getCachedDefinition(id, -125).isLoaded(115, variant);
    }


    public static int cameraMoveSpeed;
}
