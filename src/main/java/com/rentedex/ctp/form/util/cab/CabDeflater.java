/*
 * Compresses each input chunk into one deflate block that follows a two-byte signature, finding
 * matches in a sliding window kept as one binary search tree of earlier positions per first byte
 * value. compress copies the chunk into the window and runs lazy matching, which records literal
 * or match flags plus match lengths and distances. writeBlock then counts symbol frequencies,
 * builds the literal/length and distance Huffman trees and writes a dynamic block, switching to a
 * stored block if output overflows or fails to shrink. The window and trees persist between calls
 * so later chunks can match earlier ones. init must run before compress, and reset clears the
 * match history.
 */
package com.rentedex.ctp.form.util.cab;

import java.io.IOException;

final class CabDeflater implements CabCompressor {
    /**
     * Extra bit counts for distance codes 0 to 29; entries 30 and 31 are zero padding so the
     * 32-symbol distance tree can index the table.
     */
    private static final byte[] DISTANCE_EXTRA_BITS = new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 0, 0};
    /**
     * Extra bit counts indexed by length code, that is the literal/length symbol minus 257; entry
     * 28 is the lone code for length 258 and has no extra bits.
     */
    private static final byte[] LENGTH_EXTRA_BITS = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Order in which the 3-bit lengths of the 19 code length symbols are sent in a dynamic block
     * header.
     */
    private static final byte[] CODE_LENGTH_ORDER = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    // One bit per symbol: 0 = literal, 1 = match
    private int[] codeFlags = new int[1025];
    /**
     * Parallel to matchLengths and indexed by match number; distances are stored minus one and
     * lengths minus three, so lengths 3 to 258 fit a byte and are read back with & 0xff.
     */
    private short[] matchDistances = new short[10923];
    private byte[] matchLengths = new byte[10923];
    /**
     * Literal lengths followed by distance lengths, with -1 filling the remaining slots so each
     * run scan in writeDynamicTrees stops at the end of the data.
     */
    private byte[] codeLengths = new byte[321];
    private CabHuffmanTree literalTree;
    private CabHuffmanTree distanceTree;
    private CabHuffmanTree codeLengthTree;
    private int matchCount;
    /**
     * The caller's array, held by reference for the current compress call and read at inputOffset.
     */
    private byte[] input;
    private int inputLength;
    private int inputOffset;
    /**
     * Maps a match length minus 3 (0 to 255) to its length code, filled by initTables.
     */
    private byte[] lengthCodes = new byte[256];
    /**
     * Entries 0 to 255 map a stored distance directly to its code; entries from 256 up are indexed
     * by 256 + (distance >>> 7).
     */
    private byte[] distanceCodes = new byte[512];
    /**
     * Set by findLongestMatch only when it returns a usable length, so it is read only after a
     * match of at least 3.
     */
    private int matchDistance;
    /**
     * windowPos is a logical position whose window index is windowPos + windowBase; after reset
     * position 32768 maps to index 0, so 0 can mean no link.
     */
    private int windowPos;
    private int windowBase;
    /**
     * Child links per window index, holding logical positions; insertion puts nodes whose bytes
     * compare greater under chains[0] and smaller under chains[1].
     */
    private int[][] chains;
    /**
     * Root position of the match tree for each first byte value.
     */
    private int[] hashHead;
    private byte[] window;
    private CabInternalCompressorInterface output;
    private byte[] outBuffer;
    private int outPos;
    private int bitBuffer;
    private int bitCount;
    /**
     * Set by checkOutputLimit; writeBlock responds by writing a stored block instead.
     */
    private boolean overflow;
    /**
     * True right after reset, so compress skips re-inserting the previous chunk's tail.
     */
    private boolean needsInit;

    /**
     * Replays the same flag and match walk as writeCompressedData so the trees are built from
     * exactly the symbols that will be written.
     */
    private void countBlockSymbols() {
        int m = 0;
        int i = 0;

        do {
            this.literalTree.frequencies[i] = 0;
        } while(++i < 286);

        i = 0;

        do {
            this.distanceTree.frequencies[i] = 0;
        } while(++i < 32);

        int nf = 0;
        int flags = this.codeFlags[nf++];
        int count = 32;

        i = 0;
        while(i < this.inputLength) {
            if((flags & 1) == 0) {
                // A literal consumes one input byte and a match consumes its stored length plus 3.
                int ai = this.input[this.inputOffset + i++] & 255;
                ++this.literalTree.frequencies[ai];
            } else {
                int ai2 = this.matchLengths[m] & 0xff;
                int di = this.matchDistances[m++];
                ++this.literalTree.frequencies[257 + this.lengthCodes[ai2]];
                // For example, stored distance 1000 gives 256 + 7 = 263, whose entry is code 19.
                int val = di >= 256 ? this.distanceCodes[256 + (di >>> 7)] : this.distanceCodes[di];
                ++this.distanceTree.frequencies[val];
                i += ai2 + 3;
            }

            flags >>>= 1;
            --count;
            if(count == 0) {
                flags = this.codeFlags[nf++];
                count = 32;
            }
        }

        // The end-of-block symbol is written exactly once per block.
        this.literalTree.frequencies[256] = 1;
    }

    /**
     * Moves the upper 32768 bytes and their links down and lowers windowBase by the same amount;
     * links hold logical positions, so they stay valid without rewriting.
     */
    private void slideWindow() {
        System.arraycopy(this.window, 32768, this.window, 0, 32768);
        System.arraycopy(this.chains[0], 32768, this.chains[0], 0, 32768);
        System.arraycopy(this.chains[1], 32768, this.chains[1], 0, 32768);
        this.windowBase -= 32768;
    }

    private void writeBlock() throws CabException, IOException {
        this.countBlockSymbols();
        this.literalTree.build();
        this.distanceTree.build();
        // BFINAL is set, so every chunk is a complete final deflate block.
        this.writeBits(1, 1);
        this.writeCompressedData();
        // outPos counts the two signature bytes, so compressed output is rejected once it reaches
        // the input length.
        if(this.overflow || this.outPos >= this.inputLength) {
            // Compressed output is not smaller: fall back to a stored block
            this.outPos = 2;
            this.overflow = false;
            this.resetBitState();
            this.writeBits(1, 1);
            this.writeStoredBlock();
        }

        // Cleared overflow lets the stored block through; it is still set only if no fallback ran.
        this.flushOutput(this.inputLength);
    }

    /**
     * Clearing every tree head and restarting at logical position 32768 makes all old positions
     * unreachable, since links at or below the limit end each walk.
     */
    public void reset(int mode) throws CabException {
        int i = 0;

        do {
            this.hashHead[i] = 0;
        } while(++i < 256);

        this.windowBase = -32768;
        this.windowPos = 32768;
        this.needsInit = true;
    }

    private void writeStoredBlock() throws CabException {
        // Padding the single BFINAL bit to a byte supplies the two zero BTYPE bits of a stored
        // block.
        this.flushBits();
        // LEN and its one's complement NLEN, each little-endian, then the raw bytes.
        this.outBuffer[this.outPos] = (byte)(this.inputLength & 255);
        this.outBuffer[this.outPos + 1] = (byte)(this.inputLength >>> 8 & 255);
        this.outBuffer[this.outPos + 2] = (byte)(~this.outBuffer[this.outPos]);
        this.outBuffer[this.outPos + 3] = (byte)(~this.outBuffer[this.outPos + 1]);
        this.outPos += 4;
        System.arraycopy(this.input, this.inputOffset, this.outBuffer, this.outPos, this.inputLength);
        this.outPos += this.inputLength;
    }

    private void resetState() {
        this.outPos = 0;
        this.overflow = false;
        this.resetBitState();
    }

    private void writeDynamicTrees() {
        // Trailing unused codes are trimmed, keeping at least 1 distance code and 257
        // literal/length codes; if the highest used distance code is 9, distCount is 10.
        int distCount = 31;

        while(this.distanceTree.codeLengths[distCount] == 0 && --distCount >= 1) {
        }

        ++distCount;
        int litCount = 285;

        while(this.literalTree.codeLengths[litCount] == 0 && --litCount >= 257) {
        }

        ++litCount;
        int dataLen = distCount + litCount;
        // Both length lists are joined so one repeat run can cross from literal lengths into
        // distance lengths.
        System.arraycopy(this.literalTree.codeLengths, 0, this.codeLengths, 0, litCount);
        System.arraycopy(this.distanceTree.codeLengths, 0, this.codeLengths, litCount, distCount);

        // Sentinel values end every run scan
        for(int n = dataLen; n < this.codeLengths.length; ++n) {
            this.codeLengths[n] = -1;
        }

        int i = 0;

        do {
            this.codeLengthTree.frequencies[i] = 0;
        } while(++i < 19);

        // Pass 0 counts code length symbols, pass 1 writes them
        i = 0;

        do {
            boolean writeMode = i == 1;
            int j = 0;

            while(j < dataLen) {
                byte codeLength = this.codeLengths[j];
                if(writeMode) {
                    // Checked before each symbol only in the write pass, since counting writes
                    // nothing.
                    this.checkOutputLimit();
                }

                int run;
                // Counts how many following entries equal codeLength; the -1 sentinel ends the
                // scan at dataLen.
                for(run = j + 1; this.codeLengths[run] == codeLength; ++run) {
                }

                run -= j;
                // A nonzero length is sent once as itself, so only its repeats count toward symbol
                // 16.
                if(codeLength != 0) {
                    --run;
                }

                // Runs shorter than 3 are sent as a plain length symbol, one entry per iteration.
                if(run < 3) {
                    if(writeMode) {
                        this.codeLengthTree.writeSymbol(codeLength);
                    } else {
                        ++this.codeLengthTree.frequencies[codeLength];
                    }

                    ++j;
                    continue;
                }

                if(codeLength == 0) {
                    // Symbol 17 covers 3 to 10 zeros with 3 extra bits and symbol 18 covers 11 to
                    // 138 with 7; 20 zeros become symbol 18 with extra value 9.
                    if(run <= 10) {
                        if(writeMode) {
                            this.codeLengthTree.writeSymbol(17);
                            this.writeBits(3, run - 3);
                        } else {
                            ++this.codeLengthTree.frequencies[17];
                        }
                    } else {
                        if(run > 138) {
                            run = 138;
                        }

                        if(writeMode) {
                            this.codeLengthTree.writeSymbol(18);
                            this.writeBits(7, run - 11);
                        } else {
                            ++this.codeLengthTree.frequencies[18];
                        }
                    }

                    j += run;
                    continue;
                }

                int repeated = 0;
                int k;
                if(writeMode) {
                    this.codeLengthTree.writeSymbol(codeLength);
                    // Repeats go in chunks of up to 6; a leftover of 1 or 2 is picked up by the
                    // next iteration. Nine equal lengths give run 8: the length, a 16 for 6, then
                    // j advances 7 and the last two go out plainly.
                    while(run >= 3) {
                        k = run > 6 ? 6 : run;
                        this.codeLengthTree.writeSymbol(16);
                        this.writeBits(2, k - 3);
                        repeated += k;
                        run -= k;
                    }
                } else {
                    ++this.codeLengthTree.frequencies[codeLength];
                    while(run >= 3) {
                        k = run > 6 ? 6 : run;
                        ++this.codeLengthTree.frequencies[16];
                        repeated += k;
                        run -= k;
                    }
                }

                j += repeated + 1;
            }

            // The header must precede the encoded lengths, so it is written between the counting
            // and writing passes, once the code length tree exists.
            if(i == 0) {
                this.codeLengthTree.build();
                int codeCount = 18;

                // Trailing zero entries in transmission order are dropped, keeping at least 4.
                while(this.codeLengthTree.codeLengths[CODE_LENGTH_ORDER[codeCount]] == 0 && --codeCount >= 4) {
                }

                ++codeCount;
                this.writeBits(5, litCount - 257);
                this.writeBits(5, distCount - 1);
                this.writeBits(4, codeCount - 4);

                for(int n = 0; n < codeCount; ++n) {
                    this.checkOutputLimit();
                    this.writeBits(3, this.codeLengthTree.codeLengths[CODE_LENGTH_ORDER[n]]);
                }
            }
        } while(++i < 2);

    }

    // Inserts position m into the binary match tree without reporting a match
    private void updateMatches(int m) {
        byte[] ba = this.window;
        int[][] chains = this.chains;
        int base = this.windowBase;
        // The new position becomes root of its byte's tree, and the old tree is split beneath it
        // by comparing each visited node with the bytes at m.
        int ai = ba[m + base] & 255;
        int cur = this.hashHead[ai];
        this.hashHead[ai] = m;
        // Nodes at or below limit are too far back and end the walk; an empty link 0 becomes
        // windowBase, which starts at -32768 and only decreases, so it is always at or below
        // limit.
        int limit = m - 32764;
        cur += base;
        int c = m + base;
        limit += base;
        if(limit < 0) {
            limit = 0;
        }

        if(cur <= limit) {
            chains[0][c] = 0;
            chains[1][c] = 0;
            return;
        }

        // lenLo and lenHi are the prefixes shared with the closest smaller and larger nodes so
        // far; every deeper node shares at least their minimum, so comparison starts there.
        int lenLo = 1;
        int lenHi = 1;
        int len = 1;
        int lc = c;
        int lt = 0;
        int rc = c;
        int rt = 1;

        do {
            int s = len;
            int p = cur + len;
            int q = c + len;
            int diff;

            while((diff = ba[p++] - ba[q++]) == 0 && ++s < 258) {
            }

            // A node sorting below m fills the pending smaller slot, and the walk continues into
            // its greater side.
            if(diff < 0) {
                if(s > lenLo) {
                    // At 20 equal bytes the node is treated as a duplicate: m takes over its
                    // subtrees and the older node leaves the tree.
                    if(s >= 20) {
                        chains[lt][lc] = chains[0][cur];
                        chains[rt][rc] = chains[1][cur];
                        return;
                    }

                    lenLo = s;
                    len = lenHi >= lenLo ? lenLo : lenHi;
                }

                chains[rt][rc] = cur - base;
                rc = cur;
                rt = 0;
                cur = chains[0][cur] + base;
            } else {
                if(s > lenHi) {
                    if(s >= 20) {
                        chains[lt][lc] = chains[0][cur];
                        chains[rt][rc] = chains[1][cur];
                        return;
                    }

                    lenHi = s;
                    len = lenHi >= lenLo ? lenLo : lenHi;
                }

                chains[lt][lc] = cur - base;
                lc = cur;
                lt = 1;
                cur = chains[1][cur] + base;
            }
        } while(cur > limit);

        // The walk ended on a stale or empty link, so both pending slots are closed.
        chains[lt][lc] = 0;
        chains[rt][rc] = 0;
    }

    // Removes the tree root at m by merging its subtrees, dropping nodes at or below limit
    private void pruneChains(int m, int limit) {
        int base = this.windowBase;
        int st = this.window[m + base] & 255;
        // Acts only when m is still the root of its tree.
        if(this.hashHead[st] != m) {
            return;
        }

        int branch = 2;
        int node = st;
        if(this.hashHead[st] <= limit) {
            this.hashHead[st] = 0;
            this.chains[0][m + base] = 0;
            this.chains[1][m + base] = 0;
            return;
        }

        int lVal = this.chains[0][m + base];
        if(lVal <= limit) {
            this.chains[0][m + base] = 0;
            lVal = 0;
        }

        int rVal = this.chains[1][m + base];
        if(rVal <= limit) {
            this.chains[1][m + base] = 0;
            rVal = 0;
        }

        // Each step links the more recent, larger-valued candidate, descending into its inner
        // side, until both sides run out or fall to the limit; branch 2 means the link to set is
        // the tree head itself.
        while(true) {
            if(lVal > rVal) {
                if(lVal <= limit) {
                    lVal = 0;
                }

                if(branch == 2) {
                    this.hashHead[node] = lVal;
                } else {
                    this.chains[branch][node + base] = lVal;
                }

                if(lVal != 0) {
                    node = lVal;
                    lVal = this.chains[1][node + base];
                    branch = 1;
                    continue;
                }
            } else {
                if(rVal <= limit) {
                    rVal = 0;
                }

                if(branch == 2) {
                    this.hashHead[node] = rVal;
                } else {
                    this.chains[branch][node + base] = rVal;
                }

                if(rVal != 0) {
                    node = rVal;
                    rVal = this.chains[0][node + base];
                    branch = 0;
                    continue;
                }
            }

            return;
        }
    }

    private void resetBitState() {
        this.bitBuffer = 0;
        this.bitCount = 0;
    }

    /**
     * Rewinding outPos keeps later writes inside outBuffer; the bits written are discarded by the
     * stored fallback.
     */
    private void checkOutputLimit() {
        if(this.outPos >= 32780) {
            this.overflow = true;
            this.outPos = 2;
        }

    }

    private void writeCompressedData() throws CabException {
        int m = 0;
        // Value 2 in two LSB-first bits is BTYPE 10, a dynamic Huffman block.
        this.writeBits(2, 2);
        this.writeDynamicTrees();
        int nf = 0;
        int flags = this.codeFlags[nf++];
        int count = 32;
        int i = 0;

        while(i < this.inputLength) {
            this.checkOutputLimit();
            if((flags & 1) == 0) {
                this.literalTree.writeSymbol(this.input[this.inputOffset + i++] & 255);
            } else {
                int ai = this.matchLengths[m] & 255;
                int di = this.matchDistances[m++];
                int lc = this.lengthCodes[ai];
                int dc = di >= 256 ? this.distanceCodes[256 + (di >>> 7)] : this.distanceCodes[di];
                this.literalTree.writeSymbol(257 + lc);
                // Length codes below 8 have no extra bits.
                if(lc >= 8) {
                    int leb = LENGTH_EXTRA_BITS[lc];
                    // The extra bits are the low bits of the stored length; length 13 is stored as
                    // 10, which maps to code 9 (symbol 266) with one extra bit of value 0.
                    this.writeBits(leb, ai & (1 << leb) - 1);
                }

                this.distanceTree.writeSymbol(dc);
                int deb = DISTANCE_EXTRA_BITS[dc];
                // Stored distance 4 (distance 5) is code 4 with one extra bit of value 0.
                this.writeBits(deb, di & (1 << deb) - 1);
                i += ai + 3;
            }

            flags >>>= 1;
            --count;
            if(count == 0) {
                flags = this.codeFlags[nf++];
                count = 32;
            }
        }

        this.checkOutputLimit();
        this.literalTree.writeSymbol(256);
        // Pads the end-of-block code out to a byte boundary.
        this.flushBits();
    }

    public void compress(byte[] data, int off, int len) throws CabException, IOException {
        this.resetState();
        this.input = data;
        this.inputLength = len;
        this.inputOffset = off;
        // MSZIP block signature "CK"
        this.outBuffer[0] = 67;
        this.outBuffer[1] = 75;
        this.outPos = 2;
        // The chunk goes to the window index for windowPos, so matches can reach earlier chunks.
        System.arraycopy(this.input, off, this.window, this.windowPos + this.windowBase, this.inputLength);
        if(!this.needsInit) {
            // The last 20 positions of the previous chunk were inserted while the bytes after them
            // were not yet in the window, so they are inserted again.
            int j = 20;

            do {
                this.updateMatches(this.windowPos - j);
            } while(--j > 0);
        }

        this.needsInit = false;
        int end = this.windowPos + this.inputLength;
        int length = this.findLongestMatch(this.windowPos);
        // A match may not run past the chunk end.
        if(this.windowPos + length > end) {
            length = end - this.windowPos;
        }

        this.matchCount = 0;
        int flags = 0;
        int mask = 1;
        int maskBits = 32;
        int nf = 0;

        // Lazy matching: a match is taken only if the next position does not match longer
        while(this.windowPos < end) {
            int prevLength = length;
            int prevDistance = this.matchDistance;
            ++this.windowPos;
            length = this.findLongestMatch(this.windowPos);
            if(this.windowPos + length > end) {
                length = end - this.windowPos;
            }

            // The earlier match is taken when the next position is no longer. With prevLength 5 at
            // p, windowPos is already p+1; the loop inserts p+2 to p+4, and the search resumes at
            // p+5. Otherwise the byte at p becomes a literal with flag bit 0.
            if(length <= prevLength && prevLength >= 3) {
                flags |= mask;
                this.matchDistances[this.matchCount] = (short)prevDistance;
                this.matchLengths[this.matchCount++] = (byte)(prevLength - 3);
                --prevLength;

                while(true) {
                    --prevLength;
                    if(prevLength <= 0) {
                        break;
                    }

                    ++this.windowPos;
                    this.updateMatches(this.windowPos);
                }

                ++this.windowPos;
                length = this.findLongestMatch(this.windowPos);
                if(this.windowPos + length > end) {
                    length = end - this.windowPos;
                }
            }

            // One flag bit per emitted symbol; each full 32-bit word is stored and a new one
            // started.
            mask <<= 1;
            --maskBits;
            if(maskBits == 0) {
                this.codeFlags[nf++] = flags;
                mask = 1;
                maskBits = 32;
                flags = 0;
            }
        }

        // Stores the last, partly filled flag word.
        this.codeFlags[nf] = flags;
        this.writeBlock();
        // After a chunk of at least 32768 bytes, the trees of the last 21 positions are cut to
        // limit, and the window slides once its index reaches 65536.
        if(this.inputLength >= 32768) {
            int limit = this.windowPos - 32744;
            int i = 0;

            do {
                this.pruneChains(this.windowPos - i, limit);
            } while(++i <= 20);

            if(this.windowPos + this.windowBase >= 65536) {
                this.slideWindow();
            }
        }

    }

    private void flushOutput(int uncompressedSize) throws CabException, IOException {
        if(this.overflow) {
            throw new CabException("Output overflow");
        } else {
            // Sends the block with the uncompressed size of the chunk it encodes.
            this.output.writeCompressedBlock(this.outBuffer, 0, this.outPos, uncompressedSize);
            this.outPos = 0;
        }
    }

    /**
     * Bits are packed LSB-first and flushed two bytes at a time; value is ORed in, so it must have
     * no bits set above bitLength.
     */
    void writeBits(int bitLength, int value) {
        this.bitBuffer |= value << this.bitCount;
        this.bitCount += bitLength;
        if(this.bitCount >= 16) {
            this.outBuffer[this.outPos++] = (byte)(this.bitBuffer & 255);
            this.outBuffer[this.outPos++] = (byte)(this.bitBuffer >>> 8 & 255);
            this.bitBuffer >>>= 16;
            this.bitCount -= 16;
        }

    }

    /**
     * Pads to 16 bits, then drops the second byte if the real bits fit in one; 3 pending bits
     * yield one byte.
     */
    private void flushBits() {
        if(this.bitCount > 0) {
            int saveBits = this.bitCount;
            this.writeBits(16 - this.bitCount, 0);
            if(saveBits <= 8) {
                --this.outPos;
            }
        }

    }

    /**
     * Each compress call already hands its block to the output, so nothing is buffered here.
     */
    public void flush() throws CabException {
    }

    private void initTables() {
        int s = 0;
        int i = 0;

        // Each length code covers 2^extra consecutive lengths; codes 0 to 27 fill all 256 entries.
        do {
            for(int j = 0; j < 1 << LENGTH_EXTRA_BITS[i]; ++j) {
                this.lengthCodes[s++] = (byte)i;
            }
        } while(++i < 28);

        // Entry 255 (length 258) is overwritten with code 28, its own code.
        this.lengthCodes[s - 1] = (byte)i;
        s = 0;
        i = 0;

        int k;
        // Codes 0 to 15 fill the 256 direct entries, leaving s at 256, so the coarse part starts
        // at index 256 + 2.
        do {
            for(k = 0; k < 1 << DISTANCE_EXTRA_BITS[i]; ++k) {
                this.distanceCodes[s++] = (byte)i;
            }
        } while(++i < 16);

        // Distances from 256 up are looked up by distance >>> 7
        for(s >>>= 7; i < 30; ++i) {
            // Coarse entries span 128 distances, so each code fills 2^(extra-7) of them; stored
            // distance 300 reads index 258, code 16.
            for(k = 0; k < 1 << DISTANCE_EXTRA_BITS[i] - 7; ++k) {
                this.distanceCodes[256 + s++] = (byte)i;
            }
        }

    }

    public void init(int mode, CabInternalCompressorInterface compressorOutput) throws CabException {
        this.output = compressorOutput;
        this.outBuffer = new byte[32800];
        this.initTables();
        // The code length tree is limited to 7 bits because its lengths go out in 3-bit fields.
        this.codeLengthTree = new CabHuffmanTree(19, 7, this);
        this.literalTree = new CabHuffmanTree(286, 15, this);
        this.distanceTree = new CabHuffmanTree(32, 15, this);
        this.hashHead = new int[256];
        this.chains = new int[2][];
        this.window = new byte[65798];
        this.chains[0] = new int[65798];
        this.chains[1] = new int[65798];
        this.reset(mode);
    }

    // Inserts position m into the binary match tree and returns the best match length
    private int findLongestMatch(int m) {
        byte[] ba = this.window;
        int[][] chains = this.chains;
        int base = this.windowBase;
        int ai = ba[m + base] & 255;
        int cur = this.hashHead[ai];
        this.hashHead[ai] = m;
        int limit = m - 32764;
        cur += base;
        int c = m + base;
        limit += base;
        if(limit < 0) {
            limit = 0;
        }

        if(cur <= limit) {
            chains[0][c] = 0;
            chains[1][c] = 0;
            // No earlier position is in range; matchDistance keeps its old value.
            return 0;
        }

        int lenLo = 1;
        int lenHi = 1;
        int len = 1;
        // skip plays the role of the shared prefix; len is the best length found and matchPos its
        // node.
        int skip = 1;
        int matchPos = cur;
        int lc = c;
        int lt = 0;
        int rc = c;
        int rt = 1;

        do {
            int s = skip;
            int p = cur + skip;
            int q = c + skip;
            int diff;

            while((diff = ba[p++] - ba[q++]) == 0 && ++s < 258) {
            }

            if(diff < 0) {
                if(s > lenLo) {
                    if(s > len) {
                        matchPos = cur;
                        len = s;
                        // A match of 20 ends the search and replaces the older node, as in
                        // updateMatches.
                        if(s >= 20) {
                            chains[lt][lc] = chains[0][cur];
                            chains[rt][rc] = chains[1][cur];
                            break;
                        }
                    }

                    lenLo = s;
                    skip = lenHi >= lenLo ? lenLo : lenHi;
                }

                chains[rt][rc] = cur - base;
                rc = cur;
                rt = 0;
                cur = chains[0][cur] + base;
            } else {
                if(s > lenHi) {
                    if(s > len) {
                        matchPos = cur;
                        len = s;
                        if(s >= 20) {
                            chains[lt][lc] = chains[0][cur];
                            chains[rt][rc] = chains[1][cur];
                            break;
                        }
                    }

                    lenHi = s;
                    skip = lenHi >= lenLo ? lenLo : lenHi;
                }

                chains[lt][lc] = cur - base;
                lc = cur;
                lt = 1;
                cur = chains[1][cur] + base;
            }
        } while(cur > limit);

        // Only a walk that ran out of nodes leaves pending slots to close; a break has already
        // filled them.
        if(cur <= limit) {
            chains[lt][lc] = 0;
            chains[rt][rc] = 0;
        }

        // The distance is stored minus one; the node right before c gives 0.
        int distance = c - matchPos - 1;
        // Caps the match at the next multiple of 32768 of the window index; c = 32760 allows at
        // most 7 bytes.
        int maxLen = 32767 - (c & 32767);
        if(len > maxLen) {
            len = maxLen;
        }

        // Matches shorter than 3, and length-3 matches 24000 or more back, are reported as 0.
        if(len >= 3 && (len != 3 || distance < 24000)) {
            this.matchDistance = distance;
        } else {
            len = 0;
        }

        return len;
    }
}
