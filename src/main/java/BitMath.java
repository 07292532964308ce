/*
 * Keeps a table of textures decoded from one archive and hands out their pixel arrays on demand,
 * loading pixels lazily from a second archive and capping how many stay loaded. getEntryData loads
 * or reuses pixels, adds the texture to queue and marks it loaded. refreshDirtyEntries later
 * scrolls each loaded animated texture and clears that mark. flushEntries and setVolume drop the
 * pixel arrays and restore the budget. The class also holds shared static state (text entries
 * pointed at one empty text, usage counters) and helpers that reset session state, fire a selected
 * spell widget's script and do floor division.
 */
import java.awt.Frame;

public class BitMath implements EntryProvider {
    public static GameString text01;
    public static int updateCount;
    public static GameString text02;
    public static GameString text03;
    public static GameString text04;
    public static GameString text05;
    public static GameString text06;
    public static GameString text07;
    public static GameString text08;
    /**
     * Textures that currently hold pixels, added by getEntryData; when budget is zero the entry
     * returned by takeLast loses its pixels to make room.
     */
    public LinkedQueue queue = new LinkedQueue();
    public static GameString text09;
    public static GameString text10;
    public static GameString text11;
    public static int sceneFlags;
    public static GameString text12;
    public static int sceneX;
    public static int readCount;
    public static GameString text13;
    public static int getCount;
    public static GameString text14;
    public static GameString text15;
    public static int layoutCount;
    public static int resetCount;
    public static GameString text16;
    public static int pageIndex;
    public static GameString text17;
    public static GameString text18;
    public static LinkedQueue2 cache;
    public static GameString text19;
    public static GameString text20;
    public static GameString text21;
    public static int scaleCount;
    public static GameString text22;
    public static int modulusCount;
    public static GameString text23;
    public static GameString text24;
    public static GameString text25;
    public Texture[] textures;
    public static int flushCount;
    public static GameString text26;
    public static GameString text27;
    public static GameString text28;
    public static GameString text29;
    public static GameString emptyText = ActionHandler.createEncodedText("", -80);
    public static GameString text30 = emptyText;
    public static GameString text31;
    public static GameString text32;
    public static GameString text33;
    /**
     * Passed to Texture.loadPixels, so changing it through setVolume flushes all pixels and they
     * reload at the new scale.
     */
    public double scale = 1.0;
    public static GameString text34;
    public static int defaultCount;
    /**
     * The value budget is refilled to on construction and on each full flush.
     */
    public int capacity;
    public static Frame frame;
    public static AbstractRenderer renderer;
    public static GameString text35;
    public static GameString text36;
    public Archive archive;
    /**
     * How many more textures may load pixels before getEntryData starts evicting; it is only
     * decremented while nonzero, so it never goes negative.
     */
    public int budget;
    /**
     * Passed to loadPixels as the size bound; isFullSize reports true only when this is 64.
     */
    public int sizeLimit = 128;
    public static int queryCount;
    public static GameString text37;
    public static int refreshCount;
    public static GameString text38;
    public static CachedImage sceneRef;
    public static int cameraX;

    // All text entries start out as the shared empty text.
    static {
        text03 = emptyText;
        text28 = emptyText;
        text20 = emptyText;
        text22 = emptyText;
        text35 = emptyText;
        text26 = emptyText;
        text17 = emptyText;
        text05 = emptyText;
        text37 = emptyText;
        text16 = emptyText;
        text01 = emptyText;
        text24 = emptyText;
        text33 = emptyText;
        text09 = emptyText;
        text12 = emptyText;
        text08 = emptyText;
        text10 = emptyText;
        text29 = emptyText;
        text14 = emptyText;
        text13 = emptyText;
        text18 = emptyText;
        text34 = emptyText;
        text36 = emptyText;
        text02 = emptyText;
        text27 = emptyText;
        text04 = emptyText;
        text07 = emptyText;
        text06 = emptyText;
        text15 = emptyText;
        text32 = emptyText;
        text19 = emptyText;
        text31 = emptyText;
        text11 = emptyText;
        text21 = emptyText;
        text25 = emptyText;
        text23 = emptyText;
        text38 = emptyText;
        // The shared 4096-capacity queue is created here with the text defaults and released by
        // clearStatics.
        cache = new LinkedQueue2(4096);
    }

    /**
     * Scrolls, by step, only the animated textures whose pixels were fetched through getEntryData
     * since the last call, then clears their loaded flag so the next call skips them until they
     * are fetched again. A b above -99 also drops the archive reference.
     */
    public void refreshDirtyEntries(byte b, int step) {
        if (b > -99)
            archive = null;
        for (int index = 0; index < textures.length; index++) {
            Texture spriteDefinition = textures[index];
            if (spriteDefinition != null && spriteDefinition.animationType != 0 && spriteDefinition.loaded) {
                spriteDefinition.scroll(step);
                spriteDefinition.loaded = false;
            }
        }
        updateCount++;
    }

    /**
     * Nulls the static text entries, renderer, frame, sceneRef and cache; the int counters,
     * bitSprite and urgentRequests keep their values.
     */
    public static void clearStatics(byte i) {
        text11 = null;
        text33 = null;
        text24 = null;
        text26 = null;
        text03 = null;
        text13 = null;
        text25 = null;
        text08 = null;
        text28 = null;
        text05 = null;
        text22 = null;
        text21 = null;
        text29 = null;
        text36 = null;
        text09 = null;
        renderer = null;
        text34 = null;
        text10 = null;
        text18 = null;
        frame = null;
        text15 = null;
        text16 = null;
        text23 = null;
        sceneRef = null;
        text01 = null;
        text32 = null;
        text07 = null;
        text30 = null;
        text20 = null;
        text12 = null;
        text27 = null;
        text38 = null;
        text17 = null;
        // text02 ends up null whatever i is, because it is cleared again further down.
        if (i != 105)
            text02 = null;
        text14 = null;
        cache = null;
        text06 = null;
        text35 = null;
        text31 = null;
        text02 = null;
        text19 = null;
        emptyText = null;
        text37 = null;
        text04 = null;
    }

    /**
     * Returns the decoded textureId for id, or 0 when no texture was decoded at that index; an id
     * outside the array throws.
     */
    @Override
    public int getEntryLength(boolean bool, int id) {
        queryCount++;
        if (!bool)
            text17 = null;
        if (textures[id] == null)
            return 0;
        return textures[id].textureId;
    }

    /**
     * Stores the new scale and, since 127 is above the 97 threshold in flushEntries, always drops
     * every loaded pixel array and refills the budget.
     */
    public void setVolume(double d, byte i) {
        scale = d;
        scaleCount++;
        flushEntries((byte) 127);
        if (i >= -27)
            text31 = null;
    }

    /**
     * Clears selection, opcode history, buffer positions, pending counters and every player's and
     * NPC's animation, then moves to game state 30.
     */
    public static void resetState(int check) {
        SelectionState.selectedSlot = -1;
        HighlightNode.highlightedId = -1;
        client.lastOpcode = -1;
        CounterNode.pendingCount = 0;
        Network.outBuffer.position = 0;
        SoundMixer.activeCount = 0;
        TimerTask.active = false;
        FogSettings.destinationY = 0;
        SceneEffect.spawnCount = 0;
        TileCache.secondLastOpcode = -1;
        BitMath2.pendingUpdates = 0;
        if (check != -17192)
            resetState(-84);
        GameString.inBuffer.position = 0;
        QueueEntry.queuedCount = 0;
        resetCount++;
        // ~index > ~length is the same test as index < length, because bitwise NOT reverses the
        // ordering of ints.
        for (int index = 0; ~index > ~TileInfo.players.length; index++) {
            if (TileInfo.players[index] != null)
                TileInfo.players[index].animationId = -1;
        }
        for (int index = 0; ~index > ~CacheableNode.npcs.length; index++) {
            if (CacheableNode.npcs[index] != null)
                CacheableNode.npcs[index].animationId = -1;
        }
        GameString.resetPending((byte) 80);
        NodeTable.setGameState((byte) -109, 30);
    }

    /**
     * A full flush happens only when i is above 97: each texture's pixels are cleared, the queue
     * is replaced with an empty one and budget returns to capacity. Smaller values just bump
     * flushCount.
     */
    public void flushEntries(byte i) {
        flushCount++;
        int index = 0;
        if (i > 97) {
            for (; ~index > ~textures.length; index++) {
                if (textures[index] != null)
                    textures[index].clearPixels();
            }
            queue = new LinkedQueue();
            budget = capacity;
        }
    }

    /**
     * Acts only while a spell is selected; the widget is looked up from the stored spell widget id
     * and child index. Passing false ends the selection.
     */
    public static void refreshCurrent(boolean bool) {
        refreshCount++;
        if (ItemCache.spellSelected) {
            Widget component = FogSettings.getChildEntry(SubTable.spellWidgetId, 0, ModelBuilder.spellChildIndex);
            if (component != null && component.handlerArgs != null)
                UiEvents.runWidgetScript(4, component, component.handlerArgs, null, 0, 0, 0);
            ItemCache.spellSelected = bool;
        }
    }

    // Rounds the quotient toward negative infinity for positive divisors.
    public static int modulo(int divisor, int value, int check) {
        if (check != 5960)
            refreshCurrent(false);
        modulusCount++;
        // Java keeps only the low five bits of an int shift count, here 31, so sign is 1 for a
        // negative value and 0 otherwise.
        int sign = value >>> -1582913281;
        // Example with divisor 2: value -7 gives -1 + (-6 / 2) = -4, value 7 gives 0 + 3 = 3, and
        // value -6 gives -1 + (-5 / 2) = -3.
        return -sign + (sign + value) / divisor;
    }

    /**
     * Reports the translucent flag of the texture at id; a null entry throws.
     */
    @Override
    public boolean isReady(int i, int id) {
        readCount++;
        // Integer division by zero throws ArithmeticException when (i + 23) / 36 is 0, which holds
        // for any i from -58 to 12.
        int foo = 35 % ((i - -23) / 36);
        return (textures[id].translucent);
    }

    /**
     * Returns cached pixels immediately when present; otherwise asks the texture to load them from
     * archive at the current scale and sizeLimit. Either success path adds the texture to queue
     * and sets loaded, which refreshDirtyEntries relies on. Returns null for an empty slot or a
     * failed load.
     */
    @Override
    public int[] getEntryData(byte b, int id) {
        getCount++;
        Texture textureMetricsEntry = textures[id];
        if (textureMetricsEntry != null) {
            if (textureMetricsEntry.pixels != null) {
                queue.insertLast((byte) 87, textureMetricsEntry);
                textureMetricsEntry.loaded = true;
                return textureMetricsEntry.pixels;
            }
            if (textureMetricsEntry.loadPixels(scale, sizeLimit, archive)) {
                // With budget left a slot is used up; with none, the texture that queue.takeLast
                // returns has its pixels cleared, so the loaded count stays at capacity.
                if (budget != 0)
                    budget--;
                else
                    ((Texture) queue.takeLast((byte) 75)).clearPixels();
                queue.insertLast((byte) 87, textureMetricsEntry);
                textureMetricsEntry.loaded = true;
                return textureMetricsEntry.pixels;
            }
        }
        // For b of -59 or below nothing else happens; otherwise flushEntries is called with -32,
        // which is under its threshold and only counts the call.
        if (b >= -59) {
            flushEntries((byte) -32);
        }
        return null;
    }

    /**
     * Answers whether sizeLimit is exactly 64. Any b other than 22 first fetches texture 87
     * through getEntryData, which may load or evict pixels.
     */
    @Override
    public boolean isFullSize(byte b, int i) {
        if (b != 22)
            getEntryData((byte) -43, 87);
        defaultCount++;
        if (sizeLimit != 64)
            return false;
        return true;
    }

    /**
     * The first archive supplies texture definitions and the second, stored as archive, supplies
     * pixel data. The budget starts equal to capacity i.
     */
    public BitMath(Archive archive, Archive idx, int i,  double d, int sizeLimit) {
        budget = 0;
        try {
            this.sizeLimit = sizeLimit;
            this.scale = d;
            capacity = i;
            this.archive = idx;
            budget = capacity;
            int[] spriteIds = archive.getFileIds((byte) 88, 0);
            int count = spriteIds.length;
            // The array is sized by group 0's file count and each definition is stored at its own
            // file id, so ids without a file leave null slots; an id at or above the count throws
            // and is wrapped below.
            textures = new Texture[archive.getFileCount((byte) -54, 0)];
            for (int spriteIndex = 0; ~count < ~spriteIndex; spriteIndex++) {
                Buffer spriteDefinition = new Buffer(archive.getFile(5, 0, spriteIds[spriteIndex]));
                textures[spriteIds[spriteIndex]] = new Texture(spriteDefinition);
            }
        } catch (RuntimeException runtimeexception) {
            // Rethrows with a description of the arguments, showing each archive only as present
            // or null.
            throw GameString.wrapException(runtimeexception, ("md.<init>(" + (archive != null ? "{...}" : "null") + ','
                    + (idx != null ? "{...}" : "null") + ',' + i + ',' + d + ',' + sizeLimit + ')'));
        }
    }

    public static int and(int value, int mask) {
        return value & mask;
    }

    public static Sprite bitSprite;
    /**
     * A second 4096-capacity queue created at class load; clearStatics does not touch it.
     */
    public static LinkedQueue2 urgentRequests = new LinkedQueue2(4096);
}
