/*
 * Holds a window of characters (array, start offset, length) over some text; both filling
 * constructors copy the characters so the window starts at offset zero, and toString renders the
 * window, or an empty string when no array is set.
 */
package com.rentedex.ctp.portal.compressor.javascript.regexp;

class SubString {
    final static SubString emptySubString = new SubString();
    char[] charArray;
    int index;
    int length;

    public SubString() {
    }

    public SubString(String source) {
        index = 0;
        charArray = source.toCharArray();
        length = source.length();
    }

    /**
     * Copies len characters beginning at start; a range running past the end of source throws
     * ArrayIndexOutOfBoundsException.
     */
    public SubString(char[] source, int start, int len) {
        index = 0;
        length = len;
        charArray = new char[len];
        for (int j = 0; j < len; j++) {
            charArray[j] = source[start + j];
        }
    }

    @Override
    public String toString() {
        return charArray == null ? "" : new String(charArray, index, length); //$NON-NLS-1$
    }
}
