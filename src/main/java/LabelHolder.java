public class LabelHolder {
    public static int updateCount;

    /**
     * Any non-zero flag also drops bannerLabel. A RuntimeException is rethrown wrapped with a
     * summary of which arguments were null.
     */
    public static void setLabels(GameString highlight, GameString title, GameString primary, int flag) {
        try {
            LoginTexts.headerLine1 = title;
            LoginTexts.headerLine2 = primary;
            LoginTexts.headerLine3 = highlight;
            updateCount++;
            if (flag != 0) {
                InstrumentPatch.bannerLabel = null;
            }

        } catch (RuntimeException exception) {
            // The message tells only whether each text was null, never its content; flag is
            // printed as its number.
            String message = "td.G(" + (highlight != null ? "{...}" : "null") + ',' + (title != null ? "{...}" : "null") + ','
                    + (primary != null ? "{...}" : "null") + ',' + flag + ')';
            throw GameString.wrapException(exception, message);
        }
    }
}
