/*
 * Fills a CacheMap from a subclass's loadLocal methods. load replaces the whole map with
 * loadLocal(). load(k) puts the value for one key, or removes that key when loadLocal(k) returns
 * null.
 */
package com.rentedex.ctp.common.cache.loader;

import com.rentedex.ctp.common.cache.CacheMap;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMapDataLoader<K extends Serializable, V extends Serializable> implements DataLoader<K> {

	private static final Log clusterLog = LogFactory.getLog(AbstractMapDataLoader.class);

	protected CacheMap<K, V> map;

	public AbstractMapDataLoader(CacheMap<K, V> map) {
		this.map = map;
	}

	/**
	 * 加载全部数据。
	 */
	protected abstract Map<K, V> loadLocal();

	/**
	 * Returns the current value for one key. A null result makes load(k) remove the key from the
	 * map.
	 */
	protected abstract V loadLocal(K k);

	/**
	 * 全量更新数据
	 */
	@Override
	public void load() {
		map.replaceAll(this.loadLocal());
	}

	/**
	 * 加载并更新Key对应的数据
	 */
	@Override
	public void load(K k) {
		V v = this.loadLocal(k);
		if (v != null) {
			map.put(k, v);
		} else {
			// 未找到时从缓存中删除该Key
			clusterLog.warn("key not found:" + k + " at " + map.getGroup() + "::" + map.getName());
			map.remove(k);
		}
	}

}
