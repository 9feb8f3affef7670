/*
 * Declares how callers create named map, linked-map, set and object caches and later fetch them by
 * the same name, plus lookup and isExist for a cache of any kind.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;

public interface CacheAccessable {

	<K extends Serializable, V extends Serializable> CacheMap<K,V> getMap(final String cacheName);

	<E extends Serializable> CacheSet<E> getSet(String cacheName);

	/**
	 * AbstractCacheFactory implements this by throwing NoSuchCacheException instead of returning
	 * null.
	 */
	GroupCacheable lookup(final String cacheName);

	boolean isExist(final String cacheName);

	<K extends Serializable, V extends Serializable> CacheMap<K,V> createMap(final String cacheName);

	<K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName, CacheConfiguration config);

	< K extends Serializable,V extends Serializable> CacheMap<K,V> createLinkedMap(final String cacheName);

	<E extends Serializable> CacheSet<E> createSet(final String cacheName);

	<E extends Serializable> CacheObject<E> getObject(final String cacheName);

	<E extends Serializable> CacheObject<E> createObject(String cacheName);

}
