/*
 * Holds one item definition, filled by decodeAll from a stream of opcodes, and builds its models
 * from ModelStore.modelArchive: the worn model, the head model and the inventory model, which may
 * be lit and cached. The constructor sets defaults, such as -1 for every absent model id, and
 * decodeOpcode overwrites them. Each model builder first swaps in a stack-size variant definition
 * when one applies, then applies scaling and the paired recolor arrays. The static methods are
 * client routines that share this class's statics: the NPC movement update read from the bit
 * buffer, the stepwise login handshake driven by LoginScreen.stage, and adding a friend.
 */
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

public class ObjectDefinition extends CacheableNode {

    public boolean isTransparent;
    public int iconRoll;
    /**
     * Colors to replace in built models; index k of this array is paired with index k of
     * recolorTo, and opcode 40 always allocates both arrays with the same length.
     */
    public short recolorFrom[];
    public int iconOffsetY;
    public int maleHeadModel2;
    public int minimapLevel;
    public GameString interactOptions[];
    public int cacheKey;
    public int iconPitch;
    public int stackable;
    public int femaleHeadModel;
    public int femaleWornModel3;
    public int femaleWornModel;
    public int femaleWornModel2;
    public GameString name;
    public int maleWornModel2;
    /**
     * Scale factors passed to ModelData.scale; 128 leaves an axis unchanged, so scaling is skipped
     * when all three are 128.
     */
    public int scaleXZ;
    public int iconOffsetX;
    public int ambientLight;
    public short recolorTo[];
    public int scaleZ = 128;
    public int iconZoom;
    public int maleWornOffsetY;
    public int iconYaw = 0;
    /**
     * Stack thresholds for up to 10 variants, matched by slot with stackVariantIds; a zero amount
     * marks an empty slot.
     */
    public int stackVariantAmounts[];
    public int scaleX;
    public int renderPriority;
    public int[] stackVariantIds;
    public GameString optionNames[];
    public int femaleWornOffsetY;
    public int maleWornModel;
    public int modelId;
    public int maleHeadModel;
    public int femaleHeadModel2;
    public int maleWornModel3;
    public int lightContrast;
    public int linkedId;
    public int templateId;

    /**
     * Lit Models built by getCachedModel, keyed by cacheKey; created with a capacity argument of
     * 100.
     */
    public static LoginCache cache = new LoginCache(100);
    public static GameString promptCopy = ActionHandler.createEncodedText("Please enter your username)3", -90);
    public static GameString titleLoadedCopy = ActionHandler.createEncodedText("Loaded title screen", -123);
    public static int reservedIndex = 0;
    public static GameString colorRed;
    public static GameString loadingPrompt;
    public static GameString promptUsername;
    public static GameString colorOrange;
    public static int[] scratchArray;
    public static GameString tagMn;
    public static GameString tagHuffman;
    public static GameString flashCopy;
    public static GameString flashTag;
    public static GameString invalidPassword;
    public static GameString tagFlash;
    public static GameString titleLoaded;
    public static SoundMixer soundMixer;

    // Invocation counters and spare values shared with other classes.
    public static int reservedCount;
    public static int reservedTotal;
    public static int bitCountCalls;
    public static int walkReadyChecks;
    public static int fullDecodes;
    public static int baseModelBuilds;
    public static int copyCalls;
    public static int printableChecks;
    public static int stateChecks;
    public static int opcodeDecodes;
    public static int cachedModelLookups;
    public static int transformedModelBuilds;
    public static int animatedModelBuilds;
    public static int categoryChecks;
    public static int syncListReads;
    public static int maskedBitReads;
    public static int initializeCalls;
    public static int definitionLookups;
    public static int friendAdds;
    public static int idleChecks;
    public static int handshakeSteps;
    public static int scratchValue;

    static {
        colorRed = ActionHandler.createEncodedText("<col=ff0000>", -104);
        loadingPrompt = ActionHandler.createEncodedText("Ladevorgang )2 bitte warten Sie)3", -100);
        promptUsername = promptCopy;
        colorOrange = ActionHandler.createEncodedText("<col=ff3000>", -94);
        scratchArray = new int[500];
        tagMn = ActionHandler.createEncodedText("mn", -125);
        tagHuffman = ActionHandler.createEncodedText("huffman", -109);
        flashCopy = ActionHandler.createEncodedText("flash3:", -114);
        flashTag = flashCopy;
        invalidPassword = ActionHandler.createEncodedText("oder ung-Ultiges Passwort)3", -95);
        tagFlash = flashCopy;
        titleLoaded = titleLoadedCopy;
    }

    /**
     * Source of the two client-chosen seed ints sent during login stage 5.
     */
    private static final SecureRandom seedRandom = new SecureRandom();

    /**
     * Returns true when nothing blocks building the head model. The alternate flag switches from
     * the male to the female ids, and a missing primary id (-1) counts as loaded. Any guard other
     * than 11777 also returns true without checking the archive.
     */
    public boolean areHeadModelsLoaded(int guard, boolean alternate) {
        walkReadyChecks++;
        boolean loaded = true;
        int secondary = maleHeadModel2;
        int primary = maleHeadModel;
        if(alternate) {
            secondary = femaleHeadModel2;
            primary = femaleHeadModel;
        }
        if(primary == -1)
            return true;
        if(guard != 11777)
            return true;
        if(!ModelStore.modelArchive.isLoaded((byte) 85, primary, 0))
            loaded = false;
        // The second head model is optional, so it is checked only when it is set; both checks
        // run, so either missing part makes the result false.
        if(secondary != -1 && !ModelStore.modelArchive.isLoaded((byte) -123, secondary, 0))
            loaded = false;
        return loaded;
    }

    /**
     * Tests whether value is the component hovered in the area chosen by category: 0 checks
     * ChatSettings, 1 checks ChatFilter, and 2 or 3 check GroupSettings. In any other case the
     * result is guard != -2; for example, category 5 with guard -2 gives false.
     */
    public static boolean matchesCategory(int value, int category, byte guard) {
        categoryChecks++;
        if(category == 0 && value == ChatSettings.hoveredViewComponent)
            return true;
        if(category == 1 && ChatFilter.hoveredSideComponent == value)
            return true;
        if(category != 2 && category != 3 || GroupSettings.hoveredChatComponent != value) {
            if(guard != -2)
                return true;
            return false;
        }
        return true;
    }

    /**
     * Sets the static texts, the model cache and the sound mixer to null. getCachedModel
     * dereferences cache, so it cannot run after this call.
     */
    public static void clearStaticCaches(boolean clearScratch) {
        if(clearScratch)
            scratchArray = null;
        flashTag = null;
        promptUsername = null;
        tagHuffman = null;
        flashCopy = null;
        titleLoaded = null;
        tagFlash = null;
        colorRed = null;
        colorOrange = null;
        tagMn = null;
        invalidPassword = null;
        soundMixer = null;
        promptCopy = null;
        cache = null;
        scratchArray = null;
        titleLoadedCopy = null;
        loadingPrompt = null;
    }

    /**
     * Reads the movement update for NPCs that are already tracked. An 8-bit count comes first:
     * tracked slots at and past that count go to the removal list, and a count larger than the
     * tracked total throws. Each remaining NPC then reads a 1-bit flag and, if the flag is set, a
     * 2-bit type.
     */
    public static void readSyncList(int guard) {
        GameString.inBuffer.beginBitAccess((byte) 108);
        int count = GameString.inBuffer.readBits(8, (byte) 100);
        syncListReads++;
        if(count < NpcList.localCount) {
            for(int index = count; index < NpcList.localCount; index++)
                NpcRemovals.indices[ClientSession.removalCount++] = Npc.npcIndices[index];

        }
        if(count > NpcList.localCount)
            throw new RuntimeException("gnpov1");
        // The tracked list is rebuilt in place from index 0. This works because each entry is
        // written back at a position no greater than the one it was read from.
        NpcList.localCount = 0;
        for(int slot = 0; slot < count; slot++) {
            int npcIndex = Npc.npcIndices[slot];
            Npc npc = CacheableNode.npcs[npcIndex];
            // A flag of 0 keeps the NPC with no change. The NPC is still stamped with the current
            // game cycle.
            if(GameString.inBuffer.readBits(1, (byte) 119) == 0) {
                Npc.npcIndices[NpcList.localCount++] = npcIndex;
                npc.faceDir = FrameCounter.gameCycle;
            } else {
                int updateType = GameString.inBuffer.readBits(2, (byte) 103);
                // Type 0 keeps the NPC and queues it for a block update. Type 1 reads one 3-bit
                // step, and type 2 reads two steps with the other shiftHistory flag; each is
                // followed by a 1-bit update flag. Type 3 removes the NPC.
                if(updateType == 0) {
                    Npc.npcIndices[NpcList.localCount++] = npcIndex;
                    npc.faceDir = FrameCounter.gameCycle;
                    ActorCache.updateIndices[ClickTracker.updateListSize++] = npcIndex;
                } else if(updateType == 1) {
                    Npc.npcIndices[NpcList.localCount++] = npcIndex;
                    npc.faceDir = FrameCounter.gameCycle;
                    npc.shiftHistory((byte) 108, false, GameString.inBuffer.readBits(3, (byte) 126));
                    if(GameString.inBuffer.readBits(1, (byte) 127) == 1)
                        ActorCache.updateIndices[ClickTracker.updateListSize++] = npcIndex;
                } else if(updateType == 2) {
                    Npc.npcIndices[NpcList.localCount++] = npcIndex;
                    npc.faceDir = FrameCounter.gameCycle;
                    npc.shiftHistory((byte) 123, true, GameString.inBuffer.readBits(3, (byte) 105));
                    npc.shiftHistory((byte) 113, true, GameString.inBuffer.readBits(3, (byte) 110));
                    if(GameString.inBuffer.readBits(1, (byte) 116) == 1)
                        ActorCache.updateIndices[ClickTracker.updateListSize++] = npcIndex;
                } else if(updateType == 3)
                    NpcRemovals.indices[ClientSession.removalCount++] = npcIndex;
            }
        }
        if(guard != -858993460)
            loadingPrompt = null;
    }

    /**
     * Same rule as areHeadModelsLoaded, but for up to three worn models. Here isMoving picks the
     * female ids. The check for the first model decides the result, and the two optional models
     * are checked only when set. Any pad above -68 returns true whatever the archive holds.
     */
    public boolean areWornModelsLoaded(boolean isMoving, byte pad) {
        idleChecks++;
        int primary = maleWornModel;
        int secondary = maleWornModel2;
        int tertiary = maleWornModel3;
        if(isMoving) {
            secondary = femaleWornModel2;
            tertiary = femaleWornModel3;
            primary = femaleWornModel;
        }
        if(primary == -1)
            return true;
        boolean loaded = true;
        if(!ModelStore.modelArchive.isLoaded((byte) -122, primary, 0))
            loaded = false;
        if(secondary != -1 && !ModelStore.modelArchive.isLoaded((byte) -123, secondary, 0))
            loaded = false;
        if(tertiary != -1 && !ModelStore.modelArchive.isLoaded((byte) 28, tertiary, 0))
            loaded = false;
        if(pad > -68)
            return true;
        return loaded;
    }

    /**
     * Counts set bits by adding neighbouring fields of doubling width. With mask 0x0f0f0f0f this
     * gives the population count. For example, 11 (binary 1011) becomes pair sums 0110 = 6, then
     * nibble sum 2 + 1 = 3, so the result is 3. The final & 0xff keeps the sum, which is at most
     * 32.
     */
    public static int bitCount(int mask, int value) {
        value = (value & 0x55555555) + (value >>> 1 & 0x55555555);
        value = (value & 0x33333333) + (value >>> 2 & 0x33333333);
        value = value + (value >>> 4) & mask;
        bitCountCalls++;
        value += value >>> 8;
        value += value >>> 16;
        return value & 0xff;
    }

    /**
     * Arrays are assigned by reference, so this definition shares recolor arrays with the source.
     * Mode 3 also copies the orientation and texture fields and sets stackable.
     */
    public void copyFrom(int mode, ObjectDefinition nameSource, ObjectDefinition modelSource) {
        try {
            // Model, icon zoom and rotation come from modelSource, while the name and transparency
            // come from nameSource.
            modelId = modelSource.modelId;
            iconZoom = modelSource.iconZoom;
            isTransparent = nameSource.isTransparent;
            recolorFrom = modelSource.recolorFrom;
            copyCalls++;
            iconRoll = modelSource.iconRoll;
            iconYaw = modelSource.iconYaw;
            name = nameSource.name;
            if(mode == 3) {
                iconOffsetX = modelSource.iconOffsetX;
                renderPriority = nameSource.renderPriority;
                iconOffsetY = modelSource.iconOffsetY;
                recolorTo = modelSource.recolorTo;
                iconPitch = modelSource.iconPitch;
                stackable = 1;
            }
        } catch(RuntimeException e) {
            // A null source makes a field read throw; the exception is rewrapped with the method
            // signature and shows which argument was null.
            throw GameString.wrapException(e,
                    "pe.K(" + mode + ',' + (nameSource != null ? "{...}" : "null") + ',' + (modelSource != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Builds the equipped model, with isMoving choosing the female ids. It returns null when no
     * primary model is set. The second and third models are merged with it only when each is set,
     * so one, two or three parts are joined. The vertical offset and the recolor pairs are applied
     * last, to the merged model.
     */
    public ModelData buildWornModel(int i, boolean isMoving) {
        animatedModelBuilds++;
        int lastAnim = maleWornModel3;
        int animToPlay = maleWornModel;
        int lastStanAnim = maleWornModel2;
        if(isMoving) {
            lastAnim = femaleWornModel3;
            animToPlay = femaleWornModel;
            lastStanAnim = femaleWornModel2;
        }
        if(animToPlay == -1)
            return null;
        // Only this primary load passes i through; the other parts always pass 0.
        ModelData AnimObject = ModelData.loadModel(ModelStore.modelArchive, animToPlay, i);
        if(lastStanAnim != -1) {
            ModelData secondPart = ModelData.loadModel(ModelStore.modelArchive, lastStanAnim, 0);
            if(lastAnim != -1) {
                ModelData thirdPart = ModelData.loadModel(ModelStore.modelArchive, lastAnim, 0);
                ModelData parts[] = {
                        AnimObject, secondPart, thirdPart
                };
                AnimObject = new ModelData(parts, 3);
            } else
            {
                ModelData parts[] = {
                        AnimObject, secondPart
                };
                AnimObject = new ModelData(parts, 2);
            }
        }
        // Each id set uses its own vertical offset; for example, a maleWornOffsetY of 6 moves the
        // male model 6 units along y.
        if(!isMoving && maleWornOffsetY != 0)
            AnimObject.translate(0, maleWornOffsetY, 0);
        if(isMoving && femaleWornOffsetY != 0)
            AnimObject.translate(0, femaleWornOffsetY, 0);
        if(recolorFrom != null) {
            for(int l = 0; l < recolorFrom.length; l++)
                AnimObject.recolor(recolorFrom[l], recolorTo[l]);

        }
        return AnimObject;
    }

    /**
     * Applies one definition property for opcode, reading its payload from buffer. Most ids are
     * unsigned 16-bit values. Options use slots 30-34 and 35-39, recolors use opcode 40, and stack
     * variants use 100-109. Opcodes outside this table read nothing.
     */
    public void decodeOpcode(int opcode, int guard, Buffer buffer) {
        if(opcode == 1) {
            modelId = buffer.readUnsignedShort(-4853);
        } else if(opcode == 2)
            name = buffer.readString(-126);
        else
        if(opcode == 4)
            iconZoom = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 5)
            iconPitch = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 6)
            iconYaw = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 7) {
            iconOffsetX = buffer.readUnsignedShort(-4853);
            // Converts the unsigned short to a signed value; for example, 65535 becomes -1 and
            // 32768 becomes -32768.
            if(iconOffsetX > 32767)
                iconOffsetX -= 65536;
        } else
        if(opcode == 8) {
            iconOffsetY = buffer.readUnsignedShort(-4853);
            if(iconOffsetY > 32767)
                iconOffsetY -= 65536;
        } else
        if(opcode == 11)
            stackable = 1;
        else
        if(opcode == 12)
            renderPriority = buffer.readByte((byte) 13);
        else
        if(opcode == 16)
            isTransparent = true;
        else
        if(opcode == 23) {
            maleWornModel = buffer.readUnsignedShort(-4853);
            maleWornOffsetY = buffer.readUByte((byte) -50);
        } else
        if(opcode == 24)
            maleWornModel2 = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 25) {
            femaleWornModel = buffer.readUnsignedShort(-4853);
            femaleWornOffsetY = buffer.readUByte((byte) -50);
        } else
        if(opcode == 26)
            femaleWornModel2 = buffer.readUnsignedShort(-4853);
        else
        if(opcode >= 30 && opcode < 35) {
            optionNames[opcode - 30] = buffer.readString(-128);
            // An option whose text matches ActionHandler.hiddenText is stored as null, so its slot
            // shows nothing.
            if(optionNames[opcode - 30].matches(ActionHandler.hiddenText, (byte) 82)) {
                optionNames[opcode - 30] = null;
            }
        } else
        if(opcode >= 35 && opcode < 40)
            interactOptions[opcode - 35] = buffer.readString(-127);
        else
        if(opcode == 40) {
            // The count is an unsigned byte, so there are at most 255 recolor pairs; a count of 0
            // leaves empty, non-null arrays.
            int count = buffer.readUByte((byte) -50);
            recolorFrom = new short[count];
            recolorTo = new short[count];
            for(int index = 0; index < count; index++) {
                recolorFrom[index] = (short) buffer.readUnsignedShort(-4853);
                recolorTo[index] = (short) buffer.readUnsignedShort(-4853);
            }

        } else
        if(opcode == 78)
            maleWornModel3 = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 79)
            femaleWornModel3 = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 90)
            maleHeadModel = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 91)
            femaleHeadModel = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 92)
            maleHeadModel2 = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 93)
            femaleHeadModel2 = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 95)
            iconRoll = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 97)
            linkedId = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 98)
            templateId = buffer.readUnsignedShort(-4853);
        else
        if(opcode >= 100 && opcode < 110) {
            // Both variant arrays are allocated together on the first variant opcode. Each has a
            // fixed size of 10, matching the 10 opcodes 100-109, so opcode - 100 is always a valid
            // index.
            if(stackVariantIds == null) {
                stackVariantIds = new int[10];
                stackVariantAmounts = new int[10];
            }
            stackVariantIds[opcode - 100] = buffer.readUnsignedShort(-4853);
            stackVariantAmounts[opcode - 100] = buffer.readUnsignedShort(-4853);
        } else
        if(opcode == 110)
            scaleXZ = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 111)
            scaleX = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 112)
            scaleZ = buffer.readUnsignedShort(-4853);
        else
        if(opcode == 113)
            ambientLight = buffer.readByte(-111);
        else
        if(opcode == 114)
            lightContrast = buffer.readByte(-112) * 5;
        else
        if(opcode == 115)
            minimapLevel = buffer.readUByte((byte) -50);
        opcodeDecodes++;
        // guard must keep (-72 - guard) / 32 nonzero or this throws ArithmeticException. decodeAll
        // passes -111, which gives 39 / 32 = 1.
        int remainder = -67 % ((-72 - guard) / 32);
    }

    public void checkState(int guard) {
        stateChecks++;
        if(guard != 65536)
            scratchValue = 117;
    }

    /**
     * Returns the unlit inventory model, or null when the model data is not loaded. When the stack
     * amount morphInt is above 1 and variants exist, the variant definition's model is returned
     * instead. For example, amounts {2, 5, 10} with morphInt 7 match slots 0 and 1, and because
     * later slots overwrite morphDest, slot 1 wins.
     */
    public ModelData getTransformedModel(byte guard, int morphInt) {
        transformedModelBuilds++;
        if(stackVariantIds != null && morphInt > 1) {
            int morphDest = -1;
            for(int morphSlot = 0; morphSlot < 10; morphSlot++)
                if(morphInt >= stackVariantAmounts[morphSlot] && stackVariantAmounts[morphSlot] != 0)
                    morphDest = stackVariantIds[morphSlot];
            if(morphDest != -1) {
                ObjectDefinition pendingAppearance = TileCache.loadItemDefinition(true, morphDest);
                // The variant is built with morphInt 1, so it never chains to a further variant,
                // and with guard 73, which makes the divisor below (-79) / 60 = -1.
                return pendingAppearance.getTransformedModel((byte) 73, 1);
            }
        }
        ModelData renderModel = ModelData.loadModel(ModelStore.modelArchive, modelId, 0);
        int quotient = -61 / ((-6 - guard) / 60);
        if(renderModel == null)
            return null;
        if(scaleXZ != 128 || scaleX != 128 || scaleZ != 128)
            renderModel.scale(scaleXZ, scaleX, scaleZ);
        if(recolorFrom != null) {
            for(int k = 0; k < recolorFrom.length; k++)
                renderModel.recolor(recolorFrom[k], recolorTo[k]);

        }
        return renderModel;
    }

    /**
     * Advances the login one step per call according to LoginScreen.stage. Stages are checked in
     * order, so several can complete in one call. Stages 0-1 open the socket, 2-4 exchange the
     * first byte and receive an 8-byte server seed, and stage 5 sends the login block. Stages 6-10
     * read the reply and the first packet. On failure, the other port is tried once through
     * RetryNode.pendingCount, and after that a message code is shown.
     */
    public static void processLoginHandshake(int guard) {
        handshakeSteps++;
        try {
            if(LoginScreen.stage == 0) {
                if(NetworkState.connection != null) {
                    NetworkState.connection.close(5073);
                    NetworkState.connection = null;
                }
                ModelStore.loginTimer = 0;
                LoginRequest.socketRequest = null;
                LoginScreen.stage = 1;
                ClientSession.loginFlag = false;
            }
            if(LoginScreen.stage == 1) {
                if(LoginRequest.socketRequest == null)
                    LoginRequest.socketRequest = RequestHolder.serverRequests.openSocket(ServerConfig.port, ServerSettings.hostName, 86);
                // Socket request state 2 means the open failed and goes to the port-switching
                // handler; state 1 means it is ready; any other state leaves stage 1 to be polled
                // again.
                if(LoginRequest.socketRequest.flags == 2)
                    throw new IOException();
                if(LoginRequest.socketRequest.flags == 1) {
                    NetworkState.connection = new Connection((Socket) LoginRequest.socketRequest.payload, RequestHolder.serverRequests);
                    LoginRequest.socketRequest = null;
                    LoginScreen.stage = 2;
                }
            }
            // Throws ArithmeticException when (guard + 66) / 37 is zero, that is, for guard from
            // -102 to -30.
            int remainder = 62 % ((guard + 66) / 37);
            if(LoginScreen.stage == 2) {
                long hash = SessionNode.usernameHash = Credentials.username.toText((byte) 69);
                Network.outBuffer.position = 0;
                Network.outBuffer.writeByte(14, (byte) -127);
                // Sends 2 bytes: 14, then 5 bits of the username hash taken from bits 16-20.
                Network.outBuffer.writeByte((int) (hash >> 16 & 31L), (byte) -109);
                NetworkState.connection.writeBuffered(true, 2, 0, Network.outBuffer.payload);
                LoginScreen.stage = 3;
                GameString.inBuffer.position = 0;
            }
            if(LoginScreen.stage == 3) {
                // The task queues are pumped both before and after reading the response byte.
                if(client.taskQueue != null)
                    client.taskQueue.pump((byte) -123);
                if(LoginCache.taskQueue != null)
                    LoginCache.taskQueue.pump((byte) -120);
                int response = NetworkState.connection.readByte(-125);
                if(client.taskQueue != null)
                    client.taskQueue.pump((byte) 37);
                if(LoginCache.taskQueue != null)
                    LoginCache.taskQueue.pump((byte) -114);
                if(response != 0) {
                    ModelBuilder.sendMessageById(23292, response);
                    return;
                }
                LoginScreen.stage = 4;
                GameString.inBuffer.position = 0;
            }
            if(LoginScreen.stage == 4) {
                // The 8-byte server seed may arrive over several calls; each call reads at most
                // what is missing, so the position stops exactly at 8.
                if(GameString.inBuffer.position < 8) {
                    int available = NetworkState.connection.availableBytes((byte) -47);
                    if(available > 8 - GameString.inBuffer.position)
                        available = 8 - GameString.inBuffer.position;
                    if(available > 0) {
                        NetworkState.connection.readFully(true, GameString.inBuffer.position, GameString.inBuffer.payload, available);
                        GameString.inBuffer.position += available;
                    }
                }
                if(GameString.inBuffer.position == 8) {
                    GameString.inBuffer.position = 0;
                    SeedNode.serverSeed = GameString.inBuffer.readLong((byte) -81);
                    LoginScreen.stage = 5;
                }
            }
            if(LoginScreen.stage == 5) {
                Network.outBuffer.position = 0;
                int seeds[] = new int[4];
                // The seed block combines two random client ints with the high and low halves of
                // the server seed. It is sent with the connection uid, the username hash and the
                // password, and the whole block is RSA-encrypted before it is framed.
                seeds[2] = (int) (SeedNode.serverSeed >> 32);
                seeds[0] = (int) (seedRandom.nextDouble() * 99999999D);
                seeds[1] = (int) (seedRandom.nextDouble() * 99999999D);
                seeds[3] = (int) SeedNode.serverSeed;
                Network.outBuffer.writeByte(10, (byte) -40);
                Network.outBuffer.writeInt(true, seeds[0]);
                Network.outBuffer.writeInt(true, seeds[1]);
                Network.outBuffer.writeInt(true, seeds[2]);
                Network.outBuffer.writeInt(true, seeds[3]);
                Network.outBuffer.writeInt(true, RequestHolder.serverRequests.uid);
                Network.outBuffer.writeLong(Credentials.username.toText((byte) 69), (byte) -43);
                Network.outBuffer.writeString(Credentials.password, false);
                Network.outBuffer.encryptRsa(BufferedConnection.rsaExponent, Connection.modulus, -81);
                GameContext.loginBuffer.position = 0;
                if(GameState.gameState == 40)
                    GameContext.loginBuffer.writeByte(18, (byte) -23);
                else
                    GameContext.loginBuffer.writeByte(16, (byte) -49);
                // The length byte counts everything after it: 4 bytes for the version, 1 for the
                // detail flag and 16 CRCs of 4 bytes each make 69, plus the encrypted block.
                GameContext.loginBuffer.writeByte(69 - -Network.outBuffer.position, (byte) -35);
                GameContext.loginBuffer.writeInt(true, client.version);
                GameContext.loginBuffer.writeByte(!DetailSettings.lowDetail ? 0 : 1, (byte) -30);
                GameContext.loginBuffer.writeInt(true, ClientConfig.store0.expectedCrc);
                GameContext.loginBuffer.writeInt(true, ConfigOptions.store1.expectedCrc);
                GameContext.loginBuffer.writeInt(true, WindowFocus.store2.expectedCrc);
                GameContext.loginBuffer.writeInt(true, ServerLink.store3.expectedCrc);
                GameContext.loginBuffer.writeInt(true, StoreRefs.store4.expectedCrc);
                GameContext.loginBuffer.writeInt(true, client.mapArchive.expectedCrc);
                GameContext.loginBuffer.writeInt(true, WindowFocus.store6.expectedCrc);
                GameContext.loginBuffer.writeInt(true, Actor.store7.expectedCrc);
                GameContext.loginBuffer.writeInt(true, NpcEntity.store8.expectedCrc);
                GameContext.loginBuffer.writeInt(true, StoreRefs.store9.expectedCrc);
                GameContext.loginBuffer.writeInt(true, StoreIndex.store10.expectedCrc);
                GameContext.loginBuffer.writeInt(true, Player.store11.expectedCrc);
                GameContext.loginBuffer.writeInt(true, MessageLog.store12.expectedCrc);
                GameContext.loginBuffer.writeInt(true, ExtraStores.store13.expectedCrc);
                GameContext.loginBuffer.writeInt(true, MessageLog.store14.expectedCrc);
                GameContext.loginBuffer.writeInt(true, GameState.store15.expectedCrc);
                GameContext.loginBuffer.writeBytes(Network.outBuffer.position, 0, -2, Network.outBuffer.payload);
                NetworkState.connection.writeBuffered(true, GameContext.loginBuffer.position, 0, GameContext.loginBuffer.payload);
                // The same four seeds key both ciphers, but the incoming one uses each seed plus
                // 50, so both directions never share a stream.
                Network.outBuffer.seedCipher(seeds, 2937);
                for(int index = 0; index < 4; index++)
                    seeds[index] += 50;

                GameString.inBuffer.seedCipher(seeds, 2937);
                LoginScreen.stage = 6;
            }
            // Reply 2 goes on to stage 9, and reply 21 during state 20 goes to the wait countdown.
            // Reply 15 during state 40 resets the state. Reply 23 restarts from stage 0 once;
            // every other code is shown as a message.
            if(LoginScreen.stage == 6 && NetworkState.connection.availableBytes((byte) -47) > 0) {
                int response = NetworkState.connection.readByte(-119);
                if(response == 21 && GameState.gameState == 20)
                    LoginScreen.stage = 7;
                else
                if(response != 2) {
                    if(response == 15 && GameState.gameState == 40) {
                        BitMath.resetState(-17192);
                        return;
                    }
                    if(response != 23 || RetryNode.pendingCount >= 1) {
                        ModelBuilder.sendMessageById(23292, response);
                        return;
                    }
                    RetryNode.pendingCount++;
                    LoginScreen.stage = 0;
                } else {
                    LoginScreen.stage = 9;
                }
            }
            if(LoginScreen.stage == 7 && NetworkState.connection.availableBytes((byte) -47) > 0) {
                // The server byte is in minutes of 60 ticks plus a 180-tick base; for example, a
                // byte of 2 gives 300 ticks, displayed as 300 / 60 = 5.
                LoginScreen.waitTicks = 60 * NetworkState.connection.readByte(-127) + 180;
                LoginScreen.stage = 8;
            }
            if(LoginScreen.stage == 8) {
                ModelStore.loginTimer = 0;
                LabelHolder.setLabels(TileMap.concat(new GameString[]{
                        FormatUtil.fromInt(LoginScreen.waitTicks / 60, 2218), PacketStats.waitSuffix
                }, (byte) 112), LoginScreen.waitTitle, MessageNode.waitMessage, 0);
                // Counts down one tick per call; at zero the whole handshake restarts from stage
                // 0.
                LoginScreen.waitTicks--;
                if(LoginScreen.waitTicks <= 0)
                    LoginScreen.stage = 0;
            } else
            {
                // Eight bytes are needed: privilege, member flag, a 2-byte player index, status,
                // the packet opcode and a 2-byte packet size.
                if(LoginScreen.stage == 9 && NetworkState.connection.availableBytes((byte) -47) >= 8) {
                    Preloader.privilegeLevel = NetworkState.connection.readByte(-117);
                    Archive.memberFlag = NetworkState.connection.readByte(-123) == 1;
                    AccountInfo.localPlayerIndex = NetworkState.connection.readByte(-127);
                    AccountInfo.localPlayerIndex <<= 8;
                    AccountInfo.localPlayerIndex += NetworkState.connection.readByte(-119);
                    AccountFlags.statusFlag = NetworkState.connection.readByte(-120);
                    NetworkState.connection.readFully(true, 0, GameString.inBuffer.payload, 1);
                    GameString.inBuffer.position = 0;
                    IncomingPacket.opcode = GameString.inBuffer.readOpcode((byte) -122);
                    NetworkState.connection.readFully(true, 0, GameString.inBuffer.payload, 2);
                    GameString.inBuffer.position = 0;
                    ClientState.packetSize = GameString.inBuffer.readUnsignedShort(-4853);
                    LoginScreen.stage = 10;
                }
                if(LoginScreen.stage == 10) {
                    // The first packet is read only when its whole payload is available; after
                    // that the game is prepared and region data is requested.
                    if(NetworkState.connection.availableBytes((byte) -47) >= ClientState.packetSize) {
                        GameString.inBuffer.position = 0;
                        NetworkState.connection.readFully(true, 0, GameString.inBuffer.payload, ClientState.packetSize);
                        GameLoader.prepareGame((byte) -49);
                        ClickTracker.regionCenterX = -1;
                        CachedArchive.requestLoadRegionData(false, -2);
                        IncomingPacket.opcode = -1;
                    }
                } else
                {
                    // Calls in waiting stages count toward a 2000-call timeout, which switches
                    // port once and then reports code -3.
                    ModelStore.loginTimer++;
                    if(ModelStore.loginTimer > 2000) {
                        if(RetryNode.pendingCount < 1) {
                            if(ServerConfig.port == ServerPorts.primaryPort)
                                ServerConfig.port = PortConfig.fallbackPort;
                            else
                                ServerConfig.port = ServerPorts.primaryPort;
                            LoginScreen.stage = 0;
                            RetryNode.pendingCount++;
                        } else
                        {
                            ModelBuilder.sendMessageById(23292, -3);
                        }
                    }
                }
            }
        }
        catch(IOException e) {
            // An I/O failure follows the same one-retry port switch as the timeout, but reports
            // code -2.
            if(RetryNode.pendingCount < 1) {
                if(ServerConfig.port == ServerPorts.primaryPort)
                    ServerConfig.port = PortConfig.fallbackPort;
                else
                    ServerConfig.port = ServerPorts.primaryPort;
                LoginScreen.stage = 0;
                RetryNode.pendingCount++;
            } else
            {
                ModelBuilder.sendMessageById(23292, -2);
            }
        }
    }

    /**
     * Returns the stack variant definition for morphInt when one matches. Otherwise it returns
     * this definition when isJustFace is true, or null when it is false.
     */
    public ObjectDefinition getTransformedDefinition(boolean isJustFace, int morphInt) {
        definitionLookups++;
        if(stackVariantIds != null && morphInt > 1) {
            int morphDest = -1;
            for(int morphSlot = 0; morphSlot < 10; morphSlot++)
                if(morphInt >= stackVariantAmounts[morphSlot] && stackVariantAmounts[morphSlot] != 0)
                    morphDest = stackVariantIds[morphSlot];

            if(morphDest != -1) {
                return TileCache.loadItemDefinition(true, morphDest);
            }
        }
        if(!isJustFace)
            return null;
        else
        {
            return this;
        }
    }

    /**
     * Adds the base-37 name hash l to the friend list and sends opcode 209 with the 8-byte hash. A
     * hash of 0 does nothing. The request is refused with a chat message when the list already
     * holds 100 entries, when l is already a friend or when l is on the ignore list, and silently
     * when the name is the local player's own.
     */
    public static void addFriend(long l, int shift) {
        try {
            friendAdds++;
            if(l != 0L) {
                if(FileRequest.friendCount >= 100) {
                    MillisTimer.addChatMessage(0, (byte) 95, LinkedQueue.friendListFullCopy, ChatNode.systemSender);
                    return;
                }
                GameString displayName = LabelTable.base37ToName((byte) -54, l).formatName(-98);
                for(int index = 0; index < FileRequest.friendCount; index++)
                    if(l == ArchiveCleaner.friendHashes[index]) {
                        MillisTimer.addChatMessage(0, (byte) 116, TileMap.concat(new GameString[]{
                                displayName, TaskQueue.alreadyFriendText
                        }, (byte) 112), ChatNode.systemSender);
                        return;
                    }

                if(shift != 8)
                    scratchArray = null;
                for(int index = 0; index < WindowFocus.ignoreCount; index++)
                    if(l == RuntimeExceptionWrapper.ignoreList[index]) {
                        MillisTimer.addChatMessage(0, (byte) 66, TileMap.concat(new GameString[]{
                                LoginRequest.ignorePrefix, displayName, IgnoreNode.ignoreSuffix
                        }, (byte) -113), ChatNode.systemSender);
                        return;
                    }

                if(displayName.contentEquals(-126, TimerTask.localPlayer.playerName))
                    return;
                // The count is raised and the friends tab is marked dirty only after every check
                // passes, so a refused name never takes a slot.
                ArchiveCleaner.friendHashes[FileRequest.friendCount++] = l;
                LoginCache.tabDirty = true;
                Network.outBuffer.writeOpcode((byte) -14, 209);
                PacketStats.packetCount++;
                Network.outBuffer.writeLong(l, (byte) -43);
            }
        } catch(RuntimeException e) {
            throw GameString.wrapException(e, "pe.M(" + l + ',' + shift + ')');
        }
    }

    /**
     * Rejects control codes below 32 and the range 129-159, and also returns false when check
     * equals ~canvasWidth; for example, 65 with check 0 is printable.
     */
    public static boolean isPrintableChar(int check, int canvasWidth) {
        printableChecks++;
        if(canvasWidth < 32 || check == ~canvasWidth || canvasWidth >= 129 && canvasWidth <= 159)
            return false;
        return true;
    }

    /**
     * Decoding has to finish before the model builders are used, because until then the model ids
     * keep their -1 defaults.
     */
    public void decodeAll(byte pad, Buffer buffer) {
        // Opcodes are read until the terminating zero.
        while(true) {
            int opcode = buffer.readUByte((byte) -50);
            if(opcode == 0) {
                if(pad > -34)
                    scratchValue = -37;
                fullDecodes++;
                return;
            }
            // The guard of -111 keeps the divisor inside decodeOpcode at 1.
            decodeOpcode(opcode, -111, buffer);
        }
    }

    public static void markInitialized(int guard) {
        StartupState.initialized = true;
        // Marks startup as done and forces low detail, which the login block later sends as the
        // detail byte 1.
        DetailSettings.lowDetail = true;
        initializeCalls++;
        if(guard >= -23)
            bitCount(-46, -29);
    }

    /**
     * Returns the lit inventory model from cache, building and storing it on a miss. The stack
     * variant rule of getTransformedModel applies first. Lighting uses ambientLight + 64 and
     * lightContrast + 768 with the direction (-50, -10, -50). Returns null when the model data is
     * not loaded yet, and nothing is cached in that case.
     */
    public Model getCachedModel(int morphInt, int base) {
        cachedModelLookups++;
        if(stackVariantIds != null && morphInt > 1)
        {
            int morphDest = -1;
            for(int morphSlot = 0; morphSlot < 10; morphSlot++)
                if(morphInt >= stackVariantAmounts[morphSlot] && stackVariantAmounts[morphSlot] != 0)
                    morphDest = stackVariantIds[morphSlot];

            if(morphDest != -1) {
                ObjectDefinition morphedDefinition = TileCache.loadItemDefinition(true, morphDest);
                return morphedDefinition.getCachedModel(1, 0);
            }
        }
        // The cache is keyed by cacheKey alone, so a definition returns its first lit result for
        // every later call.
        Model renderCacheEntry = (Model) ObjectDefinition.cache.getEntry(false, cacheKey);
        if(renderCacheEntry != null)
            return renderCacheEntry;
        ModelData renderModel = ModelData.loadModel(ModelStore.modelArchive, modelId, 0);
        if(renderModel == null)
            return null;
        if(scaleXZ != 128 || scaleX != 128 || scaleZ != 128)
            renderModel.scale(scaleXZ, scaleX, scaleZ);
        if(recolorFrom != null) {
            for(int k2 = 0; k2 < recolorFrom.length; k2++)
                renderModel.recolor(recolorFrom[k2], recolorTo[k2]);

        }
        Model litModel = renderModel.light(ambientLight + 64, lightContrast + 768, -50, -10, -50);
        litModel.hitFirstOnly = true;
        ObjectDefinition.cache.putEntry(base + base, litModel, cacheKey);
        return litModel;
    }

    /**
     * Builds the head model from one or two parts plus the recolor pairs, with useAlternate
     * choosing the female ids; returns null when no primary id is set.
     */
    public ModelData getHeadModel(boolean newVarp, boolean useAlternate) {
        baseModelBuilds++;
        int primaryModelId = maleHeadModel;
        int secondaryModelId = maleHeadModel2;
        if(useAlternate) {
            secondaryModelId = femaleHeadModel2;
            primaryModelId = femaleHeadModel;
        }
        if(primaryModelId == -1)
            return null;
        ModelData AnimObject = ModelData.loadModel(ModelStore.modelArchive, primaryModelId, 0);
        if(secondaryModelId != -1)
        {
            ModelData AnimObject2 = ModelData.loadModel(ModelStore.modelArchive, secondaryModelId, 0);
            ModelData parts[] = {
                    AnimObject, AnimObject2
            };
            AnimObject = new ModelData(parts, 2);
        }
        if(recolorFrom != null) {
            for(int l = 0; l < recolorFrom.length; l++)
                AnimObject.recolor(recolorFrom[l], recolorTo[l]);

        }
        // When newVarp is false, this permanently sets femaleWornModel3 to 20, which
        // buildWornModel and areWornModelsLoaded read afterwards.
        if(!newVarp)
            femaleWornModel3 = 20;
        return AnimObject;
    }

    /**
     * Keeps bits 17-19 of value, since the mask's top nibble covers bits 16-19 and the shift drops
     * bit 16, so the result is 0-7; for example, 0xE0000 gives 7.
     */
    public static int extractMaskedBits(byte guard, int value) {
        maskedBitReads++;
        if(guard <= 13)
            loadingPrompt = null;
        return (0xfbd11 & value) >> 17;
    }

    /**
     * The -1 defaults mean no model, and the builders and load checks test for them. iconZoom
     * starts at 2000, and option slot 2 and interaction slot 4 start with default texts until
     * opcodes overwrite them.
     */
    public ObjectDefinition() {
        femaleWornModel2 = -1;
        maleHeadModel = -1;
        maleWornModel2 = -1;
        minimapLevel = 0;
        optionNames = new GameString[]{
                null, null, Buffer.groundDefault, null, null
        };
        maleWornModel3 = -1;
        iconZoom = 2000;
        femaleWornModel = -1;
        scaleXZ = 128;
        scaleX = 128;
        interactOptions = new GameString[]{
                null, null, null, null, OptionTexts.inventoryDefault
        };
        renderPriority = 1;
        templateId = -1;
        femaleHeadModel = -1;
        iconOffsetX = 0;
        femaleHeadModel2 = -1;
        isTransparent = false;
        ambientLight = 0;
        femaleWornModel3 = -1;
        maleWornOffsetY = 0;
        iconOffsetY = 0;
        linkedId = -1;
        lightContrast = 0;
        maleWornModel = -1;
        name = GameLogic.nullText;
        iconPitch = 0;
        maleHeadModel2 = -1;
        iconRoll = 0;
        femaleWornOffsetY = 0;
        stackable = 0;
    }

    // Item icon sprites by (id, amount, border, shadow) key; read before any assignment, so created here.
    public static LoginCache spriteCache = new LoginCache(100);
}
