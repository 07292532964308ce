public class CursorBase {
	public static LinkedQueue2 widgetSettings = new LinkedQueue2(512);
}
