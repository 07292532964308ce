/**
 * Holds one shared static ServerRequest reference, serverRequests, null until it is assigned.
 */
public class RequestHolder {
    public static ServerRequest serverRequests;
}
