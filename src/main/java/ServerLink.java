/**
 * Holds static renderer, archive, queue and text fields, plus routines that reset or fill shared
 * client state. loadConfigArchive is meant to be called repeatedly: the first call starts a fetch,
 * and later calls poll it until a payload arrives, then parse it into Player.fontTables, sort it
 * and set ListState.loaded. stopMusic and clearCaches each do their full reset for a single guard
 * value. loadConfigArchive also calls clearCaches when keep is false.
 */
public class ServerLink {

    public static AbstractRenderer fallbackRenderer;
    public static int updateCount;
    public static int loadCount;
    public static AbstractRenderer renderer;
    public static int stateFlag = 0;
    public static GameString secondaryText;
    public static int pendingCount;
    public static CachedArchive archive;
    public static GameString primaryText;
    public static int frameCount;
    public static LinkedQueue queue = new LinkedQueue();
    public static GameString loadedMessage = ActionHandler.createEncodedText("Benutzeroberfl-=che geladen)3", -101);
    public static GameString defaultText = ActionHandler.createEncodedText("green:", -105);
    public static int[] values;

    static {
        secondaryText = defaultText;
        primaryText = defaultText;
    }

    /**
     * Always sets the target and counts the call; only guard 23440 also resets the connection
     * flag, bitmap entry and hover counters, and sets TileInfo.musicState to 1.
     */
    public static void stopMusic(int target, int guard) {
        updateCount++;
        ClientState.cameraTarget = target;
        if (guard == 23440) {
            Connection.contextFlag = false;
            LoginCache.archive = null;
            RegionBuilder.pendingMusicVolume = 0;
            Player.songId = -1;
            GroundItem.songFile = -1;
            TileInfo.musicState = 1;
        }
    }

    public static void clearCaches(int guard) {
        // These six fields are nulled on every call. Guard 6557 also drops the archive, the server
        // requests and both texts, which loadConfigArchive's call with 80 leaves in place.
        queue = null;
        renderer = null;
        loadedMessage = null;
        fallbackRenderer = null;
        defaultText = null;
        values = null;
        if (guard == 6557) {
            archive = null;
            RequestHolder.serverRequests = null;
            primaryText = null;
            secondaryText = null;
        }
    }

    public static void loadConfigArchive(boolean keep) {
        loadCount++;
        try {
            if (FetchState.pendingFetch != null) {
                byte[] bs = FetchState.pendingFetch.readPayload(false);
                // A null payload means the fetch has not finished; pendingFetch stays set and the
                // next call polls it again.
                if (bs != null) {
                    Buffer buffer = new Buffer(bs);
                    WrappedException.entryCount = buffer.readUnsignedShort(-4853);
                    Player.fontTables = new FontTable[WrappedException.entryCount];
                    for (int i = 0; ~i > ~WrappedException.entryCount; i++) {
                        FontTable font = Player.fontTables[i] = new FontTable();
                        int packed = buffer.readUnsignedShort(-4853);
                        // low 15 bits hold the id, the top bit is a flag
                        font.id = 0x7fff & packed;
                        font.flagged = (packed & 0x8000) != 0;
                        font.name = buffer.readString(-128);
                        font.value = buffer.readValue(121);
                        font.index = i;
                        font.category = IntEntry.classifyMessage(font.name, (byte) -69);
                    }
                    // The range 0 to length - 1 covers every parsed entry, and each entry's index
                    // field keeps its parse order.
                    ItemCache.quickSortLocs(Scrollable.listValues, ChatInput.listIds, 0,
                        -1 + Player.fontTables.length, true,
                        Player.fontTables);
                    ListState.loaded = true;
                    FetchState.pendingFetch = null;
                }
            } else {
                // The request URL joins homepageUrl, requestPath and requestSuffix; no data is
                // read on this call.
                FetchState.pendingFetch = new FrameTimer(RequestHolder.serverRequests,
                    TileMap.concat(new GameString[] { Player.homepageUrl,
                                              RequestPaths.requestPath, RequestOptions.requestSuffix },
                        (byte) -33).toText(12340));
            }
            // This runs after either branch, so a call that only starts or polls the fetch still
            // clears the renderers, queue, values and two texts when keep is false.
            if (!keep) {
                clearCaches(80);
            }
        } catch (Exception e) {
            // A failure in fetching or parsing drops the pending fetch, so the next call starts a
            // new request, and clearCaches is skipped.
            FetchState.pendingFetch = null;
        }
    }

    public static int xorValues(int left, int right) {
        return left ^ right;
    }

    public static LinkedQueue ambientSounds = new LinkedQueue();
    public static AbstractRenderer bufferA;
    public static AbstractRenderer bufferB;
    public static GameString colorPrefix2Alt;
    public static int displayMode;
    public static int instanceId;
    public static CachedArchive store3;
    public static int[] chromaSums;
}
