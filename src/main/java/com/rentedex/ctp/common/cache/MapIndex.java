/*
 * Names an index and extracts from a cached value the key it is indexed under.
 */
package com.rentedex.ctp.common.cache;

/**
 * 索引
 *
 */
public abstract class MapIndex<V> {

	private final String name;
	
	public MapIndex(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract Object getValue(V v);
	
}
