public class ScreenState {
    public static int activeIndex = -1;
}
