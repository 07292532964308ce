/**
 * A shared buffer: one merge must finish with it before another fills it.
 */
public class ModelBuffers {
	/** Parts of a multi-part loc model, merged by new ModelData(parts, count); a definition lists at most 255 models. */
	public static ModelData[] modelParts = new ModelData[255];
}
