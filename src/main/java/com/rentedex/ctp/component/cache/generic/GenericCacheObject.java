package com.rentedex.ctp.component.cache.generic;

import com.rentedex.ctp.component.cache.AbstractCacheObject;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.ObjectDataLoader;

import java.io.Serializable;

/**
 * Single-value cache held in this JVM (Redis off); a missing value is loaded through the loader.
 */
public class GenericCacheObject<V extends Serializable> extends AbstractCacheObject<V> {
	private static final long serialVersionUID = 1L;
	private volatile V value;

	public GenericCacheObject(String group, String name, CacheConfiguration config, ObjectDataLoader<V> dataLoader, Boolean isRestartReload) {
		super(group, name, config, dataLoader, isRestartReload);
	}

	@Override
	public int set(V o) {
		if (o == null) {
			return 0;
		}
		statistics.write();
		value = o;
		return 1;
	}

	@Override
	public V get() {
		V result = value;
		if (result == null && cacheObjectDataLoader != null) {
			result = cacheObjectDataLoader.loadObject();
			value = result;
		}
		if (result != null) {
			statistics.read();
		} else {
			statistics.misses();
		}
		return result;
	}

	@Override
	public int size() {
		return value == null ? 0 : 1;
	}

	@Override
	public void clear() {
		statistics.delete();
		value = null;
	}

	@Override
	public boolean allowRedisFlush() {
		return true;
	}

	@Override
	public boolean needConsistent() {
		return cacheObjectDataLoader == null;
	}
}
