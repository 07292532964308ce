/**
 * A byte string: bytes[0..length) hold the text, one byte a character (the array may be longer).
 * The guard arguments are dummies.
 */
public class GameString {
	/** The packet being read from the game connection (position = read position). */
	public static PacketBuffer inBuffer = new PacketBuffer(5000);
	public static GameString bracketSeparator;
	public static boolean cameraMoved;
	public static int cameraPitch;
	public static int dragToSlot;
	public static LoginCache entryCache = new LoginCache(64);
	public static GameString label19A;
	public static GameString label19B;
	public static GameString label7C;
	public static IndexedSprite[] scrollButtons;
	public static int useItemOnLocCount;
	public static int[] waveOffsets = new int[256];

	public byte[] bytes;
	public int length;

	public GameString() {
	}

	public static void clearStatics(byte guard) {
		inBuffer = null;
		bracketSeparator = null;
		entryCache = null;
		label19A = null;
		label19B = null;
		label7C = null;
		scrollButtons = null;
		waveOffsets = null;
	}

	/**
	 * The exception to throw for a RuntimeException caught in the method described by context
	 * (its name and arguments). An already wrapped exception gets the context appended.
	 */
	public static ReportedException wrapException(RuntimeException exception, String context) {
		if (exception instanceof ReportedException) {
			ReportedException reported = (ReportedException) exception;
			// Each method the exception passes through adds one space-separated entry to the
			// context.
			reported.context = reported.context + ' ' + context;
			return reported;
		}
		return new ReportedException(exception, context);
	}

	/**
	 * The settings the server gave the component (opcode 109; the node CachedArchive
	 * .getWidgetSettings reads), null when it gave none: only then is a drop of it reported.
	 */
	public static Object getDragProperties(Widget widget, int guard) {
		// The key puts the widget id in the high 32 bits and the component index in the low 32
		// bits. For example, id 3 and component 5 give 0x0000000300000005. The id is widened
		// first, because an int << 32 would not shift at all.
		return CursorSet.textQueue.get(false, widget.componentIndex + ((long) widget.id << 32));
	}

	/**
	 * One actor's step of the game tick, covering cycles cycles (players from
	 * AnimatedObject.updatePlayers, creatures from ChatLog.updateNpcs). Between the start and end
	 * cycles of a forced move (update block 0x400) the actor slides from its start tile to its end
	 * tile; otherwise it walks its tile history. Then it turns toward the actor it interacts with
	 * (a creature index, or 32768 + a player index) or, once, toward the tile it was told to face
	 * (absolute tile coordinates), by its turn speed a cycle. Last its three animations move on:
	 * the movement animation (frame runAnim, lastY cycles into it) loops, the spot animation
	 * (spotAnimationId, frame spotAnimationFrame, turnSpeed cycles) plays once from its start
	 * cycle, and the sequence (animationId, frame animationFrame, hitDelay cycles) starts after its delay and steps
	 * back by its loop count at the end, or ends.
	 */
	public static void processChild(Actor actor, int cycles, int guard) {
		// The forced move runs while gameCycle is after sizeX and up to and including turnState.
		if (actor.sizeX < FrameCounter.gameCycle && FrameCounter.gameCycle <= actor.turnState)
			ChannelMixStream.updateMovement((byte) 42, actor);
		else
			client.updateActorMovement(actor, 27152);
		if (actor.interactingEntity != -1) {
			Actor target;
			// Indices below 32768 are creatures. The local player comes from
			// TimerTask.localPlayer, not from the players table.
			if (actor.interactingEntity < 32768)
				target = CacheableNode.npcs[actor.interactingEntity];
			else if (actor.interactingEntity - 32768 == AccountInfo.localPlayerIndex)
				target = TimerTask.localPlayer;
			else
				target = TileInfo.players[actor.interactingEntity - 32768];
			// An actor standing on its target's spot keeps its orientation, since atan2(0, 0)
			// gives no direction.
			if (target != null && (actor.worldX != target.worldX || actor.worldY != target.worldY))
				// 325.949 turns radians into the 2048 steps of a circle; south is 0, west 512.
				actor.targetOrientation = (int) (Math.atan2(actor.worldX - target.worldX,
						actor.worldY - target.worldY) * 325.949) & 0x7ff;
		}
		if (actor.faceX != -1) {
			// Tile centre in world units is 128 per tile plus 64; for example, tile 10 of the
			// region is at 1344.
			int dx = actor.worldX - ((actor.faceX - ModelBuilder.regionBaseX) * 128 + 64);
			int dy = actor.worldY - ((actor.faceY - ChatRoom.regionBaseY) * 128 + 64);
			if (dx != 0 || dy != 0)
				actor.targetOrientation = (int) (Math.atan2(dx, dy) * 325.949) & 0x7ff;
			// A face-tile request acts once and is then cleared.
			actor.faceX = -1;
		}
		// arc is the turn still to make. Example: rotation 100, target 2000, rate 32 gives arc
		// 1900 > 1024, so rotation becomes 68.
		int arc = actor.targetOrientation - actor.rotation & 0x7ff;
		if (arc != 0 && actor.turnRate != 0) {
			if (arc <= actor.turnRate || arc >= 2048 - actor.turnRate)
				actor.rotation = actor.targetOrientation;
			else if (arc > 1024)
				actor.rotation = actor.rotation - actor.turnRate & 0x7ff;
			else
				actor.rotation = actor.rotation + actor.turnRate & 0x7ff;
			// Standing, the actor turns with its turn-on-the-spot animation.
			int turnAnimation = arc > 1024 ? actor.turnLeftOnSpotAnimationId : actor.turnRightOnSpotAnimationId;
			if (actor.movementAnimationId == actor.standAnimationId && turnAnimation != -1)
				actor.movementAnimationId = turnAnimation;
		}
		if (actor.movementAnimationId != -1) {
			Sequence movement = SequenceLoader.getSequence(2238, actor.movementAnimationId);
			actor.lastY += cycles;
			// At most one frame advances per call, even when cycles spans several frames; the rest
			// stays in lastY.
			if (actor.runAnim < movement.frameIds.length && actor.lastY > movement.frameDurations[actor.runAnim]) {
				actor.lastY -= movement.frameDurations[actor.runAnim];
				actor.runAnim++;
			}
			if (actor.runAnim >= movement.frameIds.length) {
				actor.lastY = 0;
				actor.runAnim = 0;
			}
		}
		if (actor.spotAnimationId != -1 && FrameCounter.gameCycle >= actor.spotAnimationStartCycle) {
			// A negative frame, meaning not yet started, begins at 0.
			if (actor.spotAnimationFrame < 0)
				actor.spotAnimationFrame = 0;
			int sequenceId = GameLogic.loadGraphic(actor.spotAnimationId, 32).sequenceId;
			// A graphic without a sequence ends at once.
			if (sequenceId == -1)
				actor.spotAnimationId = -1;
			else {
				Sequence graphic = SequenceLoader.getSequence(2238, sequenceId);
				actor.turnSpeed += cycles;
				if (actor.spotAnimationFrame < graphic.frameIds.length && actor.turnSpeed > graphic.frameDurations[actor.spotAnimationFrame]) {
					actor.turnSpeed -= graphic.frameDurations[actor.spotAnimationFrame];
					actor.spotAnimationFrame++;
				}
				if (actor.spotAnimationFrame >= graphic.frameIds.length)
					actor.spotAnimationId = -1;
			}
		}
		if (actor.animationId != -1 && actor.animationDelay == 0) {
			Sequence sequence = SequenceLoader.getSequence(2238, actor.animationId);
			actor.hitDelay += cycles;
			if (actor.animationFrame < sequence.frameIds.length && actor.hitDelay > sequence.frameDurations[actor.animationFrame]) {
				actor.hitDelay -= sequence.frameDurations[actor.animationFrame];
				actor.animationFrame++;
				// A frame sound is queued each time a new frame is reached.
				ModelPool.queueFrameSound(actor.animationFrame, (byte) -39, actor.worldX, actor.worldY, sequence);
			}
			if (actor.animationFrame >= sequence.frameIds.length) {
				// A loop count of -1 steps past the end: the sequence is over.
				actor.animationFrame -= sequence.loopBackFrames;
				actor.queueLength++;
				if (actor.animationFrame < 0 || actor.animationFrame >= sequence.frameIds.length)
					actor.animationId = -1;
			}
		}
		// The countdown runs after the check above, so the sequence starts on the call after the
		// delay reaches 0.
		if (actor.animationDelay > 0)
			actor.animationDelay = Math.max(0, actor.animationDelay - cycles);
	}

	/**
	 * A resumed session (login answer 15) reads its packets afresh: no packet is left half read,
	 * the count of ticks without a packet starts over, and the connection that dropped (kept by
	 * GameLogic.logout) is closed.
	 */
	public static void resetPending(byte guard) {
		IncomingPacket.opcode = -1;
		SessionData.idleTicks = 0;
		if (GameApplet.staleConnection != null) {
			GameApplet.staleConnection.close(5073);
			// Cleared after closing so the connection is closed only once.
			GameApplet.staleConnection = null;
		}
	}

	/** How many title screen images loading stage 60 waits for (LoadCounter.countReady). */
	public static int countRequired(byte guard) {
		return LoadCounter.TITLE_IMAGES;
	}

	/**
	 * Loading stage 85 waits for the whole sprite archive, before the textures that draw from it
	 * are set up: how far it is, in the nineteenths Actor.getIdleAnim counts. Missing groups are
	 * asked for.
	 */
	public static int countLoaded(CachedArchive store, boolean guard) {
		if (store.isComplete(-27293))
			return 19;
		// Capped at 18 so that 19 always means complete; for example, 50 percent gives 9.
		return Math.min(18, store.getCompletionPercent(0) * 19 / 100);
	}

	// ---- building

	public static GameString ofBytes(byte[] source, int start, int count) {
		GameString text = new GameString();
		// Always a copy, so the result never shares the source array.
		text.bytes = new byte[count];
		text.length = count;
		System.arraycopy(source, start, text.bytes, 0, count);
		return text;
	}

	/** Shrinks the byte array to the length in use. */
	public void compact(boolean guard) {
		if (bytes.length != length) {
			byte[] exact = new byte[length];
			System.arraycopy(bytes, 0, exact, 0, length);
			bytes = exact;
		}
	}

	public GameString finish(int guard) {
		return this;
	}

	public int length(int guard) {
		return length;
	}

	public int charAt(byte guard, int index) {
		return bytes[index] & 0xff;
	}

	/** A copy with one more character at the end. */
	public GameString append(int guard, int character) {
		GameString text = new GameString();
		text.bytes = new byte[length + 1];
		System.arraycopy(bytes, 0, text.bytes, 0, length);
		// Only the low byte of character is kept.
		text.bytes[length] = (byte) character;
		text.length = length + 1;
		return text;
	}

	public GameString substring(int guard, int start, int end) {
		// end is exclusive.
		return ofBytes(bytes, start, end - start);
	}

	public GameString trimTo(int start, byte guard) {
		return ofBytes(bytes, start, length - start);
	}

	public GameString copyText(byte guard) {
		return ofBytes(bytes, 0, length);
	}

	public byte[] readBytes(int guard) {
		byte[] copy = new byte[length];
		System.arraycopy(bytes, 0, copy, 0, length);
		return copy;
	}

	/**
	 * The bytes (ISO-8859-1) read as a URL; ServerLink fetches the world list from it and drops
	 * the fetch when the text is no URL.
	 */
	public java.net.URL toText(int guard) throws java.net.MalformedURLException {
		// ISO-8859-1 maps each byte to one char.
		return new java.net.URL(new String(bytes, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	// ---- case and spacing

	public static int lower(int c) {
		// Latin-1 upper-case accented letters 0xc0..0xde map 32 up, except 0xd7, the
		// multiplication sign. For example, 0xc9 becomes 0xe9.
		if (c >= 'A' && c <= 'Z' || c >= 0xc0 && c <= 0xde && c != 0xd7)
			return c + 32;
		return c;
	}

	public static int upper(int c) {
		// 0xf7, the division sign, is excluded; 0xff has no upper-case form here.
		if (c >= 'a' && c <= 'z' || c >= 0xe0 && c <= 0xfe && c != 0xf7)
			return c - 32;
		return c;
	}

	public static boolean isLetter(int c) {
		// A letter is whatever has two distinct cases under these mappings, so 0xdf and 0xff are
		// not letters.
		return lower(c) != upper(c);
	}

	public GameString toLower(byte guard) {
		GameString text = ofBytes(bytes, 0, length);
		for (int index = 0; index < length; index++)
			text.bytes[index] = (byte) lower(text.bytes[index] & 0xff);
		return text;
	}

	/** A lower-case copy (the item search compares these). */
	public GameString duplicate(boolean guard) {
		return toLower((byte) 0);
	}

	/** A lower-case copy of the typed line. */
	/** Without leading and trailing spaces (bytes up to 32). */
	public GameString trim(int guard) {
		int start = 0;
		int end = length;
		// Control bytes count as spaces too; all-space text gives an empty string.
		while (start < end && (bytes[start] & 0xff) <= 32)
			start++;
		while (end > start && (bytes[end - 1] & 0xff) <= 32)
			end--;
		return ofBytes(bytes, start, end - start);
	}

	public GameString splitAfter(byte guard) {
		return trim(0);
	}

	/** The display form of a name: '_' becomes a space and each word starts upper case. */
	public GameString formatName(int guard) {
		GameString text = ofBytes(bytes, 0, length);
		boolean wordStart = true;
		for (int index = 0; index < length; index++) {
			int c = text.bytes[index] & 0xff;
			if (c == '_')
				c = ' ';
			if (wordStart)
				c = upper(c);
			else
				c = lower(c);
			// wordStart follows the converted byte, so '_' also starts a word: "bob_smith" gives
			// "Bob Smith".
			wordStart = c == ' ';
			text.bytes[index] = (byte) c;
		}
		return text;
	}

	/** Sentence case: upper case after the start and after '.', '!' or '?', lower case elsewhere. */
	public GameString normalize(boolean guard) {
		GameString text = ofBytes(bytes, 0, length);
		boolean sentenceStart = true;
		for (int index = 0; index < length; index++) {
			int c = text.bytes[index] & 0xff;
			// Non-letters after a stop keep the flag set: "hello. WORLD" gives "Hello. World".
			if (sentenceStart && isLetter(c)) {
				c = upper(c);
				sentenceStart = false;
			} else {
				c = lower(c);
			}
			if (c == '.' || c == '!' || c == '?')
				sentenceStart = true;
			text.bytes[index] = (byte) c;
		}
		return text;
	}

	/** As many '*' as there are characters (a password field). */
	public GameString masked(byte guard) {
		GameString text = new GameString();
		text.bytes = new byte[length];
		text.length = length;
		for (int index = 0; index < length; index++)
			text.bytes[index] = (byte) '*';
		return text;
	}

	// ---- comparing and searching

	/** Equal texts, ignoring case. */
	public boolean matches(GameString other, byte guard) {
		if (other == null || other.length != length)
			return false;
		for (int index = 0; index < length; index++) {
			if (lower(bytes[index] & 0xff) != lower(other.bytes[index] & 0xff))
				return false;
		}
		return true;
	}

	/** This text starts with prefix. */
	public boolean matches(int guard, GameString prefix) {
		if (prefix.length > length)
			return false;
		for (int index = 0; index < prefix.length; index++) {
			// Case-sensitive, unlike matches(GameString, byte).
			if (bytes[index] != prefix.bytes[index])
				return false;
		}
		return true;
	}

	public boolean endsWith(byte guard, GameString suffix) {
		int offset = length - suffix.length;
		if (offset < 0)
			return false;
		for (int index = 0; index < suffix.length; index++) {
			if (bytes[offset + index] != suffix.bytes[index])
				return false;
		}
		return true;
	}

	/** Exactly equal texts. */
	public boolean contentEquals(int guard, GameString other) {
		if (other == null || other.length != length)
			return false;
		for (int index = 0; index < length; index++) {
			if (bytes[index] != other.bytes[index])
				return false;
		}
		return true;
	}

	/** Orders texts byte by byte (unsigned), a prefix first. */
	public int compare(int guard, GameString other) {
		int common = length < other.length ? length : other.length;
		for (int index = 0; index < common; index++) {
			int a = bytes[index] & 0xff;
			int b = other.bytes[index] & 0xff;
			if (a != b)
				return a - b;
		}
		// A common prefix falls to the length difference, so "ab" sorts before "abc".
		return length - other.length;
	}

	/** The first index of text inside this text, or -1. */
	public int indexOf(GameString text, byte guard) {
		// An empty text is found at 0.
		for (int start = 0; start + text.length <= length; start++) {
			int index = 0;
			while (index < text.length && bytes[start + index] == text.bytes[index])
				index++;
			if (index == text.length)
				return start;
		}
		return -1;
	}

	/** The first index of the character c, or -1. */
	public int findChar(int guard, int c) {
		for (int index = 0; index < length; index++) {
			// c is compared to the unsigned byte, so it matches only for 0..255.
			if ((bytes[index] & 0xff) == c)
				return index;
		}
		return -1;
	}

	// ---- numbers

	/** Holds a decimal number: digits with an optional leading '-'. */
	public boolean hasMore(byte guard) {
		int start = length > 0 && bytes[0] == '-' ? 1 : 0;
		// Empty text or a lone '-' is not a number. There is no length limit, and nextValue wraps
		// past the int range.
		if (start >= length)
			return false;
		for (int index = start; index < length; index++) {
			if (bytes[index] < '0' || bytes[index] > '9')
				return false;
		}
		return true;
	}

	/** The decimal number this text holds (see hasMore). */
	public int nextValue(int guard) {
		boolean negative = length > 0 && bytes[0] == '-';
		int value = 0;
		// Non-digits are not checked here; for example, "-42" gives -42.
		for (int index = negative ? 1 : 0; index < length; index++)
			value = value * 10 + (bytes[index] - '0');
		return negative ? -value : value;
	}

	/**
	 * The name as a base-37 number: a-z (either case) are 1-26, 0-9 are 27-36, anything else is
	 * 0; at most 12 characters count, and trailing zeros are dropped.
	 */
	public long toText(byte guard) {
		long hash = 0L;
		// At most 12 characters, because 37^12 (about 6.6e18) still fits in a long.
		for (int index = 0; index < length && index < 12; index++) {
			int c = bytes[index] & 0xff;
			hash *= 37L;
			if (c >= 'A' && c <= 'Z')
				hash += c + 1 - 'A';
			else if (c >= 'a' && c <= 'z')
				hash += c + 1 - 'a';
			else if (c >= '0' && c <= '9')
				hash += c + 27 - '0';
		}
		// Trailing characters that count 0 vanish: "ab" gives 1*37 + 2 = 39, and "a_" gives 1, the
		// same as "a".
		while (hash % 37L == 0L && hash != 0L)
			hash /= 37L;
		return hash;
	}
}
