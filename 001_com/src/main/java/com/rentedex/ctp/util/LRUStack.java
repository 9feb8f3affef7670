package com.rentedex.ctp.util;

import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * @param <E>
 */
public class LRUStack<E> extends Stack<E> {

	private static final long serialVersionUID = -632240339210133087L;

	private final int maxCapacity;

    /**
     * Index 0 holds the newest element; peek, pop and search read the top there.
     */
    public LRUStack(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    protected boolean removeEldestEntry() {
        return size() > maxCapacity;
    }

    @Override
    public E push(E e) {
        //Java Stack implementation uses a vector internally
        //so no need for synchronization

        /* IMPLEMENTATION REMARKS
         * Elements are always inserted at index 0.
         * If an element already exists it is removed and inserted again at index 0.
         * Index 0 holds the most recent element; when the capacity is exceeded,
         *   the eldest element at the last index is removed.
         * */
        if (contains(e)) {
            //if already exists, remove it
            //and re-add it at index 0
            removeElement(e);
        }

        // contains and removeElement use equals, so an equal element is moved to the front instead
        // of being duplicated.
        super.insertElementAt(e, 0);
        if (removeEldestEntry()) {
            // Each push adds exactly one element, so at most one eldest element is dropped.
            removeElementAt(size() - 1);
        }
        return e;
    }

    @Override
    public synchronized E peek() {
        if (size() == 0) {
            throw new EmptyStackException();
        }
        return elementAt(0);
    }

    @Override
    public synchronized E pop() {
        E e = peek();
        removeElementAt(0);
        return e;
    }

    @Override
    public synchronized int search(Object o) {
        int i = indexOf(o);
        return i >= 0 ? i + 1 : -1;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        // Iterating backwards leaves c's first element at index 0, e.g. [a, b, c] -> a is newest.
        // The result is true whenever c is non-empty, even if every element already existed.
        Object[] a = c.toArray();
        for (int i = a.length - 1; i >= 0; i--) {
            push((E) a[i]);
        }
        return a.length != 0;
    }

}
