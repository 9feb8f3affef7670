/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): an ArrayList that can be emptied and given a new capacity.
 */
package org.songjian.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ArrayListEx<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public ArrayListEx() {
        super();
    }

    public ArrayListEx(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrayListEx(Collection<? extends E> c) {
        super(c);
    }

    public ArrayListEx(E[] array) {
        super(Arrays.asList(array));
    }

    /** Empties the list and makes room for capacity elements. */
    public void reNew(int capacity) {
        clear();
        trimToSize();
        ensureCapacity(capacity);
    }
}
