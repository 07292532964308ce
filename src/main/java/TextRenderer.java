/**
 * Declares an empty type with no members of its own.
 */
public class TextRenderer {
}
