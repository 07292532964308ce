/**
 * Holds one shared int, heldMouseButton, made volatile so a write on one thread is seen by other
 * threads.
 */
public class SequenceHolder {
    public static  volatile int heldMouseButton = 0;
}
