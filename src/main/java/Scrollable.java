/**
 * Holds text labels and a small id and value list as static state, plus helpers that null those
 * labels, start a request thread under a lock, reset the client's caches and archives, and move
 * one entry to the front of the four-slot list. resetClientState runs a fixed sequence of reset
 * calls and then clears each archive in turn. addToList rebuilds ChatInput.listIds and listValues
 * together, so the two arrays stay parallel.
 */
public class Scrollable {

    public static GameString[] labelArray;
    public static int baseCount = 0;
    public static GameString label24C;
    public static GameString usernamePrompt;
    public static GameString runesLabel;
    public static GameString tertiaryLabel;
    public static int[] listValues;
    public static int[] listKeys;
    public static int resetCalls;
    public static int auxCount;
    public static GameString cyanPrefix;
    public static GameString secondaryLabel;
    public static GameString currentLabel;
    public static int delayTicks;
    public static int spareCount;
    public static int extraCount;
    public static GameString vaLabel;
    public static GameString supportText;
    public static GameString colPrefix;
    public static int timerCalls;
    public static GameString passwordPrompt;
    public static int lastMessageIndex;
    public static int addCalls;

    static {
        labelArray = new GameString[5];
        colPrefix = ActionHandler.createEncodedText("<col=ffffff>", -119);
        passwordPrompt = ActionHandler.createEncodedText("Please enter your password)3", -93);
        cyanPrefix = ActionHandler.createEncodedText("cyan:", -93);
        usernamePrompt = ActionHandler.createEncodedText("Bitte geben Sie Ihren Benutzenamen ein)3", -114);
        runesLabel = ActionHandler.createEncodedText("runes", -104);
        extraCount = 0;
        // currentLabel and label24C share instances with passwordPrompt and supportText, and
        // secondaryLabel and tertiaryLabel share one with cyanPrefix.
        currentLabel = passwordPrompt;
        lastMessageIndex = -1;
        // Allocated with 25 entries, but addToList reads only the first four and replaces it with
        // a 4-entry array.
        listValues = new int[25];
        secondaryLabel = cyanPrefix;
        delayTicks = 0;
        supportText = ActionHandler.createEncodedText("Please contact customer support)3", -89);
        vaLabel = ActionHandler.createEncodedText("va", -79);
        tertiaryLabel = cyanPrefix;
        label24C = supportText;
    }

    public Scrollable() {
    }

    public static void clearTexts(byte b) {
        // Labels and lists are nulled only when b is 7.
        if (b == 7) {
            supportText = null;
            secondaryLabel = null;
            currentLabel = null;
            passwordPrompt = null;
            listValues = null;
            label24C = null;
            runesLabel = null;
            vaLabel = null;
            labelArray = null;
            tertiaryLabel = null;
            listKeys = null;
            colPrefix = null;
            cyanPrefix = null;
            usernamePrompt = null;
        }
    }

    public static void wakeDiskThread(int cycle) {
        synchronized (PacketBuffer.ioLock) {
            // ~idleTicks is -idleTicks - 1, so with idleTicks 0 the thread starts only for cycle
            // -1; in every case idleTicks is then set to 600 while the lock is held.
            if (cycle == ~WorkerState.idleTicks) {
                RequestHolder.serverRequests.startThread(5, new FrameCounter(), (byte) 125);
            }
            WorkerState.idleTicks = 600;
        }
        timerCalls++;
    }

    public static void resetClientState(int limit) {
        resetCalls++;
        // The reset helpers run first, in this order, before any texture, object-cache or archive
        // flush.
        ExceptionUtil.resetErrors(107);
        StateReset.resetState(-23470);
        FontCache.resetCaches(0);
        AnimatedObject.resetTimers((byte) -20);
        WidgetUtil.resetState((byte) -128);
        Connection.resetCaches(12111);
        TileCache.clearCaches(-104);
        DownloadRequest.cancel(120);
        Cleanup.flush((byte) -102);
        WidgetUtil.resetCounters(3);
        LinkedQueue.flushLookup(32613);
        FrameCounter.resetBuffers(2793);
        // delayTicks becomes 100 for any limit except 2663. The cast below throws unless
        // textureSource is a BitMath, and no archive is cleared in that case.
        if (limit != 2663) delayTicks = 100;

        Rasterizer3D.textureSource.flushEntries((byte) 104);
        ToolTip.objectCache.flush(false);
        // Every archive below must be non-null. WindowFocus.clearTables nulls itemModelArchive, and a
        // NullPointerException at one archive leaves the later ones uncleared.
        VarBitDefinition.archive.clear(true);
        ConfigOptions.archive.clear(true);
        ServerLink.archive.clear(true);
        ConfigOptions.store1.clear(true);
        client.gameArchive.clear(true);
        WindowFocus.itemModelArchive.clear(true);
        ArchiveCache.archive.clear(true);
        BitmapPool.fallbackArchive.clear(true);
        WindowFocus.store2.clear(true);
        ResourceCache.spriteArchive.clear(true);
        FontCache.archive.clear(true);
        CursorManager.cursorArchive.clear(true);
    }

    public static void addToList(int listId, byte flag, int value) {
        addCalls++;

        // Does nothing unless flag is -21.
        if (flag == -21) {
            // New parallel arrays start with (listId, value) at index 0, then copy every other
            // entry of the old four in order. With listId among the four old ids the result again
            // has four entries; e.g. ids [5,8,2,9] and listId 2 give [2,5,8,9].
            int[] keys = new int[4];
            keys[0] = listId;
            int[] vals = new int[4];
            vals[0] = value;
            int count = 1;

            for (int i = 0; ~i > -5; i++) {
                if (~listId != ~ChatInput.listIds[i]) {
                    keys[count] = ChatInput.listIds[i];
                    vals[count] = Scrollable.listValues[i];
                    count++;
                }
            }

            Scrollable.listValues = vals;
            ChatInput.listIds = keys;

            // Passes the rebuilt arrays to quickSortLocs over indices 0 to
            // Player.fontTables.length - 1.
            ItemCache.quickSortLocs(Scrollable.listValues, ChatInput.listIds, 0,
                    -1 + Player.fontTables.length, true, Player.fontTables);
        }
    }

    public static GameString categoryTwoAltTag;
    public static int groundOptionCount;
    public static int renderCount;
}
