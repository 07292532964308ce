/*
 * Runs the cache-update connection. processNetworkQueue writes queued urgent and normal file
 * requests, reads each response header and its data blocks into a shared buffer, checks the CRC
 * and passes finished files to their archive. Progress lives in statics of other classes
 * (CacheFile.currentRequest, SubTable.responseBuffer, ArgParser.headerBuffer,
 * BitMath2.blockOffset), so a partly read file resumes on the next call. classifyMessage maps a
 * chat message to a category by its leading tag, and the release methods null the shared statics.
 */
import java.awt.Canvas;
import java.io.IOException;

public class IntEntry extends ResourceCache {
	public static GameString unableToConnect = ActionHandler.createEncodedText("Unable to connect)3", -114);
	public int slot;
	public static GameString clickToContinue = ActionHandler.createEncodedText("Hier klicken)1 um fortzufahren)3)3)3", -78);
	public static int[] intBuffer;
	public static int typeQueryCount;
	public static GameString connectMessage = IntEntry.unableToConnect;
	public static int unusedCounterA;
	public static int unusedCounterB;
	public static LinkedQueue queue;
	public static int pumpCount;
	public static GameString membershipMessage;
	public static GameString scrollbar = ActionHandler.createEncodedText("scrollbar", -95);
	public static int resetCount;
	public static GameString connectText;
	public static AbstractRenderer renderer;
	public static GameString privateChat;
	public static GameString connectingMessage;
	public static AbstractRenderer fallbackRenderer;
	public static LoginCache loginCache;
	public static GameString duelRequest;
	
	static {
		membershipMessage = ActionHandler.createEncodedText("Bitte starten Sie eine Mitgliedschaft", -119);
        connectText = unableToConnect;
        queue = new LinkedQueue();
        privateChat = ActionHandler.createEncodedText("Privater Chat", -111);
        connectingMessage = ActionHandler.createEncodedText("Verbinde mit Server)3)3)3", -126);
        duelRequest = ActionHandler.createEncodedText(":duelreq:", -83);
        loginCache = new LoginCache(64);
	}

	/**
	 * Returns false only when there is no connection or the connection was just dropped; true
	 * means idle or waiting for more bytes. The idle clock advances first, requests are written
	 * next, and then at most 100 read passes run.
	 */
	public static boolean processNetworkQueue(int i) {
		pumpCount++;
		long now = Clock.getAdjustedTime(-5325 + i);
		int elapsed = (int) (-FogSettings.lastUpdateTime + now);
		// Each call adds at most 200 to idleTime, so one long pause alone cannot pass the 30000
		// limit below.
		if(~elapsed < -201) {
			elapsed = 200;
		}
		IdleTracker.idleTime += elapsed;
		FogSettings.lastUpdateTime = now;
		if(i != 4) {
			processNetworkQueue(98);
		}
		if((RequestStats.normalInFlight == 0) && (UrgentRequestState.pendingCount == 0) && (FrameCounter.normalQueued == 0) && (~PacketBuffer.urgentQueued == -1)) {
			return true;
		}
		if(client.updateConnection == null) {
			return false;
		}
		try {
			// More than 30000 of idle time counts as a dead connection; any received byte resets
			// idleTime to 0.
			if(~IdleTracker.idleTime < -30001) {
				throw new IOException();
			}
			// At most 20 urgent requests are in flight at once. Each goes out as 4 bytes, a type
			// byte (1 for urgent, 0 for normal below) followed by the key, and is filed under its
			// key so its response can be matched.
			while((UrgentRequestState.pendingCount < 20) && (PacketBuffer.urgentQueued > 0)) {
				FileRequest urgentRequest = (FileRequest) BitMath.urgentRequests.first(true);
				Buffer urgentPacket = new Buffer(4);
				urgentPacket.writeByte(1, (byte) - 122);
				urgentPacket.writeMedium(1870, (int) urgentRequest.key);
				client.updateConnection.writeBuffered(true, 4, 0, urgentPacket.payload);
				LoginCache.urgentRequests.put(urgentRequest, urgentRequest.key, (byte) - 118);
				UrgentRequestState.pendingCount++;
				PacketBuffer.urgentQueued--;
			}
			while((RequestStats.normalInFlight < 20) && (~FrameCounter.normalQueued < -1)) {
				FileRequest normalRequest = (FileRequest) RegionLoader.prefetchQueue.removeHead(256);
				Buffer normalPacket = new Buffer(4);
				normalPacket.writeByte(0, (byte) - 58);
				normalPacket.writeMedium(1870, (int) normalRequest.key);
				client.updateConnection.writeBuffered(true, 4, 0, normalPacket.payload);
				normalRequest.unlinkSecondary((byte) 85);
				AbstractRenderer.normalRequests.put(normalRequest, normalRequest.key, (byte) - 118);
				RequestStats.normalInFlight++;
				FrameCounter.normalQueued--;
			}
			for(int attempt = 0; ~ attempt > -101; attempt++) {
				int available = client.updateConnection.availableBytes((byte) - 47);
				if(available < 0) {
					throw new IOException();
				}
				if(~available == -1) {
					return true;
				}
				IdleTracker.idleTime = 0;
				// headerLength picks what to read next: 8 for a new response header, 1 for the
				// marker byte that starts each later 512-byte block, or 0 for file data.
				int headerLength = 0;
				if(CacheFile.currentRequest == null) {
					headerLength = 8;
				} else if(~BitMath2.blockOffset == -1) {
					headerLength = 1;
				}
				if(~headerLength >= -1) {
					int dataLength = -CacheFile.currentRequest.padding + SubTable.responseBuffer.payload.length;
					// file data arrives in blocks of 512 bytes
					int chunk = -BitMath2.blockOffset + 512;
					if(~chunk < ~(dataLength - SubTable.responseBuffer.position)) {
						chunk = dataLength + -SubTable.responseBuffer.position;
					}
					if(chunk > available) {
						chunk = available;
					}
					client.updateConnection.readFully(true, SubTable.responseBuffer.position, SubTable.responseBuffer.payload, chunk);
					if(DownloadRequest.xorKey != 0) {
						for(int j = 0; j < chunk; j++) {
							SubTable.responseBuffer.payload[j + SubTable.responseBuffer.position] = (byte) ServerLink.xorValues(SubTable.responseBuffer.payload[j + SubTable.responseBuffer.position], DownloadRequest.xorKey);
						}
					}
					BitMath2.blockOffset += chunk;
					SubTable.responseBuffer.position += chunk;
					// An unfinished file waits for more bytes unless the block just filled up.
					// Example: a compressed 1000-byte file gets a 1009-byte buffer starting at
					// position 5. The first block carries 504 bytes, since the offset starts at 8,
					// and the second block carries the remaining 500 after its marker.
					if(~SubTable.responseBuffer.position != ~dataLength) {
						if(~BitMath2.blockOffset != -513) {
							return true;
						}
						BitMath2.blockOffset = 0;
					} else {
						// key 0xff00ff carries the checksums of all archives
						if(~CacheFile.currentRequest.key == -16711936L) {
							ResourceCache.masterIndexBuffer = SubTable.responseBuffer;
							for(int archiveIndex = 0; ~ archiveIndex > -257; archiveIndex++) {
								CachedArchive archive = TileInfo.slots[archiveIndex];
								if(archive != null) {
									// Entries start after the 5-byte prefix and take 8 bytes each
									// (two ints), so archive 3 is read from offset 29.
									ResourceCache.masterIndexBuffer.position = 5 + 8 * archiveIndex;
									archive.requestRefresh(ResourceCache.masterIndexBuffer.readInt((byte) 59), i ^ 0xffffffd4, ResourceCache.masterIndexBuffer.readInt((byte) - 106));
								}
							}
						} else {
							// The CRC32 also covers the locally written prefix. On a mismatch the
							// connection is dropped and a new xorKey from 1 to 255 is chosen.
							ChecksumState.crc.reset();
							ChecksumState.crc.update(SubTable.responseBuffer.payload, 0, dataLength);
							int crc = (int) ChecksumState.crc.getValue();
							if(CacheFile.currentRequest.expectedCrc != crc) {
								try {
									client.updateConnection.close(5073);
								} catch(Exception exception) {
									/* empty */
								}
								ErrorCounter.crcFailureCount++;
								DownloadRequest.xorKey = (byte) (int) (1.0 + Math.random() * 255.0);
								client.updateConnection = null;
								return false;
							}
							AmbientSound.failureCount = 0;
							ErrorCounter.crcFailureCount = 0;
							CacheFile.currentRequest.archive.appendChecksum((CacheFile.currentRequest.key & 0xff0000L) == 16711680L, ArchiveCleaner.urgentResponse, (byte) - 111, SubTable.responseBuffer.payload, (int) (CacheFile.currentRequest.key & 0xffffL));
						}
						CacheFile.currentRequest.unlink(3);
						BitMath2.blockOffset = 0;
						// urgentResponse, which was set when the header was matched, decides which
						// in-flight count gets its slot back.
						if(!ArchiveCleaner.urgentResponse) {
							RequestStats.normalInFlight--;
						} else {
							UrgentRequestState.pendingCount--;
						}
						SubTable.responseBuffer = null;
						CacheFile.currentRequest = null;
					}
				} else {
					int chunk = headerLength - ArgParser.headerBuffer.position;
					if(available < chunk) {
						chunk = available;
					}
					client.updateConnection.readFully(true, ArgParser.headerBuffer.position, ArgParser.headerBuffer.payload, chunk);
					if(~DownloadRequest.xorKey != -1) {
						for(int j = 0; ~chunk < ~j; j++) {
							ArgParser.headerBuffer.payload[j + ArgParser.headerBuffer.position] = (byte) ServerLink.xorValues(ArgParser.headerBuffer.payload[j + ArgParser.headerBuffer.position], DownloadRequest.xorKey);
						}
					}
					ArgParser.headerBuffer.position += chunk;
					if(~headerLength < ~ArgParser.headerBuffer.position) {
						return true;
					}
					if(CacheFile.currentRequest == null) {
						// header: archive, file, compression and size
						ArgParser.headerBuffer.position = 0;
						int archiveId = ArgParser.headerBuffer.readUByte((byte) - 50);
						int fileId = ArgParser.headerBuffer.readUnsignedShort(-4853);
						int compression = ArgParser.headerBuffer.readUByte((byte) - 50);
						int fileSize = ArgParser.headerBuffer.readInt((byte) 21);
						// Java takes the shift distance modulo 32, so this is archiveId << 16;
						// archive 2, file 5 gives 131077.
						long requestKey = (archiveId << -520374160) + fileId;
						// The urgent table is checked first, and a key found in neither table
						// raises an IOException.
						FileRequest request = (FileRequest) LoginCache.urgentRequests.get(false, requestKey);
						ArchiveCleaner.urgentResponse = true;
						if(request == null) {
							request = (FileRequest) AbstractRenderer.normalRequests.get(false, requestKey);
							ArchiveCleaner.urgentResponse = false;
						}
						if(request == null) {
							throw new IOException();
						}
						int prefixSize;
						// Only 5 prefix bytes (the compression byte and the size) are written
						// here. When compressed, the extra 4 of the 9 come from the stream as
						// data.
						if(compression == 0) {
							prefixSize = 5;
						} else {
							prefixSize = 9;
						}
						if(fileSize < 0 || request.padding < 0 || fileSize > Integer.MAX_VALUE - prefixSize - request.padding) {
							throw new IOException();
						}
						CacheFile.currentRequest = request;
						SubTable.responseBuffer = new Buffer(prefixSize + fileSize + CacheFile.currentRequest.padding);
						SubTable.responseBuffer.writeByte(compression, (byte) - 33);
						SubTable.responseBuffer.writeInt(true, fileSize);
						BitMath2.blockOffset = 8;
						ArgParser.headerBuffer.position = 0;
					} else if(BitMath2.blockOffset == 0) {
						// A marker of -1 continues the file; any other value clears
						// currentRequest.
						if(ArgParser.headerBuffer.payload[0] == -1) {
							BitMath2.blockOffset = 1;
							ArgParser.headerBuffer.position = 0;
						} else {
							CacheFile.currentRequest = null;
						}
					}
				}
			}
			return true;
		} catch(IOException ioexception) {
			try {
				client.updateConnection.close(5073);
			} catch(Exception exception) {
				/* empty */
			}
			AmbientSound.failureCount++;
			client.updateConnection = null;
			return false;
		}
	}
	
	public static void clearGraphicsCaches(byte num) {
		if(num <= -8) {
			MetricsHolder.fontMetrics = null;
			FontHolder.font = null;
			ImageHolder.image = null;
			resetCount++;
		}
	}
	
	public static void releaseTexts(int num) {
		clickToContinue = null;
		duelRequest = null;
		intBuffer = null;
		if(num == -1) {
			GameFrame.canvas = null;
			renderer = null;
			scrollbar = null;
			connectMessage = null;
			unableToConnect = null;
			connectText = null;
			loginCache = null;
			fallbackRenderer = null;
			privateChat = null;
			membershipMessage = null;
			queue = null;
			connectingMessage = null;
		}
	}
	
	public IntEntry(){
		
	}
	
	public IntEntry(int slot) {
		this.slot = slot;
	}
	
	/**
	 * Returns 67 unless dummy is -69, and 7 whenever messageMode is 1. Otherwise it returns the
	 * category of the first tag, in this order, that matches at offset 0 (dummy + 69 is 0), or 0
	 * if none match.
	 */
	public static int classifyMessage(GameString message, byte dummy) {
	    typeQueryCount++;
	    if (dummy != -69) {
	        return 67;
	    }
	    if (ChatState.messageMode == 1) {
	        return 7;
	      }
	    if (message.matches(0, MessageTags.categoryOneTag)) {
	        return 1;
	      }
	    if (message.matches(0, SoundMixer.categoryOneAltTag)) {
	        return 1;
	      }
	    if (message.matches(0, ChatLog.categoryTwoTag)) {
	        return 2;
	      }
	    if (message.matches(0, Scrollable.categoryTwoAltTag)) {
	        return 2;
	      }
	    if (message.matches(0, TaskQueue.categoryThreeTag)) {
	        return 3;
	      }
	    if (message.matches(0, ChecksumState.categoryFourTag)) {
	        return 4;
	      }
	    if (message.matches(dummy + 69, ExtraTags.categoryFiveTag)) {
	        return 5;
	      }
	    if (message.matches(0, SoundMixer.categorySixTag)) {
	        return 6;
	      }
	    return 0;
	  }
}
