/*
 * Declares a cached key-value map of serializable types within a cache group, with single and
 * batch reads and writes, removal, startLocalMode and endLocalMode with local put and get methods,
 * and a check that returns invalid keys; writes return an int whose meaning the implementation
 * decides.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface CacheMap<K extends Serializable, V extends Serializable> extends GroupCacheable {
    int put(K key, V value);

    int putAll(Map<? extends K, ? extends V> map);

    int clearAndPutAll(Map<? extends K, ? extends V> map);
    
    V get(K name);
    
    Map<K, V> getBatch(Collection<K> keys);
    
    int remove(K key);

    int removeAll(Collection<K> keys);

    void updateKey(K keyName);
    
	@Deprecated
    boolean contains(K name);

    @Deprecated
    Map<K, V> toMap();

    @Deprecated
    Set<K> keySet();
    
    @Deprecated
    Collection<V> values();

    void startLocalMode();

    void endLocalMode();

    void putToLocal(K objectName, V Object);

    V getFromLocal(K objectName);

    K[] checkInValidKeys();
    
    void putNoWait(K name, V m);
}
