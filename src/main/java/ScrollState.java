public class ScrollState {
    public static int defaultCode = 78;
}
