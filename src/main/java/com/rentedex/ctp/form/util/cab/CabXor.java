/*
 * Folds data into a 32-bit key by XORing bytes into the key's little-endian bytes, four at a time,
 * starting from the given seed.
 */
package com.rentedex.ctp.form.util.cab;

final class CabXor {
    private static final int THREE = 3;

    // XOR checksum over little-endian 32-bit words, seeded with key
    static int applyXorKey(byte[] data, int length, int key) {
        byte keyByte0 = (byte)(key & 255);
        byte keyByte1 = (byte)(key >>> 8 & 255);
        byte keyByte2 = (byte)(key >>> 16 & 255);
        byte keyByte3 = (byte)(key >>> 24 & 255);
        int index = 0;

        for(int blocks = length >>> 2; blocks-- > 0; keyByte3 ^= data[index++]) {
            keyByte0 ^= data[index++];
            keyByte1 ^= data[index++];
            keyByte2 ^= data[index++];
        }

        // Leftover bytes are folded in reverse: with three left, they go into bits 16-23, 8-15 and
        // 0-7 in that order.
        int remainder = length & 3;
        if(remainder == 3) {
            keyByte2 ^= data[index++];
        }

        if(remainder >= 2) {
            keyByte1 ^= data[index++];
        }

        if(remainder >= 1) {
            keyByte0 ^= data[index];
        }

        return keyByte0 & 255 | (keyByte1 & 255) << 8 | (keyByte2 & 255) << 16 | (keyByte3 & 255) << 24;
    }
}
