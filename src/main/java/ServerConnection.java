public class ServerConnection {
	// Friend names, appended while FileRequest.friendCount is below 200.
	public static GameString[] friendNames = new GameString[200];
}
