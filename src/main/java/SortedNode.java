/**
 * Adds one public integer sort key to the ResourceCache node type.
 */
public abstract class SortedNode extends ResourceCache {

	public int sortKey;

}
