/*
 * Common contract for a named cache within a group: its identity by group and name, plus size,
 * emptiness and clearing.
 */
package com.rentedex.ctp.common.cache;

public interface GroupCacheable {

	public String getGroup();
	public String getName();
	
	/**
	 * 返回缓存中存储的对象数
	 */
	public int size();
	
	/**
	 * 判断缓存是否为空（没有任何对象）
	 */
	public boolean isEmpty();
	
	/**
	 * 清空缓存
	 */
	public void clear();

}
