/**
 * The mouse wheel Clock.createDefault builds by name through reflection. All its work is in
 * MouseWheel.
 */
public class DefaultMouseWheel extends SubValidator {
}
