/*
 * A Stack whose top is index 0 rather than the last index. push moves an element that is already
 * present to the top instead of adding it again, and it drops the bottom element once the size
 * exceeds maxCapacity. peek, pop, search and addAll all use the index-0 top.
 */
package com.rentedex.ctp.util;

import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Stack;

public class LRUStack<E> extends Stack<E> {
    private static final long serialVersionUID = -632240339210133087L;

    private final int maxCapacity;

    public LRUStack(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    protected boolean removeEldestEntry() {
        return (size() > maxCapacity);
    }

    public E push(E e) {
        if (contains(e)){
            removeElement(e);
        }
        super.insertElementAt(e, 0);
        // Removing one element per push is enough, because a push grows the size by at most one.
        if(removeEldestEntry()){
            removeElementAt(size()-1);
        }
        return e;
    }

    // Stack reads the top at the last index; here it is index 0.
    public synchronized E peek() {
        if (size() == 0) {
            throw new EmptyStackException();
        }
        return elementAt(0);
    }

    public synchronized E pop() {
        E e = peek();
        removeElementAt(0);
        return e;
    }

    public synchronized int search(Object o) {
        int i = indexOf(o);
        // Returns the 1-based distance from the top, so the top element gives 1.
        return i >= 0 ? i + 1 : -1;
    }
    
    public boolean addAll(Collection<? extends E> c) {
    	Object[] a = c.toArray();    	
        // Pushing from the last array element back to the first leaves the collection's first
        // element on top.
        for(int i = a.length - 1; i >= 0; i--){
        	push((E)a[i]);
        }

        return ( a.length != 0 );
    }
}
