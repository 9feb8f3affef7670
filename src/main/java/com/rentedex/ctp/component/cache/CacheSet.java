package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Set cache. add and remove return the current element count, or -1 when the count is unknown.
 */
public interface CacheSet<V extends Serializable> extends GroupCacheable {

	boolean contains(V  v) ;

	Iterator<V> iterator() ;

	Set<V> toSet() ;

	
	/**
	 * 添加一个元素 ,同名元素只能有一个，相同元素添加多次并不会被保存
	 * @param v
	 * @return 当前Cache数据总量，如果为-1则为未知
	 */
	int add(V v) ;
	
	
	/**
	 * 删除一个元素
	 * @param v
	 * @return 当前Cache数据总量，如果为-1则为未知
	 */
	int remove(V v);
	
	/**
	 * 
	 * 列表中追加一个列表
	 * @param collection
	 */
	int addAll(Collection<? extends V> collection);

	/**
	 * 清除原有set并增加一个列表
	 * @param collection
	 * @return
	 */
	int clearAndAddAll(Collection<? extends V> collection);
	
	/**
	 * 缓存中一次删除N个对象
	 * @param list
	 */
	int removeAll(Collection<? extends V> list) ;
	
	/**
	 * 弹出一个
	 */
	default V pop(){
		// Always throws unless an implementation overrides pop.
		throw new UnsupportedOperationException();
	}
	
}
