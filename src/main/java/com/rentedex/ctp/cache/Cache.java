/*
 * Key-value cache contract. Implementations must be Serializable.
 */
package com.rentedex.ctp.cache;

import java.io.Serializable;
import java.util.Set;

public interface Cache<K, V> extends Serializable {

    public void put(K key, V value);

    public V get(K key);

    public boolean containsKey(K key);

    public Set<K> keySet();

    public void remove(K key);
}
