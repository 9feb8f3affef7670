package com.rentedex.ctp.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定一个最大的 Map 大小的 Map 实现类。
 * 当 Map 已满时，只有 sortBy 大于 Map 中最小元素的 sortBy 的对象才会替换掉该最小元素。
 * 
 *
 * @param <T1> 表示 Map 中的键。
 * @param <T2> 表示 Map 中的值。
 * @param <T3> 表示排序的依据。
 * 
 */
public class LimitedMap<T1, T2, T3> {
	
	private int maxLength;
	
	private Map<T1, T2> map;
	
	/**
	 * Maps sortBy to key. Two entries with equal sortBy under the comparator share one slot, so
	 * only the last key stays tracked.
	 */
	private SortedMap<T3, T1> sortedMap;
	
	private static Log log = LogFactory.getLog(LimitedMap.class);
	/**
	 * 构造函数。
	 * 请保证 keys、values 以及 sortBys 的大小是一致的。
	 * 请保证初始化的 Map 大小不大于 limitLength。
	 * 
	 * @param limitLength Map 的最大大小。
	 * @param keys Map 的初始值的键对象。
	 * @param values Map 的初始值的值对象。
	 * @param sortBys Map 的初始值的排序依据对象。
	 * @param defaultComparator 与 sortBy 的类型一致的 Comparator 对象。
	 */
	public LimitedMap(int limitLength, List<T1> keys, List<T2> values, List<T3> sortBys, Comparator<T3> defaultComparator) {
		maxLength = limitLength;
		map       = new HashMap<T1, T2>();
		if (defaultComparator == null) {
			sortedMap = new TreeMap<T3, T1>(new DefaultComparator());
		} else {
			sortedMap = new TreeMap<T3, T1>(defaultComparator);
		}
		
		initData(keys, values, sortBys);
	}
	
	/**
	 * 初始化
	 * @param keys
	 * @param values
	 * @param sortBys
	 */
	private void initData(List<T1> keys, List<T2> values, List<T3> sortBys) {
		if (keys == null) {
			return;
		}
		int len = keys.size();
		// Duplicate sortBys keep only the last key here, while map keeps all keys. The size limit
		// is not checked during initialization.
		Map<T3, T1> initMap = new HashMap<T3, T1>();
		for (int i=0; i<len; i++) {
			T1 key = keys.get(i);
			T2 value = values.get(i);
			T3 compara = sortBys.get(i);
			map.put(key, value);
			initMap.put(compara, key);
		}
		sortedMap.putAll(initMap);
	}
	/**
	 * 根据 T1 对象查找对应的 T2 对象。
	 * @param key
	 * @return
	 */
	public T2 get(T1 key) {
		return map.get(key);
	}
	/**
	 * 向 Map 中增加对象。
	 * 不要试图传入 null 对象。增加的对象不一定会加入到 Map 中。
	 * 
	 * @param key 向 Map 中增加的对象。
	 * @param value key 对应的值。
	 * @param sortBy 排序的依据。
	 * @return 若原 Map 中的对象被换出，则返回被换出的对象；若对象未被加入，则返回 null；否则返回 key。
	 */
	public T1 add(T1 key, T2 value, T3 sortBy) {
		T1 addIt = key;
		synchronized(sortedMap) {
			// For an existing key only the value is replaced. The new sortBy is ignored and the
			// ordering stays unchanged.
			if (get(key) != null) {
				map.put(key, value);
			} else if (sortedMap.size() < maxLength) {
				T1 displaced = sortedMap.put(sortBy, key);
				if (displaced != null) {
					map.remove(displaced);
					addIt = displaced;
				}
				map.put(key, value);
			} else {
				Comparator comparator = sortedMap.comparator();
				T3 firstComparator = sortedMap.firstKey();
				T1 firstValue = sortedMap.get(firstComparator);
				// The smallest entry is evicted only when the new sortBy is strictly greater. Ties
				// are rejected and null is returned.
				if (comparator.compare(sortBy, firstComparator) > 0) {
					addIt = firstValue;
					map.remove(firstValue);
					sortedMap.remove(firstComparator);
					T1 displaced = sortedMap.put(sortBy, key);
					if (displaced != null) {
						map.remove(displaced);
					}
					map.put(key, value);
				} else {
					addIt = null;
				}
			}
		}
		return addIt;
	}
	
	/**
	 * 从 Map 中移除指定的元素对象。
	 * @param key
	 */
	public void remove(T1 key)  {
		synchronized(sortedMap) {
			Set<Map.Entry<T3, T1>> entries = sortedMap.entrySet();
			for (Map.Entry<T3, T1>entry : entries) {
				// Linear scan, because sortedMap is keyed by sortBy, not by key. key must not be
				// null.
				if (key.equals(entry.getValue())) {
					sortedMap.remove(entry.getKey());
					break;
				}
			}
			map.remove(key);
		}
	}
	
	/**
	 * Returns the live internal map. Changes made through it bypass sortedMap and the lock.
	 */
	public Map<T1, T2> getMap() {
		return this.map;
	}
	
	/**
	 * 默认的排序方法对象。
	 * 建议测试一下真实使用的 sortBy 的类型是否能够被这个默认的 Comparator 排序。
	 * 
	 *
	 */
	@SuppressWarnings("unchecked")
	class DefaultComparator implements Comparator<T3> {

		public int compare(T3 one, T3 other) {
			// Works only when T3 is Long. Any other type throws ClassCastException.
			Long t1 = (Long)one;
			Long t2 = (Long)other;
			return t1.compareTo(t2);
		}
		
	}
	/**
	 * 单元测试。
	 * @param args
	 */
	public static void main(String[] args) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<Long> paras = new ArrayList<Long>();
		for (int i=0; i<10; i++) {
			keys.add(i + "");
			values.add(i + "");
			paras.add(new Long(i));
		}
		LimitedMap<String, String, Long> map = new LimitedMap<String, String, Long>(10, keys, values, paras, null);
		
		
		// The map is already full at 10, so sortBy 10 beats the smallest, 0. Key "0" is evicted
		// and the size stays 10.
		map.add("10", "10", 10L);
		
		System.out.println(map.getMap().size());
	}
}
