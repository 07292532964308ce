/**
 * Decodes a packed instrument description into per-note tables for 128 notes, then fetches each
 * note's sample through a loader. The byte constructor reads one Buffer strictly in order: run
 * lists for groups, pans and shared ImageFactory objects, per-note offsets, ids and volumes, then
 * envelope points, volume and pan curves and per-object parameters. pendingIds holds the ids still
 * to fetch; resolveSamples moves fetched samples into samples and zeroes their ids, so it can be
 * called again until it returns true. Static helpers load cached color definitions, reverse bits,
 * start a walk to a scene object and decode NPC update blocks.
 */
public class InstrumentPatch extends ResourceCache {

    /**
     * One more than a byte read right after the volume table.
     */
    public int envelopeLength;
    /**
     * Per-note volume: a byte plus one per sample run, then scaled by the volume curve when one is
     * present.
     */
    public byte[] volumes;
    /**
     * Per-note 16-bit value built from two delta-coded byte passes plus a term derived from the
     * note's sample id.
     */
    public short[] shortOffsets;
    /**
     * Per-note group number, stored as the byte minus one; notes without a sample keep 0.
     */
    public byte[] exclusiveClasses;
    /**
     * Per-note sample id still to fetch, with 0 meaning none or already fetched; reset sets the
     * array to null.
     */
    public int[] pendingIds;
    /**
     * Per-note value (byte + 16) * 4, then moved by the pan curve and clamped to 0..128.
     */
    public byte[] pans;
    /**
     * Several notes can share one ImageFactory, so changing it through one note changes it for all
     * of them.
     */
    public ImageFactory[] imageFactories;
    /**
     * decodeCount, bitCount, lookupCount, resetCount, cacheLookups and tickCount are bumped by
     * resolveSamples, reverseBits, walkToLoc, reset, loadGraphic and decodeNpcUpdates on each call
     * that reaches the increment.
     */
    public static int decodeCount;
    public static int bitCount;
    public static int lookupCount;
    public static int resetCount;
    public static int cacheLookups;
    public static int tickCount;
    public static int sequenceCount;
    public static int pendingUpdates;
    /**
     * Filled by resolveSamples as loads succeed; a note stays null until its sample is fetched.
     */
    public RangeNode[] samples;
    public static GameString titleLabel = ActionHandler.createEncodedText("Startseite auf (WSpielkonto wiederherstellen(W)3",
            -92);
    public static GameString bannerLabel = ActionHandler.createEncodedText("<col=ffb000>", -110);

    /**
     * check must keep (-6 - check) / 44 nonzero, that is outside -49..37, or the modulo throws
     * ArithmeticException; reset passes 92, giving 97 % -2.
     */
    public static void clearLabels(int check) {
        int ignored = 97 % ((-6 - check) / 44);
        bannerLabel = null;
        titleLabel = null;
    }

    public static int pendingCount = 0;

    /**
     * Returns the cached definition for id or builds one; a missing file still yields a default
     * definition that is run through applyColorValue and cached, so later calls hit the cache.
     */
    public static ColorDefinition loadGraphic(int id, byte check) {
        // A check below 41 first runs a lookup of id -33 with a passing check; its result is
        // discarded.
        if (check < 41) {
            loadGraphic(-33, (byte) 44);
        }
        cacheLookups++;
        ColorDefinition definition = (ColorDefinition) ImageFactory.cache.getEntry(false, id);
        if (definition != null) return definition;
        byte[] fileData = ArchiveRegistry.configArchive.getFile(5, 1, id);
        definition = new ColorDefinition();
        if (fileData != null) definition.readOpcodes(new Buffer(fileData), id, -3288);
        definition.applyColorValue(95);
        ImageFactory.cache.putEntry(0, definition, id);
        return definition;
    }

    /**
     * Once pendingIds is null, resolveSamples throws, wrapped by its catch; any check other than
     * 9420 also clears the static labels.
     */
    public void reset(int check) {
        if (check != 9420) clearLabels(92);
        pendingIds = null;
        resetCount++;
    }

    public static int pendingTotal;

    public InstrumentPatch() {}

    /**
     * Walks all 128 notes, skipping any note whose entry in notes is 0 when notes is given.
     * Returns true only when no lookup made in this call returned null; fetched notes get their id
     * zeroed, so a later call retries just the failures.
     */
    public boolean resolveSamples(int[] keys, MembersFlag loader, byte[] notes, int check) {
        try {
            decodeCount++;
            int lastId = 0;
            boolean complete = true;
            RangeNode sample = null;
            // (check + 40) / 61 must be nonzero, so check must lie outside -100..20, or the
            // division throws and is wrapped below.
            int ignored = -38 % ((check - -40) / 61);
            for (int note = 0; note < 128; note++) {
                if (notes != null && ~notes[note] == -1) continue;
                int id = pendingIds[note];
                if (id != 0) {
                    // A note whose id equals the last id looked up reuses that result, even a null
                    // one, so a sample shared by many notes is fetched once per call.
                    if (~id != ~lastId) {
                        lastId = id;
                        // Stored ids are one above the real value; after the decrement, bit 0
                        // chooses getModel (0) or loadModelFirst (1), and the value shifted right
                        // by 2 (the shift count masks to 2) is passed on.
                        id--;
                        if (~(1 & id) == -1) sample = loader.getModel(id >> 1920689890, 1, keys);
                        else sample = loader.loadModelFirst(keys, -1685, id >> 1572819906);
                        if (sample == null) complete = false;
                    }
                    if (sample != null) {
                        samples[note] = sample;
                        pendingIds[note] = 0;
                    }
                }
            }
            return complete;
        } catch (RuntimeException exception) {
            String message = "td.B(" + (keys != null ? "{...}" : "null") + ',' + (loader != null ? "{...}" : "null") + ','
                    + (notes != null ? "{...}" : "null") + ',' + check + ')';
            throw GameString.wrapException(exception, message);
        }
    }

    /**
     * Appends the low count bits of bits to initial in reverse order, shifting by 1 per step (the
     * shift count masks to 1). With count 3, initial 0 and bits 6 (110), the steps give 0, 1, 3,
     * so 011 comes back; a count of 0 or less returns initial.
     */
    public static int reverseBits(int count, int initial, int bits) {
        bitCount++;
        int result = initial;
        while (count > 0) {
            count--;
            result = result << -358647327 | (1 & bits);
            bits >>>= 1;
        }
        return result;
    }

    /**
     * Every section is read in sequence from one Buffer, so the order of reads below is the format
     * and moving any read shifts all later fields. Each run list is a zero-terminated list of
     * lengths whose value list has one more entry than there are runs; the last run has no length
     * and covers all remaining notes.
     */
    public InstrumentPatch(byte[] encoded) {
        imageFactories = new ImageFactory[128];
        pendingIds = new int[128];
        shortOffsets = new short[128];
        pans = new byte[128];
        volumes = new byte[128];
        exclusiveClasses = new byte[128];
        samples = new RangeNode[128];
        int firstLength = 0;
        Buffer buffer = new Buffer(encoded);
        // Counts bytes up to the zero terminator without moving position, then reads those run
        // lengths and skips the terminator.
        for (; buffer.payload[buffer.position - -firstLength] != 0; firstLength++) ;
        byte[] groupRuns = new byte[firstLength];
        for (int index = 0; index < firstLength; index++) groupRuns[index] = buffer.readByte(-121);
        buffer.position++;
        firstLength++;
        // Group values are not read yet: their start is kept and the run count plus one bytes are
        // skipped, to be read later through groupOffset.
        int groupOffset = buffer.position;
        buffer.position += firstLength;
        int secondLength;
        for (secondLength = 0; buffer.payload[buffer.position + secondLength] != 0; secondLength++) ;
        byte[] brightnessRuns = new byte[secondLength];
        for (int index = 0; secondLength > index; index++) brightnessRuns[index] = buffer.readByte(-125);
        buffer.position++;
        int brightnessOffset = buffer.position;
        secondLength++;
        buffer.position += secondLength;
        int thirdLength;
        for (thirdLength = 0; buffer.payload[buffer.position + thirdLength] != 0; thirdLength++) ;
        byte[] factoryRuns = new byte[thirdLength];
        for (int index = 0; ~thirdLength < ~index; index++) factoryRuns[index] = buffer.readByte(-128);
        thirdLength++;
        buffer.position++;
        byte[] factoryIndices = new byte[thirdLength];
        int factoryCount;
        // With no factory runs there is a single ImageFactory and every note uses index 0.
        if (~thirdLength >= -2) factoryCount = thirdLength;
        else {
            // Run 0 uses ImageFactory 0 and run 1 uses 1; each later byte is 0 for a new object,
            // or an earlier index where values at or below the previous one are decremented. Bytes
            // 0 then 1 give indices [0, 1, 2, 0] and three objects.
            factoryCount = 2;
            factoryIndices[1] = 1;
            int previous = 1;
            for (int index = 2; index < thirdLength; index++) {
                int value = buffer.readUByte((byte) -50);
                if (~value != -1) {
                    if (~value >= ~previous) value--;
                    previous = value;
                } else previous = factoryCount++;
                factoryIndices[index] = (byte) previous;
            }
        }
        ImageFactory[] factories = new ImageFactory[factoryCount];
        for (int index = 0; ~index > ~factories.length; index++) {
            ImageFactory factory = factories[index] = new ImageFactory();
            int primaryCount = buffer.readUByte((byte) -50);
            // Point counts only size the arrays here; each envelope holds position and value pairs
            // that are read much later.
            if (~primaryCount < -1) factory.volumeEnvelope = new byte[primaryCount * 2];
            int secondaryCount = buffer.readUByte((byte) -50);
            if (~secondaryCount < -1) {
                factory.releaseEnvelope = new byte[2 + 2 * secondaryCount];
                // The release envelope gets one extra leading pair whose value is fixed at 64.
                factory.releaseEnvelope[1] = 64;
            }
        }
        int volumePointCount = buffer.readUByte((byte) -50);
        byte[] volumeCurve = volumePointCount <= 0 ? null : new byte[volumePointCount * 2];
        int brightnessPointCount = buffer.readUByte((byte) -50);
        byte[] brightnessCurve = brightnessPointCount <= 0 ? null : new byte[brightnessPointCount * 2];
        int sampleLength;
        // These run lengths drive both the sample ids and the volumes below.
        for (sampleLength = 0; ~buffer.payload[sampleLength + buffer.position] != -1; sampleLength++) ;
        byte[] sampleRuns = new byte[sampleLength];
        for (int index = 0; ~sampleLength < ~index; index++) sampleRuns[index] = buffer.readByte(-126);
        buffer.position++;
        sampleLength++;
        int lowOffset = 0;
        // Running sums of 128 bytes form the low part of each note's value.
        for (int index = 0; ~index > -129; index++) {
            lowOffset += buffer.readUByte((byte) -50);
            shortOffsets[index] = (short) lowOffset;
        }
        int highOffset = 0;
        for (int index = 0; ~index > -129; index++) {
            highOffset += buffer.readUByte((byte) -50);
            // A second running sum is shifted left by 8 (the shift count masks to 8) and added as
            // the high part; the short cast keeps 16 bits.
            shortOffsets[index] += highOffset << -1629985016;
        }
        int idRemaining = 0;
        int currentId = 0;
        int idRunIndex = 0;
        for (int index = 0; ~index > -129; index++) {
            // When a run ends, the next length is taken and a new unsigned-short id read; past the
            // last length the counter becomes -1 and never returns to 0, so the last id fills the
            // remaining notes.
            if (idRemaining == 0) {
                if (sampleRuns.length > idRunIndex) idRemaining = sampleRuns[idRunIndex++];
                else idRemaining = -1;
                currentId = buffer.readUnsignedShort((byte) 71);
            }
            // (currentId - 1) is shifted left by 14 (the shift count masks to 14) and combined
            // with 32768 through BitMath.and before being added.
            shortOffsets[index] += BitMath.and(32768, -1 + currentId << -1268055730);
            idRemaining--;
            pendingIds[index] = currentId;
        }
        int groupRemaining = 0;
        int currentGroup = 0;
        int groupRunIndex = 0;
        for (int index = 0; index < 128; index++) {
            // Group, pan and factory runs count only notes that have a sample. Empty notes
            // keep 0 or null.
            if (~pendingIds[index] != -1) {
                if (~groupRemaining == -1) {
                    currentGroup = -1 + buffer.payload[groupOffset++];
                    if (~groupRunIndex > ~groupRuns.length) groupRemaining = groupRuns[groupRunIndex++];
                    else groupRemaining = -1;
                }
                exclusiveClasses[index] = (byte) currentGroup;
                groupRemaining--;
            }
        }
        int brightnessRunIndex = 0;
        int brightnessRemaining = 0;
        int currentBrightness = 0;
        for (int index = 0; ~index > -129; index++) {
            if (pendingIds[index] != 0) {
                if (~brightnessRemaining == -1) {
                    if (~brightnessRunIndex <= ~brightnessRuns.length) brightnessRemaining = -1;
                    else brightnessRemaining = brightnessRuns[brightnessRunIndex++];
                    // The stored byte plus 16, shifted left by 2 (the shift count masks to 2), so
                    // a byte of 0 gives 64.
                    currentBrightness = buffer.payload[brightnessOffset++] - -16 << -595044894;
                }
                brightnessRemaining--;
                pans[index] = (byte) currentBrightness;
            }
        }
        int factoryRemaining = 0;
        int factoryRunIndex = 0;
        ImageFactory currentFactory = null;
        for (int index = 0; ~index > -129; index++) {
            if (~pendingIds[index] != -1) {
                if (factoryRemaining == 0) {
                    // The object is chosen with the run index before it advances, so run k uses
                    // factoryIndices[k].
                    currentFactory = factories[factoryIndices[factoryRunIndex]];
                    if (factoryRunIndex < factoryRuns.length) factoryRemaining = factoryRuns[factoryRunIndex++];
                    else factoryRemaining = -1;
                }
                imageFactories[index] = currentFactory;
                factoryRemaining--;
            }
        }
        int volumeRunIndex = 0;
        int volumeRemaining = 0;
        int currentVolume = 0;
        // Volume runs reuse the sample-id run lengths but count every note, empty or not; a byte
        // is read only when a run starts on a note with a nonzero id, otherwise the previous
        // volume carries on.
        for (int index = 0; index < 128; index++) {
            if (volumeRemaining == 0) {
                if (~volumeRunIndex <= ~sampleRuns.length) volumeRemaining = -1;
                else volumeRemaining = sampleRuns[volumeRunIndex++];
                if (pendingIds[index] > 0) currentVolume = buffer.readUByte((byte) -50) + 1;
            }
            volumeRemaining--;
            volumes[index] = (byte) currentVolume;
        }
        envelopeLength = buffer.readUByte((byte) -50) + 1;
        for (int index = 0; ~factoryCount < ~index; index++) {
            ImageFactory factory = factories[index];
            if (factory.volumeEnvelope != null) {
                // Volume envelope values fill the odd slots; positions are read after the curves'
                // values.
                for (int point = 1; ~point > ~factory.volumeEnvelope.length; point += 2)
                    factory.volumeEnvelope[point] = buffer.readByte(-127);
            }
            if (factory.releaseEnvelope != null) {
                // Release values fill odd slots from 3 up to but not including length - 2, so slot
                // 1 keeps 64 and the last pair's value stays 0.
                for (int point = 3; -2 + factory.releaseEnvelope.length > point; point += 2)
                    factory.releaseEnvelope[point] = buffer.readByte(-114);
            }
        }
        if (volumeCurve != null) {
            for (int point = 1; ~volumeCurve.length < ~point; point += 2) volumeCurve[point] = buffer.readByte(-113);
        }
        if (brightnessCurve != null) {
            for (int point = 1; ~brightnessCurve.length < ~point; point += 2) brightnessCurve[point] = buffer.readByte(-108);
        }
        for (int index = 0; ~index > ~factoryCount; index++) {
            ImageFactory factory = factories[index];
            if (factory.releaseEnvelope != null) {
                int position = 0;
                // Positions fill even slots from 2, each the previous plus one plus a delta byte,
                // so they strictly rise and slot 0 stays 0; deltas 0 then 3 give 1 and 5.
                for (int point = 2; ~factory.releaseEnvelope.length < ~point; point += 2) {
                    position = 1 + (position - -buffer.readUByte((byte) -50));
                    factory.releaseEnvelope[point] = (byte) position;
                }
            }
        }
        for (int index = 0; index < factoryCount; index++) {
            ImageFactory factory = factories[index];
            if (factory.volumeEnvelope != null) {
                int position = 0;
                for (int point = 2; ~point > ~factory.volumeEnvelope.length; point += 2) {
                    position = position + 1 + buffer.readUByte((byte) -50);
                    factory.volumeEnvelope[point] = (byte) position;
                }
            }
        }
        if (volumeCurve != null) {
            // The first curve position is absolute; each later one is the previous plus one plus a
            // delta byte.
            int position = buffer.readUByte((byte) -50);
            volumeCurve[0] = (byte) position;
            for (int point = 2; point < volumeCurve.length; point += 2) {
                position = buffer.readUByte((byte) -50) + (position + 1);
                volumeCurve[point] = (byte) position;
            }
            byte start = volumeCurve[0];
            byte startValue = volumeCurve[1];
            // Notes below the first point are scaled by its value: (32 + v * s) >> 6 (the shift
            // count masks to 6) rounds v * s / 64, so volume 100 with value 32 becomes 50.
            for (int note = 0; ~note > ~start; note++)
                volumes[note] = (byte) (32 + volumes[note] * startValue >> -1980820570);
            int point = 2;
            while (~volumeCurve.length < ~point) {
                byte end = volumeCurve[point];
                // The accumulator starts at startValue * span + span / 2 and grows by endValue -
                // startValue per note, so accumulator / span runs linearly from startValue toward
                // endValue; BitMath.modulo gets the span and accumulator, and its result scales
                // each note as above.
                int accumulator = startValue * (-start + end) + (-start + end) / 2;
                byte endValue = volumeCurve[point + 1];
                point += 2;
                for (int note = start; end > note; note++) {
                    int scaled = BitMath.modulo(end + -start, accumulator, 5960);
                    volumes[note] = (byte) (32 + scaled * volumes[note] >> 13292198);
                    accumulator += endValue + -startValue;
                }
                startValue = endValue;
                start = end;
            }
            // Notes from the last point through 127 use the last value.
            for (int note = start; ~note > -129; note++) volumes[note] = (byte) (volumes[note] * startValue - -32 >> 345084870);
            Object cleared = null;
        }
        if (brightnessCurve != null) {
            int position = buffer.readUByte((byte) -50);
            brightnessCurve[0] = (byte) position;
            for (int point = 2; ~brightnessCurve.length < ~point; point += 2) {
                position = 1 + position - -buffer.readUByte((byte) -50);
                brightnessCurve[point] = (byte) position;
            }
            byte start = brightnessCurve[0];
            // Curve values are doubled (the shift masks to 1) and added to each note's pan,
            // clamped to 0..128. Pan 64 with value 40 gives 144, which clamps to 128.
            int startValue = brightnessCurve[1] << -941279839;
            for (int note = 0; ~start < ~note; note++) {
                int adjusted = (pans[note] & 0xff) + startValue;
                if (adjusted < 0) adjusted = 0;
                if (adjusted > 128) adjusted = 128;
                pans[note] = (byte) adjusted;
            }
            int point = 2;
            while (brightnessCurve.length > point) {
                byte end = brightnessCurve[point];
                // Same linear stepping as the volume curve, but on doubled values, with each
                // result added to the pan and clamped.
                int accumulator = (end - start) / 2 + startValue * (-start + end);
                int endValue = brightnessCurve[point + 1] << 1803220225;
                point += 2;
                for (int note = start; ~note > ~end; note++) {
                    int offset = BitMath.modulo(-start + end, accumulator, 5960);
                    accumulator += endValue - startValue;
                    int adjusted = offset + (0xff & pans[note]);
                    if (~adjusted > -1) adjusted = 0;
                    if (adjusted > 128) adjusted = 128;
                    pans[note] = (byte) adjusted;
                }
                startValue = endValue;
                start = end;
            }
            for (int note = start; ~note > -129; note++) {
                int adjusted = (0xff & pans[note]) - -startValue;
                if (adjusted < 0) adjusted = 0;
                if (adjusted > 128) adjusted = 128;
                pans[note] = (byte) adjusted;
            }
            Object cleared = null;
        }
        // Later parameters exist only when earlier ones allow them: height needs decayRate > 0,
        // vibratoDepth needs vibratoRate > 0, and originX needs vibratoDepth > 0.
        for (int index = 0; ~index > ~factoryCount; index++) factories[index].decayRate = buffer.readUByte((byte) -50);
        // Per object, originZ is read only with a volume envelope, offset only with a release
        // envelope, and these reads interleave with height in this order.
        for (int index = 0; ~factoryCount < ~index; index++) {
            ImageFactory factory = factories[index];
            if (factory.volumeEnvelope != null) factory.originZ = buffer.readUByte((byte) -50);
            if (factory.releaseEnvelope != null) factory.offset = buffer.readUByte((byte) -50);
            if (factory.decayRate > 0) factory.height = buffer.readUByte((byte) -50);
        }
        for (int index = 0; ~index > ~factoryCount; index++) factories[index].vibratoRate = buffer.readUByte((byte) -50);
        for (int index = 0; ~factoryCount < ~index; index++) {
            ImageFactory factory = factories[index];
            if (~factory.vibratoRate < -1) factory.vibratoDepth = buffer.readUByte((byte) -50);
        }
        for (int index = 0; index < factoryCount; index++) {
            ImageFactory factory = factories[index];
            if (factory.vibratoDepth > 0) factory.originX = buffer.readUByte((byte) -50);
        }
    }

    /**
     * Returns false when check is not 61 or the tile holds no object; otherwise requests a route
     * to the object and records the click, returning true.
     */
    public static boolean walkToLoc(int x, int y, byte check, int key) {
        // The object id is key masked and shifted right by 14 (the shift count masks to 14).
        int objectId = (0x1fffc0c2 & key) >> 1559953262;
        if (check != 61) return false;
        // The menu keeps a tile's y in its first argument (x here) and its x in the second.
        int config = Connection.sceneMap.getObjectConfig(ClientState.plane, y, x, key);
        lookupCount++;
        // A config of -1 means no object was found.
        if (~config == 0) return false;
        int type = config & 0x1f;
        // The low five bits give the type and bits 6-7 the rotation (the shift count masks to 6).
        int rotation = config >> 1233197126 & 3;
        // Types other than 10, 11 and 22 route with the rotation and type + 1; those three route
        // by the object's footprint and blocked sides instead.
        if (~type != -11 && ~type != -12 && type != 22) ActionQueue.findRoute(true, -1, rotation, 2, 0, 0, y, TimerTask.localPlayer.tileX[0], 1 + type, 0, TimerTask.localPlayer.tileY[0], x);
        else {
            LocDefinition definition = ActionHandler.getCachedDefinition(objectId, -122);
            int sizeX;
            int sizeY;
            // The two sizes trade places between rotations 0 or 2 and rotations 1 or 3.
            if (~rotation != -1 && ~rotation != -3) {
                sizeY = definition.sizeY;
                sizeX = definition.size;
            } else {
                sizeX = definition.sizeY;
                sizeY = definition.size;
            }
            int flags = definition.blockedSides;
            // Rotates the four side bits left by rotation: flags 8 (1000) with rotation 1 gives
            // (16 & 15) + (8 >> 3) = 1.
            if (~rotation != -1) flags = (flags << rotation & 0xf) - -(flags >> 4 + -rotation);
            ActionQueue.findRoute(true, -1, 0, 2, sizeY, flags, y, TimerTask.localPlayer.tileX[0], 0, sizeX, TimerTask.localPlayer.tileY[0], x);
        }
        // Stores the click position, resets clickCrossTime and sets actionType to 2.
        GameCanvas.lastY = MembersFlag.clickY;
        ArgParser.selectedX = OutBuffer.clickX;
        IntLookupTable.clickCrossTime = 0;
        BitMath2.actionType = 2;
        return true;
    }

    public static volatile int mousePressX = 0;

    /**
     * For each NPC in the update list, reads one mask byte and then one block per set bit from the
     * shared inBuffer. Blocks must be read in this fixed bit order (0x40, 8, 0x20, 1, 0x10, 0x80,
     * 4, 2), since each consumes bytes the next one expects.
     */
    public static void decodeNpcUpdates(byte check) {
        tickCount++;
        // (check + 32) / 60 must be nonzero, so check must lie outside -91..27, or this throws
        // ArithmeticException.
        int ignored = -123 % ((check - -32) / 60);
        for (int index = 0; ClickTracker.updateListSize > index; index++) {
            int npcIndex = ActorCache.updateIndices[index];
            Npc npc = CacheableNode.npcs[npcIndex];
            int mask = GameString.inBuffer.readUByte((byte) -50);
            if (~(0x40 & mask) != -1) {
                // A new definition also replaces size, turn rate and every movement animation id.
                npc.definition = ArchiveCleaner.getNpcDefinition(0, GameString.inBuffer.readUnsignedShort(-4853));
                npc.turnRightOnSpotAnimationId = npc.definition.turnRightOnSpotAnimation;
                npc.size = npc.definition.size;
                npc.turnLeftAnimationId = npc.definition.turnLeftAnimation;
                npc.turnRate = npc.definition.turnSpeed;
                npc.turnRightAnimationId = npc.definition.turnRightAnimation;
                npc.standAnimationId = npc.definition.standAnimation;
                npc.walkAnimationId = npc.definition.walkAnimation;
                npc.turnLeftOnSpotAnimationId = npc.definition.turnLeftOnSpotAnimation;
                npc.turnAroundAnimationId = npc.definition.turnAroundAnimation;
            }
            if (~(8 & mask) != -1) {
                npc.spotAnimationId = GameString.inBuffer.readUShortLE(-128);
                int packed = GameString.inBuffer.readIntMixed((byte) -127);
                npc.turnSpeed = 0;
                npc.spotAnimationFrame = 0;
                if (~npc.spotAnimationId == -65536) npc.spotAnimationId = -1;
                // The low 16 bits of packed delay the start from the current cycle and the high 16
                // bits (the shift count masks to 16) become pauseTime; a start still ahead sets
                // the frame to -1.
                npc.spotAnimationStartCycle = (packed & 0xffff) + FrameCounter.gameCycle;
                if (FrameCounter.gameCycle < npc.spotAnimationStartCycle) npc.spotAnimationFrame = -1;
                npc.pauseTime = packed >> -1149094928;
            }
            if (~(mask & 0x20) != -1) {
                npc.overheadText = GameString.inBuffer.readString(-127);
                npc.overheadTimer = 100;
            }
            if ((mask & 1) != 0) {
                int sequenceId = GameString.inBuffer.readUShortAdd(false);
                if (~sequenceId == -65536) sequenceId = -1;
                int delay = GameString.inBuffer.readUByteSub(1630016912);
                // Repeating the current sequence: replayMode 1 restarts it from frame 0 with the
                // new delay, 2 only clears queueLength, and other modes change nothing.
                if (sequenceId == npc.animationId && sequenceId != -1) {
                    int priority = SequenceLoader.getSequence(2238, sequenceId).replayMode;
                    if (~priority == -2) {
                        npc.queueLength = 0;
                        npc.hitDelay = 0;
                        npc.animationFrame = 0;
                        npc.animationDelay = delay;
                    }
                    if (priority == 2) npc.queueLength = 0;
                } else if (~sequenceId == 0 || npc.animationId == -1 || ~SequenceLoader.getSequence(2238, sequenceId).priority <= ~SequenceLoader.getSequence(2238, npc.animationId).priority) {
                    npc.animationFrame = 0;
                    npc.stepTimer = npc.historyLength;
                    npc.animationId = sequenceId;
                    npc.hitDelay = 0;
                    npc.queueLength = 0;
                    npc.animationDelay = delay;
                }
            }
            if ((0x10 & mask) != 0) {
                npc.interactingEntity = GameString.inBuffer.readUShortLEAdd((byte) 67);
                if (npc.interactingEntity == 65535) npc.interactingEntity = -1;
            }
            if ((mask & 0x80) != 0) {
                // Both hit blocks carry damage, kind, current and full health, but read them with
                // different byte transforms; each sets lastHealth 300 cycles ahead.
                int damage = GameString.inBuffer.readUByteAdd((byte) 84);
                int hitKind = GameString.inBuffer.readUByte((byte) -50);
                npc.addHit(FrameCounter.gameCycle, hitKind, true, damage);
                npc.lastHealth = 300 + FrameCounter.gameCycle;
                npc.currentHealth = GameString.inBuffer.readUByteAdd((byte) 75);
                npc.fullHealth = GameString.inBuffer.readUByte((byte) -50);
            }
            if (~(4 & mask) != -1) {
                int damage = GameString.inBuffer.readUByteC(-15432);
                int hitKind = GameString.inBuffer.readUByteAdd((byte) 107);
                npc.addHit(FrameCounter.gameCycle, hitKind, true, damage);
                npc.lastHealth = 300 + FrameCounter.gameCycle;
                npc.currentHealth = GameString.inBuffer.readUByte((byte) -50);
                npc.fullHealth = GameString.inBuffer.readUByteAdd((byte) 30);
            }
            if ((mask & 2) != 0) {
                npc.faceX = GameString.inBuffer.readUShortLEAdd((byte) 67);
                npc.faceY = GameString.inBuffer.readUnsignedShort(-4853);
            }
        }
    }

}
