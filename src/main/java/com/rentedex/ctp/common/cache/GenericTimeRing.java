/*
 * Records keys with a deadline, now plus the expiration in milliseconds, in one static LRUMap
 * created with 10000 and shared by every instance, so clear on any instance empties it for all.
 * isExist removes an entry once its deadline has passed.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.util.LRUMap;

import java.io.Serializable;

public class GenericTimeRing<E extends Serializable> implements TimeRing{

    private static LRUMap<Serializable, Long>   map = new LRUMap<Serializable, Long>(10000);
    
    public GenericTimeRing() {
    }

    @Override
    public boolean isExist(Serializable e) {
        Long expired = map.get(e);
        if(expired == null) {
            return false;
        }
        // An entry whose deadline equals the current millisecond still counts as present.
        if(expired < System.currentTimeMillis()) {
            map.remove(e);
            return false;
        }
        return true;
    }

    @Override
    public boolean add(Serializable e, long expiration) {
        map.put(e, System.currentTimeMillis() + expiration);
        return true;
    }

    @Override
    public void clear() {
        map.clear();
    }
    
    public static void clearAll(){
    	map.clear();
    }

}
