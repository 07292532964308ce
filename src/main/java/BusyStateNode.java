/**
 * Holds busyFlag, volatile so each thread sees the others' latest writes.
 */
public class BusyStateNode {
    public static volatile int busyFlag = 0;
}
