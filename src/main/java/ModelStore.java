/**
 * Holds loginTimer and modelArchive, the archive that ModelData.loadModels reads model files from.
 */
public class ModelStore {
	public static int loginTimer;
	public static Archive modelArchive;
}
