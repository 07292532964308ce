public class Loc {

	/**
	 * Starts group id, file file of archive (a song or a jingle) at the volume given, looping when
	 * loop is set. The music playing is faded out in one step at the next tick
	 * (Renderable.fadeOutMusic); PlayerActor.loadPendingSong then loads and starts this one.
	 */
	public static void playSong(int id, int file, boolean flag, Archive archive, boolean loop, int volume) {
		// setContext takes archive, loop, volume and id first, and file last.
		ColorDefinition.setContext(archive, loop, volume, id, -256, 256, file);
	}
}
