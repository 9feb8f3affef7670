/*
 * Builds a length-limited Huffman code from frequency counts and writes symbols through the
 * owner's bit writer. build heaps the used symbols, merges the two rarest until one root remains
 * and records leaves in removal order in codes. generateLengths turns tree depths into lengths
 * capped at maxCodeLength and assignCodes makes canonical codes, bit-reversed for LSB-first
 * output. CabDeflater fills frequencies and reads codeLengths directly; frequencies is twice
 * symbolCount long so internal nodes get counts too.
 */
package com.rentedex.ctp.form.util.cab;

final class CabHuffmanTree {
    private int symbolCount;
    byte[] codeLengths;
    int[] frequencies;
    private int[] codes;
    private int maxCodeLength;
    private short[] blCount = new short[17];
    /**
     * Two child entries per internal node, indexed by node number times two.
     */
    private short[] children;
    private int[] heap;
    private int depth;
    private int heapSize;
    private int nextNode;
    private int codeIndex;
    private CabDeflater owner;

    /**
     * 1-based min-heap ordered by frequency.
     */
    private void siftDown(int heapIndex) {
        int node = this.heap[heapIndex];
        int child = heapIndex << 1;

        while(child <= this.heapSize) {
            if(child < this.heapSize && this.frequencies[this.heap[child]] > this.frequencies[this.heap[child + 1]]) {
                ++child;
            }

            if(this.frequencies[node] <= this.frequencies[this.heap[child]]) {
                break;
            }

            this.heap[heapIndex] = this.heap[child];
            heapIndex = child;
            child <<= 1;
        }

        this.heap[heapIndex] = node;
    }

    private void countDepths(int root) {
        if(root < this.symbolCount) {
            // Leaves deeper than maxCodeLength are counted at maxCodeLength and rebalanced later.
            int bitLen = this.depth < this.maxCodeLength ? this.depth : this.maxCodeLength;
            ++this.blCount[bitLen];
        } else {
            ++this.depth;
            this.countDepths(this.children[root * 2]);
            this.countDepths(this.children[root * 2 + 1]);
            --this.depth;
        }

    }

    void writeSymbol(int symbol) {
        this.owner.writeBits(this.codeLengths[symbol], this.codes[symbol]);
    }

    CabHuffmanTree(int symbolCount, int maxCodeLength, CabDeflater owner) {
        this.symbolCount = symbolCount;
        this.maxCodeLength = maxCodeLength;
        this.owner = owner;
        this.codes = new int[this.symbolCount];
        this.heap = new int[this.symbolCount + 1];
        this.codeLengths = new byte[this.symbolCount + 1];
        this.children = new short[this.symbolCount * 4];
        this.frequencies = new int[this.symbolCount * 2];
    }

    private void assignCodes() {
        int[] nextCode = new int[18];
        nextCode[1] = 0;
        int bits = 1;

        do {
            // Canonical start codes: lengths 1, 2, 3, 3 give 0, 10, 110 and 111.
            nextCode[bits + 1] = nextCode[bits] + this.blCount[bits] << 1;
        } while(++bits <= 16);

        for(int n = 0; n < this.symbolCount; ++n) {
            this.codes[n] = nextCode[this.codeLengths[n]]++ & 0xffff;
            this.codes[n] = this.reverseBits(this.codes[n], this.codeLengths[n]);
        }

    }

    private void generateLengths(int root) {
        int bits = 0;

        do {
            this.blCount[bits] = 0;
        } while(++bits <= 16);

        this.countDepths(root);
        int kraftSum = 0;

        for(bits = this.maxCodeLength; bits > 0; --bits) {
            kraftSum += this.blCount[bits] << this.maxCodeLength - bits;
        }

        // Rebalance lengths that were clamped to maxCodeLength
        while(kraftSum != 1 << this.maxCodeLength) {
            --this.blCount[this.maxCodeLength];

            for(bits = this.maxCodeLength - 1; bits > 0; --bits) {
                if(this.blCount[bits] != 0) {
                    --this.blCount[bits];
                    this.blCount[bits + 1] += 2;
                    break;
                }
            }

            --kraftSum;
        }

        // Lengths go from longest to shortest over symbols in heap-removal order, so the rarest
        // symbols get the longest codes.
        bits = 16;

        do {
            int count = this.blCount[bits];

            while(--count >= 0) {
                this.codeLengths[this.codes[this.codeIndex++]] = (byte)bits;
            }
        } while(--bits > 0);

    }

    /**
     * Reverses the low bitCount bits; 110 with 3 bits becomes 011.
     */
    private int reverseBits(int code, int bitCount) {
        int result = 0;

        do {
            result |= code & 1;
            result <<= 1;
            code >>>= 1;
        } while(--bitCount > 0);

        return result >>> 1;
    }

    void build() {
        this.nextNode = this.symbolCount;
        this.depth = 0;
        this.heapSize = 0;
        this.heap[1] = 0;

        for(int n = 0; n < this.symbolCount; ++n) {
            this.codeLengths[n] = 0;
            if(this.frequencies[n] != 0) {
                this.heap[++this.heapSize] = n;
            }
        }

        // A code needs at least two leaves, so symbols 0 or 1 get a dummy count of 1 and the build
        // restarts.
        if(this.heapSize < 2) {
            if(this.heapSize == 0) {
                this.frequencies[0] = 1;
                this.frequencies[1] = 1;
            } else if(this.heap[1] == 0) {
                this.frequencies[1] = 1;
            } else {
                this.frequencies[0] = 1;
            }

            this.build();
        } else {
            for(int k = this.heapSize >>> 1; k >= 1; --k) {
                this.siftDown(k);
            }

            // codes temporarily holds the symbols in order of removal from the heap
            this.codeIndex = 0;

            int left;
            int right;
            int parent;
            do {
                left = this.heap[1];
                if(left < this.symbolCount) {
                    this.codes[this.codeIndex++] = (short)left;
                }

                this.heap[1] = this.heap[this.heapSize--];
                this.siftDown(1);
                right = this.heap[1];
                if(right < this.symbolCount) {
                    this.codes[this.codeIndex++] = (short)right;
                }

                // Internal nodes are numbered from symbolCount upward; the last one made is the
                // root.
                parent = this.nextNode++;
                this.frequencies[parent] = this.frequencies[left] + this.frequencies[right];
                this.heap[1] = parent;
                this.siftDown(1);
                this.children[parent * 2] = (short)left;
                this.children[parent * 2 + 1] = (short)right;
            } while(this.heapSize > 1);

            this.codeIndex = 0;
            this.generateLengths(parent);
            this.assignCodes();
        }

    }
}
