/**
 * Holds one song as standard MIDI bytes, which the constructor rebuilds from a compact encoding.
 * In that encoding each event kind keeps its values in its own byte section and most values are
 * stored as deltas. load fetches the raw bytes from an archive and passes them to the constructor,
 * which fills midiData once. buildInstruments later scans midiData and lists, per program, the
 * notes it sounds. It caches that table in instruments until clearInstruments discards it, so the
 * next call rebuilds it.
 */
public class MidiSong extends ResourceCache {
   /**
    * Standard MIDI file bytes, sized exactly by the constructor's counting pass and then filled by
    * its second pass.
    */
   public byte[] midiData;
   /**
    * Maps a program value (bank bits plus program number) to a NoteSet whose 128 entries are set
    * to 1 for each note sounded; null until buildInstruments runs.
    */
   public LinkedQueue2 instruments;

   /**
    * Drops the cached table so the next buildInstruments call rebuilds it from midiData.
    */
   public void clearInstruments() {
      this.instruments = null;
   }

   // Records which notes each program (bank + program number) plays in the song.
   public void buildInstruments() {
      // Work happens only when no table is cached; a built table is kept until clearInstruments.
      if(this.instruments == null) {
         this.instruments = new LinkedQueue2(16);
         // Per-channel bank bits: the bank MSB controller value goes in bits 14-20 and the bank
         // LSB in bits 7-13.
         int[] channelBytes = new int[16];
         int[] programValues = new int[16];
         // Channel 9 starts with 128, a bank LSB field of 1, so its notes are keyed apart from the
         // same program numbers on other channels.
         programValues[9] = 128;
         channelBytes[9] = 128;
         MidiTrack midi = new MidiTrack(this.midiData);
         int trackCount = midi.trackCount();

         // Reads each track's first delta time so trackTicks holds every track's first event time
         // before the merge loop starts.
         for(int track = 0; track < trackCount; ++track) {
            midi.loadTrackPosition(track);
            midi.readDeltaTime(track);
            midi.saveTrackPosition(track);
         }

         while(true) {
            // nextTrackIndex picks the track to handle next; the inner loop handles that track's
            // events sharing one tick and stops once readDeltaTime moves the track to a later
            // tick.
            int channelIndex = midi.nextTrackIndex();
            int trackPos = midi.trackTicks[channelIndex];

            while(midi.trackTicks[channelIndex] == trackPos) {
               midi.loadTrackPosition(channelIndex);
               int data = midi.readMessage(channelIndex);
               // readMessage returns 1 at a track's end; the track is marked ended and its
               // position saved, and scanning finishes only when allTracksEnded reports true.
               if(data == 1) {
                  midi.markTrackEnded();
                  midi.saveTrackPosition(channelIndex);
                  if(!midi.allTracksEnded()) {
                     break;
                  }

                  return;
               }

               // Otherwise data packs the status byte in bits 0-7 and the two data bytes in bits
               // 8-14 and 16-22.
               int status = data & 240;
               if(status == 176) {
                  int midiChannel = data & 15;
                  int controller = data >> 8 & 127;
                  int value = data >> 16 & 127;
                  // Bank select MSB (controller 0) replaces bits 14-20, which mask -2080769
                  // clears; value 1 on a channel holding 0 gives 16384.
                  if(controller == 0) {
                     channelBytes[midiChannel] = (channelBytes[midiChannel] & -2080769) + (value << 14);
                  }

                  // Bank select LSB (controller 32) replaces bits 7-13, which mask -16257 clears.
                  if(controller == 32) {
                     channelBytes[midiChannel] = (channelBytes[midiChannel] & -16257) + (value << 7);
                  }
               }

               // Program change adds the program number to the channel's bank bits, so program 5
               // after bank MSB 1 gives 16384 + 5 = 16389.
               if(status == 192) {
                  int midiChannel = data & 15;
                  programValues[midiChannel] = channelBytes[midiChannel] + (data >> 8 & 127);
               }

               if(status == 144) {
                  int midiChannel = data & 15;
                  int note = data >> 8 & 127;
                  // Note-ons with velocity 0 are skipped, as MIDI treats them as note-offs.
                  if((data >> 16 & 127) > 0) {
                     int instrument = programValues[midiChannel];
                     // The first note for a program creates its 128-entry set; later notes reuse
                     // it.
                     NoteSet ins = (NoteSet)this.instruments.get(false, instrument);
                     if(ins == null) {
                        ins = new NoteSet(new byte[128]);
                        this.instruments.put(ins, instrument, (byte)-118);
                     }

                     ins.notes[note] = 1;
                  }
               }

               // Reading the next delta and saving the position lets the inner loop test see the
               // track's new tick.
               midi.readDeltaTime(channelIndex);
               midi.saveTrackPosition(channelIndex);
            }
         }
      }
   }

   // Unpacks the compact song encoding into a standard MIDI file.
   public MidiSong(Buffer data) {
      // Track count (1 byte) and time division (2 bytes) sit in the last three bytes; reading then
      // rewinds to the start, where the opcode stream begins.
      data.position = data.payload.length - 3;
      int trackCount = data.readUByte((byte)-50);
      int division = data.readUnsignedShort(-4853);
      // Starting size: 14 header bytes, plus per track 8 bytes of chunk tag and length and 2
      // end-of-track data bytes; the 255 prefix is counted by the status-change rule below.
      int length = 14 + trackCount * 10;
      data.position = 0;
      int tempoCount = 0;
      int controllerCount = 0;
      int noteOnCount = 0;
      int noteOffCount = 0;
      int pitchBendCount = 0;
      int channelPressureCount = 0;
      int keyPressureCount = 0;
      int programCount = 0;
      int track = 0;

      // First pass over the opcode stream, one byte per event with each track ending at opcode 7;
      // it counts events by kind to size the output and locate the sections after it.
      while(track < trackCount) {
         int lastOpcode = -1;

         while(true) {
            int opcode = data.readUByte((byte)-50);
            // A status byte is counted only when the opcode differs from the previous opcode's low
            // nibble, so a nonzero high nibble always forces one. Opcodes 0, 0, 7 on one track add
            // 2, giving 14 + 10 + 2 = 26.
            if(opcode != lastOpcode) {
               ++length;
            }

            // The low nibble is the event kind; tempo (23) also has low nibble 7, so tempo events
            // and end of track share one running 255 prefix, as in the write pass.
            lastOpcode = opcode & 15;
            if(opcode == 7) {
               ++track;
               break;
            }

            if(opcode == 23) {
               ++tempoCount;
            } else if(lastOpcode == 0) {
               ++noteOnCount;
            } else if(lastOpcode == 1) {
               ++noteOffCount;
            } else if(lastOpcode == 2) {
               ++controllerCount;
            } else if(lastOpcode == 3) {
               ++pitchBendCount;
            } else if(lastOpcode == 4) {
               ++channelPressureCount;
            } else if(lastOpcode == 5) {
               ++keyPressureCount;
            } else {
               if(lastOpcode != 6) {
                  throw new RuntimeException();
               }

               ++programCount;
            }
         }
      }

      // Adds data bytes: 5 per tempo event (type, length, three tempo bytes), 2 each for note
      // on/off, controller, pitch bend and key pressure, 1 for channel pressure and program. The
      // example becomes 26 + 2*2 = 30.
      int fixedLength = length + 5 * tempoCount + 2 * (noteOnCount + noteOffCount + controllerCount + pitchBendCount + keyPressureCount) + (channelPressureCount + programCount);
      int deltaStart = data.position;
      // One delta time per event, including each track's end marker; the output size counts each
      // delta as the bytes it occupies here.
      int eventCount = trackCount + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchBendCount + channelPressureCount + keyPressureCount + programCount;

      for(int event = 0; event < eventCount; ++event) {
         data.readVarInt((byte)73);
      }

      int midiLength = fixedLength + (data.position - deltaStart);
      // Controller numbers follow, one byte per controller event, each a delta added to the
      // previous number modulo 128; previous 120 and byte 10 give 130 & 127 = 2.
      int controllerStart = data.position;
      int modWheelCount = 0;
      int modWheelLsbCount = 0;
      int volumeCount = 0;
      int volumeLsbCount = 0;
      int panCount = 0;
      int panLsbCount = 0;
      int nrpnLsbCount = 0;
      int nrpnMsbCount = 0;
      int rpnMsbCount = 0;
      int rpnLsbCount = 0;
      int switchCount = 0;
      int otherControllerCount = 0;
      int controller = 0;

      for(int index = 0; index < controllerCount; ++index) {
         controller = controller + data.readUByte((byte)-50) & 127;
         // Bank select values (controllers 0 and 32) are counted with program changes because both
         // read from the program section.
         if(controller != 0 && controller != 32) {
            if(controller == 1) {
               ++modWheelCount;
            } else if(controller == 33) {
               ++modWheelLsbCount;
            } else if(controller == 7) {
               ++volumeCount;
            } else if(controller == 39) {
               ++volumeLsbCount;
            } else if(controller == 10) {
               ++panCount;
            } else if(controller == 42) {
               ++panLsbCount;
            } else if(controller == 99) {
               ++nrpnLsbCount;
            } else if(controller == 98) {
               ++nrpnMsbCount;
            } else if(controller == 101) {
               ++rpnMsbCount;
            } else if(controller == 100) {
               ++rpnLsbCount;
            } else if(controller != 64 && controller != 65 && controller != 120 && controller != 121 && controller != 123) {
               ++otherControllerCount;
            } else {
               ++switchCount;
            }
         } else {
            ++programCount;
         }
      }

      // Lays the value sections out back to back in a fixed order that the write pass reads in
      // step; opcodePos restarts at 0 to reread the opcode stream.
      int opcodePos = 0;
      int switchPos = data.position;
      data.position += switchCount;
      int keyPressurePos = data.position;
      data.position += keyPressureCount;
      int channelPressurePos = data.position;
      data.position += channelPressureCount;
      int pitchBendMsbPos = data.position;
      data.position += pitchBendCount;
      int modWheelPos = data.position;
      data.position += modWheelCount;
      int volumePos = data.position;
      data.position += volumeCount;
      int panPos = data.position;
      data.position += panCount;
      int notePos = data.position;
      // Note-on, note-off and key-pressure events share one note section, consumed in event order.
      data.position += noteOnCount + noteOffCount + keyPressureCount;
      int noteOnVelocityPos = data.position;
      data.position += noteOnCount;
      int otherControllerPos = data.position;
      data.position += otherControllerCount;
      int noteOffVelocityPos = data.position;
      data.position += noteOffCount;
      int modWheelLsbPos = data.position;
      data.position += modWheelLsbCount;
      int volumeLsbPos = data.position;
      data.position += volumeLsbCount;
      int panLsbPos = data.position;
      data.position += panLsbCount;
      int programPos = data.position;
      data.position += programCount;
      int pitchBendLsbPos = data.position;
      data.position += pitchBendCount;
      int nrpnLsbPos = data.position;
      data.position += nrpnLsbCount;
      int nrpnMsbPos = data.position;
      data.position += nrpnMsbCount;
      int rpnMsbPos = data.position;
      data.position += rpnMsbCount;
      int rpnLsbPos = data.position;
      data.position += rpnLsbCount;
      int tempoPos = data.position;
      // Each tempo event takes three raw bytes.
      data.position += tempoCount * 3;
      this.midiData = new byte[midiLength];
      Buffer data2 = new Buffer(this.midiData);
      data2.writeInt(true, 1297377380);
      data2.writeInt(true, 6);
      // After the tag and length 6, the header holds format 1 for more than one track (otherwise
      // 0), then the track count and division.
      data2.writeShort(trackCount > 1?1:0, 61);
      data2.writeShort(trackCount, 84);
      data2.writeShort(division, -112);
      // Rewinds to the delta times; each section pointer set above advances on its own as events
      // consume it.
      data.position = deltaStart;
      // These running values carry across tracks; each encoded value is a delta added to the last
      // one, and output keeps only the low 7 bits.
      int channel = 0;
      int note = 0;
      int noteOnVelocity = 0;
      int noteOffVelocity = 0;
      int pitchBend = 0;
      int channelPressure = 0;
      int keyPressure = 0;
      int[] controllerValues = new int[128];
      int currentController = 0;
      int trackIndex = 0;

      while(trackIndex < trackCount) {
         data2.writeInt(true, 1297379947);
         // Leaves 4 bytes for the chunk length; trackStart marks where the length is measured
         // from.
         data2.position += 4;
         int trackStart = data2.position;
         int lastStatus = -1;

         while(true) {
            data2.writeVarInt(data.readVarInt((byte)35), -128);
            int status = data.payload[opcodePos++] & 255;
            boolean statusChanged = status != lastStatus;
            // Uses the counting pass's running-status rule, so the bytes written match the
            // computed size.
            lastStatus = status & 15;
            if(status == 7) {
               if(statusChanged) {
                  data2.writeByte(255, (byte)-16);
               }

               data2.writeByte(47, (byte)-116);
               data2.writeByte(0, (byte)-82);
               // Passes the track body length, from trackStart through the end-of-track bytes, to
               // writeSizeInt, which pairs with the 4 bytes left earlier.
               data2.writeSizeInt(data2.position - trackStart, -91);
               ++trackIndex;
               break;
            }

            if(status == 23) {
               if(statusChanged) {
                  data2.writeByte(255, (byte)-34);
               }

               data2.writeByte(81, (byte)-117);
               data2.writeByte(3, (byte)-122);
               data2.writeByte(data.payload[tempoPos++], (byte)-125);
               data2.writeByte(data.payload[tempoPos++], (byte)-20);
               data2.writeByte(data.payload[tempoPos++], (byte)-89);
               continue;
            }

            // The opcode's high nibble is XORed into the channel, so 0 keeps the previous channel;
            // channel 3 and opcode 0x20 give 3 ^ 2 = 1.
            channel ^= status >> 4;
            if(lastStatus == 0) {
               if(statusChanged) {
                  data2.writeByte(144 + channel, (byte)-35);
               }

               // Note and velocity are signed byte deltas; note 60 with delta -5 gives 55.
               note += data.payload[notePos++];
               noteOnVelocity += data.payload[noteOnVelocityPos++];
               data2.writeByte(note & 127, (byte)-113);
               data2.writeByte(noteOnVelocity & 127, (byte)-44);
               continue;
            }

            if(lastStatus == 1) {
               if(statusChanged) {
                  data2.writeByte(128 + channel, (byte)-99);
               }

               note += data.payload[notePos++];
               noteOffVelocity += data.payload[noteOffVelocityPos++];
               data2.writeByte(note & 127, (byte)-71);
               data2.writeByte(noteOffVelocity & 127, (byte)-69);
               continue;
            }

            if(lastStatus == 2) {
               if(statusChanged) {
                  data2.writeByte(176 + channel, (byte)-124);
               }

               // Uses the same controller-number delta coding as the counting pass; the resulting
               // number picks the section that supplies the value.
               currentController = currentController + data.payload[controllerStart++] & 127;
               data2.writeByte(currentController, (byte)-48);
               byte value;
               if(currentController != 0 && currentController != 32) {
                  if(currentController == 1) {
                     value = data.payload[modWheelPos++];
                  } else if(currentController == 33) {
                     value = data.payload[modWheelLsbPos++];
                  } else if(currentController == 7) {
                     value = data.payload[volumePos++];
                  } else if(currentController == 39) {
                     value = data.payload[volumeLsbPos++];
                  } else if(currentController == 10) {
                     value = data.payload[panPos++];
                  } else if(currentController == 42) {
                     value = data.payload[panLsbPos++];
                  } else if(currentController == 99) {
                     value = data.payload[nrpnLsbPos++];
                  } else if(currentController == 98) {
                     value = data.payload[nrpnMsbPos++];
                  } else if(currentController == 101) {
                     value = data.payload[rpnMsbPos++];
                  } else if(currentController == 100) {
                     value = data.payload[rpnLsbPos++];
                  } else if(currentController != 64 && currentController != 65 && currentController != 120 && currentController != 121 && currentController != 123) {
                     value = data.payload[otherControllerPos++];
                  } else {
                     value = data.payload[switchPos++];
                  }
               } else {
                  value = data.payload[programPos++];
               }

               // Controller values are delta-coded per controller number, each keeping its own
               // running value in controllerValues.
               int controllerValue = value + controllerValues[currentController];
               controllerValues[currentController] = controllerValue;
               data2.writeByte(controllerValue & 127, (byte)-55);
               continue;
            }

            if(lastStatus == 3) {
               if(statusChanged) {
                  data2.writeByte(224 + channel, (byte)-108);
               }

               // Pitch bend is a running value that adds the LSB delta plus the MSB delta shifted
               // left by 7; output splits it into two 7-bit bytes.
               pitchBend = pitchBend + data.payload[pitchBendLsbPos++] + (data.payload[pitchBendMsbPos++] << 7);
               data2.writeByte(pitchBend & 127, (byte)-26);
               data2.writeByte(pitchBend >> 7 & 127, (byte)-124);
               continue;
            }

            if(lastStatus == 4) {
               if(statusChanged) {
                  data2.writeByte(208 + channel, (byte)-40);
               }

               channelPressure += data.payload[channelPressurePos++];
               data2.writeByte(channelPressure & 127, (byte)-27);
               continue;
            }

            if(lastStatus == 5) {
               if(statusChanged) {
                  data2.writeByte(160 + channel, (byte)-114);
               }

               // Key pressure shares the note running value with note on and off.
               note += data.payload[notePos++];
               keyPressure += data.payload[keyPressurePos++];
               data2.writeByte(note & 127, (byte)-22);
               data2.writeByte(keyPressure & 127, (byte)-95);
               continue;
            }

            // Only kind 6, program change, is left; any other kind throws.
            if(lastStatus != 6) {
               throw new RuntimeException();
            }

            if(statusChanged) {
               data2.writeByte(192 + channel, (byte)-33);
            }

            // Program numbers are copied as stored, with no delta.
            data2.writeByte(data.payload[programPos++], (byte)-67);
         }
      }
   }

   /**
    * Returns null when the archive has no such file; otherwise decodes it immediately.
    */
   public static MidiSong load(Archive js5, int groupId, int fileId) {
      byte[] data = js5.getFile(5, groupId, fileId);
      return data == null?null:new MidiSong(new Buffer(data));
   }
}
