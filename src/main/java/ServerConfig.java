/**
 * Keeps one static port number, which stays 0 until some code assigns it.
 */
public class ServerConfig {
    public static int port;
}
