/*
 * Turns AWT mouse and focus events into shared static input state: pointer position, idle ticks
 * reset to zero, the held button, and the last press position and time. That state is written only
 * while ViewState.drawQueue is non-null, and every handler also bumps its own static call counter.
 * Static helpers load the interface sprites and their renderers once from an archive, and build
 * per-row span tables from the map-back sprite. Other helpers point other classes at archives, and
 * reset or null shared caches and text fields.
 */
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The synchronized handlers lock this listener instance, so on one DrawQueue they run one at a
 * time, though the static fields they write are shared by every instance.
 */
public class DrawQueue implements MouseListener, MouseMotionListener, FocusListener {
   /**
    * Built with 20, then set to null by setSpriteSource with a nonzero mode or by any
    * clearTextCache call, so later readers must allow for null.
    */
   public static LoginCache loginCache = new LoginCache(20);
   public static int clickCount;
   public static int releaseCount;
   public static int unusedCounter;
   public static int maskCount;
   public static int cacheSourceCount;
   public static int focusGainCount;
   public static int fontLoadCount;
   public static int dragCount;
   public static int focusLossCount;
   public static int moveCount;
   public static int enterCount;
   public static int sessionResetCount;
   public static int graphicsLoadCount;
   public static GameString loadingText;
   public static GameString worldFullMessage;
   public static GameString worldFullText;
   public static boolean textReady;
   public static GameString loadingInterfacesText;
   public static GameString skillText = ActionHandler.createEncodedText("Fertigkeit)2", -119);
   public static int unusedIndex;
   public static int exitCount;
   public static GameString freeAreaMessage;
   public static GameString freeAreaText;
   public static GameString cabbageText;
   public static int pressCount;
   /**
    * A second cache, built with 50 in the static block; only clearTextCache with mode 114 drops
    * it.
    */
   public static LoginCache sessionCache;

   static {
      worldFullMessage = ActionHandler.createEncodedText("This world is full)3", -87);
      freeAreaMessage = ActionHandler.createEncodedText("To play on this world move to a free area first", -107);
      cabbageText = ActionHandler.createEncodedText("Cabbage", -106);
      textReady = true;
      loadingInterfacesText = ActionHandler.createEncodedText("Loading interfaces )2 ", -126);
      // loadingText, freeAreaText and worldFullText refer to the same objects as the fields set
      // just above, so nulling one of a pair leaves the other still referring to the object.
      loadingText = loadingInterfacesText;
      freeAreaText = freeAreaMessage;
      worldFullText = worldFullMessage;
      sessionCache = new LoginCache(50);
   }

   /**
    * Points LoginCache.archive at the archive and reads SoundRenderer.varpCount through that
    * field, so a null archive fails at getFileCount. The last line throws ArithmeticException
    * after both fields are set whenever (-33 - index) / 49 truncates to zero, which is index -81
    * to 15; index -82 gives 49 / 49 = 1 and passes.
    */
   public static void applyCacheSettings(int index, Archive archive) {
      ++fontLoadCount;
      LoginCache.archive = archive;
      SoundRenderer.varpCount = LoginCache.archive.getFileCount((byte)-73, 16);
      int check = 97 / ((-33 - index) / 49);
   }

   /**
    * Stores the archive in ArchiveHolder.archive; a nonzero mode also drops loginCache to null.
    */
   public static void setSpriteSource(Archive archive, int mode) {
      ++cacheSourceCount;
      ArchiveHolder.archive = archive;
      if(mode != 0) {
         loginCache = null;
      }

   }

   @Override
   public synchronized void mouseExited(MouseEvent event) {
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         TextureLoader.mouseX = -1;
         ErrorCounter.activeIndex = -1;
      }

      ++exitCount;
   }

   /**
    * Every call discards whatever CursorState.queue held by swapping in a new empty LinkedQueue;
    * only a mode other than 48 also sets textReady.
    */
   public static void resetCollection(byte mode) {
      ++sessionResetCount;
      CursorState.queue = new LinkedQueue();
      if(mode != 48) {
         textReady = true;
      }

   }

   @Override
   public synchronized void mouseEntered(MouseEvent event) {
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         TextureLoader.mouseX = event.getX();
         ErrorCounter.activeIndex = event.getY();
      }

      ++enterCount;
   }

   /**
    * Any mode nulls the first five fields; only mode 114 also nulls the rest, so mode 0, for
    * example, keeps sessionCache, skillText and worldFullMessage.
    */
   public static void clearTextCache(byte mode) {
      loadingText = null;
      freeAreaText = null;
      cabbageText = null;
      freeAreaMessage = null;
      loginCache = null;
      if(mode == 114) {
         worldFullMessage = null;
         skillText = null;
         sessionCache = null;
         worldFullText = null;
         loadingInterfacesText = null;
      }

   }

   /**
    * Builds the interface sprites and renderers, skipping everything while LoadFlags.loaded is
    * true; the flag is set only at the very end, so if any load throws, the next call starts over
    * from the first sprite.
    */
   public static void loadInterfaceGraphics(Component component, Archive archive, int seed) {
      try {
         ++graphicsLoadCount;
         if(!LoadFlags.loaded) {
            ConfigOptions.spriteA = Clock.loadNamedSprite(seed ^ 0xffff90ec, NameConstants.emptyName, ScrollBar.nameA, archive);
            SpriteSet.backSprite = Clock.loadNamedSprite(-87, NameConstants.emptyName, Actor.chatbackText, archive);
            FrameTimer.mapBackSprite = Clock.loadNamedSprite(-22, NameConstants.emptyName, ItemCache.mapBackName, archive);
            MembersFlag.cachedModel = Clock.loadNamedSprite(-109, NameConstants.emptyName, SoundMixer.nameA, archive);
            SpriteSet1.sprite = Clock.loadNamedSprite(seed ^ 0xffff90f6, NameConstants.emptyName, ErrorCounter.backbaseText, archive);
            RenderSettings.settingsSprite = Clock.loadNamedSprite(seed ^ 0xffff9093, NameConstants.emptyName, ChatRoom.nameA, archive);
            // createSceneRenderer takes height first and width third, as the sprite-sized calls
            // below show, so this renderer is 96 high and 479 wide; each sprite drawn at 0,0
            // follows the renderer created just before it.
            ArgParser.sceneRenderer = FrameTimer.createSceneRenderer(96, 0, 479, component);
            SpriteSet.backSprite.draw(0, 0);
            ItemCache.renderer = FrameTimer.createSceneRenderer(156, 0, 172, component);
            SpriteUtil.flushBuffers();
            FrameTimer.mapBackSprite.draw(0, 0);
            ViewBuffer.buffer = FrameTimer.createSceneRenderer(261, 0, 190, component);
            ConfigOptions.spriteA.draw(0, 0);
            BufferHolder.buffer = FrameTimer.createSceneRenderer(334, 0, 512, component);
            SpriteUtil.flushBuffers();
            CacheFile.renderer = FrameTimer.createSceneRenderer(50, 0, 496, component);
            ClickTracker.buffer = FrameTimer.createSceneRenderer(37, 0, 269, component);
            SoundMixer.buffer = FrameTimer.createSceneRenderer(45, 0, 249, component);
            Sprite viewSprite = ModelBuilder.loadSprite((byte)123, archive, ErrorText.nameA, NameConstants.emptyName);
            // With seed 28448 the second argument becomes 0, matching the other calls, and the
            // renderer takes the sprite's own height and width.
            ViewState.viewBuffer = FrameTimer.createSceneRenderer(viewSprite.height, seed - 28448, viewSprite.width, component);
            viewSprite.drawUnscaled(0, 0);
            Sprite sceneSprite = ModelBuilder.loadSprite((byte)124, archive, RegionEntry.backgroundName, NameConstants.emptyName);
            SceneData.bufferA = FrameTimer.createSceneRenderer(sceneSprite.height, 0, sceneSprite.width, component);
            sceneSprite.drawUnscaled(0, 0);
            Sprite bitBufferSprite = ModelBuilder.loadSprite((byte)-55, archive, Projectile.nameA, NameConstants.emptyName);
            BitMath.renderer = FrameTimer.createSceneRenderer(bitBufferSprite.height, 0, bitBufferSprite.width, component);
            bitBufferSprite.drawUnscaled(0, 0);
            Sprite cacheSprite = ModelBuilder.loadSprite((byte)124, archive, WidgetSet.nameA, NameConstants.emptyName);
            CacheFile.bufferB = FrameTimer.createSceneRenderer(cacheSprite.height, 0, cacheSprite.width, component);
            cacheSprite.drawUnscaled(0, 0);
            Sprite linkSprite = ModelBuilder.loadSprite((byte)120, archive, ConnectState.nameA, NameConstants.emptyName);
            ServerLink.bufferA = FrameTimer.createSceneRenderer(linkSprite.height, 0, linkSprite.width, component);
            linkSprite.drawUnscaled(0, 0);
            Sprite minimapSprite = ModelBuilder.loadSprite((byte)123, archive, AbstractRenderer.nameA, NameConstants.emptyName);
            MinimapSet.buffer = FrameTimer.createSceneRenderer(minimapSprite.height, 0, minimapSprite.width, component);
            minimapSprite.drawUnscaled(0, 0);
            Sprite secondSceneSprite = ModelBuilder.loadSprite((byte)121, archive, ErrorText.nameB, NameConstants.emptyName);
            SceneData.bufferB = FrameTimer.createSceneRenderer(secondSceneSprite.height, 0, secondSceneSprite.width, component);
            secondSceneSprite.drawUnscaled(0, 0);
            Sprite tileSprite = ModelBuilder.loadSprite((byte)122, archive, ConnectState.nameB, NameConstants.emptyName);
            TileCache.tileBuffer = FrameTimer.createSceneRenderer(tileSprite.height, seed - 28448, tileSprite.width, component);
            tileSprite.drawUnscaled(0, 0);
            Sprite secondLinkSprite = ModelBuilder.loadSprite((byte)-49, archive, AltText.nameA, NameConstants.emptyName);
            ServerLink.bufferB = FrameTimer.createSceneRenderer(secondLinkSprite.height, 0, secondLinkSprite.width, component);
            // Any seed other than 28448 clears loadingInterfacesText while loading goes on.
            if(seed != 28448) {
               loadingInterfacesText = null;
            }

            secondLinkSprite.drawUnscaled(0, 0);
            ModelPool.redstone1 = Clock.loadNamedSprite(seed ^ 0xffff908f, NameConstants.emptyName, ConnectAttempts.redstoneName, archive);
            NpcObject.redstone2 = Clock.loadNamedSprite(seed - 28521, NameConstants.emptyName, ScrollBar.nameB, archive);
            ChatSprites.chatSprite = Clock.loadNamedSprite(-60, NameConstants.emptyName, SceneManager.redstoneNotice, archive);
            // The variants are duplicates of the three loaded sets, then flipped vertically, horizontally or both;
            // the source sets get no such call here.
            NpcObject.redstone1UpsideDown = ModelPool.redstone1.duplicate();
            NpcObject.redstone1UpsideDown.flipVertical();
            BitMath.bitSprite = NpcObject.redstone2.duplicate();
            BitMath.bitSprite.flipVertical();
            ScrollSprites.sprite = ModelPool.redstone1.duplicate();
            ScrollSprites.sprite.flip();
            ChatInput.inputSprite = NpcObject.redstone2.duplicate();
            ChatInput.inputSprite.flip();
            MusicPlayer.redstone3Mirrored = ChatSprites.chatSprite.duplicate();
            MusicPlayer.redstone3Mirrored.flip();
            MenuSprites.menuSprite = ModelPool.redstone1.duplicate();
            MenuSprites.menuSprite.flipVertical();
            MenuSprites.menuSprite.flip();
            ScrollBar.scrollSprite = NpcObject.redstone2.duplicate();
            ScrollBar.scrollSprite.flipVertical();
            ScrollBar.scrollSprite.flip();
            SpriteSet.sideIcons = Node.loadSpriteArray(archive, PressTimer.spriteGroupName, (byte)-124, NameConstants.emptyName);
            // Span tables: 33 entries for rows 0 to 32 of the first scan, and 151 for rows 5 to
            // 155 of the second, each indexed from its own first row.
            BitMath2.offsetTable = new int[151];
            SceneData.startOffsets = new int[33];
            NameTable.spanLengths = new int[33];
            LookupTable.spanStarts = new int[151];

            int col;
            int row;
            // Per row, find the first empty mask column and how far the empty run extends
            for(row = 0; row < 33; ++row) {
               int start = 999;
               int end = 0;

               for(col = 0; col < 34; ++col) {
                  // ~p != -1 means p != 0, and row * width + col walks the pixels row by row. A
                  // row with zeros at columns 5 to 20 and a nonzero pixel at 21 gives start 5 and
                  // length 16. A row with no zero pixel stores 999 and length -999, and a run
                  // reaching column 33 leaves end at 0, so its length is -start.
                  if(~FrameTimer.mapBackSprite.pixels[row * FrameTimer.mapBackSprite.width - -col] != -1) {
                     if(start != 999) {
                        end = col;
                        break;
                     }
                  } else if(~start == -1000) {
                     start = col;
                  }
               }

               SceneData.startOffsets[row] = start;
               NameTable.spanLengths[row] = end + -start;
            }

            for(row = 5; row < 156; ++row) {
               int spanStart = 999;
               int spanEnd = 0;

               for(col = 25; col < 172; ++col) {
                  // ~col >= -35 && ~row >= -35 means col <= 34 and row <= 34, so that top-left
                  // corner counts as filled whatever its pixels are. Row 10 with zero pixels from
                  // column 40 to 99 gives spanStart 40 and spanEnd 100, storing 15 at index 5 and
                  // length 60.
                  if(FrameTimer.mapBackSprite.pixels[col - -(FrameTimer.mapBackSprite.width * row)] != 0 || ~col >= -35 && ~row >= -35) {
                     if(spanStart != 999) {
                        spanEnd = col;
                        break;
                     }
                  } else if(spanStart == 999) {
                     spanStart = col;
                  }
               }

               LookupTable.spanStarts[-5 + row] = spanStart - 25;
               BitMath2.offsetTable[-5 + row] = -spanStart + spanEnd;
            }

            // Reached only after every sprite, renderer and table above has been built.
            LoadFlags.loaded = true;
         }

      } catch (RuntimeException e) {
         // Rethrows through GameString.wrapException with the call's arguments, showing component
         // and archive only as {...} or null and the seed in full.
         throw GameString.wrapException(e, "je.B(" + (component != null?"{...}":"null") + ',' + (archive != null?"{...}":"null") + ',' + seed + ')');
      }
   }

   @Override
   public synchronized void mousePressed(MouseEvent event) {
      ++pressCount;
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         // The press position and Clock.getAdjustedTime are kept, and the button state below stays
         // until mouseReleased or focusLost resets heldMouseButton.
         InstrumentPatch.mousePressX = event.getX();
         ModelBuilder.mousePressY = event.getY();
         PressTimer.lastPressTime = Clock.getAdjustedTime(-5321);
         // AWT sets the old meta flag for the right button, giving state 2; any other button gives
         // 1. (isMetaDown reads only the meta key on current JVMs, so the flag is read directly.)
         if((event.getModifiers() & MouseEvent.META_MASK) == 0) {
            BusyStateNode.busyFlag = 1;
            SequenceHolder.heldMouseButton = 1;
         } else {
            BusyStateNode.busyFlag = 2;
            SequenceHolder.heldMouseButton = 2;
         }
      }

      // Popup triggers are consumed in press, release and click, because platforms differ in which
      // of these events reports the trigger.
      if(event.isPopupTrigger()) {
         event.consume();
      }

   }

   @Override
   public synchronized void mouseReleased(MouseEvent event) {
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         // Only heldMouseButton returns to 0; BusyStateNode.busyFlag keeps the value the press
         // gave it.
         SequenceHolder.heldMouseButton = 0;
      }

      if(event.isPopupTrigger()) {
         event.consume();
      }

      ++releaseCount;
   }

   @Override
   public void focusGained(FocusEvent event) {
      // Not synchronized, and only counts; it touches no input state.
      ++focusGainCount;
   }

   @Override
   public synchronized void mouseDragged(MouseEvent event) {
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         TextureLoader.mouseX = event.getX();
         ErrorCounter.activeIndex = event.getY();
      }

      ++dragCount;
   }

   @Override
   public synchronized void mouseMoved(MouseEvent event) {
      ++moveCount;
      if(ViewState.drawQueue != null) {
         ImageFactory.mouseIdleTicks = 0;
         TextureLoader.mouseX = event.getX();
         ErrorCounter.activeIndex = event.getY();
      }

   }

   @Override
   public synchronized void focusLost(FocusEvent event) {
      if(ViewState.drawQueue != null) {
         // A button still down when focus leaves stops being reported as held; busyFlag is left
         // unchanged.
         SequenceHolder.heldMouseButton = 0;
      }

      ++focusLossCount;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      // Counts clicks and consumes popup triggers only; button state comes from press and release.
      ++clickCount;
      if(event.isPopupTrigger()) {
         event.consume();
      }

   }

   /**
    * A shift uses only the low five bits of its count, so -1876608981 shifts by 11. With mask
    * 130053 (0x1FC05) this returns bits 11 to 16 of value, from 0 to 63; 4096 gives 2. Any check
    * other than 33 also clears loadingInterfacesText.
    */
   public static int maskBits(int value, int check) {
      if(check != 33) {
         loadingInterfacesText = null;
      }

      ++maskCount;
      return (value & 130053) >> -1876608981;
   }

   public static boolean focusSent;
}
