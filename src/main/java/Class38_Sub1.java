/**
 * The mouse wheel Clock.createDefault builds by name through reflection (the name stands in the
 * client's code as it is). All its work is in MouseWheel.
 */
public class Class38_Sub1 extends SubValidator {
}
