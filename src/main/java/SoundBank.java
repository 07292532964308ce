/**
 * Decoder for headerless bzip2 streams.
 */
public class SoundBank
{
	/**
	 * Single decoder state that is shared by every call; decompress locks on it, so only one
	 * decompression runs at a time.
	 */
	public static ConnectAttempts sharedState = new ConnectAttempts();

	/**
	 * Builds canonical Huffman lookup tables from per-symbol code lengths. Example: lengths
	 * {1,2,2} for symbols 0..2 give perm=[0,1,2], limit[1]=0, limit[2]=3, base[1]=0, base[2]=1.
	 * Code "0" maps to perm[0-0]=0 and "11" (3) maps to perm[3-1]=2. base and limit must hold at
	 * least 23 entries, because lengths reach 20 and base[length+1] is indexed.
	 */
	public static void hbCreateDecodeTables(int[] limit, int[] base, int[] perm, byte[] length, int minLen, int maxLen, int alphaSize)
	{
		int pp = 0;

		// perm lists the symbols sorted by code length, with symbol order used within one length;
		// this is the order in which canonical codes are assigned.
		for (int i = minLen; i <= maxLen; i++)
			for (int j = 0; j < alphaSize; j++)
				if (length[j] == i)
				{
					perm[pp] = j;
					pp++;
				}

		for (int i = 0; i < 23; i++)
			base[i] = 0;

		// Counts are stored one slot up so that, after the prefix sum, base[l] is the number of
		// symbols whose length is below l.
		for (int i = 0; i < alphaSize; i++)
			base[length[i] + 1]++;

		for (int i = 1; i < 23; i++)
			base[i] += base[i - 1];

		for (int i = 0; i < 23; i++)
			limit[i] = 0;
		int vec = 0;

		// vec walks the canonical code space: limit[i] becomes the largest code value of length i,
		// and doubling vec moves it to the first code of the next length.
		for (int i = minLen; i <= maxLen; i++)
		{
			int delta = base[i + 1] - base[i];
			vec += delta;
			limit[i] = vec - 1;
			vec <<= 1;
		}

		// Turns base into an offset, so that a code value minus base[len] is the symbol's index in
		// perm.
		for (int i = minLen + 1; i <= maxLen; i++)
			base[i] = ((limit[i - 1] + 1) << 1) - base[i];
	}

	/**
	 * Returns the next n bits, most significant first, pulling whole bytes from inputBuffer as
	 * needed. Example: with n=3, no live bits and next byte 0xB4, bitsLive becomes 8 and the
	 * result is 0xB4>>5 & 7 = 5, leaving 5 bits live.
	 */
	public static int readBits(int n, ConnectAttempts bsState)
	{
		// refill the bit buffer one byte at a time until n bits are available
		while (bsState.bitsLive < n)
		{
			// Only the low 32 bits survive the shift; bits older than bitsLive are never used,
			// because the mask below keeps just n bits under bitsLive.
			bsState.bitBuffer = bsState.bitBuffer << 8 | bsState.inputBuffer[bsState.inputOffset] & 0xFF;


			bsState.bitsLive += 8;
			bsState.inputOffset++;
			bsState.totalIn++;
		}
		int v = bsState.bitBuffer >> bsState.bitsLive - n & (1 << n) - 1;

		bsState.bitsLive -= n;
		return v;
	}

	public static void clearStatics(byte guard)
	{
		sharedState = null;
	}

	/**
	 * Any failed condition aborts decoding with IllegalStateException rather than indexing out of
	 * range.
	 */
	private static void check(boolean valid)
	{
		if (!valid)
			throw new IllegalStateException("Invalid bzip2 data");
	}

	/**
	 * Walks the inverse-BWT chain in tt and undoes the byte run-length step, writing into
	 * outputBuffer until the block ends or availableOut reaches zero. Every local is saved back to
	 * state at the end, so a call can resume a run that was cut short.
	 */
	public static void unRleOutput(ConnectAttempts state)
	{
		byte k_ = state.runValue;
		int currentState = state.runLength;
		int i = state.usedCount;
		int ch2 = state.currentByte;
		int[] s = BlockSortBuffers.tt;
		int tPos = state.tPos;
		byte[] dst = state.outputBuffer;
		int dstPtr = state.blockCount;
		int lastR2 = state.availableOut;
		int lastRes2 = lastR2;
		// usedCount starts at 1 after the first fetch, so reaching blockLength+1 means all tt
		// entries are consumed.
		int c_nblock_Prev = state.blockLength + 1;

		output:
		while (true)
		{
			// runLength N>0 means N copies of runValue are still owed; 1 means a single pending
			// byte.
			if (currentState > 0)
			{
				while (true)
				{
					if (lastR2 == 0)
						break output;
					if (currentState == 1)
						break;
					dst[dstPtr] = k_;
					currentState--;
					dstPtr++;
					lastR2--;
				}
				if (lastR2 == 0)
				{
					currentState = 1;
					break;
				}
				dst[dstPtr] = k_;
				dstPtr++;
				lastR2--;
			}
			int endLoop = 1;

			// endLoop set means a new run starts from ch2; clear means two equal bytes were seen
			// and the run length must be counted.
			while (true)
				if (endLoop != 0)
				{
					endLoop = 0;
					if (i == c_nblock_Prev)
					{
						currentState = 0;
						break;
					}
					k_ = (byte)ch2;
					// Each tt entry holds the byte in its low 8 bits and the index of the next
					// entry above them.
					int v = s[tPos];
					byte k1 = (byte)(v & 0xFF);
					tPos = v >> 8;
					i++;
					if (k1 != ch2)
					{
						ch2 = k1;
						if (lastR2 == 0)
						{
							currentState = 1;
							break;
						}
						dst[dstPtr] = k_;
						dstPtr++;
						lastR2--;
						endLoop = 1;
					}
					else if (i == c_nblock_Prev)
					{
						if (lastR2 == 0)
						{
							currentState = 1;
							break;
						}
						dst[dstPtr] = k_;
						dstPtr++;
						lastR2--;
						endLoop = 1;
					}
				}
				else
				{
					// Reaching four equal bytes makes the following byte a repeat count. Example:
					// bytes x,x,x,x then 3 give runLength 3+4=7 copies of x.
					currentState = 2;
					int v = s[tPos];
					byte k1 = (byte)(v & 0xFF);
					tPos = v >> 8;
					i++;
					if (i != c_nblock_Prev)
						if (k1 != ch2)
							ch2 = k1;
						else
						{
							currentState = 3;
							v = s[tPos];
							k1 = (byte)(v & 0xFF);
							tPos = v >> 8;
							i++;
							if (i != c_nblock_Prev)
								if (k1 != ch2)
									ch2 = k1;
								else
								{
									v = s[tPos];
									byte k2 = (byte)(v & 0xFF);
									tPos = v >> 8;
									i++;
									currentState = (k2 & 0xFF) + 4;
									v = s[tPos];
									ch2 = (byte)(v & 0xFF);
									tPos = v >> 8;
									i++;
								}
						}
					continue output;
				}
			break;
		}
		int localOrigPtr = state.origIndex;
		// origIndex is reused here as a running total of bytes written.
		state.origIndex += lastRes2 - lastR2;
		state.runValue = k_;
		state.runLength = currentState;
		state.usedCount = i;
		state.currentByte = ch2;
		BlockSortBuffers.tt = s;
		state.tPos = tPos;
		state.outputBuffer = dst;
		state.blockCount = dstPtr;
		state.availableOut = lastR2;
	}

	public static byte readBit(ConnectAttempts bsState)
	{
		return (byte)readBits(1, bsState);
	}

	public static byte readByte(ConnectAttempts bsState)
	{
		return (byte)readBits(8, bsState);
	}

	/**
	 * Maps dense symbol indexes to byte values. Example: if only bytes 3 and 200 are used,
	 * seqToUnseq[0]=3, seqToUnseq[1]=200 and inUseCount=2.
	 */
	public static void buildSeqToUnseq(ConnectAttempts state)
	{
		state.inUseCount = 0;
		for (int i = 0; i < 256; i++)
			if (state.usedSymbols[i])
			{
				state.seqToUnseq[state.inUseCount] = (byte)i;
				state.inUseCount++;
			}
	}

	public static void decompressBlock(ConnectAttempts state)
	{
		int n = 0;

		int[] dd = null;
		int[] sb = null;
		int[] sl = null;
		// The block size is fixed at one unit, so tt holds 100000 entries and is allocated once
		// and then shared.
		state.blockSize100k = 1;

		if (BlockSortBuffers.tt == null)
		{
			BlockSortBuffers.tt = new int[state.blockSize100k * 100000];
		}

		int moreBlocks = 1;
		// a block starts with a marker byte; 23 ends the stream
		while (moreBlocks != 0 && readByte(state) != 23)
		{
			// The remaining nine header bytes and one bit are read but not kept.
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);

			readByte(state);
			readByte(state);
			readByte(state);
			readBit(state);
			// Three bytes form the 24-bit index of the original row in the sorted block.
			state.origIndex = 0;
			byte ch0 = readByte(state);
			state.origIndex = state.origIndex << 8 | ch0 & 0xFF;
			byte ch1 = readByte(state);
			state.origIndex = state.origIndex << 8 | ch1 & 0xFF;
			byte ch2 = readByte(state);
			state.origIndex = state.origIndex << 8 | ch2 & 0xFF;

			byte bit;
			// A 16-bit map marks which groups of 16 byte values appear; only marked groups carry
			// their own 16 bits.
			for (int i3 = 0; i3 < 16; i3++)
			{
				bit = readBit(state);
				if (bit == 1)
					state.usedGroups[i3] = true;
				else
					state.usedGroups[i3] = false;
			}
			for (int m = 0; m < 256; m++)
				state.usedSymbols[m] = false;

			for (int i3 = 0; i3 < 16; i3++)
				if (state.usedGroups[i3])
					for (int n3 = 0; n3 < 16; n3++)
					{
						bit = readBit(state);
						if (bit == 1)
							state.usedSymbols[i3 * 16 + n3] = true;
					}

			buildSeqToUnseq(state);
			// The Huffman alphabet adds two run symbols (0 and 1) and an end symbol to the in-use
			// bytes.
			int nInUse_ = state.inUseCount + 2;

			int nGroups = readBits(3, state);
			check(nGroups >= 2 && nGroups <= 6);
			int nSelectors = readBits(15, state);
			check(nSelectors >= 1 && nSelectors <= state.selectorsMtf.length && nSelectors <= state.selector.length);

			// Each selector arrives as a unary count of 1 bits; it must stay below nGroups.
			for (int i3 = 0; i3 < nSelectors; i3++)
			{
				int j = 0;
				while (true)
				{
					bit = readBit(state);
					if (bit == 0)
						break;
					j++;
					check(j < nGroups);
				}
				state.selectorsMtf[i3] = (byte)j;
			}
			// Undoes the move-to-front on selectors. Example: with pos=[0,1,2], value 2 yields
			// selector 2 and pos=[2,0,1].
			byte[] pos = new byte[6];
			for (byte i = 0; i < nGroups; i++)
				pos[i] = i;
			for (int i3 = 0; i3 < nSelectors; i3++)
			{
				byte v = state.selectorsMtf[i3];
				byte tmp2 = pos[v];
				while (v > 0)
				{
					pos[v] = pos[v - 1];
					v--;
				}
				pos[0] = tmp2;
				state.selector[i3] = tmp2;
			}
			for (int t = 0; t < nGroups; t++)
			{
				// Lengths are delta-coded from a 5-bit start: bits 10 add one, 11 subtract one,
				// and a 0 ends the symbol.
				int curr = readBits(5, state);
				for (int i3 = 0; i3 < nInUse_; i3++)
				{
					while ((bit = readBit(state)) != 0)
					{
						bit = readBit(state);
						if (bit == 0)
							curr++;
						else
							curr--;
					}
					check(curr >= 1 && curr <= 20);
					state.codeLengths[t][i3] = (byte)curr;
				}
			}

			for (int t = 0; t < nGroups; t++)
			{
				byte minLen = 32;

				byte v3 = 0;
				for (int n3 = 0; n3 < nInUse_; n3++)
				{
					if (state.codeLengths[t][n3] > v3)
						v3 = state.codeLengths[t][n3];
					if (state.codeLengths[t][n3] < minLen)
						minLen = state.codeLengths[t][n3];
				}
				// codeLength[t] receives the perm table, and decoding later reads it as sl.
				hbCreateDecodeTables(state.limit[t], state.base[t], state.codeLength[t], state.codeLengths[t], minLen, v3, nInUse_);

				state.minLens[t] = minLen;
			}
			int EOB = state.inUseCount + 1;
			int groupNo = -1;

			int groupPos = 0;

			for (int i3 = 0; i3 <= 255; i3++)
				state.charCounts[i3] = 0;

			// mtf holds 16 segments of 16 bytes packed at the end of a 4096-byte array; mtfBase[0]
			// starts at 3840, so segments can grow downward toward index 0.
			int pp = 4095;

			for (int n3 = 15; n3 >= 0; n3--)
			{
				for (int m = 15; m >= 0; m--)
				{
					state.mtf[pp] = (byte)(n3 * 16 + m);
					pp--;
				}
				state.mtfBase[n3] = pp + 1;
			}
			int lno = 0;
			// Every selector covers 50 symbols; sb, sl and dd are the limit, perm and base tables
			// of the current group.
			if (groupPos == 0)
			{
				groupNo++;
				check(groupNo < nSelectors);
				groupPos = 50;
				byte gSel = state.selector[groupNo];
				n = state.minLens[gSel];
				sb = state.limit[gSel];
				sl = state.codeLength[gSel];
				dd = state.base[gSel];
			}
			groupPos--;

			int zn = n;
			// Starts with minLen bits and adds one bit at a time until the value fits under that
			// length's limit.
			int zvec = readBits(zn, state);

			while (zvec > sb[zn])
			{
				zn++;
				check(zn <= 20);
				zvec <<= 1;
				int nextBit = readBit(state);
				zvec |= nextBit;
			}
			int sym = zvec - dd[zn];
			check(sym >= 0 && sym < nInUse_);
			int nextSym = sl[sym];

			while (nextSym != EOB)
				if ((nextSym == 0) || (nextSym == 1))
				{
					// Run symbols form a bijective base-2 number. Example: RUNB then RUNA give
					// -1+2+2=3, then n2++ makes 4 copies.
					int n2 = -1;
					int N = 1;
					do
					{
						if (nextSym == 0)
							n2 += N;
						else if (nextSym == 1)
							n2 += 2 * N;
						N *= 2;
						check(n2 < BlockSortBuffers.tt.length);
						if (groupPos == 0)
						{
							groupNo++;
							check(groupNo < nSelectors);
							groupPos = 50;
							byte gSel = state.selector[groupNo];
							n = state.minLens[gSel];
							sb = state.limit[gSel];
							sl = state.codeLength[gSel];
							dd = state.base[gSel];
						}
						groupPos--;
						int zn2 = n;
						int zvec2 = readBits(zn2, state);
						while (zvec2 > sb[zn2])
						{
							zn2++;
							check(zn2 <= 20);
							zvec2 <<= 1;
							int bitB = readBit(state);
							zvec2 |= bitB;
						}
						int sym2 = zvec2 - dd[zn2];
						check(sym2 >= 0 && sym2 < nInUse_);
						nextSym = sl[sym2];
					}
					while ((nextSym == 0) || (nextSym == 1));
					n2++;
					check(n2 <= BlockSortBuffers.tt.length - lno);
					// A run repeats the byte at the front of the MTF list, which does not move.
					byte ch = state.seqToUnseq[state.mtf[state.mtfBase[0]] & 0xFF];
					state.charCounts[ch & 0xFF] += n2;
					for (; n2 > 0; n2--)
					{
						BlockSortBuffers.tt[lno] = ch & 0xFF;
						lno++;
					}
				}
				else
				{
					// A symbol s stands for MTF position s-1; positions under 16 shift only inside
					// the front segment, unrolled four at a time.
					int nn = nextSym - 1;
					byte tmp3;
					if (nn < 16)
					{
						int pp2 = state.mtfBase[0];
						tmp3 = state.mtf[pp2 + nn];

						while (nn > 3)
						{
							int z = pp2 + nn;
							state.mtf[z] = state.mtf[(z - 1)];
							state.mtf[(z - 1)] = state.mtf[(z - 2)];
							state.mtf[(z - 2)] = state.mtf[(z - 3)];
							state.mtf[(z - 3)] = state.mtf[(z - 4)];
							nn -= 4;
						}
						for (; nn > 0; nn--)
							state.mtf[(pp2 + nn)] = state.mtf[(pp2 + nn - 1)];

						state.mtf[pp2] = tmp3;
					}
					else
					{
						// The byte is removed from its own segment, and each earlier segment
						// passes its last byte forward, so the front segment gains one slot below
						// mtfBase[0].
						int lno2 = nn / 16;
						int off = nn % 16;
						int pp3 = state.mtfBase[lno2] + off;
						tmp3 = state.mtf[pp3];
						for (; pp3 > state.mtfBase[lno2]; pp3--)
							state.mtf[pp3] = state.mtf[(pp3 - 1)];

						state.mtfBase[lno2] += 1;
						for (; lno2 > 0; lno2--)
						{
							state.mtfBase[lno2] -= 1;
							state.mtf[state.mtfBase[lno2]] = state.mtf[(state.mtfBase[(lno2 - 1)] + 16 - 1)];
						}
						state.mtfBase[0] -= 1;
						state.mtf[state.mtfBase[0]] = tmp3;
						// the front segment is exhausted: repack all segments at the end of the array
						if (state.mtfBase[0] == 0)
						{
							int pp2 = 4095;
							for (int j = 15; j >= 0; j--)
							{
								for (int k1 = 15; k1 >= 0; k1--)
								{
									state.mtf[pp2] = state.mtf[(state.mtfBase[j] + k1)];
									pp2--;
								}
								state.mtfBase[j] = (pp2 + 1);
							}
						}
					}
					check(lno < BlockSortBuffers.tt.length);
					state.charCounts[(state.seqToUnseq[tmp3 & 0xFF] & 0xFF)] += 1;
					BlockSortBuffers.tt[lno] = (state.seqToUnseq[tmp3 & 0xFF] & 0xFF);

					lno++;

					if (groupPos == 0)
					{
						groupNo++;
						check(groupNo < nSelectors);
						groupPos = 50;
						byte gSel = state.selector[groupNo];
						n = state.minLens[gSel];
						sb = state.limit[gSel];
						sl = state.codeLength[gSel];
						dd = state.base[gSel];
					}
					groupPos--;
					int zn2 = n;
					int zvec2 = readBits(zn2, state);
					while (zvec2 > sb[zn2])
					{
						zn2++;
						check(zn2 <= 20);
						zvec2 <<= 1;
						int nextBit = readBit(state);

						zvec2 |= nextBit;
					}
					int sym3 = zvec2 - dd[zn2];
					check(sym3 >= 0 && sym3 < nInUse_);
					nextSym = sl[sym3];
				}
			state.runLength = 0;
			state.runValue = 0;
			// cumulative[c] becomes the count of bytes less than c, i.e. the first row holding c
			// in sorted order.
			state.cumulative[0] = 0;
			for (int i3 = 1; i3 <= 256; i3++)
				state.cumulative[i3] = state.charCounts[(i3 - 1)];
			for (int i3 = 1; i3 <= 256; i3++)
				state.cumulative[i3] += state.cumulative[(i3 - 1)];

			// Stores each position i in the upper bits of the sorted slot for its byte, building
			// the inverse-BWT links in place.
			for (int i3 = 0; i3 < lno; i3++)
			{
				byte ch = (byte)(BlockSortBuffers.tt[i3] & 0xFF);
				BlockSortBuffers.tt[state.cumulative[(ch & 0xFF)]] |= i3 << 8;
				state.cumulative[(ch & 0xFF)] += 1;
			}
			check(state.origIndex >= 0 && state.origIndex < lno);
			// Follows the link from the original row and fetches the first byte, so unRleOutput
			// begins with usedCount=1.
			state.tPos = BlockSortBuffers.tt[state.origIndex] >> 8;
			state.usedCount = 0;
			state.tPos = BlockSortBuffers.tt[state.tPos];
			state.currentByte = (byte)(state.tPos & 0xFF);
			state.tPos >>= 8;
			state.usedCount += 1;
			state.blockLength = lno;
			unRleOutput(state);

			// The next block is read only if this block was fully consumed with no run pending;
			// otherwise the output filled up and decoding stops.
			if (state.usedCount == state.blockLength + 1 && state.runLength == 0)
				moreBlocks = 1;
			else
				moreBlocks = 0;
		}
	}

	/**
	 * Decodes src from srcOffset into dst and returns the number of bytes written, which is at
	 * most destinationLength.
	 */
	public static int decompress(byte[] dst, int destinationLength, byte[] src, int srcLength, int srcOffset) {
		synchronized(sharedState) {
			sharedState.inputBuffer = src;
			sharedState.inputOffset = srcOffset;
			sharedState.outputBuffer = dst;
			sharedState.blockCount = 0;
			sharedState.availableOut = destinationLength;
			sharedState.bitsLive = 0;
			sharedState.bitBuffer = 0;
			sharedState.totalIn = 0;
			sharedState.origIndex = 0;

			decompressBlock(sharedState);
			// The bytes written are the capacity minus whatever availableOut was left unused.
			int size = destinationLength - sharedState.availableOut;
			sharedState.inputBuffer = null;
			sharedState.outputBuffer = null;
			return size;
		}
	}
}
