package com.rentedex.ctp.util;

import java.util.Collection;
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
        // Pushing an existing element moves it to the top instead of keeping a duplicate.
        if (contains(e)){
            removeElement(e);
        }
        // Index 0 is the top here, so the eldest element is always at the end.
        super.insertElementAt(e, 0);
        if(removeEldestEntry()){
            removeElementAt(size()-1);
        }
        return e;
    }
    
    public boolean addAll(Collection<? extends E> c) {
    	Object[] a = c.toArray();    	
        // Iterating backwards leaves the first element of c at index 0, the top.
        for(int i = a.length - 1; i >= 0; i--){
        	push((E)a[i]);
        }

        return ( a.length != 0 );
    }
}
