/*
 * Groups shared static fields with static routines for reading server packets, queueing file
 * fetches, clearing statics and sleeping. processPacket reads at most one packet per call from
 * NetworkState.connection into GameString.inBuffer. IncomingPacket.opcode and
 * ClientState.packetSize persist between calls, so a packet whose bytes have not all arrived is
 * finished on a later call. It then dispatches on the opcode to update widgets, chat, friends,
 * channel members, varps, camera, interfaces and scene state held in other classes' statics, and
 * restores opcode to -1. queueFileRequest files a request under a key built from group and x into
 * urgent or normal tables and may itself call processPacket.
 */
import java.awt.Image;
import java.io.IOException;

public abstract class BitmapPool {

	/**
	 * Counts calls to queueFileRequest.
	 */
	public static int addToCacheCount;
	/**
	 * Four entries, all 1 at load; clearStatics replaces the array with null.
	 */
	public static int[] poolFlags = { 1, 1, 1, 1 };
	/**
	 * Each GameString field here is built by ActionHandler.createEncodedText with its own numeric
	 * second argument; clearStatics nulls each one.
	 */
	public static GameString inUseString = ActionHandler
			.createEncodedText("Ihr Spielkonto wird bereits benutzt)3", -103);
	public static GameString levelString = ActionHandler.createEncodedText("level)2",
			-86);
	public static int flagCounter;
	/**
	 * A 104 by 104 grid of ints, all zero at load.
	 */
	public static int[][] tileFlags = new int[104][104];
	/**
	 * Starts as the same object as levelString, not a copy; clearStatics nulls both references.
	 */
	public static GameString defaultString = levelString;
	public static Archive archive;
	/**
	 * Null at load; clearStatics sets it to null again.
	 */
	public static int[] poolCounts;
	/**
	 * Counts calls to sleep, including calls whose arguments lead to no sleep.
	 */
	public static int queueLongValueCount;
	public static Image poolImage;
	public static GameString selectLabel = ActionHandler
			.createEncodedText("Select", -91);
	/**
	 * Starts as the same object as selectLabel.
	 */
	public static GameString selectedLabel = selectLabel;
	/** Archive 1: the frame bases (skeletons) the animation frames name. */
	public static Archive fallbackArchive;
	public static GameString nullString = null;
	public static GameString spareLabel = ActionHandler
			.createEncodedText("blaugr-Un:", -93);
	public static GameString promptString = ActionHandler
			.createEncodedText(")3", -95);
	public static GameString ignoreString = ActionHandler
			.createEncodedText("Ignorieren", -113);
	/**
	 * Counts calls to processPacket, including calls that find no connection or no data.
	 */
	public static int processPacketCount;

	/**
	 * Abstract with no body here; each subclass decides what byte array an int yields.
	 */
	public abstract byte[] loadBytes(int i);

	/**
	 * Returns false when there is no connection, no byte waiting, or the header or body has not
	 * fully arrived, and for opcode 35. Returns true once a packet is handled, and also after an
	 * error report or a logout on IOException, since the catch blocks fall through to the final
	 * return.
	 */
	public static boolean processPacket(int i) {
		try {
			processPacketCount++;
			if (NetworkState.connection == null)
				return false;
			// Each later read subtracts what it consumed from available, so the body check
			// compares packetSize with what is actually left.
			int available = NetworkState.connection.availableBytes((byte) -47);
			// ~available == -1 holds only when available is 0; the call returns with opcode and
			// packetSize untouched.
			if (~available == -1)
				return false;
			// ~opcode == 0 means opcode is -1, the idle marker each handled branch restores; only
			// then is a new opcode byte read. If an earlier call read the opcode but returned
			// early, this step is skipped and that opcode is reused.
			if (~IncomingPacket.opcode == 0) {
				available--;
				NetworkState.connection.readFully(true, 0,
						(GameString.inBuffer.payload), 1);
				GameString.inBuffer.position = 0;
				IncomingPacket.opcode = GameString.inBuffer
						.readOpcode((byte) -85);
				// The ClientData.packetSizes table is indexed by opcode, so every opcode that can
				// arrive needs an entry there.
				ClientState.packetSize = (ClientData.packetSizes[IncomingPacket.opcode]);
			}
			// a size of -1 means a one-byte length prefix, -2 a two-byte one
			if (~ClientState.packetSize == 0) {
				// ~available >= -1 means available <= 0: the length byte is missing, so the call
				// returns with packetSize still -1 for the next attempt.
				if (~available >= -1)
					return false;
				available--;
				NetworkState.connection.readFully(true, 0,
						(GameString.inBuffer.payload), 1);
				// Once packetSize holds the real length it is no longer -1, so a later call
				// resuming this packet skips the prefix. Example: a prefix byte 0xC8 gives 200.
				ClientState.packetSize = (GameString.inBuffer.payload[0] & 0xff);
			}
			// ~packetSize == 1 holds only for -2; available <= 1 means the two length bytes are
			// not both there yet.
			if (~ClientState.packetSize == 1) {
				if (available <= 1)
					return false;
				available -= 2;
				NetworkState.connection.readFully(true, 0,
						(GameString.inBuffer.payload), 2);
				GameString.inBuffer.position = 0;
				// position is reset first so readUnsignedShort takes the two prefix bytes just
				// read into the start of payload.
				ClientState.packetSize = (GameString.inBuffer
						.readUnsignedShort(-4853));
			}
			// The body is read only when all of it is available; otherwise opcode and the resolved
			// packetSize persist for the next call. A size of 0 passes and reads nothing.
			if (ClientState.packetSize > available)
				return false;
			// Every body is read to the start of payload with position 0, so bytes a handler
			// leaves unread never carry into the next packet.
			GameString.inBuffer.position = 0;
			NetworkState.connection
					.readFully(true, 0,
							(GameString.inBuffer.payload),
							ClientState.packetSize);
			// Cleared only after a full body is in; a call that returns early leaves idleTicks
			// alone.
			SessionData.idleTicks = 0;
			// This keeps the last three opcodes. lastOpcode holds the current one, secondLastOpcode the
			// previous one and thirdLastOpcode the one before that. The T1 and T2 error reports
			// print the last two.
			RenderSettings.thirdLastOpcode = TileCache.secondLastOpcode;
			TileCache.secondLastOpcode = client.lastOpcode;
			client.lastOpcode = IncomingPacket.opcode;
			// ~opcode == -127 matches opcode 126, one channel member joining or leaving. The name
			// hash's top bit marks a leave; a world short and one discarded byte follow.
			if (~IncomingPacket.opcode == -127) {
				long l = (GameString.inBuffer.readLong((byte) 32));
				int world = (GameString.inBuffer.readUnsignedShort(-4853));
				GameString.inBuffer.readByte(-110);
				int leaving = 0;
				// ~(l & sign bit) != -1 is true whenever the sign bit is set, so any negative hash
				// means leaving.
				if (~(l & 0x8000000000000000L) != -1L)
					leaving = 1;
				if (leaving == 0) {
					// Joining is refused once 100 members are held; the packet is still consumed
					// and true returned.
					if (ChannelInfo.channelSize >= 100) {
						IncomingPacket.opcode = -1;
						return true;
					}
					ChannelMember member = new ChannelMember();
					member.nameHash = l;
					member.name = (LabelTable
							.base37ToName((byte) -54, member.nameHash));
					member.world = world;
					int index;
					// Insertion step: walks down from the last member (~index <= -1 means index >=
					// 0), shifting each member that compares after the new one up a slot. Example:
					// members [ann, cat] and new bob: cat moves to slot 2, ann compares before bob
					// and ends the walk, bob goes into slot 1.
					for (index = ChannelInfo.channelSize - 1; ~index <= -1; index--) {
						int order = (SessionData.channelMembers[index].name
								.compare(-1, member.name));
						// Prints each comparison result to standard output.
						System.out.println("co=" + order);
						// A result of 0 (~order == -1) means the name is already listed; the
						// packet is dropped with no change and no gameCycle stamp.
						if (~order == -1) {
							IncomingPacket.opcode = -1;
							return true;
						}
						// ~order > -1 means order is negative: this member sorts before the new
						// one, which goes just above it.
						if (~order > -1)
							break;
						SessionData.channelMembers[1 + index] = (SessionData.channelMembers[index]);
					}
					// index - -1 is index + 1; after a walk through every member index is -1 and
					// the new member lands in slot 0.
					SessionData.channelMembers[index - -1] = (member);
					ChannelInfo.channelSize++;
				} else {
					// A leave with an empty list consumes the packet and returns before the
					// gameCycle stamp.
					if (ChannelInfo.channelSize == 0) {
						IncomingPacket.opcode = -1;
						return true;
					}
					// The leave flag is stripped so the hash can equal the stored nameHash.
					l &= 0x7fffffffffffffffL;
					int found = 0;
					int index;
					// The empty loop stops at the first member whose hash and world both match;
					// with no match, index ends at channelSize and nothing changes.
					for (index = 0; (index < ChannelInfo.channelSize
							&& (l != (SessionData.channelMembers[index].nameHash) || (world != (SessionData.channelMembers[index].world)))); index++) {
						/* empty */
					}
					if (ChannelInfo.channelSize > index) {
						// Shifts later members down one slot (the ~ test means index < channelSize
						// - 1) and nulls the old last slot so no stale entry stays past the new
						// size.
						for (; (~index > ~(ChannelInfo.channelSize - 1)); index++)
							SessionData.channelMembers[index] = (SessionData.channelMembers[1 + index]);
						SessionData.channelMembers[ChannelInfo.channelSize - 1] = (null);
						ChannelInfo.channelSize--;
					}
				}
				IncomingPacket.opcode = -1;
				// Stamped on every join or leave path that reaches here, including a leave whose
				// member was not found.
				FogSettings.pendingCount = FrameCounter.gameCycle;
				return true;
			}
			// ~opcode == -51 matches 50, which replaces a whole item container. A widgetId below
			// -70000 moves containerId up by 32768; a negative widgetId gives no widget, so only
			// the container side is updated.
			if (~IncomingPacket.opcode == -51) {
				LoginCache.tabDirty = true;
				int widgetId = (GameString.inBuffer.readInt((byte) (70)));
				int containerId = (GameString.inBuffer.readUnsignedShort(-4853));
				if (widgetId < -70000)
					containerId += 32768;
				Widget widget;
				if (~widgetId <= -1)
					widget = (ChatRoom.getWidget(89, widgetId));
				else
					widget = null;
				if (widget != null) {
					// Clears every widget slot first, so slots past the sent count end up empty.
					for (int slot = 0; (~slot > (~widget.itemIds.length)); slot++) {
						widget.itemIds[slot] = 0;
						widget.itemAmounts[slot] = 0;
					}
				}
				// The container is reset here before setSlotValue refills it slot by slot.
				GameState.resetContainer(11730, containerId);
				int count = (GameString.inBuffer.readUnsignedShort(-4853));
				for (int slot = 0; ~count < ~slot; slot++) {
					// Each entry is an item short then an amount byte; a byte of 255 escapes to a
					// full int read with readIntLE, so large amounts take five bytes.
					int itemId = (GameString.inBuffer.readUShortAdd(false));
					int amount = (GameString.inBuffer.readUByteC(-15432));
					if (amount == 255)
						amount = (GameString.inBuffer.readIntLE(255));
					// Entries beyond the widget's itemIds length still reach the container but are
					// not stored on the widget.
					if (widget != null
							&& (~(widget.itemIds.length) < ~slot)) {
						widget.itemIds[slot] = itemId;
						widget.itemAmounts[slot] = amount;
					}
					// setSlotValue gets itemId - 1 while the widget keeps the id as read, so a
					// sent 0 reaches the container as -1.
					ModelBuilder.setSlotValue(amount, containerId, -1403, slot,
							itemId - 1);
				}
				DownloadRequest.inventoryCycle = FrameCounter.gameCycle;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Zeroes both varp copies for every index whose config loads with configType 0;
			// indexes with no config or another type keep their values, and applyConfig is not
			// called.
			if (IncomingPacket.opcode == 0) {
				for (int index = 0; (~SoundRenderer.varpCount < ~index); index++) {
					SceneManager config = (CachedArchive
							.loadModelFromCache((byte) 47, index));
					if (config != null
							&& (config.configType == 0)) {
						NameCodec.serverVarps[index] = 0;
						ConnectAttempts.clientVarps[index] = 0;
					}
				}
				LoginCache.tabDirty = true;
				IncomingPacket.opcode = -1;
				// The chat area is marked dirty only while a dialog interface is open, that is
				// dialogInterfaceId is not -1.
				if (BitMath2.dialogInterfaceId != -1)
					ClientState.chatDirty = true;
				FogSettings.pendingCount = FrameCounter.gameCycle;
				return true;
			}
			if (IncomingPacket.opcode == 14) {
				// In opcode 14, bit 0 of flags reaches setPosition as a boolean. flags >> 1 (the
				// shift constant reduces to 1) becomes ClientState.plane. Example: flags 5
				// give true and 2.
				int localX = (GameString.inBuffer.readUByteAdd((byte) 123));
				int localY = (GameString.inBuffer.readUByte((byte) -50));
				int flags = (GameString.inBuffer.readUByte((byte) -50));
				ClientState.plane = flags >> -941608031;
				TimerTask.localPlayer.setPosition(
						localY, (~(1 & flags) == -2), 21, localX);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 231 reads a short, a byte and an int and drops all three, changing no state.
			if (~IncomingPacket.opcode == -232) {
				GameString.inBuffer.readUnsignedShort(-4853);
				GameString.inBuffer.readUByteC(-15432);
				GameString.inBuffer.readIntInverse(15252);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 111 is a private message: sender hash, a 16-bit and a 24-bit part of a
			// message id, the sender's rank, then the text.
			if (IncomingPacket.opcode == 111) {
				long l = GameString.inBuffer.readLong((byte) 91);
				long high = (GameString.inBuffer.readUnsignedShort(-4853));
				long low = (GameString.inBuffer.readMedium(true));
				int ignored = 0;
				// For a long the shift count reduces to 32, so messageId = low + high * 2^32; high
				// 1 and low 5 give 4294967301.
				long messageId = low + (high << -1679923040);
				int rank = (GameString.inBuffer.readUByte((byte) -50));
				// Scans the 100-entry ring of recent message ids so a repeated id is shown only
				// once.
				for (int index = 0; ~index > -101; index++) {
					if (~BitMath2.recentMessageIds[index] == ~messageId) {
						ignored = 1;
						break;
					}
				}
				// Only ranks 0 and 1 are checked against the ignore list; higher ranks get through
				// even when ignored.
				if (rank <= 1) {
					for (int index = 0; (~WindowFocus.ignoreCount < ~index); index++) {
						if (~l == ~RuntimeExceptionWrapper.ignoreList[index]) {
							ignored = 1;
							break;
						}
					}
				}
				// ~muteState == -1 means muteState is 0; otherwise nothing is shown and the id is
				// not recorded.
				if (ignored == 0 && ~InputState.muteState == -1) {
					BitMath2.recentMessageIds[ArchiveCleaner.recentMessageIndex] = messageId;
					// The write index wraps at 100, overwriting the oldest id: after 99 comes 0.
					ArchiveCleaner.recentMessageIndex = ((1 + ArchiveCleaner.recentMessageIndex) % 100);
					// The text is read only on this path, then normalized and filtered; when it is
					// skipped the leftover bytes are harmless because the next packet starts at
					// position 0.
					GameString message = (TextFilter
							.filterText((NodeTable.readChatText(
									GameString.inBuffer, -48))
									.normalize(true)));
					// Ranks 2 and 3 get IncomingPacket.rankHighTag before the name, and rank 1
					// gets CachedArchive.crownTag; both use task type 7. Every other rank uses
					// type 3 with no tag.
					if (~rank == -3 || ~rank == -4)
						MillisTimer
								.addChatMessage(7,
										(byte) 105,
										message,
										(TileMap
												.concat(
														(new GameString[] {
																(IncomingPacket.rankHighTag),
																(LabelTable
																		.base37ToName(
																				(byte) -54,
																				l)
																		.formatName(-98)) }),
														(byte) 112)));
					else if (rank != 1)
						MillisTimer
								.addChatMessage(3,
										(byte) 76,
										message,
										(LabelTable
												.base37ToName((byte) -54, l)
												.formatName(-98)));
					else
						MillisTimer
								.addChatMessage(7,
										(byte) 72,
										message,
										(TileMap
												.concat(
														(new GameString[] {
																(CachedArchive.crownTag),
																(LabelTable
																		.base37ToName(
																				(byte) -54,
																				l)
																		.formatName(-98)) }),
														(byte) 123)));
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 240 locks the camera and sets its target tile, height and two speed bytes.
			if (IncomingPacket.opcode == 240) {
				CameraState.cameraLocked = true;
				ModelBuilder.cameraTileX = (GameString.inBuffer
						.readUByte((byte) -50));
				RenderSettings.cameraTileY = (GameString.inBuffer
						.readUByte((byte) -50));
				CameraConfig.cameraHeight = (GameString.inBuffer
						.readUnsignedShort(-4853));
				FormatUtil.cameraBaseSpeed = (GameString.inBuffer
						.readUByte((byte) -50));
				ErrorCounter.cameraMoveSpeed = (GameString.inBuffer
						.readUByte((byte) -50));
				// A move speed of 100 or more places the camera immediately: each tile coordinate
				// becomes its center in 128-unit world space, e.g. tile 10 gives 64 + 1280 = 1344,
				// and cameraZ is the ground height there minus cameraHeight.
				if (ErrorCounter.cameraMoveSpeed >= 100) {
					ConfigOptions.cameraY = (64 + RenderSettings.cameraTileY * 128);
					BitMath.cameraX = (64 + ModelBuilder.cameraTileX * 128);
					LoginCache.cameraZ = -CameraConfig.cameraHeight
							+ ArchiveCleaner.getTileHeight(128,
									ConfigOptions.cameraY,
									ClientState.plane,
									BitMath.cameraX);
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// ~opcode == -104 matches 103, the screen overlay interface; a signed short allows -1.
			// Sequence counters are reset only for ids of 0 or above.
			if (~IncomingPacket.opcode == -104) {
				int interfaceId = (GameString.inBuffer.readShortAdd(2));
				if (~interfaceId <= -1)
					CachedArchive.resetSequenceCounters((byte) 75, interfaceId);
				// The old overlay is unloaded only when the id changes; processSubs runs for the
				// current id either way.
				if (~LinkedQueue.screenOverlayId != ~interfaceId) {
					InterfaceLoader.unloadInterface(LinkedQueue.screenOverlayId,
							(byte) 127);
					LinkedQueue.screenOverlayId = interfaceId;
				}
				AbstractRenderer.processSubs((byte) -60, LinkedQueue.screenOverlayId);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Three bytes give public, private and trade chat modes in that order; both flags make
			// the chat redraw.
			if (IncomingPacket.opcode == 65) {
				ChatSettings.publicChatMode = (GameString.inBuffer
						.readUByte((byte) -50));
				ModIconNode.privateChatMode = (GameString.inBuffer
						.readUByte((byte) -50));
				FontTable.tradeChatMode = (GameString.inBuffer
						.readUByte((byte) -50));
				client.chatModesChanged = true;
				ClientState.chatDirty = true;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 5 hands the whole body length to readMethodTable, which reads from inBuffer
			// into RequestHolder.serverRequests.
			if (~IncomingPacket.opcode == -6) {
				IntLookupTable.readMethodTable(-111,
						ClientState.packetSize, RequestHolder.serverRequests,
						GameString.inBuffer);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 162 sets an int varp. The server copy always takes the value; the client
			// copy, applyConfig and the dirty flags change only when the value differs, so
			// resending the same value redraws nothing.
			if (~IncomingPacket.opcode == -163) {
				int varpId = (GameString.inBuffer.readUShortLE(-128));
				int value = (GameString.inBuffer.readIntMiddle(12));
				NameCodec.serverVarps[varpId] = value;
				if (ConnectAttempts.clientVarps[varpId] != value) {
					ConnectAttempts.clientVarps[varpId] = value;
					ConfigOptions.applyConfig(125, varpId);
					if (BitMath2.dialogInterfaceId != -1)
						ClientState.chatDirty = true;
					LoginCache.tabDirty = true;
				}
				FogSettings.pendingCount = FrameCounter.gameCycle;
				IncomingPacket.opcode = -1;
				return true;
			}
			// In opcode 254, when the value equals LoginCache.selectedTab, selectedTab moves to 3,
			// or to 1 when that value is 3.
			if (~IncomingPacket.opcode == -255) {
				GameState.flashTab = (GameString.inBuffer
						.readUByteC(-15432));
				if (~GameState.flashTab == ~LoginCache.selectedTab) {
					if (~GameState.flashTab != -4)
						LoginCache.selectedTab = 3;
					else
						LoginCache.selectedTab = 1;
					LoginCache.tabDirty = true;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 104 builds rotationSpeed from two 16-bit parts; the shift count reduces to
			// 16, so low 3 and high 2 give 3 + 2 * 65536 = 131075.
			if (IncomingPacket.opcode == 104) {
				int low = (GameString.inBuffer.readUShortLE(-128));
				int widgetId = (GameString.inBuffer.readIntMiddle(12));
				int high = (GameString.inBuffer.readUShortAdd(false));
				Widget widget = (ChatRoom
						.getWidget(58, widgetId));
				widget.rotationSpeed = (low + (high << -727425584));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 199 clears animationId on every loaded player and npc; null slots are
			// skipped.
			if (IncomingPacket.opcode == 199) {
				for (int index = 0; (~TileInfo.players.length < ~index); index++) {
					if (TileInfo.players[index] != null)
						TileInfo.players[index].animationId = -1;
				}
				for (int index = 0; (~CacheableNode.npcs.length < ~index); index++) {
					if (CacheableNode.npcs[index] != null)
						CacheableNode.npcs[index].animationId = -1;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 7 updates single container slots, reading entries until position reaches
			// packetSize, so the body length alone bounds the list. A negative widgetId means no
			// widget; one below -70000 adds 32768 to containerId.
			if (IncomingPacket.opcode == 7) {
				LoginCache.tabDirty = true;
				int widgetId = (GameString.inBuffer.readInt((byte) -86));
				int containerId = (GameString.inBuffer.readUnsignedShort(-4853));
				Widget widget;
				if (~widgetId > -1)
					widget = null;
				else
					widget = (ChatRoom.getWidget(62, widgetId));
				if (widgetId < -70000)
					containerId += 32768;
				while ((GameString.inBuffer.position < ClientState.packetSize)) {
					// Each entry is a smart slot number then an item short; item 0 carries no
					// amount byte and leaves amount 0. An amount byte of 255 escapes to a full
					// int.
					int slot = (GameString.inBuffer
							.readSmart(false));
					int amount = 0;
					int itemId = (GameString.inBuffer
							.readUnsignedShort(-4853));
					if (itemId != 0) {
						amount = (GameString.inBuffer
								.readUByte((byte) -50));
						if (~amount == -256)
							amount = (GameString.inBuffer
									.readInt((byte) 84));
					}
					// Widget slots are written only for 0 <= slot < length, while setSlotValue
					// receives every entry.
					if (widget != null && ~slot <= -1
							&& (slot < (widget.itemIds).length)) {
						widget.itemIds[slot] = itemId;
						widget.itemAmounts[slot] = amount;
					}
					ModelBuilder.setSlotValue(amount, containerId, -1403, slot,
							itemId - 1);
				}
				DownloadRequest.inventoryCycle = FrameCounter.gameCycle;
				IncomingPacket.opcode = -1;
				return true;
			}
			// In opcode 145, widgetId >> 16 (the constant reduces to 16) is the interface part.
			// The tab redraws only when that interface sits in tab LoginCache.selectedTab.
			if (IncomingPacket.opcode == 145) {
				int widgetId = (GameString.inBuffer.readInt((byte) 10));
				GameString text = (GameString.inBuffer
						.readString(-126));
				Widget widget = (ChatRoom
						.getWidget(83, widgetId));
				widget.text = text;
				if (~Packet.tabInterfaces[LoginCache.selectedTab] == ~(widgetId >> 323646448))
					LoginCache.tabDirty = true;
				IncomingPacket.opcode = -1;
				return true;
			}
			// In opcode 1, type 1 reads a short into HintState.hintArrowNpcIndex and type 10 one into
			// GameCanvas.hintTarget. Types 2 to 6 read a tile with an offset inside it; other
			// types read nothing more.
			if (~IncomingPacket.opcode == -2) {
				FrameTimer.hintArrowType = (GameString.inBuffer
						.readUByte((byte) -50));
				// Type 1 reads only an npc index short; it is not in the tile range below.
				if (~FrameTimer.hintArrowType == -2)
					HintState.hintArrowNpcIndex = (GameString.inBuffer
							.readUnsignedShort(-4853));
				// ~hintArrowType >= -7 means type <= 6. Types 2 to 6 pick an offset pair inside
				// the 128-unit tile: 2 the center (64, 64), 3 and 4 the middle of the edges at x 0
				// and x 128, 5 and 6 the middle of the edges at y 0 and y 128.
				if (FrameTimer.hintArrowType >= 2
						&& (~FrameTimer.hintArrowType >= -7)) {
					if (FrameTimer.hintArrowType == 2) {
						ViewConfig.hintArrowOffsetX = 64;
						ClientState.hintArrowOffsetY = 64;
					}
					if (FrameTimer.hintArrowType == 3) {
						ClientState.hintArrowOffsetY = 64;
						ViewConfig.hintArrowOffsetX = 0;
					}
					if (FrameTimer.hintArrowType == 4) {
						ClientState.hintArrowOffsetY = 64;
						ViewConfig.hintArrowOffsetX = 128;
					}
					if (~FrameTimer.hintArrowType == -6) {
						ViewConfig.hintArrowOffsetX = 64;
						ClientState.hintArrowOffsetY = 0;
					}
					if (~FrameTimer.hintArrowType == -7) {
						ViewConfig.hintArrowOffsetX = 64;
						ClientState.hintArrowOffsetY = 128;
					}
					// Types 2 to 6 are all stored as 2 afterwards, only the offsets keeping them
					// apart; two tile coordinate shorts and a height byte follow.
					FrameTimer.hintArrowType = 2;
					GraphicDefinition.hintArrowTileX = (GameString.inBuffer
							.readUnsignedShort(-4853));
					LayoutMetrics.hintArrowTileY = (GameString.inBuffer
							.readUnsignedShort(-4853));
					Player.hintArrowHeight = (GameString.inBuffer
							.readUByte((byte) -50));
				}
				// ~hintArrowType == -11 matches 10, which reads one short into
				// GameCanvas.hintPlayerIndex; a type already rewritten to 2 cannot match.
				if (~FrameTimer.hintArrowType == -11)
					GameCanvas.hintPlayerIndex = (GameString.inBuffer
							.readUnsignedShort(-4853));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 117 sets the dialog interface from a signed short; an unchanged id skips the
			// unload but still marks chat dirty and runs processSubs.
			if (~IncomingPacket.opcode == -118) {
				int interfaceId = (GameString.inBuffer.readShort(106));
				if (~interfaceId != ~BitMath2.dialogInterfaceId) {
					InterfaceLoader.unloadInterface(BitMath2.dialogInterfaceId,
							(byte) 70);
					BitMath2.dialogInterfaceId = interfaceId;
				}
				ClientState.chatDirty = true;
				AbstractRenderer.processSubs((byte) -60, BitMath2.dialogInterfaceId);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 188 is a server text. Texts ending in the trade, duel or challenge suffix
			// become request messages from the name before the first nameSeparator, dropped when
			// that name's hash is ignored or muteState is not 0; other text is shown as type 0
			// with an empty name.
			if (~IncomingPacket.opcode == -189) {
				GameString message = (GameString.inBuffer
						.readString(-127));
				if (message.endsWith((byte) 104, SkillTable.tradeRequestSuffix)) {
					GameString name = (message.substring(
							0,
							0,
							(message
									.indexOf(ErrorCounter.nameSeparator,
											(byte) -62))));
					// toText turns the name into a long hash, so the ignore check matches list
					// entries by hash rather than by text.
					long hash = (name.toText((byte) 69));
					int ignored = 0;
					for (int index = 0; (WindowFocus.ignoreCount > index); index++) {
						if (~RuntimeExceptionWrapper.ignoreList[index] == ~hash) {
							ignored = 1;
							break;
						}
					}
					if (ignored == 0 && ~InputState.muteState == -1)
						MillisTimer.addChatMessage(4, (byte) 98,
								AudioCues.tradeRequestText, name);
				} else if (message.endsWith((byte) 104,
						IntEntry.duelRequest)) {
					GameString name = (message.substring(
							0,
							0,
							(message
									.indexOf(ErrorCounter.nameSeparator,
											(byte) -62))));
					long hash = (name.toText((byte) 69));
					int ignored = 0;
					for (int index = 0; (~WindowFocus.ignoreCount < ~index); index++) {
						if (hash == (RuntimeExceptionWrapper.ignoreList[index])) {
							ignored = 1;
							break;
						}
					}
					if (ignored == 0 && (~InputState.muteState == -1))
						MillisTimer.addChatMessage(8, (byte) 111, ChatInput.duelRequestText, name);
				} else if (message.endsWith((byte) 112,
						Actor.chalreqText)) {
					GameString name = (message.substring(
							0,
							0,
							(message
									.indexOf(ErrorCounter.nameSeparator,
											(byte) -62))));
					long hash = (name.toText((byte) 69));
					int ignored = 0;
					for (int index = 0; (~WindowFocus.ignoreCount < ~index); index++) {
						if ((RuntimeExceptionWrapper.ignoreList[index]) == hash) {
							ignored = 1;
							break;
						}
					}
					// A challenge shows part of the received text: from one character past the
					// separator up to nine characters before the end.
					if (ignored == 0 && (~InputState.muteState == -1))
						MillisTimer.addChatMessage(8, (byte) 82, (message.substring(
								0,
								1 + message.indexOf(ErrorCounter.nameSeparator,
										(byte) -62),
								-9 + message.length(-101))), name);
				} else
					MillisTimer.addChatMessage(0, (byte) 95, message, GraphicDefinition.emptyText);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 62 closes any chat interface (~chatInterfaceId != 0 means it is not -1), ends
			// active input, clears the pending text and sets inputMode 1.
			if (~IncomingPacket.opcode == -63) {
				if (~TileCache.chatInterfaceId != 0) {
					InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
							(byte) 107);
					TileCache.chatInterfaceId = -1;
				}
				ClientState.inputActive = false;
				IncomingPacket.opcode = -1;
				ChatInput.pendingTextC = GraphicDefinition.emptyText;
				ConnectState.inputMode = 1;
				ClientState.chatDirty = true;
				return true;
			}
			// Opcodes 224, 105 and 128 each set a widget model, with modelType 2, 1 and 3; opcode
			// 128 takes the id from the local player's appearance instead of the packet.
			if (IncomingPacket.opcode == 224) {
				int widgetId = (GameString.inBuffer.readIntInverse(15252));
				int modelId = (GameString.inBuffer.readUShortAdd(false));
				Widget widget = (ChatRoom
						.getWidget(71, widgetId));
				IncomingPacket.opcode = -1;
				widget.modelType = 2;
				widget.modelId = modelId;
				return true;
			}
			// Opcode 138 looks an int id up in RequestHolder.serverRequests through lookupHostName
			// and keeps the result in TileInfo.currentEntry.
			if (~IncomingPacket.opcode == -139) {
				int entryId = (GameString.inBuffer.readIntLE(255));
				TileInfo.currentEntry = (RequestHolder.serverRequests.lookupHostName(0,
						entryId));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 48 sets the scroll offset of a type 0 widget, clamped into [0, scrollHeight -
			// height]. The upper clamp runs first, so content shorter than the widget yields 0.
			// Example: height 100, scrollHeight 250, sent 300 gives 150.
			if (~IncomingPacket.opcode == -49) {
				int widgetId = (GameString.inBuffer.readInt((byte) 110));
				int scroll = (GameString.inBuffer.readUShortAdd(false));
				Widget widget = (ChatRoom
						.getWidget(51, widgetId));
				if (widget != null
						&& (widget.type == 0)) {
					if (~scroll < ~(-widget.height + widget.scrollHeight))
						scroll = (widget.scrollHeight - widget.height);
					if (~scroll > -1)
						scroll = 0;
					widget.scrollY = scroll;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 135 puts an interface into a sidebar tab; 65535 stands for -1. The same id
			// only has its entries expired, a different id unloads the old one first, and
			// processSubs runs for the tab's id in both cases.
			if (IncomingPacket.opcode == 135) {
				int interfaceId = (GameString.inBuffer.readUShortLE(-128));
				int tab = (GameString.inBuffer.readUByteAdd((byte) 86));
				if (interfaceId == 65535)
					interfaceId = -1;
				if (interfaceId == Packet.tabInterfaces[tab])
					RegionEntry
							.expireEntries(
									Packet.tabInterfaces[tab],
									(byte) -105);
				else {
					InterfaceLoader
							.unloadInterface(Packet.tabInterfaces[tab],
									(byte) 79);
					Packet.tabInterfaces[tab] = interfaceId;
				}
				Player.sidebarDirty = true;
				LoginCache.tabDirty = true;
				AbstractRenderer.processSubs((byte) -60,
						Packet.tabInterfaces[tab]);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 129 shows a type 6 message from a hashed name, filtered like private chat but
			// with no ignore, mute or duplicate check.
			if (IncomingPacket.opcode == 129) {
				long l = GameString.inBuffer.readLong((byte) -117);
				MillisTimer.addChatMessage(
						6,
						(byte) 77,
						(TextFilter.filterText((NodeTable
								.readChatText(
										GameString.inBuffer,
										-93)).normalize(true))),
						(LabelTable.base37ToName((byte) -54, l)
								.formatName(-98)));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 149 only zeroes FogSettings.destinationY.
			if (IncomingPacket.opcode == 149) {
				IncomingPacket.opcode = -1;
				FogSettings.destinationY = 0;
				return true;
			}
			// Opcode 161 replaces the whole ignore list with packetSize / 8 longs; a 24-byte body
			// gives 3 entries, and trailing bytes short of 8 are left unread.
			if (~IncomingPacket.opcode == -162) {
				WindowFocus.ignoreCount = (ClientState.packetSize / 8);
				for (int index = 0; ~index > ~WindowFocus.ignoreCount; index++) {
					RuntimeExceptionWrapper.ignoreList[index] = (GameString.inBuffer
							.readLong((byte) 49));
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 253 closes every interface kind: side, chat, fullscreen (also setting game
			// state 30), side overlay and main, marking the matching areas dirty. It then leaves
			// any input mode and clears continueWidgetId.
			if (~IncomingPacket.opcode == -254) {
				if (TileCache.sideInterfaceId != -1) {
					InterfaceLoader.unloadInterface(TileCache.sideInterfaceId,
							(byte) 122);
					Player.sidebarDirty = true;
					TileCache.sideInterfaceId = -1;
					LoginCache.tabDirty = true;
				}
				if (TileCache.chatInterfaceId != -1) {
					InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
							(byte) 67);
					TileCache.chatInterfaceId = -1;
					ClientState.chatDirty = true;
				}
				if (ConfigOptions.fullscreenInterfaceId != -1) {
					InterfaceLoader.unloadInterface(ConfigOptions.fullscreenInterfaceId,
							(byte) 86);
					ConfigOptions.fullscreenInterfaceId = -1;
					NodeTable.setGameState((byte) -118, 30);
				}
				if (OverlayState.sideOverlayId != -1) {
					InterfaceLoader
							.unloadInterface(OverlayState.sideOverlayId, (byte) 92);
					OverlayState.sideOverlayId = -1;
				}
				if (BitMath2.mainInterfaceId != -1) {
					InterfaceLoader
							.unloadInterface(BitMath2.mainInterfaceId, (byte) 120);
					BitMath2.mainInterfaceId = -1;
				}
				IncomingPacket.opcode = -1;
				if (ConnectState.inputMode != 0) {
					ConnectState.inputMode = 0;
					ClientState.chatDirty = true;
				}
				TileCache.continueWidgetId = -1;
				return true;
			}
			// Opcode 197 is channel chat: sender hash, the sender's channel rank byte, the channel
			// name hash, a message id in two parts, the sender rank, then the text. Duplicate and
			// ignore checks work as for private messages.
			if (~IncomingPacket.opcode == -198) {
				long l = GameString.inBuffer.readLong((byte) -112);
				byte channelRank = (GameString.inBuffer.readByte(-115));
				long channelName = (GameString.inBuffer.readLong((byte) -114));
				long high = (GameString.inBuffer.readUnsignedShort(-4853));
				long low = (GameString.inBuffer.readMedium(true));
				int rank = (GameString.inBuffer.readUByte((byte) -50));
				int ignored = 0;
				// Same message id layout as private messages: the shift count reduces to 32.
				long messageId = low + (high << -1699075616);
				for (int index = 0; index < 100; index++) {
					if (messageId == BitMath2.recentMessageIds[index]) {
						ignored = 1;
						break;
					}
				}
				// ~rank >= -2 means rank <= 1, the only ranks checked against the ignore list.
				if (~rank >= -2) {
					for (int index = 0; (WindowFocus.ignoreCount > index); index++) {
						if (~(RuntimeExceptionWrapper.ignoreList[index]) == ~l) {
							ignored = 1;
							break;
						}
					}
				}
				if (ignored == 0 && (~InputState.muteState == -1)) {
					BitMath2.recentMessageIds[ArchiveCleaner.recentMessageIndex] = messageId;
					ArchiveCleaner.recentMessageIndex = ((1 + ArchiveCleaner.recentMessageIndex) % 100);
					GameString message = (TextFilter
							.filterText((NodeTable.readChatText(
									GameString.inBuffer, -42))
									.normalize(true)));
					// The prefix joins the open bracket, the channel name, a separator,
					// channelRank as a number and the close bracket; it is placed before each
					// sender name below.
					GameString channelPrefix = (TileMap
							.concat(
									(new GameString[] {
											(ConnectAttempts.openBracketText),
											(LabelTable.base37ToName(
													(byte) -54, channelName)),
											GameString.bracketSeparator,
											(FormatUtil.fromInt(
													channelRank, 2218)),
											(ChatTokens.closeBracketText) }),
									(byte) -124));
					// Ranks 2 and 3 add rankHighTag and rank 1 adds crownTag, both as type 7; rank
					// 0 and ranks above 3 are type 3 with no tag.
					if (~rank == -3 || ~rank == -4)
						MillisTimer
								.addChatMessage(7,
										(byte) 112,
										message,
										(TileMap
												.concat(
														(new GameString[] {
																channelPrefix,
																(IncomingPacket.rankHighTag),
																(LabelTable
																		.base37ToName(
																				(byte) -54,
																				l)
																		.formatName(-98)) }),
														(byte) -83)));
					else if (~rank == -2)
						MillisTimer
								.addChatMessage(7,
										(byte) 109,
										message,
										(TileMap
												.concat(
														(new GameString[] {
																channelPrefix,
																(CachedArchive.crownTag),
																(LabelTable
																		.base37ToName(
																				(byte) -54,
																				l)
																		.formatName(-98)) }),
														(byte) -92)));
					else
						MillisTimer
								.addChatMessage(3,
										(byte) 127,
										message,
										(TileMap
												.concat(
														(new GameString[] {
																channelPrefix,
																(LabelTable
																		.base37ToName(
																				(byte) -54,
																				l)
																		.formatName(-98)) }),
														(byte) -82)));
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			if (IncomingPacket.opcode == 248) {
				int packedColor = (GameString.inBuffer.readUShortLEAdd((byte) 67));
				int widgetId = (GameString.inBuffer.readIntMiddle(12));
				Widget widget = (ChatRoom
						.getWidget(64, widgetId));
				// Converts a 15-bit colour, 5 bits per channel, to 24-bit. The shift counts reduce
				// to 3, 10, 19, 5 and 11, moving bits 10-14 to 19-23, bits 5-9 to 11-15 and bits
				// 0-4 to 3-7; - - is addition. Example: 0x7FFF gives 0xF8F8F8.
				widget.color = ((packedColor & 0x1f) << 342555683)
						+ (((packedColor >> 1564701418 & 0x1f) << 1397102387) - -((packedColor >> 996581605 & 0x1f) << -516453173));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 225 locks the camera onto a look-at tile with a height and two speed bytes; a
			// speed of 100 or more turns the camera at once.
			if (~IncomingPacket.opcode == -226) {
				CameraState.cameraLocked = true;
				InterfaceLoader.lookTileX = (GameString.inBuffer
						.readUByte((byte) -50));
				RequestTracker.lookTileY = (GameString.inBuffer
						.readUByte((byte) -50));
				Npc.lookHeight = (GameString.inBuffer
						.readUnsignedShort(-4853));
				ModelBuilder.cameraRotateSpeed = (GameString.inBuffer
						.readUByte((byte) -50));
				GroundItem.cameraSpeed = (GameString.inBuffer
						.readUByte((byte) -50));
				if (GroundItem.cameraSpeed >= 100) {
					// Tile centers follow the same 64 + tile * 128 rule as opcode 240, and lookZ
					// is the ground height minus lookHeight.
					int lookX = (64 + InterfaceLoader.lookTileX * 128);
					int lookY = (64 + RequestTracker.lookTileY * 128);
					int lookZ = (ArchiveCleaner.getTileHeight(128, lookY,
							ClientState.plane, lookX) - Npc.lookHeight);
					int deltaY = lookY - ConfigOptions.cameraY;
					int deltaZ = lookZ - LoginCache.cameraZ;
					int deltaX = lookX - BitMath.cameraX;
					// 325.949 is 2048 / (2 * pi), turning radians into a 2048-unit circle, and &
					// 0x7ff wraps into 0 to 2047. Example: deltaZ 1000 over a horizontal distance
					// of 1000 gives pi/4, so pitch 256.
					GameString.cameraPitch = (0x7ff & (int) (325.949 * Math.atan2(
							deltaZ, ((int) Math.sqrt(deltaX * deltaX + deltaY
									* deltaY)))));
					// Yaw negates atan2(deltaX, deltaY), so a target straight along +Y with deltaX
					// 0 gives yaw 0.
					Npc.cameraYaw = (((int) (325.949 * -Math
							.atan2(deltaX, deltaY)) & 0x7ff));
					// Pitch is kept within 128 to 383; ~cameraPitch < -384 means a pitch above
					// 383.
					if (GameString.cameraPitch < 128)
						GameString.cameraPitch = 128;
					if (~GameString.cameraPitch < -384)
						GameString.cameraPitch = 383;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 134 replaces the channel member list. A name hash of 0 (~l == -1L) leaves the
			// channel: members, owner and size are cleared.
			if (~IncomingPacket.opcode == -135) {
				FogSettings.pendingCount = FrameCounter.gameCycle;
				long l = GameString.inBuffer.readLong((byte) -124);
				if (~l == -1L) {
					IncomingPacket.opcode = -1;
					SessionData.channelMembers = (null);
					Packet.channelOwner = null;
					ChannelInfo.channelSize = 0;
					return true;
				}
				Packet.channelOwner = (LabelTable
						.base37ToName((byte) -54, l));
				int memberCount = (GameString.inBuffer.readUByte((byte) -50));
				// A count of 255 keeps the old members and size, though the new owner and the
				// cycle stamp are already set.
				if (~memberCount == -256) {
					IncomingPacket.opcode = -1;
					return true;
				}
				ChannelInfo.channelSize = memberCount;
				// A fresh 100-slot array is filled and sorted, then swapped in at the end, so the
				// old array stays in place until then.
				ChannelMember[] members = (new ChannelMember[100]);
				for (int index = 0; ~ChannelInfo.channelSize < ~index; index++) {
					members[index] = (new ChannelMember());
					members[index].nameHash = (GameString.inBuffer
							.readLong((byte) -102));
					members[index].name = (LabelTable
							.base37ToName((byte) -54,
									members[index].nameHash));
					members[index].world = (GameString.inBuffer
							.readUnsignedShort(-4853));
				}
				int pass = 0;
				int remaining = ChannelInfo.channelSize;
				// bubble sort by name
				while (remaining > 0) {
					// Each pass shrinks the unsorted range by one; a pass without a swap ends
					// early. Example: [cat, ann, bob] becomes [ann, bob, cat] in the first pass
					// and the second pass confirms it.
					remaining--;
					int sorted = 1;
					for (int index = 0; ~index > ~remaining; index++) {
						if ((members[index].name.compare(-1,
								members[1 + index].name)) > 0) {
							ChannelMember swap = (members[index]);
							sorted = 0;
							members[index] = (members[index - -1]);
							members[index - -1] = (swap);
						}
					}
					if (sorted != 0)
						break;
				}
				IncomingPacket.opcode = -1;
				SessionData.channelMembers = (members);
				return true;
			}
			// Opcode 118 sets one skill's experience and level, then derives baseLevels from the
			// 98-entry experienceTable: each threshold met sets index + 2, so the last one met in
			// table order wins. Example: reaching table[0] but not table[1] gives 2, meeting all
			// gives 99, none leaves 1.
			if (IncomingPacket.opcode == 118) {
				LoginCache.tabDirty = true;
				int experience = (GameString.inBuffer.readInt((byte) 71));
				int level = (GameString.inBuffer.readUByteAdd((byte) 27));
				int skill = (GameString.inBuffer.readUByteAdd((byte) 61));
				Player.skillExperience[skill] = experience;
				StatusTexts.skillLevels[skill] = level;
				LevelTable.baseLevels[skill] = 1;
				for (int index = 0; index < 98; index++) {
					if (~experience <= ~SkillTable.experienceTable[index])
						LevelTable.baseLevels[skill] = 2 + index;
				}
				RequestTracker.statsCycle = FrameCounter.gameCycle;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 187 starts a song; 65535 (~songId == -65536) stands for -1.
			if (IncomingPacket.opcode == 187) {
				int songId = (GameString.inBuffer.readUShortLEAdd((byte) 67));
				if (~songId == -65536)
					songId = -1;
				MediaController.playSong(songId, 0);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 99 plays a jingle after a 24-bit delay, with the same 65535-to--1 rule for
			// the sound id.
			if (IncomingPacket.opcode == 99) {
				int soundId = (GameString.inBuffer.readUShortLEAdd((byte) 67));
				int delay = (GameString.inBuffer.readMedium(true));
				if (~soundId == -65536)
					soundId = -1;
				Preloader.playJingle(delay, -22466, soundId);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 46 reads and drops one short.
			if (~IncomingPacket.opcode == -47) {
				GameString.inBuffer.readUShortAdd(false);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 109 stores one settings int for each slot from firstSlot to lastSlot
			// inclusive on a widget. Both ends map 65535 to -1; when firstSlot exceeds lastSlot
			// nothing is stored.
			if (IncomingPacket.opcode == 109) {
				int lastSlot = (GameString.inBuffer.readUnsignedShort(-4853));
				if (~lastSlot == -65536)
					lastSlot = -1;
				int settings = (GameString.inBuffer.readIntInverse(15252));
				int widgetId = (GameString.inBuffer.readIntLE(255));
				int firstSlot = (GameString.inBuffer.readUShortAdd(false));
				if (firstSlot == 65535)
					firstSlot = -1;
				for (int slot = firstSlot; lastSlot >= slot; slot++) {
					// The shift count reduces to 32, so widgetId fills the high half and slot the
					// low half: widget 7 slot 3 gives 7 * 2^32 + 3.
					long key = ((long) widgetId << -1020103776) + slot;
					ResourceCache entry = (CursorSet.textQueue
							.get(false, key));
					// Any node already under the key is unlinked before the new one is put, so
					// each key keeps one node.
					if (entry != null)
						entry.unlink(47);
					CursorSet.textQueue.put(new IntegerNode(
							settings), key, (byte) -118);
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 84 sets a widget's two rotations and zoom; the widget id comes last.
			if (~IncomingPacket.opcode == -85) {
				int rotationX = (GameString.inBuffer.readUnsignedShort(-4853));
				int rotationY = (GameString.inBuffer.readUShortAdd(false));
				int zoom = (GameString.inBuffer.readUShortLE(-128));
				Widget widget = (ChatRoom
						.getWidget(50, (GameString.inBuffer
								.readIntLE(255))));
				widget.rotationX = rotationX;
				widget.zoom = zoom;
				IncomingPacket.opcode = -1;
				widget.rotationY = rotationY;
				return true;
			}
			// Opcode 11 runs a widget script. The signature is walked from its last character
			// back: code 115 reads a string, any other an int, so the payload lists arguments in
			// reverse signature order. The script id int comes last and fills objects[0].
			if (~IncomingPacket.opcode == -12) {
				GameString signature = (GameString.inBuffer
						.readString(-126));
				Object[] objects = new Object[1 + signature.length(68)];
				for (int index = (signature.length(58) - 1); index >= 0; index--) {
					if (~signature.charAt((byte) 90, index) == -116)
						objects[1 + index] = (GameString.inBuffer
								.readString(-127));
					else
						objects[1 + index] = new Integer(
								(GameString.inBuffer
										.readInt((byte) 96)));
				}
				objects[0] = (new Integer(
						(GameString.inBuffer.readInt((byte) 62))));
				UiEvents.runWidgetScript(4, null, objects, null, 0, 0, 0);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 136 redraws the tab only when selectedTab is 12.
			if (IncomingPacket.opcode == 136) {
				// ~selectedTab == -13 means selectedTab is 12.
				if (~LoginCache.selectedTab == -13)
					LoginCache.tabDirty = true;
				ModelBuilder.settingValue = (GameString.inBuffer
						.readUByte((byte) -50));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 60 opens an interface in the chat area after closing the side, fullscreen,
			// side overlay and main interfaces; an unchanged chat id is only expired, a new one
			// replaces the old after unloading it.
			if (IncomingPacket.opcode == 60) {
				int interfaceId = (GameString.inBuffer.readUShortAdd(false));
				CachedArchive.resetSequenceCounters((byte) 97, interfaceId);
				if (~TileCache.sideInterfaceId != 0) {
					InterfaceLoader.unloadInterface(TileCache.sideInterfaceId,
							(byte) 107);
					TileCache.sideInterfaceId = -1;
					LoginCache.tabDirty = true;
					Player.sidebarDirty = true;
				}
				if (~ConfigOptions.fullscreenInterfaceId != 0) {
					InterfaceLoader.unloadInterface(ConfigOptions.fullscreenInterfaceId,
							(byte) 64);
					ConfigOptions.fullscreenInterfaceId = -1;
					NodeTable.setGameState((byte) -116, 30);
				}
				if (OverlayState.sideOverlayId != -1) {
					InterfaceLoader
							.unloadInterface(OverlayState.sideOverlayId, (byte) 107);
					OverlayState.sideOverlayId = -1;
				}
				if (BitMath2.mainInterfaceId != -1) {
					InterfaceLoader
							.unloadInterface(BitMath2.mainInterfaceId, (byte) 89);
					BitMath2.mainInterfaceId = -1;
				}
				if (TileCache.chatInterfaceId == interfaceId)
					RegionEntry
							.expireEntries(TileCache.chatInterfaceId, (byte) 116);
				else {
					InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
							(byte) 120);
					TileCache.chatInterfaceId = interfaceId;
				}
				TileCache.continueWidgetId = -1;
				AbstractRenderer.processSubs((byte) -60, TileCache.chatInterfaceId);
				ClientState.chatDirty = true;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcodes 227 and 3 both call requestLoadRegionData, with true and false as the first
			// argument.
			if (~IncomingPacket.opcode == -228) {
				CachedArchive.requestLoadRegionData(true, -2);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 42 starts effect slot effect with a level, range and rate and resets its
			// counter; opcode 218 clears only slots 0 to 4.
			if (~IncomingPacket.opcode == -43) {
				int effect = (GameString.inBuffer
						.readUByte((byte) -50));
				int level = (GameString.inBuffer
						.readUByte((byte) -50));
				int range = (GameString.inBuffer
						.readUByte((byte) -50));
				int rate = (GameString.inBuffer
						.readUByte((byte) -50));
				TextNode.effectActive[effect] = true;
				RenderSettings.effectLevel[effect] = level;
				EffectData.effectRange[effect] = range;
				AreaState.effectRate[effect] = rate;
				FontTable.counters[effect] = 0;
				IncomingPacket.opcode = -1;
				return true;
			}
			if (IncomingPacket.opcode == 105) {
				int widgetId = (GameString.inBuffer.readIntInverse(15252));
				int modelId = (GameString.inBuffer.readUnsignedShort(-4853));
				Widget widget = (ChatRoom
						.getWidget(126, widgetId));
				IncomingPacket.opcode = -1;
				widget.modelType = 1;
				widget.modelId = modelId;
				return true;
			}
			// Opcode 98 closes the chat interface and switches to inputMode 2 with empty pending
			// text.
			if (~IncomingPacket.opcode == -99) {
				if (TileCache.chatInterfaceId != -1) {
					InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
							(byte) 116);
					TileCache.chatInterfaceId = -1;
				}
				ConnectState.inputMode = 2;
				ClientState.chatDirty = true;
				ChatInput.pendingTextC = GraphicDefinition.emptyText;
				IncomingPacket.opcode = -1;
				ClientState.inputActive = false;
				return true;
			}
			// Opcode 127 moves a widget relative to its base position; both offsets are signed, so
			// it can move left or up.
			if (~IncomingPacket.opcode == -128) {
				int widgetId = (GameString.inBuffer.readInt((byte) 127));
				int offsetX = (GameString.inBuffer.readShortAdd(2));
				int offsetY = (GameString.inBuffer.readShortLE((byte) 72));
				Widget widget = (ChatRoom
						.getWidget(48, widgetId));
				widget.x = (widget.baseX + offsetX);
				IncomingPacket.opcode = -1;
				widget.y = (widget.baseY + offsetY);
				return true;
			}
			// Opcode 233 sets IntLookupTable.emptyMarker from one little-endian short.
			if (~IncomingPacket.opcode == -234) {
				IntLookupTable.emptyMarker = (GameString.inBuffer
						.readUShortLE(-128));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 220 puts an item on a widget; 65535 means -1. Widgets with showsItem copy the
			// item's icon zoom, rotations and offsets, zoom scaled by 32 / baseScale when
			// baseScale is positive (800 with baseScale 64 gives 400). Others get modelType 4, or
			// 0 for item -1, with zoom 100 * iconZoom / amount, so an amount of 200 halves it.
			if (~IncomingPacket.opcode == -221) {
				int amount = (GameString.inBuffer.readIntMiddle(12));
				int widgetId = (GameString.inBuffer.readIntMiddle(12));
				int itemId = (GameString.inBuffer.readUShortLE(-128));
				if (~itemId == -65536)
					itemId = -1;
				Widget widget = (ChatRoom
						.getWidget(110, widgetId));
				if (widget.showsItem) {
					widget.itemAmount = amount;
					widget.itemId = itemId;
					ObjectDefinition definition = (TileCache
							.loadItemDefinition(true, itemId));
					widget.zoom = (definition.iconZoom);
					widget.rotationZ = (definition.iconRoll);
					widget.rotationX = (definition.iconPitch);
					widget.modelOffsetX = (definition.iconOffsetX);
					if (widget.baseScale > 0)
						widget.zoom = (widget.zoom
								* 32 / widget.baseScale);
					widget.rotationY = (definition.iconYaw);
					widget.modelOffsetY = (definition.iconOffsetY);
					ConfigState
							.flagMatchingEntity(
									widget,
									false);
				} else {
					if (~itemId == 0) {
						IncomingPacket.opcode = -1;
						widget.modelType = 0;
						return true;
					}
					ObjectDefinition definition = (TileCache
							.loadItemDefinition(true, itemId));
					widget.rotationX = (definition.iconPitch);
					widget.zoom = (100
							* definition.iconZoom / amount);
					widget.rotationY = (definition.iconYaw);
					widget.modelId = itemId;
					widget.modelType = 4;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			if (~IncomingPacket.opcode == -4) {
				CachedArchive.requestLoadRegionData(false, -2);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 195 sets OptionState.statusValue from one byte.
			if (IncomingPacket.opcode == 195) {
				OptionState.statusValue = (GameString.inBuffer
						.readUByte((byte) -50));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 58 sets the system update timer to 30 times the sent value: 10 gives 300.
			if (~IncomingPacket.opcode == -59) {
				SoundMixer.systemUpdateTimer = 30 * (GameString.inBuffer
						.readUShortLEAdd((byte) 67));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 214 stores a signed short; the tab redraws only when selectedTab is 12.
			if (~IncomingPacket.opcode == -215) {
				if (LoginCache.selectedTab == 12)
					LoginCache.tabDirty = true;
				IdleTracker.accountValue = (GameString.inBuffer
						.readShort(116));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 190 calls clearHint and reads nothing.
			if (~IncomingPacket.opcode == -191) {
				RequestTracker.clearHint(0);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 32 sets a player menu option. Slots 1 to 5 map to indexes 0 to 4 and other
			// slots are ignored; text matching BitMath.emptyText is stored as null, and a priority
			// byte of 0 stores true.
			if (~IncomingPacket.opcode == -33) {
				GameString option = (GameString.inBuffer
						.readString(-128));
				int priority = (GameString.inBuffer
						.readUByteSub(1630016912));
				int slot = (GameString.inBuffer
						.readUByteC(-15432));
				if (~slot <= -2 && slot <= 5) {
					if (option.matches(BitMath.emptyText, (byte) 82))
						option = null;
					OptionState.playerOptions[slot - 1] = option;
					RequestQueues.optionPriority[-1 + slot] = ~priority == -1;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 219 is the byte form of opcode 162; readByteNeg yields a signed byte, so the
			// varp receives -128 to 127.
			if (~IncomingPacket.opcode == -220) {
				int varpId = (GameString.inBuffer
						.readUnsignedShort(-4853));
				byte value = (GameString.inBuffer
						.readByteNeg(128));
				NameCodec.serverVarps[varpId] = value;
				if (value != ConnectAttempts.clientVarps[varpId]) {
					ConnectAttempts.clientVarps[varpId] = value;
					ConfigOptions.applyConfig(126, varpId);
					if (~BitMath2.dialogInterfaceId != 0)
						ClientState.chatDirty = true;
					LoginCache.tabDirty = true;
				}
				FogSettings.pendingCount = FrameCounter.gameCycle;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 133 clears the 8x8 tile block starting at (ResourceCache.zoneBaseX,
			// ConnectAttempts.zoneBaseY) on the current plane; both upper bounds are exclusive. Ground
			// items there are removed, and pending spawns inside the block get duration 0.
			if (IncomingPacket.opcode == 133) {
				ConnectAttempts.zoneBaseY = (GameString.inBuffer
						.readUByte((byte) -50));
				ResourceCache.zoneBaseX = (GameString.inBuffer
						.readUByteSub(1630016912));
				for (int tileX = ResourceCache.zoneBaseX; (~(ResourceCache.zoneBaseX + 8) < ~tileX); tileX++) {
					for (int tileY = (ConnectAttempts.zoneBaseY); ~(ConnectAttempts.zoneBaseY + 8) < ~tileY; tileY++) {
						if (SceneData.groundItems[ClientState.plane][tileX][tileY] != null) {
							SceneData.groundItems[ClientState.plane][tileX][tileY] = null;
							ImageRenderer.updateGroundItemPile(tileY, tileX, -65);
						}
					}
				}
				for (PendingSpawn spawn = ((PendingSpawn) SpawnQueue.pendingSpawns
						.first(-1)); spawn != null; spawn = ((PendingSpawn) SpawnQueue.pendingSpawns
						.next(1))) {
					if ((ResourceCache.zoneBaseX <= spawn.localX)
							&& (~(ResourceCache.zoneBaseX - -8) < ~spawn.localX)
							&& (~ConnectAttempts.zoneBaseY >= ~spawn.localY)
							&& (8 + ConnectAttempts.zoneBaseY > spawn.localY)
							&& (~ClientState.plane == ~spawn.plane))
						spawn.duration = 0;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 93 requests a disconnect and reads nothing.
			if (IncomingPacket.opcode == 93) {
				RuntimeExceptionWrapper.requestDisconnect(-42);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 194 selects a sidebar tab and redraws both tab and sidebar.
			if (~IncomingPacket.opcode == -195) {
				LoginCache.selectedTab = (GameString.inBuffer
						.readUByteAdd((byte) 107));
				LoginCache.tabDirty = true;
				Player.sidebarDirty = true;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 247 only sets the zone base used by later zone opcodes; Y is read before X.
			if (IncomingPacket.opcode == 247) {
				ConnectAttempts.zoneBaseY = (GameString.inBuffer
						.readUByteSub(1630016912));
				ResourceCache.zoneBaseX = (GameString.inBuffer
						.readUByteC(-15432));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 210 copies every server varp into the client copy and calls applyConfig for
			// each index that differed.
			if (IncomingPacket.opcode == 210) {
				for (int index = 0; (~ConnectAttempts.clientVarps.length < ~index); index++) {
					if (~NameCodec.serverVarps[index] != ~ConnectAttempts.clientVarps[index]) {
						ConnectAttempts.clientVarps[index] = NameCodec.serverVarps[index];
						ConfigOptions.applyConfig(120, index);
						LoginCache.tabDirty = true;
					}
				}
				IncomingPacket.opcode = -1;
				FogSettings.pendingCount = FrameCounter.gameCycle;
				return true;
			}
			// Opcode 123 leaves every itemIds slot of the widget at 0; itemAmounts are not
			// touched.
			if (~IncomingPacket.opcode == -124) {
				Widget widget = (ChatRoom
						.getWidget(105, (GameString.inBuffer
								.readIntMiddle(12))));
				for (int slot = 0; widget.itemIds.length > slot; slot++) {
					widget.itemIds[slot] = -1;
					widget.itemIds[slot] = 0;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 216 reads and drops one int.
			if (IncomingPacket.opcode == 216) {
				GameString.inBuffer.readInt((byte) 64);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 79 hides a widget when the byte is 1 and shows it for any other value.
			if (IncomingPacket.opcode == 79) {
				int widgetId = (GameString.inBuffer.readInt((byte) -88));
				boolean hidden = (GameString.inBuffer
						.readUByteAdd((byte) 107)) == 1;
				Widget widget = (ChatRoom
						.getWidget(64, widgetId));
				widget.hidden = hidden;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 137 opens a main and a side interface together. Chat, fullscreen and side
			// overlay close first; main and side are each expired when unchanged or swapped after
			// unloading the old one, then processSubs runs for both.
			if (~IncomingPacket.opcode == -138) {
				int mainId = (GameString.inBuffer.readUShortLE(-128));
				int sideId = (GameString.inBuffer.readUShortAdd(false));
				if (~TileCache.chatInterfaceId != 0) {
					InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
							(byte) 126);
					ClientState.chatDirty = true;
					TileCache.chatInterfaceId = -1;
				}
				if (~ConfigOptions.fullscreenInterfaceId != 0) {
					InterfaceLoader.unloadInterface(ConfigOptions.fullscreenInterfaceId,
							(byte) 109);
					ConfigOptions.fullscreenInterfaceId = -1;
					NodeTable.setGameState((byte) -112, 30);
				}
				if (~OverlayState.sideOverlayId != 0) {
					InterfaceLoader
							.unloadInterface(OverlayState.sideOverlayId, (byte) 118);
					OverlayState.sideOverlayId = -1;
				}
				if (BitMath2.mainInterfaceId == mainId)
					RegionEntry.expireEntries(BitMath2.mainInterfaceId, (byte) -120);
				else {
					InterfaceLoader
							.unloadInterface(BitMath2.mainInterfaceId, (byte) 84);
					BitMath2.mainInterfaceId = mainId;
				}
				if (sideId != TileCache.sideInterfaceId) {
					InterfaceLoader.unloadInterface(TileCache.sideInterfaceId,
							(byte) 125);
					TileCache.sideInterfaceId = sideId;
				} else
					RegionEntry.expireEntries(TileCache.sideInterfaceId,
							(byte) 10);
				Player.sidebarDirty = true;
				LoginCache.tabDirty = true;
				TileCache.continueWidgetId = -1;
				if (~ConnectState.inputMode != -1) {
					ConnectState.inputMode = 0;
					ClientState.chatDirty = true;
				}
				AbstractRenderer.processSubs((byte) -60, BitMath2.mainInterfaceId);
				AbstractRenderer.processSubs((byte) -60,
						TileCache.sideInterfaceId);
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 245 carries a batch of zone updates for the zone at zoneBaseX, zoneBaseY.
			// Each sub-update starts with its own opcode byte, stored in IncomingPacket.opcode for
			// updateSceneObject, until position reaches packetSize.
			if (~IncomingPacket.opcode == -246) {
				ResourceCache.zoneBaseX = (GameString.inBuffer
						.readUByteAdd((byte) 89));
				ConnectAttempts.zoneBaseY = (GameString.inBuffer
						.readUByteSub(1630016912));
				while (~GameString.inBuffer.position > ~ClientState.packetSize) {
					IncomingPacket.opcode = (GameString.inBuffer
							.readUByte((byte) -50));
					ColorDefinition.updateSceneObject(7);
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 218 unlocks the camera and stops effect slots 0 to 4.
			if (IncomingPacket.opcode == 218) {
				CameraState.cameraLocked = false;
				for (int index = 0; index < 5; index++)
					TextNode.effectActive[index] = false;
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 73 sets MinimapSettings.mode from one byte.
			if (IncomingPacket.opcode == 73) {
				MinimapSettings.mode = (GameString.inBuffer
						.readUByte((byte) -50));
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 119 updates or adds one friend with a world and rank. A known friend whose
			// world changed gets a notice: loggedText for a world above 0, fallbackTextAlt for
			// world 0. Setting name to null marks the friend as found.
			if (~IncomingPacket.opcode == -120) {
				long l = (GameString.inBuffer.readLong((byte) 26));
				int world = (GameString.inBuffer.readUnsignedShort(-4853));
				int rank = (GameString.inBuffer
						.readUByte((byte) -50));
				GameString name = ((LabelTable.base37ToName(
						(byte) -54, l)).formatName(-98));
				int index = 0;
				while (~index > ~FileRequest.friendCount) {
					if (ArchiveCleaner.friendHashes[index] == l) {
						if (~ModelBuilder.friendWorlds[index] != ~world) {
							ModelBuilder.friendWorlds[index] = world;
							LoginCache.tabDirty = true;
							if (~world < -1)
								MillisTimer
										.addChatMessage(
												5,
												(byte) 125,
												(TileMap.concat(
														new GameString[] {
																name,
																(ActionHandler.loggedText) },
														(byte) -99)),
												GraphicDefinition.emptyText);
							if (~world == -1)
								MillisTimer
										.addChatMessage(
												5,
												(byte) 115,
												TileMap.concat(
														new GameString[] {
																name,
																(ModalMenu.fallbackTextAlt) },
														(byte) 115),
												GraphicDefinition.emptyText);
						}
						FrameTimer.friendRanks[index] = rank;
						name = null;
						break;
					}
					index++;
				}
				// A new friend is appended only while fewer than 200 are held; otherwise the
				// update is dropped, though the list is still re-sorted.
				if (name != null
						&& FileRequest.friendCount < 200) {
					ArchiveCleaner.friendHashes[FileRequest.friendCount] = l;
					ServerConnection.friendNames[FileRequest.friendCount] = name;
					ModelBuilder.friendWorlds[FileRequest.friendCount] = world;
					FrameTimer.friendRanks[FileRequest.friendCount] = rank;
					LoginCache.tabDirty = true;
					FileRequest.friendCount++;
					FogSettings.pendingCount = FrameCounter.gameCycle;
				}
				int pass = 0;
				int remaining = FileRequest.friendCount;
				// friends on the current world first, offline friends last
				while (~remaining < -1) {
					int sorted = 1;
					remaining--;
					for (int position = 0; ~position > ~remaining; position++) {
						// A pair swaps when the left friend is off the current world and the right
						// is on it, or the left is offline (world 0) and the right is not. With
						// worldId 5, worlds [0, 5] and [3, 5] both become [5, ...]. All four
						// parallel arrays swap together so an index still describes one friend.
						if ((~ModelBuilder.friendWorlds[position] != ~GameState.worldId
								&& ~GameState.worldId == ~ModelBuilder.friendWorlds[position - -1])
								|| ModelBuilder.friendWorlds[position] == 0
								&& ModelBuilder.friendWorlds[position + 1] != 0) {
							sorted = 0;
							int swapWorld = ModelBuilder.friendWorlds[position];
							ModelBuilder.friendWorlds[position] = ModelBuilder.friendWorlds[position - -1];
							ModelBuilder.friendWorlds[position + 1] = swapWorld;
							GameString swapName = (ServerConnection.friendNames[position]);
							ServerConnection.friendNames[position] = (ServerConnection.friendNames[1 + position]);
							ServerConnection.friendNames[position + 1] = (swapName);
							long swapHash = (ArchiveCleaner.friendHashes[position]);
							ArchiveCleaner.friendHashes[position] = (ArchiveCleaner.friendHashes[position + 1]);
							ArchiveCleaner.friendHashes[position - -1] = (swapHash);
							int swapRank = (FrameTimer.friendRanks[position]);
							FrameTimer.friendRanks[position] = (FrameTimer.friendRanks[position + 1]);
							FrameTimer.friendRanks[1 + position] = (swapRank);
							LoginCache.tabDirty = true;
						}
					}
					if (sorted != 0)
						break;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 90 updates the players, in the order the bits and bytes come: the local player's
			// movement (bit access begins), the known players, the players new to the area (bit
			// access ends), then one update block for each player flagged on the way. Players the
			// known list dropped are forgotten unless they were added again in the same packet.
			if (IncomingPacket.opcode == 90) {
				// Both counters restart at 0 because the decoders below append to updateIndices
				// and removedPlayerIndices.
				ClickTracker.updateListSize = 0;
				UpdateCounters.deferredCount = 0;
				ModalMenu.processBitStream((byte) 110);
				MembersFlag.decodeKnownPlayers((byte) 57);
				ActorCache.readNewPlayers(32);
				for (int index = 0; index < ClickTracker.updateListSize; index++) {
					int playerIndex = ActorCache.updateIndices[index];
					// Bit 0x80 has no block of its own: it says a second byte holds the high
					// flags.
					int flags = GameString.inBuffer.readUByte((byte) -50);
					// Example: a first byte 0x85 and a second byte 0x02 give flags 0x285.
					if ((flags & 0x80) != 0)
						flags += GameString.inBuffer.readUByte((byte) -50) << 8;
					LoginCache.decodePlayerUpdate(TileInfo.players[playerIndex], (byte) -104,
							playerIndex, flags);
				}
				for (int index = 0; index < UpdateCounters.deferredCount; index++) {
					int playerIndex = MusicPlayer.removedPlayerIndices[index];
					if (TileInfo.players[playerIndex].faceDir != FrameCounter.gameCycle)
						TileInfo.players[playerIndex] = null;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcode 91 updates the creatures the same way: the known ones (bit access begins),
			// the new ones (bit access ends), then the update blocks.
			if (IncomingPacket.opcode == 91) {
				// The update list and removal counters restart at 0 before the three decoders fill
				// them.
				ClickTracker.updateListSize = 0;
				ClientSession.removalCount = 0;
				ObjectDefinition.readSyncList(-858993460);
				MembersFlag.decodeNewNpcs(32);
				InstrumentPatch.decodeNpcUpdates((byte) 30);
				for (int index = 0; index < ClientSession.removalCount; index++) {
					int npcIndex = NpcRemovals.indices[index];
					if (CacheableNode.npcs[npcIndex].faceDir != FrameCounter.gameCycle)
						CacheableNode.npcs[npcIndex] = null;
				}
				IncomingPacket.opcode = -1;
				return true;
			}
			// Opcodes 255, 223, 20, 202, 122, 180, 243, 113, 27, 22 and 124 skip this block and go
			// to updateSceneObject with the opcode still set; the ~ tests stand for 255, 223, 202,
			// 122 and 180.
			if ((~IncomingPacket.opcode != -256)
					&& (~IncomingPacket.opcode != -224)
					&& (IncomingPacket.opcode != 20)
					&& (~IncomingPacket.opcode != -203)
					&& (~IncomingPacket.opcode != -123)
					&& (~IncomingPacket.opcode != -181)
					&& (IncomingPacket.opcode != 243)
					&& (IncomingPacket.opcode != 113)
					&& (IncomingPacket.opcode != 27)
					&& (IncomingPacket.opcode != 22)
					&& (IncomingPacket.opcode != 124)) {
				if (IncomingPacket.opcode == 128) {
					Widget widget = (ChatRoom
							.getWidget(122, (GameString.inBuffer
									.readIntLE(255))));
					widget.modelType = 3;
					widget.modelId = (TimerTask.localPlayer.appearance
							.getModelId((byte) -126));
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 159 opens a fullscreen interface with a side overlay. Main, side and chat
				// interfaces close; a new fullscreen id also sets game state 35, while an
				// unchanged one is only expired.
				if (~IncomingPacket.opcode == -160) {
					int sideId = (GameString.inBuffer.readUShortAdd(false));
					int overlayId = (GameString.inBuffer.readUShortAdd(false));
					CachedArchive.resetSequenceCounters((byte) 27, sideId);
					if (overlayId != -1)
						CachedArchive.resetSequenceCounters((byte) 86, overlayId);
					if (~BitMath2.mainInterfaceId != 0) {
						InterfaceLoader.unloadInterface(BitMath2.mainInterfaceId,
								(byte) 101);
						BitMath2.mainInterfaceId = -1;
					}
					if (~TileCache.sideInterfaceId != 0) {
						InterfaceLoader.unloadInterface(
								TileCache.sideInterfaceId, (byte) 126);
						TileCache.sideInterfaceId = -1;
					}
					if (~TileCache.chatInterfaceId != 0) {
						InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
								(byte) 91);
						TileCache.chatInterfaceId = -1;
					}
					if (~ConfigOptions.fullscreenInterfaceId != ~sideId) {
						InterfaceLoader.unloadInterface(
								ConfigOptions.fullscreenInterfaceId, (byte) 96);
						ConfigOptions.fullscreenInterfaceId = sideId;
						NodeTable.setGameState((byte) -125, 35);
					} else
						RegionEntry.expireEntries(ConfigOptions.fullscreenInterfaceId,
								(byte) -91);
					if (OverlayState.sideOverlayId == sideId)
						RegionEntry.expireEntries(OverlayState.sideOverlayId,
								(byte) -48);
					else {
						InterfaceLoader.unloadInterface(
								OverlayState.sideOverlayId, (byte) 63);
						OverlayState.sideOverlayId = overlayId;
					}
					TileCache.continueWidgetId = -1;
					ConnectState.inputMode = 0;
					AbstractRenderer.processSubs((byte) -60,
							ConfigOptions.fullscreenInterfaceId);
					AbstractRenderer.processSubs((byte) -60,
							OverlayState.sideOverlayId);
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 35 resets the game state and returns false, unlike every other handled
				// opcode.
				if (~IncomingPacket.opcode == -36) {
					FogSettings.resetGameState(true);
					IncomingPacket.opcode = -1;
					return false;
				}
				// Opcode 152 opens a main interface after closing side, chat, fullscreen and side
				// overlay.
				if (IncomingPacket.opcode == 152) {
					int mainId = (GameString.inBuffer.readUShortLEAdd((byte) 67));
					CachedArchive.resetSequenceCounters((byte) 117, mainId);
					if (~TileCache.sideInterfaceId != 0) {
						InterfaceLoader
								.unloadInterface(TileCache.sideInterfaceId,
										(byte) 111);
						Player.sidebarDirty = true;
						TileCache.sideInterfaceId = -1;
						LoginCache.tabDirty = true;
					}
					if (~TileCache.chatInterfaceId != 0) {
						InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
								(byte) 70);
						TileCache.chatInterfaceId = -1;
						ClientState.chatDirty = true;
					}
					if (ConfigOptions.fullscreenInterfaceId != -1) {
						InterfaceLoader.unloadInterface(
								ConfigOptions.fullscreenInterfaceId, (byte) 100);
						ConfigOptions.fullscreenInterfaceId = -1;
						NodeTable.setGameState((byte) -112, 30);
					}
					if (~OverlayState.sideOverlayId != 0) {
						InterfaceLoader
								.unloadInterface(OverlayState.sideOverlayId,
										(byte) 71);
						OverlayState.sideOverlayId = -1;
					}
					if (mainId == BitMath2.mainInterfaceId)
						RegionEntry.expireEntries(BitMath2.mainInterfaceId,
								(byte) 109);
					else {
						InterfaceLoader.unloadInterface(BitMath2.mainInterfaceId,
								(byte) 80);
						BitMath2.mainInterfaceId = mainId;
					}
					if (ConnectState.inputMode != 0) {
						ConnectState.inputMode = 0;
						ClientState.chatDirty = true;
					}
					TileCache.continueWidgetId = -1;
					AbstractRenderer.processSubs((byte) -60,
							BitMath2.mainInterfaceId);
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 178 opens a side interface after closing chat, fullscreen, side overlay
				// and main.
				if (IncomingPacket.opcode == 178) {
					int sideId = (GameString.inBuffer.readUShortLEAdd((byte) 67));
					CachedArchive.resetSequenceCounters((byte) 32, sideId);
					if (TileCache.chatInterfaceId != -1) {
						InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
								(byte) 104);
						ClientState.chatDirty = true;
						TileCache.chatInterfaceId = -1;
					}
					if (~ConfigOptions.fullscreenInterfaceId != 0) {
						InterfaceLoader.unloadInterface(
								ConfigOptions.fullscreenInterfaceId, (byte) 71);
						ConfigOptions.fullscreenInterfaceId = -1;
						NodeTable.setGameState((byte) -110, 30);
					}
					if (~OverlayState.sideOverlayId != 0) {
						InterfaceLoader
								.unloadInterface(OverlayState.sideOverlayId,
										(byte) 86);
						OverlayState.sideOverlayId = -1;
					}
					if (BitMath2.mainInterfaceId != -1) {
						InterfaceLoader.unloadInterface(BitMath2.mainInterfaceId,
								(byte) 125);
						BitMath2.mainInterfaceId = -1;
					}
					if (sideId == TileCache.sideInterfaceId)
						RegionEntry.expireEntries(TileCache.sideInterfaceId,
								(byte) 103);
					else {
						InterfaceLoader
								.unloadInterface(TileCache.sideInterfaceId,
										(byte) 83);
						TileCache.sideInterfaceId = sideId;
					}
					if (ConnectState.inputMode != 0) {
						ConnectState.inputMode = 0;
						ClientState.chatDirty = true;
					}
					LoginCache.tabDirty = true;
					TileCache.continueWidgetId = -1;
					Player.sidebarDirty = true;
					AbstractRenderer.processSubs((byte) -60,
							TileCache.sideInterfaceId);
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 182 sets a widget animation from a signed short; frame and cycle restart
				// when the id changes or is -1, so a resent id keeps its progress.
				if (~IncomingPacket.opcode == -183) {
					int animationId = (GameString.inBuffer
							.readShortNeg(-716653984));
					Widget widget = (ChatRoom
							.getWidget(120,
									(GameString.inBuffer
											.readIntLE(255))));
					if (animationId != widget.animationId
							|| ~animationId == 0) {
						widget.animationFrame = 0;
						widget.animationCycle = 0;
						widget.animationId = animationId;
					}
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 15 queues a sound effect; the byte read between the two shorts is passed
				// last.
				if (IncomingPacket.opcode == 15) {
					int first = (GameString.inBuffer.readUnsignedShort(-4853));
					int value = (GameString.inBuffer
							.readUByte((byte) -50));
					int second = (GameString.inBuffer.readUnsignedShort(-4853));
					MillisTimer.queueSoundEffect(first, second, (byte) 115, value);
					IncomingPacket.opcode = -1;
					return true;
				}
				// Opcode 25 refreshes one widget by a little-endian short and stamps
				// inventoryCycle.
				if (~IncomingPacket.opcode == -26) {
					GameState.refreshWidget(
							(GameString.inBuffer.readUShortLE(-128)),
							128);
					IncomingPacket.opcode = -1;
					DownloadRequest.inventoryCycle = FrameCounter.gameCycle;
					return true;
				}
				if (i < 12)
					queueFileRequest(-31, null, (byte) 39, -50, false, (byte) -36,
							-82);
				// Opcode 37 is the friends list status (the name box removes a friend only above 0).
				if (~IncomingPacket.opcode == -38) {
					ConnectionStatus.friendListStatus = (GameString.inBuffer
							.readUByte((byte) -50));
					LoginCache.tabDirty = true;
					IncomingPacket.opcode = -1;
					FogSettings.pendingCount = FrameCounter.gameCycle;
					return true;
				}
				// Opcode 70 stores a prompt in plainText, closes the chat interface and switches
				// to inputMode 4 with empty pending text.
				if (~IncomingPacket.opcode == -71) {
					GraphicDefinition.plainText = (GameString.inBuffer
							.readString(-126));
					if (TileCache.chatInterfaceId != -1) {
						InterfaceLoader.unloadInterface(TileCache.chatInterfaceId,
								(byte) 79);
						TileCache.chatInterfaceId = -1;
					}
					IncomingPacket.opcode = -1;
					ClientState.inputActive = false;
					ChatInput.pendingTextC = GraphicDefinition.emptyText;
					ClientState.chatDirty = true;
					ConnectState.inputMode = 4;
					return true;
				}
				// An opcode that reaches here has no handler: a T1 report carries it with the two
				// previous opcodes and packetSize, the game state resets, and the method returns
				// true at the end.
				Player
						.reportError(
								("T1 - " + IncomingPacket.opcode + ","
										+ TileCache.secondLastOpcode + ","
										+ RenderSettings.thirdLastOpcode + " - " + ClientState.packetSize),
								null, -107);
				FogSettings.resetGameState(true);
			} else {
				// updateSceneObject reads the still-set IncomingPacket.opcode, so the reset must
				// come after the call.
				ColorDefinition.updateSceneObject(7);
				IncomingPacket.opcode = -1;
				return true;
			}
		} catch (IOException ioexception) {
			// A read failure on the connection logs out; the method then returns true.
			GameLogic.logout((byte) -2);
		} catch (Exception exception) {
			// Any other exception becomes a T2 report with the opcodes, packetSize, the local
			// player's absolute tile (region base plus tile), then payload bytes.
			String string = ("T2 - " + IncomingPacket.opcode + ","
					+ TileCache.secondLastOpcode + "," + RenderSettings.thirdLastOpcode + " - " + ClientState.packetSize
					+ ","
					+ (ModelBuilder.regionBaseX - -TimerTask.localPlayer.tileX[0])
					+ ","
					+ (TimerTask.localPlayer.tileY[0] + ChatRoom.regionBaseY) + " - ");
			// The dump stops at packetSize or 50 bytes, whichever comes first.
			for (int index = 0; ((~index) > ~ClientState.packetSize) && (index < 50); index++)
				string = (string
						+ GameString.inBuffer.payload[index] + ",");
			Player.reportError(string, exception, -67);
			FogSettings.resetGameState(true);
		}
		return true;
	}

	/**
	 * Files a request under key (group << 16) + x; the shift count reduces to 16 and the sum is
	 * taken in int before widening, so group 5 and x 3 give 327683. A pending normal request is
	 * promoted when urgent is true; otherwise a new one is made. fileIndex is stored as
	 * expectedCrc.
	 */
	public static void queueFileRequest(int x, CachedArchive archive,
			byte checkByte, int group, boolean urgent, byte padding, int fileIndex) {
		addToCacheCount++;
		long l = (group << -412030736) + x;
		// A key already in either urgent table needs no further work, whatever urgent says.
		if ((FileRequest) (BitMath.urgentRequests.get(false, l)) == null
				&& ((FileRequest) (LoginCache.urgentRequests
						.get(false, l))) == null) {
			FileRequest request = (FileRequest) (RequestTracker.pendingFiles
					.get(false, l));
			if (request != null) {
				// Promotion moves a queued request into the urgent table. normalQueued counts normal
				// pending requests and urgentCount counts urgent ones, so both must change
				// together.
				if (urgent) {
					request.unlinkSecondary((byte) -3);
					BitMath.urgentRequests.put(
							request, l, (byte) -118);
					FrameCounter.normalQueued--;
					PacketBuffer.urgentQueued++;
				}
			} else {
				// A non-urgent call is also dropped when normalRequests already holds the key.
				if (!urgent
						&& ((FileRequest) (AbstractRenderer.normalRequests
								.get(false, l))) != null)
					return;
				request = new FileRequest();
				request.archive = archive;
				request.expectedCrc = fileIndex;
				request.padding = padding;
				// A normal request goes on the prefetch queue and into pendingFiles, where a later
				// urgent call can find and promote it.
				if (!urgent) {
					RegionLoader.prefetchQueue.addLast(
							request, (byte) -81);
					RequestTracker.pendingFiles.put(
							request, l, (byte) -118);
					FrameCounter.normalQueued++;
				} else {
					BitMath.urgentRequests.put(request,
							l, (byte) -118);
					PacketBuffer.urgentQueued++;
				}
				// Unless checkByte is 2, a new request is followed by one processPacket call, so a
				// packet may be handled from inside this method.
				if (checkByte != 2)
					processPacket(-73);
			}
		}
	}

	/**
	 * Abstract with no body here; each subclass decides how the array is filled for the int given.
	 */
	public abstract void fillBuffer(int i, byte[] is);

	/**
	 * Nulls every static object field except flameBuffer and pendingText. The division throws
	 * ArithmeticException when (i - 9) / 53 is 0, that is for i from -43 to 61, by which time
	 * poolFlags, inUseString and archive are already null and the rest untouched.
	 */
	public static void clearStatics(int i) {
		poolFlags = null;
		inUseString = null;
		archive = null;
		int check = 41 / ((i - 9) / 53);
		poolImage = null;
		fallbackArchive = null;
		defaultString = null;
		levelString = null;
		poolCounts = null;
		nullString = null;
		tileFlags = null;
		selectedLabel = null;
		selectLabel = null;
		spareLabel = null;
		ignoreString = null;
		promptString = null;
	}

	/**
	 * Sleeps only when i <= -66 and l > 0; other calls just count. A multiple of 10 is split into
	 * l - 1 and 1 (20 becomes 19 then 1), any other value is one call. A RuntimeException is
	 * rethrown wrapped with both arguments in its message.
	 */
	public static void sleep(int i, long l) {
		try {
			queueLongValueCount++;
			if (i <= -66 && l > 0L) {
				if (~(l % 10L) == -1L) {
					ClientState.sleep(l + -1L,
							-4409);
					ClientState.sleep(1L, -4409);
				} else
					ClientState.sleep(l,
							-4409);
			}
		} catch (RuntimeException runtimeexception) {
			throw (GameString.wrapException(runtimeexception, ("ie.A(" + i + ','
					+ l + ')')));
		}
	}

	/**
	 * 32768 ints, all zero at load; clearStatics leaves it in place.
	 */
	public static int[] flameBuffer = new int[32768];
	/**
	 * Null at load and not touched by clearStatics.
	 */
	public static GameString pendingText;
}
