/**
 * Holds one shared sprite, tileBuffer, and has no logic.
 */
public class ClientGlobals {
    public static Sprite tileBuffer;
}
