/**
 * Holds one shared category tag text as a static GameString field.
 */
public class MessageTags {
	public static GameString categoryOneTag;
}
