/*
 * Keeps a bounded cache of nodes looked up by long key, and in static methods runs the client's
 * staged loading, sets a region flag, decodes flagged player updates and condenses stack traces
 * into one line. Each instance pairs a bucketed `queue` for lookup with an order list in
 * `textureLoader`, and tracks free slots in `currentSize`. `putEntry` evicts from the front of
 * that list when the slots run out, while `removeEntry` and `flush` return slots. `advanceLoading`
 * is a state machine on `GameApplet.loadingStage` that does at most one stage's work per call.
 * `decodePlayerUpdate` consumes `GameString.inBuffer` in a fixed field order, so its blocks cannot
 * be reordered.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class LoginCache
{
  /**
   * Each of these counters is raised by one in its own method; none of them is read in this class.
   */
  public static int getCalls = 0;
  public static int processCalls = 0;
  public static int regionCalls = 0;
  public static int removeCalls = 0;
  public static int pendingCount = 0;
  public static int putCalls = 0;
  public static int testCalls = 0;
  public static int traceCalls = 0;
  public static int resetCalls = 0;
  /**
   * `putEntry` compares each evicted node against this one; on a match that node is still unlinked
   * and one more node is popped, so a single put can then remove two nodes.
   */
  public CacheableNode sentinel = new CacheableNode();
  public static int loadCalls = 0;
  /**
   * Set to null by `clearStaticCaches`, and by `resetCaches` unless its guard is 9.
   */
  public static LinkedQueue2 staticQueue = new LinkedQueue2(32);
  public static Sprite cachedSprite;
  /**
   * Used as the eviction order: `putEntry` and `flush` take nodes from its front with `popFirst`,
   * and puts and hits are appended with `addLast`.
   */
  public TextureLoader textureLoader = new TextureLoader();
  /**
   * Keyed lookup table; the constructor sizes it to a power of two derived from the capacity.
   */
  public LinkedQueue2 queue;
  public static int flushCalls = 0;
  public static TaskQueue taskQueue;
  public static int cameraZ;
  public static CursorSet cursorSet;
  public static int selectedTab = 3;
  public static GameString greenTag = ActionHandler.createEncodedText("<col=40ff00>", -127);
  public int capacity;
  /**
   * Counts free slots, not entries held. It starts at `capacity`, drops by one on each put made
   * while it differs from the threshold, rises by one on each successful remove, and returns to
   * `capacity` on flush.
   */
  public int currentSize;
  public static Sprite[] spriteArray;
  public static boolean ready = false;
  public static Archive archive;

  /**
   * Empties the cache: nodes are popped from the order list until it returns null, and each one is
   * unlinked through both calls. Only then is the free count restored to full, so a later put
   * starts from an empty cache.
   */
  public void flush(boolean clearSprites)
  {
    flushCalls += 1;
    CacheableNode entry;
    while ((entry = this.textureLoader.popFirst((byte)-128)) != null)
    {
      entry.unlink(59);
      entry.unlinkSecondary((byte)57);
    }

    if (clearSprites)
      spriteArray = null;
    this.currentSize = this.capacity;
  }

  public static boolean testFlag(int flags, int check) {
    testCalls += 1;
    // throws ArithmeticException when (47 - check) / 55 is zero
    int divisor = 37 / ((47 - check) / 55);
    // Java masks the shift distance to its low five bits, so this shifts right by 30. Because the
    // mask has bit 31 clear and bit 30 set, the result is nonzero exactly when bit 30 of `flags`
    // is set.
    return ((flags & 0x768E3117) >> 1349512478) != 0;
  }

  /**
   * Sets `RegionState.regionFlag` to 1 when the player's region coordinate lies in either of two
   * boxes, unless it also lies in a third box that forces 0.
   */
  public static void updateRegionFlag(byte guard)
  {
    regionCalls += 1;
    RegionState.regionFlag = 0;
    // With any guard of -122 or more, one loading step also runs, with check -14; that check only
    // lets stages 0 and 20 advance.
    if (guard >= -122) {
      advanceLoading(-14);
    }
    // The shift distance masks to 7, so the world coordinate is divided by 128 before the region
    // base is added.
    int x = ModelBuilder.regionBaseX + (TimerTask.localPlayer.worldX >> -717612313);
    int y = ChatRoom.regionBaseY + (TimerTask.localPlayer.worldY >> -1211908249);

    if ((x >= 3053) && (x <= 3156) && (y >= 3056) && (y <= 3136)) {
      RegionState.regionFlag = 1;
    }
    if ((x >= 3072) && (x <= 3118) && (y >= 9492) && (y <= 9535)) {
      RegionState.regionFlag = 1;
    }
    // Example: x=3150, y=3060 falls in the first box and sets 1, but also in this box, so the flag
    // ends at 0; x=3100, y=3100 stays at 1.
    if ((RegionState.regionFlag == 1) && (x >= 3139) && (x <= 3199) && (y >= 3008) && (y <= 3062))
      RegionState.regionFlag = 0;
  }

  /**
   * Applies one player's update blocks, picked by bits in `flags`, reading each block's fields in
   * the order the sender wrote them. Blocks 0x40 and 0x20 are always handled; all the others are
   * read only when `guard` is below -76.
   */
  public static void decodePlayerUpdate(Player player, byte guard, int index, int flags)
  {
    int type;
    int hp;
    if ((flags & 0x40) != 0)
    {
      hp = GameString.inBuffer.readUnsignedShort(-4853);
      type = GameString.inBuffer.readUByteC(-15432);
      int size = GameString.inBuffer.readUByteC(-15432);
      int savePos = GameString.inBuffer.position;

      if ((player.playerName != null) && (player.appearance != null))
      {
        boolean found = false;
        long hash = player.playerName.toText((byte)69);

        // The ignore list is searched only for types 0 and 1; for types 2 and 3 the message is
        // shown even if the name hash is listed.
        if (type <= 1) {
          for (int i = 0; i < WindowFocus.ignoreCount; i++) {
            if (RuntimeExceptionWrapper.ignoreList[i] == hash) {
              found = true;
              break;
            }

          }

        }

        // The message is dropped if the sender is ignored or the region flag is 1; the bytes are
        // still skipped below.
        if ((!found) && (RegionState.regionFlag == 0)) {
          TextFactory.scratchBuffer.position = 0;
          GameString.inBuffer.readBytes(0, (byte)-124, TextFactory.scratchBuffer.payload, size);
          TextFactory.scratchBuffer.position = 0;
          GameString chatMessage = Font.escape(NodeTable.readChatText(TextFactory.scratchBuffer, -48).normalize(true));
          player.overheadText = chatMessage.copyText((byte)-127);
          // The shift distance masks to 8, so the colour is the low byte of the first short and
          // the effect is its high byte; for example 0x0203 gives colour 3 and effect 2.
          player.overheadColor = (hp & 0xFF);
          player.overheadTimer = 150;
          player.overheadEffect = (hp >> 1807190760);

          // Types 2 and 3 get one name prefix, type 1 another, and any other type is logged as
          // channel 2 with the bare name.
          if ((type == 2) || (type == 3)) {
            MillisTimer.addChatMessage(1, (byte)103, chatMessage, 
              TileMap.concat(new GameString[] { IncomingPacket.rankHighTag, player.playerName }, (byte)90));
          }
          else if (type == 1) {
            MillisTimer.addChatMessage(1, (byte)127, chatMessage, 
              TileMap.concat(new GameString[] { CachedArchive.crownTag, player.playerName }, (byte)97));
          }
          else {
            MillisTimer.addChatMessage(2, (byte)83, chatMessage, player.playerName);
          }

        }

      }

      GameString.inBuffer.position = (savePos + size);
    }
    processCalls = 1 + processCalls;
    if ((flags & 0x20) != 0)
    {
      hp = GameString.inBuffer.readUShortLEAdd((byte)67);

      // 65535 is the wire value for none and is stored as -1.
      if (hp == 65535)
        hp = -1;
      LabelTable.setSequence((byte)89, player, hp, GameString.inBuffer.readUByteSub(1630016912));
    }
    if (guard < -76)
    {
      if ((flags & 0x4) != 0)
      {
        player.faceX = GameString.inBuffer.readUShortLE(-128);
        player.faceY = GameString.inBuffer.readUShortLEAdd((byte)67);
      }

      if ((flags & 0x2) != 0)
      {
        hp = GameString.inBuffer.readUByte((byte)-50);
        // The appearance block is length-prefixed. It is copied into its own buffer, kept per
        // player index in `AppearanceSource.appearances` and decoded from that copy.
        byte[] appearanceData = new byte[hp];
        Buffer appBuffer = new Buffer(appearanceData);
        GameString.inBuffer.readBytes(0, (byte)84, appearanceData, hp);
        AppearanceSource.appearances[index] = appBuffer;
        player.decodeAppearance(false, appBuffer);
      }

      if ((flags & 0x400) != 0)
      {
        player.pathX = GameString.inBuffer.readUByte((byte)-50);
        player.pathY = GameString.inBuffer.readUByteAdd((byte)25);
        player.moveX = GameString.inBuffer.readUByteC(-15432);
        // These seven reads must stay in this order because they consume the shared buffer in
        // sequence.
        player.dirTimer = GameString.inBuffer.readUByteAdd((byte)87);
        // Start and end cycles arrive as offsets from the current gameCycle.
        player.sizeX = (GameString.inBuffer.readUShortLE(-128) + FrameCounter.gameCycle);
        player.turnState = (GameString.inBuffer.readUShortAdd(false) + FrameCounter.gameCycle);
        player.stateCode = GameString.inBuffer.readUByteAdd((byte)31);
        // Resetting the history to one and the step timer to zero drops any queued path state.
        player.historyLength = 1;
        player.stepTimer = 0;

      }

      if ((flags & 0x10) != 0)
      {
        player.overheadText = GameString.inBuffer.readString(-126);
        // 126 is the character '~'. Such text is shortened with `trimTo(1)` and always logged;
        // other text is logged only for the local player, though it is still shown overhead.
        if (player.overheadText.charAt((byte)53, 0) == 126) {
          player.overheadText = player.overheadText.trimTo(1, (byte)-125);
          MillisTimer.addChatMessage(2, (byte)103, player.overheadText, player.playerName);
        } else if (player == TimerTask.localPlayer) {
          MillisTimer.addChatMessage(2, (byte)102, player.overheadText, player.playerName);
        }
        player.overheadEffect = 0;
        player.overheadColor = 0;
        player.overheadTimer = 150;

      }

      if ((flags & 0x1) != 0)
      {
        player.interactingEntity = GameString.inBuffer.readUShortLEAdd((byte)67);

        if (player.interactingEntity == 65535) {
          player.interactingEntity = -1;
        }
      }
      // Same fields as block 0x100, except the last two bytes use the opposite read transforms (C
      // then Sub here, Sub then C there); keep each block's order matched to its sender.
      if ((flags & 0x8) != 0) {
        type = GameString.inBuffer.readUByteAdd((byte)95);
        hp = GameString.inBuffer.readUByteSub(1630016912);
        player.addHit(FrameCounter.gameCycle, hp, true, type);
        // Health display stays active for 300 cycles after the hit.
        player.lastHealth = (FrameCounter.gameCycle + 300);
        player.currentHealth = GameString.inBuffer.readUByteC(-15432);
        player.fullHealth = GameString.inBuffer.readUByteSub(1630016912);

      }

      if ((flags & 0x200) != 0) {
        player.spotAnimationId = GameString.inBuffer.readUShortLEAdd((byte)67);
        hp = GameString.inBuffer.readIntLE(255);

        if (player.spotAnimationId == 65535) {
          player.spotAnimationId = -1;
        }
        // The shift masks to 16, so the high half of the int is the pause time and the low half is
        // the start delay. For example 0x00050003 gives pause 5 and a start three cycles ahead.
        player.pauseTime = (hp >> -1143016528);
        player.spotAnimationStartCycle = (FrameCounter.gameCycle + (hp & 0xFFFF));
        player.spotAnimationFrame = 0;

        // The frame is -1 whenever the delay is nonzero, meaning the animation has not begun yet.
        if (FrameCounter.gameCycle < player.spotAnimationStartCycle) {
          player.spotAnimationFrame = -1;
        }
        player.turnSpeed = 0;

      }

      if ((flags & 0x100) != 0)
      {
        type = GameString.inBuffer.readUByteAdd((byte)124);
        hp = GameString.inBuffer.readUByteSub(1630016912);
        player.addHit(FrameCounter.gameCycle, hp, true, type);
        player.lastHealth = (FrameCounter.gameCycle + 300);
        player.currentHealth = GameString.inBuffer.readUByteSub(1630016912);
        player.fullHealth = GameString.inBuffer.readUByteC(-15432);
      }
    }
  }

  /**
   * Returns the node for `key`, or null. Each hit is appended to the order list, so entries that
   * are read often are taken later by `putEntry`'s eviction from the front. `skip=true` returns
   * null without touching the counter or the cache.
   */
  public CacheableNode getEntry(boolean skip, long key)
  {
    try
    {
      if (skip)
      {
        return null;
      }
      getCalls += 1;
      CacheableNode entry = (CacheableNode)this.queue.get(skip, key);
      if (entry != null) {
        this.textureLoader.addLast(entry, (byte)-52);
      }
      return entry;
    }
    catch (RuntimeException exception)
    {
      // Runtime failures are rethrown wrapped, with the call's arguments attached as context.
      throw GameString.wrapException(exception, "p.A(" + skip + ',' + key + ')');
    }
  }

  /**
   * After this call `greenTag`, `staticQueue`, `archive` and the other static fields are null
   * until something assigns them again.
   */
  public static void clearStaticCaches(int reset) {
    cachedSprite = null;
    spriteArray = null;
    taskQueue = null;
    greenTag = null;
    staticQueue = null;
    // Any reset other than -17302 also sets selectedTab to 105.
    if (reset != -17302) {
      selectedTab = 105;
    }
    archive = null;
    cursorSet = null;
  }

  /**
   * Produces "context | frames | first line". A `ReportedException` is unwrapped one level and its
   * context becomes the prefix. The trace is printed to a string and reread line by line; each
   * frame line is shortened to a single token.
   */
  public static String buildErrorReport(int reset, Throwable e) throws IOException { traceCalls += 1;
    String str = "";
    if ((e instanceof ReportedException)) {
      ReportedException reported = (ReportedException)e;
      str = reported.context + " | ";
      e = reported.wrapped;
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    e.printStackTrace(printWriter);
    printWriter.close();
    String trace = stringWriter.toString();

    BufferedReader reader = new BufferedReader(new StringReader(trace));

    // The first trace line, which is the exception's own description, is held back and appended
    // after the frames.
    String firstLine = reader.readLine();
    while (true)
    {
      String line;
      if ((line = reader.readLine()) == null) break;
      int open = line.indexOf('(');
      int close = line.indexOf(')', open + 1);
      if ((open >= 0) && (close >= 0))
      {
        String location = line.substring(open + 1, close);
        int javaIndex = location.indexOf(".java:");
        if (javaIndex >= 0)
        {
          // Removing ".java" but keeping the colon turns "at a.b(Foo.java:42)" into "Foo:42".
          location = location.substring(0, javaIndex) + location.substring(javaIndex + 5);
          str = str + location + ' ';

          continue;
        }
        // Frames without ".java:", such as "(Unknown Source)", keep only the text before the
        // parenthesis.
        line = line.substring(0, open);
      }

      line = line.trim();
      // The last token after any space or tab is kept, so "at a.b.c" becomes "a.b.c", and a line
      // like "... 5 more" becomes "more".
      line = line.substring(line.lastIndexOf(' ') + 1);
      line = line.substring(1 + line.lastIndexOf('\t'));
      str = str + line + ' '; }
    if (reset != -31606) {
      archive = null;
    }
    return str + "| " + firstLine;
  }

  /**
   * Inserts `entry` under `key` without first looking `key` up, so a repeated key is stored again
   * and takes another slot. When `currentSize` equals `threshold`, the oldest node is unlinked
   * instead of a slot being used. If the order list is empty at that point, `popFirst` yields null
   * and the unlink throws, which the catch wraps.
   */
  public void putEntry(int threshold, CacheableNode entry, long key)
  {
    try
    {
      CacheableNode evicted;
      if (this.currentSize == threshold) {
        evicted = this.textureLoader.popFirst((byte)-126);
        evicted.unlink(12 + threshold);
        evicted.unlinkSecondary((byte)-6);
        if (this.sentinel == evicted) {
          evicted = this.textureLoader.popFirst((byte)-128);
          evicted.unlink(threshold ^ 0x42);
          evicted.unlinkSecondary((byte)50);
        }
      } else {
        // A slot is used only when no eviction happened, so the free count never moves past the
        // threshold while the cache is full.
        this.currentSize -= 1;
      }
      putCalls += 1;
      this.queue.put(entry, key, (byte)-118);
      this.textureLoader.addLast(entry, (byte)-42);
    }
    catch (RuntimeException exception)
    {
      throw GameString.wrapException(exception, "p.D(" + threshold + ',' + (entry != null ? "{...}" : "null") + ',' + key + ')');
    }
  }

  /**
   * Frees the slot of `key` only when `guard` is below -106 and the key is present; otherwise the
   * lookup runs but nothing changes.
   */
  public void removeEntry(long key, byte guard)
  {
    try
    {
      removeCalls += 1;
      CacheableNode entry = (CacheableNode)this.queue.get(false, key);
      if (guard < -106) {
        if (entry != null) {
          entry.unlink(27);
          entry.unlinkSecondary((byte)-98);
          this.currentSize += 1;
        }
      }
    }
    catch (RuntimeException exception)
    {
      throw GameString.wrapException(exception, "p.C(" + key + ',' + guard + ')');
    }
  }

  /**
   * Runs only while `Player.cachesLoaded` is true and clears that flag at the end, so repeat calls
   * do nothing until it is set again.
   */
  public static void resetCaches(byte guard) {
    resetCalls += 1;
    if (Player.cachesLoaded)
    {
      SharedAssets.cachedSprite = null;
      SharedImages.cachedSprites = null;
      PixelBuffers.cachedPixels = null;
      TileInfo.cachedRenderer = null;
      ResourceCache.cachedColors = null;
      SharedImages.cachedPixels = null;
      ConfigLoader.cachedSprite = null;
      FormatUtil.cachedSprite = null;
      EffectSprites.cachedPixels = null;
      SoundSetup.firstSprites = null;
      if (guard != 9) {
        staticQueue = null;
      }
      EffectSprites.cachedPalette = null;
      ItemCache.cachedIndices = null;
      PixelCache.cachedPixels = null;
      SoundSetup.secondSprites = null;
      GlyphCache.cachedSprites = null;
      ItemCache.entries = null;
      TaskQueue.paletteA = null;
      ChatLog.cachedSprite = null;
      Entity.cachedSprite = null;
      spriteArray = null;
      SequenceLoader.cachedSprite = null;
      ServerLink.stopMusic(2, guard ^ 0x5B99);
      DownloadRequest.resetState(106, true);
      Player.cachesLoaded = false;
    }
  }

  /**
   * Performs the work of the current `GameApplet.loadingStage` and moves it forward by at most one
   * stage per call, updating the status text and percent as it goes. Stages 0 and 20 run for any
   * `check`; every later stage runs only when `check` is 21.
   */
  public static void advanceLoading(int check) {
    loadCalls += 1;
    if (GameApplet.loadingStage == 0) {
      Connection.sceneMap = new Layer(4, 104, 104, OverlayDefinition.heights);
      for (int i = 0; i < 4; i++) {
        PortSelector.tileInfos[i] = new TileInfo(104, 104);
      }
      ClientGlobals.tileBuffer = new Sprite(512, 512);
      GameApplet.loadingStage = 20;
      ChatLog.loadingPercent = 5;
      LoadingScreen.statusText = AbstractRenderer.stage20Text;
    }
    else if (GameApplet.loadingStage == 20) {
      int[] viewportScales = new int[9];
      for (int i = 0; i < 9; i++) {
        // Example: i=0 gives angle 143 and distance 1029, and i=8 gives angle 399 and distance
        // 1797.
        int angle = 128 + i * 32 + 15;
        int distance = 600 + angle * 3;
        int sine = Rasterizer3D.sinTable[angle];
        // The shift masks to 16, giving (distance * sine) / 65536 as a fixed-point product.
        viewportScales[i] = (distance * sine >> -769439248);
      }

      Layer.setViewport(viewportScales, 500, 800, 512, 334);

      GameApplet.loadingStage = 30;
      ChatLog.loadingPercent = 10;
      LoadingScreen.statusText = LoadCounter.stage30Text;
    }
    else if (check == 21)
    {
      if (GameApplet.loadingStage == 30) {
        ClientConfig.store0 = ResourceCache.createFileStore((byte)-61, 0, true, false, true);

        ConfigOptions.store1 = ResourceCache.createFileStore((byte)-61, 1, true, false, true);

        WindowFocus.store2 = ResourceCache.createFileStore((byte)-61, 2, false, true, true);

        ServerLink.store3 = ResourceCache.createFileStore((byte)-61, 3, true, false, true);

        StoreRefs.store4 = ResourceCache.createFileStore((byte)-61, 4, true, false, true);

        client.mapArchive = ResourceCache.createFileStore((byte)-61, 5, true, true, true);

        WindowFocus.store6 = ResourceCache.createFileStore((byte)-61, 6, true, true, false);

        Actor.store7 = ResourceCache.createFileStore((byte)-61, 7, true, false, true);

        NpcEntity.store8 = ResourceCache.createFileStore((byte)-61, 8, true, false, true);

        StoreRefs.store9 = ResourceCache.createFileStore((byte)-61, 9, true, false, true);

        StoreIndex.store10 = ResourceCache.createFileStore((byte)-61, 10, true, false, true);

        Player.store11 = ResourceCache.createFileStore((byte)-61, 11, true, false, true);

        MessageLog.store12 = ResourceCache.createFileStore((byte)-61, 12, true, false, true);

        ExtraStores.store13 = ResourceCache.createFileStore((byte)-61, 13, false, true, true);

        MessageLog.store14 = ResourceCache.createFileStore((byte)-61, 14, true, false, false);

        GameState.store15 = ResourceCache.createFileStore((byte)-61, 15, true, false, true);

        GameApplet.loadingStage = 40;
        ChatLog.loadingPercent = 20;
        LoadingScreen.statusText = MessageLog.stage40Text;
      }
      else if (GameApplet.loadingStage == 40) {
        int progress = 0;

        // The weights of the sixteen stores add up to 100, so the total is exactly 100 when every
        // `getStatus` returns 100. Each term truncates; for example, a status of 99 on the
        // weight-60 store adds 59.
        progress += ClientConfig.store0.getStatus(0) * 4 / 100;

        progress += ConfigOptions.store1.getStatus(0) * 4 / 100;

        progress += WindowFocus.store2.getStatus(0) * 2 / 100;

        progress += ServerLink.store3.getStatus(0) * 2 / 100;

        progress += StoreRefs.store4.getStatus(0) * 6 / 100;

        progress += client.mapArchive.getStatus(check - 21) * 4 / 100;

        progress += WindowFocus.store6.getStatus(0) * 2 / 100;

        progress += Actor.store7.getStatus(0) * 60 / 100;

        progress += NpcEntity.store8.getStatus(0) * 2 / 100;

        progress += StoreRefs.store9.getStatus(0) * 2 / 100;

        progress += StoreIndex.store10.getStatus(0) * 2 / 100;

        progress += Player.store11.getStatus(check ^ 0x15) * 2 / 100;

        progress += MessageLog.store12.getStatus(check - 21) * 2 / 100;

        progress += ExtraStores.store13.getStatus(0) * 2 / 100;

        progress += MessageLog.store14.getStatus(0) * 2 / 100;

        progress += GameState.store15.getStatus(0) * 2 / 100;

        if (progress != 100)
        {
          // While the total is 0 the previous status text is left as it is.
          if (progress != 0) {
            LoadingScreen.statusText = TileMap.concat(
              new GameString[] { Buffer.stage40ProgressText, FormatUtil.fromInt(progress, check + 2197), TileCache.percentSuffix }, (byte)-42);
          }

          ChatLog.loadingPercent = 30;
        } else {
          ChatLog.loadingPercent = 30;
          GameApplet.loadingStage = 45;
          LoadingScreen.statusText = ActionHandler.listTextAlias;
        }
      } else if (GameApplet.loadingStage == 45) {
        // Two players are built: the first runs at 22050 and is fed by the MIDI synthesizer, the
        // second runs at 2048 and is fed by the new stream queue held in `TileCache.streamMixer`.
        BitMath2.configureAudio(22050, 2, (byte)102, !DetailSettings.lowMemory);

        MidiSynthesizer musicStream = new MidiSynthesizer();

        musicStream.changeProgram(9, 128, -2);

        client.taskQueue = SoundMixer.createPlayer(RequestHolder.serverRequests, check - 19, 0, 22050, GameFrame.canvas);

        client.taskQueue.setSource(musicStream, 6617);

        GameLogic.setHandlers(musicStream, MessageLog.store14, check ^ 0x11, StoreRefs.store4, GameState.store15);

        taskQueue = SoundMixer.createPlayer(RequestHolder.serverRequests, 2, 1, 2048, GameFrame.canvas);

        TileCache.streamMixer = new StreamQueue();

        taskQueue.setSource(TileCache.streamMixer, 6617);

        PortConfig.resampler = new TimerTask(22050, MidiProgram.sampleRate);
        GameApplet.loadingStage = 50;
        ChatLog.loadingPercent = 35;
        LoadingScreen.statusText = ChatLog.stage50Text;
      } else if (GameApplet.loadingStage == 50) {
        // A font that loads on this call is counted only on the next call, so the stage advances
        // on a call that finds all three already set.
        int loaded = 0;

        if (ChatRoom.chatFont != null)
          loaded++;
        else {
          ChatRoom.chatFont = ActorCache.loadFont(-2048, NpcEntity.store8, NameConstants.emptyName, GameApplet.chatFontName);
        }

        if (ToolTip.tooltipFont != null)
          loaded++;
        else {
          ToolTip.tooltipFont = ActorCache.loadFont(-2048, NpcEntity.store8, NameConstants.emptyName, TileInfo.tooltipFontName);
        }

        if (ChatFontNode.boldFont != null)
          loaded++;
        else {
          ChatFontNode.boldFont = ActorCache.loadFont(-2048, NpcEntity.store8, NameConstants.emptyName, Actor.fullText);
        }

        if (loaded < 3) {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { Archive.stage50ProgressText, FormatUtil.fromInt(loaded * 100 / 3, 2218), TileCache.percentSuffix }, (byte)74);
          ChatLog.loadingPercent = 40;
        } else {
          GameApplet.loadingStage = 60;
          LoadingScreen.statusText = MillisTimer.currentText;
          ChatLog.loadingPercent = 40;
        }
      } else if (GameApplet.loadingStage == 60) {
        int readyCount = LoadCounter.countReady(13859, StoreIndex.store10, NpcEntity.store8);

        int requiredCount = GameString.countRequired((byte)104);

        if (readyCount < requiredCount) {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { Player.loadingTitleScreenLabel, FormatUtil.fromInt(readyCount * 100 / requiredCount, 2218), TileCache.percentSuffix }, (byte)89);
          ChatLog.loadingPercent = 50;
        }
        else
        {
          LoadingScreen.statusText = ObjectDefinition.titleLoaded;
          ChatLog.loadingPercent = 50;
          NodeTable.setGameState((byte)-109, 5);
          GameApplet.loadingStage = 70;
        }
      } else if (GameApplet.loadingStage == 70) {
        // Every subsystem below is wired to store 2 only once that store reports itself complete.
        if (!WindowFocus.store2.isComplete(-27293))
        {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { ClickTracker.currentLoadingText, FormatUtil.fromInt(WindowFocus.store2.getCompletionPercent(0), 2218), TileCache.percentSuffix }, (byte)-65);
          ChatLog.loadingPercent = 60;
        }
        else
        {
          DrawQueue.setSpriteSource(WindowFocus.store2, check - 21);

          DefinitionSetup.setStore(false, WindowFocus.store2);

          ToolTip.setStores(WindowFocus.store2, -86, Actor.store7);

          ResourceCache.setStores(DetailSettings.lowMemory, Actor.store7, WindowFocus.store2, (byte)86);

          ConfigLoader.setStores(Actor.store7, (byte)93, WindowFocus.store2);

          PortSelector.setStores((byte)65, WindowFocus.store2, Actor.store7, MembersFlag.membersEnabled, ChatRoom.chatFont);

          ComponentLoader.setStores(WindowFocus.store2, ConfigOptions.store1, 12584, ClientConfig.store0);

          ActionHandler.setScreenBuffers(0, Actor.store7, WindowFocus.store2);

          ModelBuilder.setFontArchive(check - 49, WindowFocus.store2);

          DrawQueue.applyCacheSettings(check - 132, WindowFocus.store2);

          TileCache.initArchives(NpcEntity.store8, 19784, Actor.store7, ServerLink.store3);

          ScriptStore.scriptArchive = MessageLog.store12;

          FontHolder.setStore(WindowFocus.store2, 80);

          ActionHandler.setSpriteCache(2938, WindowFocus.store2);
          LoadingScreen.statusText = StoreIndex.stage80Text;
          GameApplet.loadingStage = 80;
          ChatLog.loadingPercent = 60;
        }
      } else if (GameApplet.loadingStage == 80) {
        // Counts sprite sets already present out of fourteen; as in stage 50, the stage advances
        // only on a call that finds all fourteen set.
        int loaded = 0;

        if (ItemCache.compassSprite == null) {
          ItemCache.compassSprite = ModelBuilder.loadSprite((byte)-68, NpcEntity.store8, AudioResampler.itemSpriteName, NameConstants.emptyName);
        }
        else loaded++;

        if (ModelBuilder.backgroundSprite != null)
          loaded++;
        else {
          ModelBuilder.backgroundSprite = ModelBuilder.loadSprite((byte)-48, NpcEntity.store8, ResourceCache.mapEdgeLabel, NameConstants.emptyName);
        }

        if (IconSprites.mapSceneSprites == null)
          IconSprites.mapSceneSprites = ResourceCache.loadSprites(NpcEntity.store8, SpotAnim.mapsceneLabel, (byte)-83, NameConstants.emptyName);
        else loaded++;

        if (MapIcons.iconArray == null)
          MapIcons.iconArray = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, SharedAssets.tintedSpritesName);
        else loaded++;

        if (HitSplats.hitmarkSprites != null)
          loaded++;
        else HitSplats.hitmarkSprites = TileInfo.loadSprites(NpcEntity.store8, check ^ 0xFFFFFFEA, NameConstants.emptyName, ColorDefinition.hitmarksName);

        if (SkullIcons.sprites == null)
          SkullIcons.sprites = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, ToolTip.fogSpritesName);
        else loaded++;

        if (HeadIcons.sprites == null)
          HeadIcons.sprites = TileInfo.loadSprites(NpcEntity.store8, check ^ 0xFFFFFFEA, NameConstants.emptyName, ScrollBar.tooltipSpritesName);
        else loaded++;

        if (HintIcons.sprites == null)
          HintIcons.sprites = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, WindowFocus.headiconsHint);
        else loaded++;

        if (cachedSprite != null)
          loaded++;
        else cachedSprite = ModelBuilder.loadSprite((byte)126, NpcEntity.store8, PortConfig.cachedSpriteName, NameConstants.emptyName);

        if (InputState.mapMarkers != null)
          loaded++;
        else InputState.mapMarkers = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, ItemCache.mapMarkerName);

        if (FrameCounter.sprites == null)
          FrameCounter.sprites = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, MidiSynthesizer.crossText);
        else loaded++;

        if (PacketBuffer.mapDots == null)
          PacketBuffer.mapDots = TileInfo.loadSprites(NpcEntity.store8, -1, NameConstants.emptyName, ProjectileEntity.bufferSpritesName);
        else loaded++;

        if (GameString.scrollButtons != null)
          loaded++;
        else GameString.scrollButtons = ResourceCache.loadSprites(NpcEntity.store8, IntEntry.scrollbar, (byte)-121, NameConstants.emptyName);

        if (ModIconNode.modIcons == null)
          ModIconNode.modIcons = ResourceCache.loadSprites(NpcEntity.store8, IconSprites.effectSpritesName, (byte)-107, NameConstants.emptyName);
        else loaded++;

        if (loaded < 14) {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { FontTable.stage80ProgressText, FormatUtil.fromInt(loaded * 100 / 14, 2218), TileCache.percentSuffix }, (byte)127);
          ChatLog.loadingPercent = 70;
        }
        else {
          ModelBuilder.backgroundSprite.expandToFull();

          // Each channel gets its own shift in -10..10 plus a shared shift in -20..20, so a
          // channel moves by -30..30. The shifts apply to every sprite in `MapIcons.iconArray` and
          // to the first sprite of `mapSceneSprites`.
          int redShift = (int)(Math.random() * 21.0D) - 10;
          int greenShift = (int)(Math.random() * 21.0D) - 10;
          int blueShift = (int)(Math.random() * 21.0D) - 10;
          int baseShift = (int)(Math.random() * 41.0D) - 20;

          for (int i = 0; i < MapIcons.iconArray.length; i++) {
            MapIcons.iconArray[i].shiftColors(redShift + baseShift, greenShift + baseShift, blueShift + baseShift);
          }
          IconSprites.mapSceneSprites[0].shiftColors(redShift + baseShift, greenShift + baseShift, blueShift + baseShift);
          LoadingScreen.statusText = GameCanvas.stage85Text;
          ChatLog.loadingPercent = 70;
          GameApplet.loadingStage = 85;
        }
      }
      else if (GameApplet.loadingStage == 85) {
        int current = GameString.countLoaded(NpcEntity.store8, true);

        int total = Actor.getIdleAnim(-84);

        if (current < total) {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { ClickTracker.currentLoadingScreenText, FormatUtil.fromInt(current * 100 / total, 2218), TileCache.percentSuffix }, (byte)89);
          ChatLog.loadingPercent = 80;
        }
        else
        {
          LoadingScreen.statusText = ArgParser.stage90Text;
          GameApplet.loadingStage = 90;
          ChatLog.loadingPercent = 80;
        }
      } else if (GameApplet.loadingStage == 90) {
        if (!StoreRefs.store9.isComplete(-27293))
        {
          LoadingScreen.statusText = TileMap.concat(
            new GameString[] { ItemCache.activeLoadingText, FormatUtil.fromInt(StoreRefs.store9.getCompletionPercent(0), check ^ 0x8BF), TileCache.percentSuffix }, (byte)-84);
          ChatLog.loadingPercent = 90;
        }
        else {
          // Textures are built at size 128, or 64 in low-memory mode, before the palette is built
          // from them.
          Rasterizer3D.setTextureSource(new BitMath(StoreRefs.store9, NpcEntity.store8, 20, 0.8D, !DetailSettings.lowMemory ? 128 : 64));

          Rasterizer3D.buildPalette(0.8D);

          ChatLog.loadingPercent = 90;

          GameApplet.loadingStage = 110;

          LoadingScreen.statusText = ChannelMixStream.activeTextureLabel;
        }
      } else {
        if (GameApplet.loadingStage == 110) {
          MouseTracker.recorder = new MusicPlayer();

          RequestHolder.serverRequests.startThread(10, MouseTracker.recorder, (byte)125);

          LoadingScreen.statusText = FrameTimer.inputHandlerAlias;
          GameApplet.loadingStage = 120;
          ChatLog.loadingPercent = 94;
        }
        else if (GameApplet.loadingStage == 120) {
          if (!StoreIndex.store10.isLoaded(StatusTexts.textCodesName, NameConstants.emptyName, -20))
          {
            LoadingScreen.statusText = TileMap.concat(
              new GameString[] { ItemCache.activeWordpackText, LinkedQueue2.stage120WaitSuffix }, (byte)-78);
            ChatLog.loadingPercent = 96;
          }
          else
          {
            Clock.setScene(new TileMap(StoreIndex.store10.getFile(StatusTexts.textCodesName, NameConstants.emptyName, (byte)15)), -13762);

            ChatLog.loadingPercent = 96;
            LoadingScreen.statusText = ModelBuilder.loadedLabel;
            GameApplet.loadingStage = 130;
          }
        } else if (GameApplet.loadingStage == 130) {
          if (!ServerLink.store3.isComplete(-27293)) {
            // Three stores share one bar: store 3 fills 0 to 80 percent, store 12 adds one sixth
            // of its percent on top of 80, and store 13 adds one twentieth of its percent on top
            // of 96. For example, store 12 at 60 shows 90.
            LoadingScreen.statusText = TileMap.concat(
              new GameString[] { DrawQueue.loadingText, FormatUtil.fromInt(ServerLink.store3.getCompletionPercent(0) * 4 / 5, 2218), TileCache.percentSuffix }, (byte)112);
            ChatLog.loadingPercent = 100;
          }
          else if (!MessageLog.store12.isComplete(-27293))
          {
            LoadingScreen.statusText = TileMap.concat(
              new GameString[] { DrawQueue.loadingText, FormatUtil.fromInt(80 + MessageLog.store12.getCompletionPercent(0) / 6, 2218), TileCache.percentSuffix }, (byte)124);
            ChatLog.loadingPercent = 100;
          }
          else if (!ExtraStores.store13.isComplete(-27293))
          {
            LoadingScreen.statusText = TileMap.concat(
              new GameString[] { DrawQueue.loadingText, FormatUtil.fromInt(96 + ExtraStores.store13.getCompletionPercent(check - 21) / 20, check + 2197), TileCache.percentSuffix }, (byte)-120);
            ChatLog.loadingPercent = 100;
          }
          else {
            ChatLog.loadingPercent = 100;
            LoadingScreen.statusText = SoundMixer.stage140Text;
            GameApplet.loadingStage = 140;
          }
        } else if (GameApplet.loadingStage == 140) {
          // The stage stays at 140, so every later call sets game state 10 again.
          NodeTable.setGameState((byte)-103, 10);
        }
      }
    }
  }

  /**
   * Starts with every slot free. For example, a size of 100 doubles `buckets` 1, 2, … up to 64 and
   * stops there because 128 reaches 100; a size of 1 keeps a single bucket.
   */
  public LoginCache(int size)
  {
    this.capacity = size;
    this.currentSize = size;
    int buckets = 1;
    // smallest power of two whose double is at least size
    while (buckets + buckets < size) buckets += buckets;
    this.queue = new LinkedQueue2(buckets);
  }

  public static boolean tabDirty;
  public static LinkedQueue2 urgentRequests = new LinkedQueue2(4096);

}
