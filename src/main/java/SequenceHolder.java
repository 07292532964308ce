public class SequenceHolder {
    public static  volatile int sequenceCounter = 0;
}
