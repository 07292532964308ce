/**
 * Declares a class with no fields and no methods.
 */
public class EntityNode {
}
