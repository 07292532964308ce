/**
 * Holds one shared LinkedQueue, regionNodes, which is created when the class loads.
 */
public class SceneLists {
	public static LinkedQueue regionNodes = new LinkedQueue();
}
