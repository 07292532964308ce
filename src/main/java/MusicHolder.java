public class MusicHolder {
	public static GameString stage110Text;
}
