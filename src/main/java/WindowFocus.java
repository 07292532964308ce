/**
 * Holds labels, a 104 by 104 int table and archive references as static state, and reads a bit
 * field from the client's varp array. readVarBit looks up a definition for the bit index and
 * extracts the field between its low and high bits, while clearTables nulls the static fields.
 */
public class WindowFocus {

    public static CachedArchive lastArchive;
    public static int lastBitIndex;
    public static GameString messageTitle;
    public static int auxCount;
    public static GameString emptyText;
    public static GameString removeText;
    public static int[][] tileValues;
    public static int readCalls;
    public static GameString removeLabel;
    public static GameString headiconsHint;
    public static CachedArchive itemModelArchive;
    public static int spareCount;
    public static volatile boolean ready;

    static {
        emptyText = ActionHandler.createEncodedText("", -113);
        spareCount = 0;
        messageTitle = ActionHandler.createEncodedText("Mitteilung", -104);
        lastBitIndex = -1;
        headiconsHint = ActionHandler.createEncodedText("headicons_hint", -117);
        ready = false;
        tileValues = new int[104][104];
        removeText = ActionHandler.createEncodedText("Remove", -122);
        removeLabel = removeText;
        auxCount = 0;
    }

    public WindowFocus() {
    }

    public static void clearTables(boolean b) {
        tileValues = null;
        removeText = null;
        // With b false this calls readVarBit with mode 22, which returns -46 at once without
        // reading anything.
        if (!b) readVarBit((byte) 22, 31);
        messageTitle = null;
        removeLabel = null;
        emptyText = null;
        headiconsHint = null;
        itemModelArchive = null;
        lastArchive = null;
    }

    public static int readVarBit(byte mode, int bitIndex) {
        // Any mode below 42 returns -46 without counting the call.
        if (mode < 42) return -46;

        readCalls++;
        VarBitDefinition def =
                TileMap.getVarBitDefinition(-1, bitIndex);
        int arrayIndex = def.configId;
        int highBit = def.highBit;
        int lowBit = def.lowBit;

        // Shifts the varp at configId right by lowBit, then keeps the bits chosen by masks[highBit
        // - lowBit]; e.g. lowBit 4 and highBit 7 shift by 4 and use masks[3]. Since >> binds
        // tighter than &, the shift happens first.
        return SpotAnim.masks[highBit + -lowBit] &
                ConnectAttempts.clientVarps[arrayIndex] >> lowBit;
    }

    public static boolean canvasInvalid;
    public static int ignoreCount;
    public static CachedArchive store2;
    public static CachedArchive store6;
}
