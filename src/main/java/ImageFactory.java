/*
 * Builds and packs image data: buildImage turns sprite 0 of shared palette-indexed tables into an
 * ImageData of colours, packColor packs hue, saturation and lightness into one int, loadIfReady
 * returns a sprite once its archive entry is loaded, and repaintCanvas draws ItemCache.renderer
 * onto the game canvas. The static texts and a LoginCache are created at class load, and
 * releaseTexts nulls them.
 */
import java.awt.Graphics;

public class ImageFactory {
    public static GameString disabledText;

    public static int buildCount;

    public static Widget[] childArray;

    public static LoginCache cache;

    public byte[] volumeEnvelope;

    public int originZ;

    public int originX;

    public int vibratoDepth;

    public byte[] releaseEnvelope;

    public int decayRate;

    public static GameString chooseText;

    public static GameString worldText;

    public int height;

    public int offset;

    public static int packCount;

    public int vibratoRate;

    public static int createCount;

    public static GameString disabledLabel;

    public static GameString locationText;

    public static volatile int mouseIdleTicks;

    public static int unusedIndex;

    public static GameString ignoreListText;

    public static int repaintCount;

    /**
     * Returns null until ArchiveLoader reports the entry at index as loaded; the sprite then comes
     * from SoundMixer, not from archive.
     */
    public static IndexedSprite loadIfReady(int unused, int index, Archive archive) {
        if (unused != 0)
            loadIfReady(-26, -42, null);
        createCount++;
        if (!ArchiveLoader.isLoaded(false, archive, index))
            return null;
        return SoundMixer.createIndexedSprite(-127);
    }

    public static void releaseTexts(int mode) {
        disabledText = null;
        chooseText = null;
        if (mode >= -97)
            cache = null;
        locationText = null;
        worldText = null;
        childArray = null;
        // cache ends null whatever mode is passed.
        cache = null;
        disabledLabel = null;
        ignoreListText = null;
    }

    /**
     * Builds an image from entry 0 of each shared table; FogSettings.spriteOffsetsY must be non-null
     * here.
     */
    public static ImageData buildImage(byte unused) {
        if (unused != -67)
            buildImage((byte) 123);
        buildCount++;
        ImageData image = new ImageData();
        image.cropX = ClientSettings.cropX;
        image.cropY = SpriteLayout.offsetsX[0];
        image.cropZ = FogSettings.spriteOffsetsY[0];
        image.height = ChatInput.spriteHeights[0];
        image.width = ConfigEntry.spriteWidth;
        // One palette index per pixel; it must hold at least frameWidth times height bytes (4 by 3
        // needs 12), and each byte is masked with 255, so byte -1 reads palette entry 255.
        byte[] bs = SpriteRenderer.spritePixels[0];
        image.frameWidth = TileInfo.spriteWidths[0];
        int size = image.frameWidth * image.height;
        image.pixels = new int[size];
        // Maps each palette index to its colour
        for (int index = 0; (size > index); index++)
            image.pixels[index] = ClientState.palette[BitMath.and(255, bs[index])];
        LinkedQueue2.clearState(-20);
        return image;
    }

    // Packs hue, saturation and lightness into one value; saturation is
    // halved at each of several lightness thresholds
    public static int packColor(int lightness, int unusedArg, int saturation,
            int hue) {
        // Saturation halves once for each threshold lightness passes: above 179, 192, 217 (~l <
        // -218) and 243 (~l < -244), so lightness 250 divides it by 16.
        if (lightness > 179)
            saturation /= 2;
        if (lightness > 192)
            saturation /= 2;
        packCount++;
        if (~lightness < -218)
            saturation /= 2;
        if (unusedArg >= -90)
            cache = null;
        if (~lightness < -244)
            saturation /= 2;
        // The shift counts reduce mod 32 to 10 and 7: hue 128, lightness 200 and saturation 256
        // (halved twice to 64) give 32<<10 plus 100 plus 2<<7, which is 33124.
        return (hue / 4 << -810577910) + (lightness / 2)
                + (saturation / 32 << -1716947737);
    }

    public static void repaintCanvas(int i) {
        // Any exception while getting graphics or painting falls back to canvas.repaint();
        // repaintCount rises either way.
        try {
            Graphics graphics = GameFrame.canvas.getGraphics();
            if (i < 123)
                loadIfReady(94, 119, null);
            ItemCache.renderer.paint(graphics, 550, 4, (byte) -128);
        } catch (Exception exception) {
            GameFrame.canvas.repaint();
        }
        repaintCount++;
    }

    static {
        mouseIdleTicks = 0;
        disabledText = ActionHandler
                .createEncodedText("Your account has been disabled)3", -102);
        worldText = ActionHandler.createEncodedText("Welt", -109);
        // disabledText is assigned just above, so this alias is non-null.
        disabledLabel = ImageFactory.disabledText;
        locationText = ActionHandler.createEncodedText("Standort", -117);
        chooseText = ActionHandler.createEncodedText("Ausw-=hlen", -97);
        ignoreListText = ActionHandler
                .createEncodedText("Lade Ignorieren)2Liste)3)3)3", -111);
        cache = new LoginCache(64);
    }
}
