/*
 * Runs the client's start-up and per-frame work. Command-line arguments or applet parameters first
 * set the world, the modes, memory use, membership and language. setUp then derives the two
 * update-server ports and opens the data, master and sixteen index cache files. tick and render
 * override the base class hooks and both branch on GameState.gameState. Each tick moves the
 * update-server connection through a numbered step machine whose state lives in static fields
 * (ConnectState.connectStep, DownloadRequest.downloadRequest, ServerSettings.connection); failures
 * feed handleJs5Failure, which swaps ports and decides between retrying and stopping. Static
 * helpers answer queued reflection checks, decode location placements, step actors toward their
 * next path tile and rebuild an 8x8 height block.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

public class client extends BaseApplet
{

    /**
     * Finds the widget under a point. The model's own group is searched first and its children
     * only as a fallback, so a hit in the group wins over any child. Any RuntimeException is
     * rethrown wrapped with the call's arguments.
     */
    public static Widget findDropTarget(int scale, int angle, int targetVertexCount, Widget model, Widget resultCache)
    {
        try
        {
            spriteCount++;
            // Java uses only the low five bits of an int shift count, so this is model.id >> 16,
            // and the group index is the id's upper half: id 0x00050003 reads SubTable.entries[5].
            // A non-null result ends the search here.
            Widget result = ModelBuilder.findWidgetAt(targetVertexCount, model.height, model.scrollX, 0, model.scrollY, model.width, SubTable.entries[model.id >> 1967937104], 0, scale, model.id, angle, resultCache);
            if(result != null)
                return result;
            // Reached only when the group gave no hit. The children pass sends 0 where the first
            // call sent scale, and it leaves result null when the model has no children.
            if(model.children != null)
                result = ModelBuilder.findWidgetAt(targetVertexCount, model.height, model.scrollX, 0, model.scrollY, model.width, model.children, 0, 0, model.id, angle, resultCache);
            return result;
        }
        catch(RuntimeException runtimeexception)
        {
            // Object arguments are shown only as {...} or null in the message, while the int
            // arguments are printed in full.
            throw GameString.wrapException(runtimeexception, "client.O(" + scale + ',' + angle + ',' + targetVertexCount + ',' + (model != null ? "{...}" : "null") + ',' + (resultCache != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Decodes a delta-coded list of location placements and hands each in-bounds one to
     * LocPlacer.placeLoc. Outer entries change the running id z; inner entries give a packed
     * position and a type/rotation byte. Positions are offset by xBase and zBase, and locations
     * whose world tile falls outside 1..102 on either axis are skipped.
     */
    public static void loadLocPlacements(int centerOffset, int xBase, int zBase, Layer layerCache, TileInfo locCache[], byte data[])
    {
        try
        {
            PacketBuffer packet = new PacketBuffer(data);
            locCount++;
            // z is a running total: each outer smart value is added to it, starting from
            // centerOffset, so consecutive ids are sent as differences.
            int z = centerOffset;
            do
            {
                // A smart value of 0 ends the whole list. Any other value begins a new group of
                // positions for the updated z.
                int layer = packet.readSmart(false);
                if(layer == 0)
                    break;
                z += layer;
                // localPos restarts at 0 for every id group, because the positions inside a group
                // are deltas from the previous position in that same group.
                int localPos = 0;
                do
                {
                    // A 0 here ends the current group. Other values are stored one higher than the
                    // delta, so a delta of 0 is sent as 1.
                    int localInfo = packet.readSmart(false);
                    if(localInfo == 0)
                        break;
                    localInfo--;
                    localPos += localInfo;
                    // localPos packs three fields: bits 0-5 give yPos, bits 6-11 give zPos, and
                    // bits 12 and up give xPos. For localPos 4756 (0x1294) that is yPos 20, zPos
                    // 10 and xPos 1.
                    int yPos = localPos & 0x3f;
                    // The shift counts here are masked to their low five bits, which gives >> 12
                    // on this line, >> 6 on the next line and >> 2 for infoType.
                    int xPos = localPos >> 2123966508;
                    int zPos = (localPos & 0xff0) >> -96553306;
                    // The low two bits of the info byte give the rotation and the rest give the
                    // type. Info 42 yields type 10 and rotation 2.
                    int info = packet.readUByte((byte)-50);
                    int infoType = info >> -1985016318;
                    int rotation = info & 3;
                    int zWorld = zPos + xBase;
                    int xWorld = yPos + zBase;
                    // Written with ~ tests, this requires zWorld > 0, xWorld > 0, zWorld < 103 and
                    // xWorld < 103. Tiles on the outer edge of a 104-tile area are therefore never
                    // placed.
                    if(~zWorld < -1 && xWorld > 0 && zWorld < 103 && ~xWorld > -104)
                    {
                        TileInfo layerCache_ = null;
                        int level = xPos;
                        // When bit 2 of the level-1 flag for this tile is set, the layer index
                        // used for locCache drops by one. xPos itself is still passed unchanged to
                        // placeLoc.
                        if((TileMap.tileFlags[1][zWorld][xWorld] & 2) == 2)
                            level--;
                        // The ~ test means level >= 0. A level of -1 (xPos 0 with the flag set)
                        // passes a null layer cache to placeLoc.
                        if(~level <= -1)
                            layerCache_ = locCache[level];
                        LocPlacer.placeLoc(xWorld, infoType, zWorld, rotation, 125, xPos, layerCache_, layerCache, z);
                    }
                } while(true);
            } while(true);
        }
        catch(RuntimeException runtimeexception)
        {
            throw GameString.wrapException(runtimeexception, "client.J(" + centerOffset + ',' + xBase + ',' + zBase + ',' + (layerCache != null ? "{...}" : "null") + ',' + (locCache != null ? "{...}" : "null") + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Applet entry point. It reads the page parameters into static settings and then starts the
     * game loop.
     */
    @Override
    public void init()
    {
        initCount++;
        if(checkArguments((byte)-99))
        {
            // getParameter returns null when a parameter is absent, and Integer.parseInt then
            // throws NumberFormatException, so worldid, modewhat and modewhere are required.
            GameState.worldId = Integer.parseInt(getParameter("worldid"));
            ModeSettings.modeWhat = Integer.parseInt(getParameter("modewhat"));
            ServerMode.modeWhere = Integer.parseInt(getParameter("modewhere"));
            String lowmem = getParameter("lowmem");
            // Only the exact value "1" selects low memory; any other value, or no parameter at
            // all, selects high memory. members is handled the same way.
            if(lowmem != null && lowmem.equals("1"))
                MemorySettings.setLowMemory(-98);
            else
                RenderSettings.setHighMemory((byte)81);
            String members = getParameter("members");
            if(members != null && members.equals("1"))
                MembersFlag.membersEnabled = true;
            else
                MembersFlag.membersEnabled = false;
            String lang = getParameter("lang");
            // Only "1" switches to German. Anything else leaves the language settings as they
            // were.
            if(lang != null && lang.equals("1"))
            {
                LanguageSettings.setLanguage(0);
                TextSettings.activeText = LocaleText.germanText;
                LoginState.languageId = 1;
            }
            // A missing or non-numeric js or plug value is ignored here. If js fails, plug is not
            // parsed either, and both keep their earlier values.
            try
            {
                PortConfig.jsFlag = Integer.parseInt(getParameter("js"));
                LocPlacer.plugFlag = Integer.parseInt(getParameter("plug"));
            }
            catch(Exception exception) { }
            // The update server is the host the applet was loaded from.
            ServerSettings.hostName = getCodeBase().getHost();
            startGame((byte)126, 765, 503, ModeSettings.modeWhat + 32, 458);
        }
    }

    /**
     * Releases the static state of the game's classes by calling each class's clear method in
     * turn; releaseStatics gets -30065, the value that clears its full set of fields.
     */
    @Override
    public void cleanupStatics(int guard)
    {
        shutdownCount++;
        releaseStatics(-30065);
        GameString.clearStatics((byte)-125);
        BaseApplet.clearStatics((byte)-121);
        CursorSet.clearText(-105);
        AbstractRenderer.clearStatics(false);
        MusicPlayer.clearStatics(102);
        PacketBuffer.clearStatics(99);
        Connection.clearCaches(0);
        CachedArchive.clearStaticLabels(-977580216);
        CacheFile.clearStatics((byte)68);
        SoundMixer.clearStatics((byte)-29);
        PlayerActor.clearStatics(true);
        PacketBuffer.clearStatics(17517);
        LoginScreen.clearStatics();
        Layer.clearStatics();
        TileInfo.clearCaches((byte)82);
        NpcActor.clearStatics(115);
        LinkedQueue.clearStatics((byte)50);
        SceneNode.clearStatics(-15313);
        MouseWheel.clearStatics((byte)28);
        NodeCache.clearStatics(-118);
        TileCache.releaseCaches(-25177);
        TaskQueue.clearStatics((byte)-32);
        TimerTask.clearStatics(1230099650);
        ScrollBar.clearStatics(700772549);
        Animation.clearStatics(false);
        Actor.clearActorTexts(70);
        LanguageSettings.clearStatics(50);
        ModeSettings.clearStatics((byte)-24);
        ResourceCache.clearStatics((byte)-49);
        PortConfig.clearStatics(-30206);
        ClickTracker.releaseAll(-100);
        LoginCache.clearStaticCaches(-17302);
        ActorInfo.clearStatics();
        PlayerInfo.clearStatics();
        ArchiveCleaner.clearStatics((byte)-102);
        WrappedException.clearStatics((byte)76);
        Settings.clearStatics((byte)126);
        ConfigOptions.releaseConfig((byte)126);
        ModelPool.clearStatics(255);
        RenderSettings.clearStatics((byte)-92);
        Renderable.clearTexts((byte)-84);
        FormatUtil.clearStatics(-127);
        SoundBank.clearStatics((byte)112);
        TitleScreen.clearStatics((byte)24);
        ConnectState.clearStatics((byte)-92);
        MidiTrack.clearStatics();
        ToolTip.clearStatics(84);
        DrawQueue.clearTextCache((byte)114);
        Clock.clearTextures(-116);
        CacheableNode.clearStatics(true);
        Archive.clearStatics(-16149);
        FrameCounter.clearTexts(-74);
        ItemCache.unload((byte)56);
        ConnectHelper.clearStatics(-26);
        MembersFlag.clearCaches(15);
        ChatLog.clearStatics(-92);
        MapLoader.clearStatics(96);
        FontTable.clearStatics(25907);
        DownloadRequest.clearStatics(-28860);
        ErrorCounter.clearLabels((byte)-127);
        SubTable.clearStatics(-418514552);
        TextureLoader.clearStatics(-80);
        PromptScreen.clearStatics(-79);
        WindowFocus.clearTables(true);
        PaletteImage.clearStatics();
        Rasterizer2D.clearStatics();
        // When guard is between -62 and 10, the divisor here is 0 and the ArithmeticException
        // stops all the clears that follow. For example, guard -62 gives 36 / 37 = 0.
        int check = -69 / ((-26 - guard) / 37);
        MouseHandler.clearStatics(-105);
        ActorCache.releaseResources((byte)99);
        ServerLink.clearCaches(6557);
        SoundNode.clearStatics(false);
        SoundQueue.clearStatics();
        MusicPlayerState.clearStatics((byte)110);
        QueueNode.clearStatics(91);
        ModalMenu.releaseResources(3754);
        HeightMap.clearStatics(105);
        ResourceNode.clearStatics(-1714709436);
        ObjectNode.clearStatics(false);
        ConfigNode.clearStatics(0);
        MemorySettings.clearStatics(false);
        ServerSettings.clearStatics((byte)64);
        TextSettings.clearStatics(-1);
        GlyphNode.clearStatics((byte)105);
        LoginState.clearStatics(29190);
        ConnectTimer.clearStatics(false);
        ServerMode.clearStatics((byte)113);
        BitMath.clearStatics((byte)105);
        TextureNode.clearStatics();
        TileMap.clearStatics(31105);
        CacheIndexes.clearStatics(1);
        FogSettings.releaseResources(-121);
        ServerPorts.clearStatics(-84);
        KeyHandler.clearStatics((byte)-1);
        ConnectCounter.clearStatics(0);
        RegionNode.clearStatics(0);
        ModelBuilder.clearCachedText((byte)123);
        RouteFinder.clearStatics((byte)7);
        PlayerList.releaseBuffers();
        GameView.clearStatics((byte)3);
        InputDevices.clearStatics(-92);
        RegionLoader.clearStatics(-792446169);
        ChatInput.clearStatics(0);
        GameFrame.clearStatics(-1);
        SoundEntity.clearStatics((byte)-113);
        ProjectileEntity.clearStatics(51);
        SpriteNode.clearStatics(50);
        ColorMath.clearStatics(18);
        GameCanvas.clearStatics(16565);
        CursorSetExtra.clearStatics(false);
        ImageRenderer.releaseStatics((byte)-51);
        ImageLoader.clearStatics(-68);
        Preloader.clearMessageStrings((byte)63);
        PortSelector.clearStatics(127);
        GameState.clearStatics(-114);
        TaskThread.clearStatics();
        IntervalTimer.clearTables();
        MouseState.clearStatics(-1);
        SpriteCursor.clearStatics();
        CacheableNode.clearStatics(false);
        SpriteLoader.clearStatics();
        ConnectAttempts.releaseResources((byte)120);
        LocaleText.clearStatics((byte)127);
        LocPlacer.clearStatics(1);
        ImageFactory.releaseTexts(-126);
        HashTable.clearStatics();
        Floor.clearStatics();
        InputState.clearStatics(false);
        ReflectRequest.clearStatics(30212);
    }

    /**
     * Runs one step of the update-server connection unless the game has stopped. gameState 1000 is
     * the stop state that the error paths below set.
     */
    public void processJs5(byte guard)
    {
        connectionCheckCount++;
        if(GameState.gameState != 1000)
        {
            // tick passes -57, so on that path setUp is not called from here.
            if(guard != -57)
                setUp(false);
            // updateJs5 runs only when processNetworkQueue(4) returns false.
            if(!IntEntry.processNetworkQueue(4))
                updateJs5(-5807);
        }
    }

    /**
     * Advances the update-server connection by at most the steps its state allows in one call.
     * Step 0 opens a socket. Step 1 waits for the socket request. Step 2 sends the version
     * handshake. Step 3 reads the one-byte reply. Step 4 hands the connection on and resets the
     * machine. Several steps can run in the same call when each one completes at once.
     */
    public void updateJs5(int guard)
    {
        downloadTickCount++;
        // The ~ test means crcFailureCount >= 4, which stops the game with js5crc before any
        // connect work is done.
        if(~ErrorCounter.crcFailureCount <= -5)
        {
            showError("js5crc", 34);
            GameState.gameState = 1000;
        } else
        {
            // Four or more I/O failures stop the game while gameState is 5 or lower. Past that
            // point, the code instead waits 3000 ticks and sets the count to 3, so that one more
            // failure triggers this check again.
            if(AmbientSound.failureCount >= 4)
                if(~GameState.gameState >= -6)
                {
                    showError("js5io", guard + 5724);
                    GameState.gameState = 1000;
                    return;
                } else
                {
                    ModeSettings.retryDelay = 3000;
                    AmbientSound.failureCount = 3;
                }
            // The post-decrement lowers retryDelay on every call, but it compares the old value.
            // With retryDelay 1, this call skips the connect work and the next call runs it.
            if(ModeSettings.retryDelay-- <= 0)
                try
                {
                    if(guard != -5807)
                        activeText = null;
                    // The ~ test means connectStep == 0.
                    if(~ConnectState.connectStep == -1)
                    {
                        DownloadRequest.downloadRequest = RequestHolder.serverRequests.openSocket(ServerConfig.port, ServerSettings.hostName, -123);
                        ConnectState.connectStep++;
                    }
                    if(ConnectState.connectStep == 1)
                    {
                        // A socket request flag of 2 is a failure (error -1). A flag of 1 lets the
                        // machine go on. Any other flag leaves it at step 1 until a later tick.
                        if(~DownloadRequest.downloadRequest.flags == -3)
                        {
                            handleJs5Failure(-1, 0);
                            return;
                        }
                        if(DownloadRequest.downloadRequest.flags == 1)
                            ConnectState.connectStep++;
                    }
                    if(ConnectState.connectStep == 2)
                    {
                        ServerSettings.connection = new Connection((Socket) DownloadRequest.downloadRequest.payload, RequestHolder.serverRequests);
                        // The 5-byte handshake is byte 15 followed by the int version. version is
                        // 0 unless main read a value from the console.
                        PacketBuffer packet = new PacketBuffer(5);
                        packet.writeByte(15, (byte)-50);
                        packet.writeInt(true, version);
                        ServerSettings.connection.writeBuffered(true, 5, 0, packet.payload);
                        ConnectState.connectStep++;
                        ConnectTimer.connectStart = Clock.getAdjustedTime(guard + 486);
                    }
                    if(ConnectState.connectStep == 3)
                    {
                        // After gameState 5, the code does not block on the reply byte: while no
                        // bytes are available, it only checks the 30000 ms limit, which fails with
                        // error -2. At state 5 or below, or once data is there, it reads the byte.
                        if(~GameState.gameState < -6 && ~ServerSettings.connection.availableBytes((byte)-47) >= -1)
                        {
                            if(-ConnectTimer.connectStart + Clock.getAdjustedTime(guard + 486) > 30000L)
                            {
                                handleJs5Failure(-2, 0);
                                return;
                            }
                        } else
                        {
                            int available = ServerSettings.connection.readByte(-113);
                            // Any reply other than 0 is passed to handleJs5Failure as the error
                            // code. guard + 5807 is 0 on the tick path, so the machine restarts at
                            // step 0.
                            if(~available != -1)
                            {
                                handleJs5Failure(available, guard + 5807);
                                return;
                            }
                            ConnectState.connectStep++;
                        }
                    }
                    if(~ConnectState.connectStep == -5)
                    {
                        // The flag is true when gameState is above 20. Clearing the three fields
                        // afterward lets the next connection attempt start fresh at step 0.
                        MidiSynthesizer.setConnection(~GameState.gameState < -21, ServerSettings.connection, (byte)-93);
                        ConnectAttempts.attempts = 0;
                        ConnectState.connectStep = 0;
                        DownloadRequest.downloadRequest = null;
                        ServerSettings.connection = null;
                    }
                }
                catch(IOException ioexception)
                {
                    // Any IOException during the steps counts as error -3 and restarts at step 0.
                    handleJs5Failure(-3, 0);
                }
        }
    }

    /**
     * Records a failed connection attempt, resets the step machine to nextStep and switches the
     * port. It then either schedules a 3000-tick retry, stops the game with an error screen, or
     * does neither and lets the next tick retry at once.
     */
    public void handleJs5Failure(int errorCode, int nextStep)
    {
        ConnectAttempts.attempts++;
        connectRetryCount++;
        ServerSettings.connection = null;
        ConnectState.connectStep = nextStep;
        DownloadRequest.downloadRequest = null;
        // alternate between the primary and the fallback port
        if(ServerConfig.port != ServerPorts.primaryPort)
        {
            // The switch between the two ports happens on every failure, so retries use the
            // primary port and the fallback port in turn.
            ServerConfig.port = ServerPorts.primaryPort;
        } else
        {
            ServerConfig.port = PortConfig.fallbackPort;
        }
        // The ~ tests mean attempts >= 3 with error code 7 or 9. These count as a full server:
        // after gameState 5 the client waits and retries, and before that it stops with
        // js5connect_full.
        if(~ConnectAttempts.attempts <= -3 && (~errorCode == -8 || ~errorCode == -10))
        {
            if(~GameState.gameState < -6) {
                ModeSettings.retryDelay = 3000;
            }
            else {
                showError("js5connect_full", nextStep + 125);
                GameState.gameState = 1000;
            }
        } else
        if(ConnectAttempts.attempts >= 2 && errorCode == 6)
        {
            // Error code 6 on the second attempt or later stops the game with js5connect_outofdate
            // at any gameState.
            showError("js5connect_outofdate", nextStep + 127);
            GameState.gameState = 1000;
        } else
        if(ConnectAttempts.attempts >= 4)
            if(~GameState.gameState < -6)
            {
                // Other errors stop the game only from the fourth attempt on, and only while
                // gameState is 5 or lower. Later states wait 3000 ticks instead.
                ModeSettings.retryDelay = 3000;
            } else
            {
                showError("js5connect", nextStep ^ 0x7f);
                GameState.gameState = 1000;
            }
    }

    /**
     * Moves an actor one step toward the oldest entry in its path history and picks its movement
     * animation. Fine coordinates use 128 units per tile. The facing uses a 2048-unit circle with
     * eight directions. Speed grows as the queued path gets longer. All of the stepping runs only
     * when guard is 27152.
     */
    public static void updateActorMovement(Actor actor, int guard)
    {
        // The stand animation is the default. It stays in place on every early return below.
        actor.movementAnimationId = actor.standAnimationId;
        npcMoveCount++;
        if(actor.historyLength == 0)
            actor.stepDelay = 0;
        else
        {
            // While a sequence plays with no delay, its moveWhileAnimating or idleWhileAnimating
            // field (chosen by whether stepTimer is positive) can hold the actor in place. Each
            // blocked call raises stepDelay, and stepDelay later buys extra speed.
            if(~actor.animationId != 0 && actor.animationDelay == 0)
            {
                Sequence seq = SequenceLoader.getSequence(guard ^ 0x62ae, actor.animationId);
                if(actor.stepTimer > 0 && seq.moveWhileAnimating == 0)
                {
                    actor.stepDelay++;
                    return;
                }
                if(actor.stepTimer <= 0 && ~seq.idleWhileAnimating == -1)
                {
                    actor.stepDelay++;
                    return;
                }
            }
            // x and dstY are the tile centre of the last history entry (size * 64 centres larger
            // actors), while y and dstX hold the current worldX and worldY.
            int x = actor.size * 64 + actor.tileX[actor.historyLength - 1] * 128;
            int y = actor.worldX;
            int dstX = actor.worldY;
            int dstY = actor.size * 64 + actor.tileY[actor.historyLength - 1] * 128;
            // This tests that the target is within 256 units (two tiles) on both axes. A farther
            // target makes the actor jump there instead of walking.
            if(~(-y + x) >= -257 && x + -y >= -256 && -dstX + dstY <= 256 && dstY - dstX >= -256)
            {
                // This chooses one of eight facings from the signs of the two gaps. A target
                // straight ahead along worldY (equal worldX, larger dstY) gives 1024. When both
                // gaps are 0, targetOrientation is left unchanged.
                if(~y <= ~x)
                    if(~y >= ~x)
                    {
                        if(~dstY < ~dstX)
                            actor.targetOrientation = 1024;
                        else
                        if(dstY < dstX)
                            actor.targetOrientation = 0;
                    } else
                    if(dstX >= dstY)
                    {
                        if(dstX > dstY)
                            actor.targetOrientation = 256;
                        else
                            actor.targetOrientation = 512;
                    } else
                    {
                        actor.targetOrientation = 768;
                    }
                else
                if(~dstY >= ~dstX)
                {
                    if(~dstY > ~dstX)
                        actor.targetOrientation = 1792;
                    else
                        actor.targetOrientation = 1536;
                } else
                {
                    actor.targetOrientation = 1280;
                }
                // The turn needed is folded into -1023..1024. For example, rotation 1792 and
                // target 256 give (256 - 1792) & 0x7ff = 512, which is a right turn.
                int arc = -actor.rotation + actor.targetOrientation & 0x7ff;
                if(arc > 1024)
                    arc -= 2048;
                if(guard == 27152) {
                    int sequence = actor.turnAroundAnimationId;
                    int speed = 4;
                    boolean walkingBackwards = true;
                    // A turn of at most 256 either way uses the walk animation, 256 to 767 turns
                    // right, -768 to -256 turns left, and anything larger uses the turn-around
                    // animation.
                    if(arc >= -256 && ~arc >= -257)
                        sequence = actor.walkAnimationId;
                    else
                    if(~arc <= -257 && ~arc > -769)
                        sequence = actor.turnRightAnimationId;
                    else
                    if(arc >= -768 && ~arc >= 255)
                        sequence = actor.turnLeftAnimationId;
                    // An actor without the chosen turn animation falls back to walking.
                    if(sequence == -1)
                        sequence = actor.walkAnimationId;
                    actor.movementAnimationId = sequence;
                    // Non-player actors keep the value true. Players copy their appearance's
                    // smoothWalk flag.
                    if(actor instanceof Player) {
                        walkingBackwards = ((Player) actor).appearance.smoothWalk;
                    }
                    // With the flag false, speed is 4 for one queued step, 6 for two and 8 for
                    // three or more. A pending stepDelay also gives 8 and uses up one delay.
                    if(!walkingBackwards) {
                        if(actor.historyLength > 1)
                            speed = 6;
                        if(~actor.historyLength < -3)
                            speed = 8;
                        if(actor.stepDelay > 0 && actor.historyLength > 1) {
                            actor.stepDelay--;
                            speed = 8;
                        }
                    } else {
                        // With the flag true, speed drops to 2 when the actor is still turning,
                        // has no interacting entity (-1) and a non-zero turnRate. Otherwise it is
                        // 6 above two queued steps and 8 above three, and stepDelay is used up
                        // only above one step.
                        if(~actor.targetOrientation != ~actor.rotation && ~actor.interactingEntity == 0 && actor.turnRate != 0)
                            speed = 2;
                        if(actor.historyLength > 2)
                            speed = 6;
                        if(~actor.historyLength < -4)
                            speed = 8;
                        if(~actor.stepDelay < -1 && ~actor.historyLength < -2) {
                            actor.stepDelay--;
                            speed = 8;
                        }
                    }
                    // A set flag on the current history entry doubles the speed, so 8 becomes 16.
                    if(actor.historyFlags[actor.historyLength - 1])
                        speed <<= 1;
                    // Each axis moves by speed and is clamped at the target, so the actor never
                    // passes it. For example, worldY 100 toward dstY 106 at speed 8 stops at 106.
                    if(~dstY >= ~dstX) {
                        if(dstY < dstX) {
                            actor.worldY -= speed;
                            if(dstY > actor.worldY)
                                actor.worldY = dstY;
                        }
                    } else {
                        actor.worldY += speed;
                        if(actor.worldY > dstY)
                            actor.worldY = dstY;
                    }
                    if(y < x) {
                        actor.worldX += speed;
                        if(~actor.worldX < ~x)
                            actor.worldX = x;
                    } else
                    if(~y < ~x) {
                        actor.worldX -= speed;
                        if(x > actor.worldX)
                            actor.worldX = x;
                    }
                    // Speeds of 8 or more switch the walk animation to the run animation when one
                    // exists (not -1). Turn animations are kept.
                    if(~speed <= -9 && actor.walkAnimationId == actor.movementAnimationId && ~actor.runAnimationId != 0)
                        actor.movementAnimationId = actor.runAnimationId;
                    // Arriving at the target tile removes it from the history and lowers a
                    // positive stepTimer by one.
                    if(~x == ~actor.worldX && dstY == actor.worldY) {
                        if(~actor.stepTimer < -1)
                            actor.stepTimer--;
                        actor.historyLength--;
                    }
                }
            } else
            {
                // The jump updates the position only. The history entry stays queued, and on the
                // next call the gap is 0.
                actor.worldX = x;
                actor.worldY = dstY;
            }
        }
    }

    /**
     * Returns whether value is odd. Any guard other than -9 also clears activeText.
     */
    public static boolean isLowBitSet(int value, int guard)
    {
        if(guard != -9)
            activeText = null;
        flagCount++;
        if((value & 1) == 0)
            return false;
        else
            return true;
    }

    /**
     * Draws the screen for the current gameState and then clears the per-frame draw count and the
     * accumulated mouse wheel rotation.
     */
    @Override
    public void render(boolean active)
    {
        renderCount++;
        // Key 65 triggers taskQueue.onTick only when devMode is on, which setUp sets for any
        // modeWhere other than 0.
        if(InputState.isKeyDown(65) && Archive.devMode && taskQueue != null)
            taskQueue.onTick(-27000);
        // Input listeners are removed from the old canvas before it is replaced and then attached
        // to the new one; without this, input events would stay on the discarded canvas.
        if(WindowFocus.canvasInvalid)
        {
            ImageRenderer.removeListeners((byte)-77, GameFrame.canvas);
            MidiSynthesizer.removeInputListeners(GameFrame.canvas, (byte)17);
            if(InputDevices.mouseWheel != null)
                InputDevices.mouseWheel.detach(GameFrame.canvas, 25085);
            replaceCanvas(100);
            IntLookupTable.attachInputListeners(-2, GameFrame.canvas);
            KeyHandler.attachListeners(GameFrame.canvas, -19276);
            if(InputDevices.mouseWheel != null)
                InputDevices.mouseWheel.attach((byte)-123, GameFrame.canvas);
        }
        // States 5, 10 and 20 draw the same screen. State 25 shows a loading box, 30 the game
        // frame, 35 the fullscreen frame and 40 the lost-connection box. Other states draw
        // nothing.
        if(GameState.gameState == 0)
            RegionLoader.drawLoading(LoadingScreen.statusText, 2, null, ChatLog.loadingPercent);
        else
        if(GameState.gameState == 5)
            ModalMenu.drawScreen(ChatFontNode.boldFont, (byte)49, ToolTip.tooltipFont);
        else
        if(GameState.gameState == 10)
            ModalMenu.drawScreen(ChatFontNode.boldFont, (byte)49, ToolTip.tooltipFont);
        else
        if(~GameState.gameState != -21)
        {
            if(~GameState.gameState == -26)
            {
                if(LoginState.loadingMode == 1)
                {
                    // Raising the total to at least the remaining count keeps the percentage from
                    // going negative.
                    if(LoginState.loadingTotal < MapLoader.remaining)
                        LoginState.loadingTotal = MapLoader.remaining;
                    // The first loading phase covers 0-50 percent. For example, a total of 40 with
                    // 10 remaining gives (40 - 10) * 50 / 40 = 37.
                    int percent = (-MapLoader.remaining + LoginState.loadingTotal) * 50 / LoginState.loadingTotal;
                    LanguageSettings.drawMessageBox(TileMap.concat(new GameString[] {
                        Archive.loadingPrefix, FormatUtil.fromInt(percent, 2218), Archive.loadingSuffix
                    }, (byte)123), LinkedQueue.loadingPromptCopy, true, 257);
                } else
                if(LoginState.loadingMode != 2)
                    LanguageSettings.drawMessageBox(null, LinkedQueue.loadingPromptCopy, false, 257);
                else
                {
                    if(~ModeSettings.loadingTotal > ~SoundMixer.pendingCount)
                        ModeSettings.loadingTotal = SoundMixer.pendingCount;
                    // The second phase adds 50, so it covers 50-100 percent. For example, a total
                    // of 20 with 5 pending gives 15 * 50 / 20 + 50 = 87.
                    int percent = (ModeSettings.loadingTotal - SoundMixer.pendingCount) * 50 / ModeSettings.loadingTotal + 50;
                    LanguageSettings.drawMessageBox(TileMap.concat(new GameString[] {
                        Archive.loadingPrefix, FormatUtil.fromInt(percent, 2218), Archive.loadingSuffix
                    }, (byte)-124), LinkedQueue.loadingPromptCopy, true, 257);
                }
            } else
            if(~GameState.gameState == -31)
                PromptScreen.drawGameFrame((byte)-28);
            else
            if(~GameState.gameState == -36)
                GameView.drawFullscreenFrame((byte)0);
            else
            if(~GameState.gameState == -41)
                LanguageSettings.drawMessageBox(CursorSet.lostMessage, CursorSet.reconnectingText, false, 257);
        } else
            ModalMenu.drawScreen(ChatFontNode.boldFont, (byte)49, ToolTip.tooltipFont);
        if(!active)
            main(null);
        // The wheel rotation that tick collects is used up by one frame and then cleared here.
        TileInfo.drawCount = 0;
        ClickTracker.wheelRotation = 0;
    }

    /**
     * Runs one game tick. It services the update connection, music and heights on every tick. When
     * guard is 2376, it also reads the mouse wheel and runs the work for the current gameState.
     */
    @Override
    public void tick(int guard)
    {
        FrameCounter.gameCycle++;
        tickCount++;
        processJs5((byte)-57);
        PortSelector.deliverCompletedReads((byte)-120);
        Renderable.fadeOutMusic((byte)-84);
        PlayerActor.loadPendingSong((byte)61);
        HeightMap.processHeights(guard ^ 0x93e);
        // The guard - 2376, guard - 2287 and guard - 2489 arguments below work out to 0, 89 and
        // -113 on this path.
        if(guard == 2376)
        {
            LinkedQueue.saveState(guard - 2376);
            if(InputDevices.mouseWheel != null)
            {
                // lastWheelRotation keeps this tick's reading, while ClickTracker.wheelRotation
                // adds up the readings until render clears it.
                int rotation = InputDevices.mouseWheel.readRotation((byte)22);
                LinkedQueue.lastWheelRotation = rotation;
                ClickTracker.wheelRotation += rotation;
            }
            // State 0 only advances loading and flushes output. State 5 also calls startLoad.
            // States 10, 20 and 25 call startLoad, the login handshake or the map-loading step.
            if(~GameState.gameState != -1)
            {
                if(GameState.gameState != 5)
                {
                    if(GameState.gameState == 10)
                        Archive.startLoad(this, true);
                    else
                    if(~GameState.gameState == -21)
                    {
                        Archive.startLoad(this, true);
                        ObjectDefinition.processLoginHandshake(guard - 2287);
                    } else
                    if(GameState.gameState == 25)
                        TileMap.processLoading(16445);
                } else
                {
                    Archive.startLoad(this, true);
                    LoginCache.advanceLoading(21);
                    OutBuffer.processOutput((byte)127);
                }
            } else
            {
                LoginCache.advanceLoading(21);
                OutBuffer.processOutput((byte)127);
            }
            // States 30 and 35 run a game tick with different arguments, and state 40
            // (reconnecting) runs the login handshake again.
            if(GameState.gameState != 30)
            {
                if(~GameState.gameState != -36)
                {
                    if(GameState.gameState == 40)
                        ObjectDefinition.processLoginHandshake(guard - 2489);
                } else
                {
                    GameLogic.processGameTick(96);
                }
            } else
            {
                GameLogic.processGameTick(83);
            }
        }
    }

    /**
     * Nulls three fields on every call. Only guard -30065 also nulls the text fields, archive and
     * taskQueue.
     */
    public static void releaseStatics(int guard)
    {
        activeText = null;
        archiveIndex = null;
        updateConnection = null;
        if(guard == -30065)
        {
            taskQueue = null;
            betaWorldText = null;
            connectingText = null;
            highlightText = null;
            tooManyConnectionsText = null;
            quantityPrompt = null;
            archive = null;
            yellowText = null;
        }
    }

    /**
     * Does nothing when enabled is false. Otherwise it sets the ports, attaches input, and moves
     * the cache files out of RequestHolder.serverRequests into static fields.
     */
    @Override
    public void setUp(boolean enabled)
    {
        if(enabled)
        {
            // For the live mode (0), the fallback port is 443 and the primary port is answerPort.
            // Other modes offset both ports by the world: world 2 gives 40002 as the primary port
            // and 50002 as the fallback.
            PortConfig.fallbackPort = ServerMode.modeWhere == 0 ? 443 : 50000 - -GameState.worldId;
            // Integer.parseInt throws NumberFormatException when answerPort is null or not a
            // number, for example after an empty answer in main.
            ServerPorts.primaryPort = ServerMode.modeWhere == 0 ? Integer.parseInt(answerPort) : 40000 - -GameState.worldId;
            ServerConfig.port = ServerPorts.primaryPort;
            ConnectTimer.resetTimer((byte)-115);
            restartCount++;
            IntLookupTable.attachInputListeners(-2, GameFrame.canvas);
            KeyHandler.attachListeners(GameFrame.canvas, -19276);
            InputDevices.mouseWheel = Clock.createDefault(-18839);
            if(InputDevices.mouseWheel != null)
                InputDevices.mouseWheel.attach((byte)-116, GameFrame.canvas);
            TitleScreen.instanceId = ServerLink.instanceId;
            try
            {
                // The cache is opened only when a data file is present. The request holder's
                // references are then nulled, so the opened CacheFile objects become the only
                // holders.
                if(RequestHolder.serverRequests.dataFile != null)
                {
                    Node.cacheFile = new CacheFile(RequestHolder.serverRequests.dataFile, 5200, 0);
                    // The ~ test means index < 16, so sixteen index files are opened.
                    for(int index = 0; ~index > -17; index++)
                        CacheIndexes.cacheFiles[index] = new CacheFile(RequestHolder.serverRequests.indexFiles[index], 6000, 0);
                    SceneNode.masterCacheFile = new CacheFile(RequestHolder.serverRequests.masterIndexFile, 6000, 0);
                    MemorySettings.cacheStore = new SoundMixer(255, Node.cacheFile, SceneNode.masterCacheFile, 500000);
                    RequestHolder.serverRequests.masterIndexFile = null;
                    RequestHolder.serverRequests.indexFiles = null;
                    RequestHolder.serverRequests.dataFile = null;
                }
            }
            catch(IOException ioexception)
            {
                // After an IOException, the data, master and store fields are null. Any index
                // files already opened stay in CacheIndexes.cacheFiles.
                Node.cacheFile = null;
                SceneNode.masterCacheFile = null;
                MemorySettings.cacheStore = null;
            }
            // Any modeWhere other than 0 turns on devMode.
            if(~ServerMode.modeWhere != -1)
                Archive.devMode = true;
            ActorCache.emptyNode = new SceneNode();
        }
    }

    /**
     * Stops background work and closes the connection, input, task queues, the update connection,
     * the disk thread and all the cache files. clearText also drops betaWorldText.
     */
    @Override
    public void shutDown(boolean clearText)
    {
        // The recorder's running flag is cleared before the static reference is dropped, so its
        // loop can still see the stop request.
        if(MouseTracker.recorder != null)
            MouseTracker.recorder.running = false;
        cleanupCount++;
        MouseTracker.recorder = null;
        if(NetworkState.connection != null)
        {
            NetworkState.connection.close(5073);
            NetworkState.connection = null;
        }
        InputDevices.releaseInput(true);
        MillisTimer.releaseSession((byte)-34);
        InputDevices.mouseWheel = null;
        if(taskQueue != null) {
            taskQueue.release(15);
        }
        if(LoginCache.taskQueue != null) {
            LoginCache.taskQueue.release(81);
        }
        if(clearText)
            betaWorldText = null;
        Preloader.closeUpdateConnection(0);
        SoundEntity.stopDiskThread((byte)79);
        // The closes share one try block. An IOException from one close skips the closes after it,
        // and it is ignored.
        try
        {
            if(Node.cacheFile != null)
                Node.cacheFile.close(true);
            if(CacheIndexes.cacheFiles != null)
            {
                for(int index = 0; ~index > ~CacheIndexes.cacheFiles.length; index++)
                    if(CacheIndexes.cacheFiles[index] != null)
                        CacheIndexes.cacheFiles[index].close(true);
            }
            if(SceneNode.masterCacheFile != null)
                SceneNode.masterCacheFile.close(true);
        }
        catch(IOException ioexception) { }
    }

    /**
     * Each game tick: answers the oldest reflection check once its lookups are done, with packet
     * 107: u8 size (of what follows), int id, per check either one negative byte (its error) or
     * u8 0 and the answer (kind 0: int value; 1: nothing; 2 and 4: int modifiers; kind 3 instead
     * u8 0 for null, 1 and a long for a number, 2 and a string, 4 for another object), then the
     * CRC-32 of the id and the answers as an int.
     */
    public static void processReflectionChecks(int opcode, PacketBuffer out, int guard)
    {
        reflectCount++;
        if(guard == -20923)
            do
            {
                // A request stays at the head of the queue until unlink after its reply, so each
                // pass handles the next one in order.
                ReflectRequest request = (ReflectRequest)CursorSetExtra.reflectionQueue.first(-1);
                if(request == null)
                    break;
                // wait until every field and method lookup of the request has finished
                boolean canCreate = false;
                for(int i = 0; request.count > i; i++)
                {
                    if(request.fieldTargets[i] != null)
                    {
                        // Field lookups use flags 2 for failed and 0 for pending. A failure
                        // records error -5 for a field and -6 for a method.
                        if(~request.fieldTargets[i].flags == -3)
                            request.errorCodes[i] = -5;
                        if(request.fieldTargets[i].flags == 0)
                            canCreate = true;
                    }
                    if(request.methodTargets[i] != null)
                    {
                        if(request.methodTargets[i].flags == 2)
                            request.errorCodes[i] = -6;
                        if(~request.methodTargets[i].flags == -1)
                            canCreate = true;
                    }
                }
                // Any lookup still pending ends the pass, so the request and everything queued
                // behind it wait for a later tick and replies go out in order.
                if(canCreate)
                    break;
                out.writeOpcode((byte)-14, opcode);
                // A 0 size byte is written here and filled in by writeSizeByte once the payload
                // length is known.
                out.writeByte(0, (byte)-107);
                int start = out.position;
                out.writeInt(true, request.id);
                for(int i = 0; request.count > i; i++)
                    if(~request.errorCodes[i] != -1)
                    {
                        out.writeByte(request.errorCodes[i], (byte)-58);
                    } else
                    {
                        try
                        {
                            int type = request.kinds[i];
                            if(type != 0)
                            {
                                if(type != 1)
                                {
                                    if(type == 2)
                                    {
                                        int modifiers = ((Field)request.fieldTargets[i].payload).getModifiers();
                                        out.writeByte(0, (byte)-83);
                                        out.writeInt(true, modifiers);
                                    }
                                } else
                                {
                                    ((Field)request.fieldTargets[i].payload).setInt(null, request.indices[i]);
                                    out.writeByte(0, (byte)-48);
                                }
                            } else
                            {
                                int fieldValue = ((Field)request.fieldTargets[i].payload).getInt(null);
                                out.writeByte(0, (byte)-108);
                                out.writeInt(true, fieldValue);
                            }
                            // Kinds 0, 1 and 2 fall through this test. Kind 3 invokes the static
                            // method with the deserialized arguments, and kind 4 reads the
                            // method's modifiers.
                            if(~type == -4)
                            {
                                Method method = (Method)request.methodTargets[i].payload;
                                byte data[][] = request.argBytes[i];
                                Object args[] = new Object[data.length];
                                // Each argument is deserialized from its own byte array. Any
                                // failure aborts the whole check and writes that exception's error
                                // code.
                                for(int j = 0; ~data.length < ~j; j++)
                                    args[j] = readArgument(data[j]);
                                Object retval = method.invoke(null, args);
                                if(retval != null)
                                    if(!(retval instanceof Number))
                                    {
                                        if(!(retval instanceof GameString))
                                        {
                                            out.writeByte(4, (byte)-67);
                                        } else
                                        {
                                            out.writeByte(2, (byte)-97);
                                            out.writeString((GameString)retval, false);
                                        }
                                    } else
                                    {
                                        out.writeByte(1, (byte)-49);
                                        out.writeLong(((Number)retval).longValue(), (byte)-43);
                                    }
                                else
                                    out.writeByte(0, (byte)-103);
                            } else
                            if(type == 4)
                            {
                                int modifiers = ((Method)request.methodTargets[i].payload).getModifiers();
                                out.writeByte(0, (byte)-106);
                                out.writeInt(true, modifiers);
                            }
                        }
                        catch(ClassNotFoundException ex)
                        {
                            // Each exception type maps to one code from -10 to -21. The three
                            // IOException subclasses are caught before IOException because Java
                            // rejects a catch that an earlier catch already covers.
                            out.writeByte(-10, (byte)-61);
                        }
                        catch(InvalidClassException ex)
                        {
                            out.writeByte(-11, (byte)-67);
                        }
                        catch(StreamCorruptedException ex)
                        {
                            out.writeByte(-12, (byte)-104);
                        }
                        catch(OptionalDataException ex)
                        {
                            out.writeByte(-13, (byte)-44);
                        }
                        catch(IllegalAccessException ex)
                        {
                            out.writeByte(-14, (byte)-26);
                        }
                        catch(IllegalArgumentException ex)
                        {
                            out.writeByte(-15, (byte)-34);
                        }
                        catch(InvocationTargetException ex)
                        {
                            out.writeByte(-16, (byte)-120);
                        }
                        catch(SecurityException ex)
                        {
                            out.writeByte(-17, (byte)-16);
                        }
                        catch(IOException ex)
                        {
                            out.writeByte(-18, (byte)-68);
                        }
                        catch(NullPointerException ex)
                        {
                            // RuntimeExceptions other than the two listed above fall to the
                            // Exception catch (-20), and Errors fall to the Throwable catch (-21).
                            out.writeByte(-19, (byte)-49);
                        }
                        catch(Exception ex)
                        {
                            out.writeByte(-20, (byte)-94);
                        }
                        catch(Throwable ex)
                        {
                            out.writeByte(-21, (byte)-50);
                        }
                    }
                // The answers written after start are passed to encodeFrom, and the payload length
                // from start on then goes into the size byte. On this path guard + 20922 is -1.
                out.encodeFrom(start, 0);
                out.writeSizeByte(guard + 20922, -start + out.position);
                request.unlink(16);
            } while(true);
    }

    /**
     * Deserializes one method argument. resolveClass rejects any class whose name is not on the
     * list, which makes ObjectInputStream throw InvalidClassException (error -11 in the caller)
     * before it builds the object.
     */
    private static Object readArgument(byte bytes[]) throws IOException, ClassNotFoundException {
        ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // java.lang.Number has to be listed because the stream also resolves superclass
                // descriptors: an Integer carries a Number descriptor.
                String[] accepted = { "java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Byte",
                    "java.lang.Short", "java.lang.Character", "java.lang.Integer", "java.lang.Long",
                    "java.lang.Float", "java.lang.Double" };
                for(String name : accepted)
                    if(name.equals(desc.getName()))
                        return super.resolveClass(desc);
                throw new InvalidClassException(desc.getName(), "argument type not accepted");
            }
        };
        // The stream is closed in finally, so it is released both when readObject returns and when
        // it throws.
        try {
            return stream.readObject();
        } finally {
            stream.close();
        }
    }

    /**
     * Clears an 8x8 block of heights on one plane, starting at (x, y), and then copies the
     * neighbouring edge values in so the block meets the land around it. The block must fit inside
     * the heights array, up to x + 7 and y + 7.
     */
    public static void resetRegionHeights(int x, int y, int guard, int plane) {
        // When guard is between -9 and 103, (47 - guard) / 57 is 0, and the % throws
        // ArithmeticException before anything is cleared.
        int remainder = 92 % ((47 - guard) / 57);
        for(int dx = 0; ~dx > -9; dx++) {
            for(int dy = 0; ~dy > -9; dy++) {
                OverlayDefinition.heights[plane][x + dx][dy + y] = 0;
            }
        }
        tileCopyCount++;
        // Column x, rows 1-7, copies the column to its west. Row y, columns 1-7, copies the row to
        // its south. Each copy happens only when that neighbour exists.
        if(x > 0) {
            for(int dy = 1; dy < 8; dy++) {
                OverlayDefinition.heights[plane][x][dy + y] = OverlayDefinition.heights[plane][-1 + x][y + dy];
            }
        }
        if(~y < -1) {
            for(int dx = 1; ~dx > -9; dx++) {
                OverlayDefinition.heights[plane][dx + x][y] = OverlayDefinition.heights[plane][dx + x][-1 + y];
            }
        }
        // The corner takes its height from the west first, then the south, then the south-west
        // diagonal, using the first one that is non-zero. If none is, it stays 0.
        if(x > 0 && OverlayDefinition.heights[plane][-1 + x][y] != 0) {
            OverlayDefinition.heights[plane][x][y] = OverlayDefinition.heights[plane][x - 1][y];
        } else if(y > 0 && ~OverlayDefinition.heights[plane][x][-1 + y] != -1) {
            OverlayDefinition.heights[plane][x][y] = OverlayDefinition.heights[plane][x][-1 + y];
        } else if(x > 0 && ~y < -1 && OverlayDefinition.heights[plane][-1 + x][y - 1] != 0) {
            OverlayDefinition.heights[plane][x][y] = OverlayDefinition.heights[plane][-1 + x][y - 1];
        }
    }

    /**
     * Console reader shared by main's three questions.
     */
    public static BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    public static int ticksSinceDraw = 0;
    public static GameString connectingText;
    public static int cameraPacketDelay;
    /**
     * tickCount and the other ...Count fields here are each raised once per call of one method,
     * and this class never reads them.
     */
    public static int tickCount;
    public static GameString betaWorldText;
    public static int restartCount;
    public static Archive archive;
    public static GameString highlightText;
    /**
     * Starts as the same object as highlightText. releaseStatics nulls it, and so do isLowBitSet
     * and updateJs5 when they get a guard other than their usual one.
     */
    public static GameString activeText;
    public static int idleCounter;
    public static CachedArchive archiveIndex;
    public static GameString quantityPrompt = ActionHandler.createEncodedText("Menge eingeben:", -128);
    public static int cleanupCount;
    public static int npcMoveCount;
    public static boolean stateFlag;
    public static GameString tooManyConnectionsText;
    public static Connection updateConnection;
    public static int initCount;
    public static int renderCount;
    public static int spriteCount;
    public static int flagCount;
    public static int downloadTickCount;
    public static int reflectCount;
    /**
     * Released in shutDown and nulled by releaseStatics(-30065). render calls onTick on it only
     * while it is non-null.
     */
    public static TaskQueue taskQueue;
    public static int tileCopyCount;
    public static int connectionCheckCount;
    public static GameString yellowText;
    public static int locCount;
    public static int connectRetryCount;
    public static int mainCount;
    public static int shutdownCount;
    public static int lastOpcode;
    public static int unusedCounter;
    /**
     * The int sent in the update-server handshake. Only main sets it, so on the applet path it
     * stays 0.
     */
    public static int version = 0;
    /**
     * Read by setUp only for modeWhere 0. main overwrites it with the console answer, which may be
     * null at end of input.
     */
    public static String answerPort = "43594";

    static
    {
        cameraPacketDelay = 0;
        highlightText = ActionHandler.createEncodedText("yellow:", -101);
        betaWorldText = ActionHandler.createEncodedText("Diese Betatest)2Welt ist nur f-Ur eingeladene", -99);
        stateFlag = false;
        // yellowText and activeText refer to the same object as highlightText, not to copies.
        yellowText = highlightText;
        connectingText = ActionHandler.createEncodedText("Verbindung mit", -107);
        tooManyConnectionsText = ActionHandler.createEncodedText("Zu viele Verbindungen von Ihrer Adresse)3", -126);
        activeText = highlightText;
        lastOpcode = 0;
    }

    /**
     * Command-line entry point. It expects six words (world id, where mode, what mode, memory,
     * membership, language) and then asks on the console for the host, port and cache version.
     */
    public static void main(String args[]) {
        try {
            if (args.length != 6){
            	ReflectRequest.usageError(-19);
            }
            GameState.worldId = Integer.parseInt(args[0]);
            // Only the exact words listed are accepted in each position. Any other word calls
            // ReflectRequest.usageError.
            if (args[1].equals("live")){
            	ServerMode.modeWhere = 0;
            }
            else {
                if (args[1].equals("office")){
                	ServerMode.modeWhere = 1;
                }
                else {
                    if (args[1].equals("local")){
                    	ServerMode.modeWhere = 2;
                    }
                    else {
                    	ReflectRequest.usageError(-19);
                    }
                }
            }
            if (args[2].equals("live")){
            	ModeSettings.modeWhat = 0;
            }
            else {
                if (args[2].equals("rc")){
                	ModeSettings.modeWhat = 1;
                }
                else {
                    if (args[2].equals("wip")){
                    	ModeSettings.modeWhat = 2;
                    }
                    else {
                    	ReflectRequest.usageError(-19);
                    }
                }
            }
            if (args[3].equals("lowmem")){
            	MemorySettings.setLowMemory(-128);
            }
            else {
                if (args[3].equals("highmem")){
                	RenderSettings.setHighMemory((byte)97);
                }
                else{
                	ReflectRequest.usageError(-19);
                }
            }
            if (args[4].equals("free")){
            	MembersFlag.membersEnabled = false;
            }
            else {
                if (args[4].equals("members")){
                	MembersFlag.membersEnabled = true;
                }
                else{
                	ReflectRequest.usageError(-19);
                }
            }
            if (args[5].equals("english")){
            	LoginState.languageId = 0;
            }
            else {
                if (args[5].equals("german")) {
                	LanguageSettings.setLanguage(0);
                	TextSettings.activeText = LocaleText.germanText;
                	LoginState.languageId = 1;
                }
                else{
                	ReflectRequest.usageError(-19);
                }
            }
            System.out.println("Demo Realm - demorealm.example");
            System.out.println("Copyright of Demo Realm and Sample Author.");
            System.out.println("Help located at demorealm.example/smf");
            System.out.println("-------------------------------------------");
            System.out.println("Please answer the questions below to run the client.");
            System.out.println("\n");
            System.out.println("What server ip should we connect to?");
            // readLine returns null at end of input. The host is then null, and a null version
            // makes Integer.parseInt throw NumberFormatException, which the outer catch reports.
            ServerSettings.hostName = input.readLine();
            System.out.println("\n");
            System.out.println("What server port should we connect to?");
            // Only an IOException falls back to the default port. A null or blank answer is stored
            // as it is.
            try {
            	answerPort = input.readLine();
            } catch (IOException ioexception) {
            	System.out.println("Default selected : 43594.");
            	answerPort = "43594";
            }
            System.out.println("\n");
            System.out.println("What is the current cache version of Runescape?");
            // A non-numeric version is a NumberFormatException, which this catch does not handle.
            // It reaches the outer catch instead of the exit message.
            try {
            	version = Integer.parseInt(input.readLine());
            } catch (IOException ioexception) {
            	System.out.println("Program is exiting. Version is needed.");
            	System.exit(0);
            }
            System.out.println("\n");
            System.out.println("Program will now start up.");
            System.out.println("\n");
            new client().startApplication(503, 458, 0, ModeSettings.modeWhat + 32, "runescape", 16, 765);
        } catch (Exception exception) {
            // Every exception in argument parsing or the prompts ends up here, so startApplication
            // is not reached.
            Player.reportError(null, exception, -118);
        }
        // The count is raised whether or not start-up succeeded.
        mainCount++;
    }


    public static Archive archiveA;
    public static boolean chatModesChanged;
    public static int fallbackGroundOptionCount;
    public static Archive gameArchive;
    /** Archive 5: the map files the region packet names. */
    public static CachedArchive mapArchive;

}
