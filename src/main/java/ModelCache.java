/**
 * An empty class that declares no members and holds no state.
 */
public class ModelCache {
}
