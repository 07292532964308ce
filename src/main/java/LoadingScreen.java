/**
 * Holds one shared status text as a static GameString, null until set.
 */
public class LoadingScreen {
    public static GameString statusText;
}
