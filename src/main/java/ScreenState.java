/**
 * projectedY starts at -1, the value SceneProjector.project writes for points it cannot show.
 */
public class ScreenState {
    public static int projectedY = -1;
}
