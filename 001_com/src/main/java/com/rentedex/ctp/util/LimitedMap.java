/*
 * Holds a size-limited map whose keys are ranked by separate compare values kept in a sorted
 * index; once the index is full, a new entry replaces the lowest-ranked one only if it ranks
 * higher. Writes change both structures under a lock on the index.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

public class LimitedMap<T1,T2,T3> {

	private int maxLength;
	private Map<T1,T2> map;
	private SortedMap<T3,T1> sortedMap;
	private static Log log = CtpLogFactory.getLog(LimitedMap.class);
	
	public LimitedMap(int limitLength,List<T1> keys,List<T2> values,List<T3> compares,Comparator<T3> comparator){
		maxLength = limitLength;
		map = new HashMap<T1,T2>();
		if(comparator == null){
			// The default comparator casts compare values to Long, so T3 must be Long when no
			// comparator is given.
			sortedMap = new TreeMap<T3,T1>(new DefaultComparator());
		}else{
			sortedMap = new TreeMap<T3,T1>(comparator);
		}
		initData(keys,values,compares);
	}
	private void initData(List<T1> keys,List<T2> values,List<T3> compares){
		if(keys!=null){
			int len = keys.size();
			// Indexed by compare value, so equal compare values leave only the last key in the
			// index; the size limit is not checked here.
			Map<T3,T1> initMap = new HashMap<T3,T1>();
			for(int i=0;i<len;i++){
				T1 key = keys.get(i);
				T2 value = values.get(i);
				T3 compara = compares.get(i);
				map.put(key, value);
				initMap.put(compara, key);
			}
			sortedMap.putAll(initMap);
		}
	}
	
	public T2 get(T1 key){
		return map.get(key);
	}
	
	/**
	 * Returns key when it is stored, the evicted key when one was pushed out, or null when the
	 * entry is rejected; e.g. with limit 2 holding ranks 5 and 9, rank 7 evicts the key at 5,
	 * while rank 3 returns null.
	 */
	@SuppressWarnings("unchecked")
	public T1 add(T1 key,T2 value,T3 compare){
		T1 addIt = key;
	
		synchronized (sortedMap) {
			
			if(get(key) != null){
				map.put(key, value);
			
			}else if(sortedMap.size()<maxLength){
				T1 displaced = sortedMap.put(compare, key);
				if(displaced != null){
					map.remove(displaced);
				}
				map.put(key, value);
			
			}else{
				Comparator comparator = sortedMap.comparator();
				T3 firstComparator = sortedMap.firstKey();
				T1 firstValue = sortedMap.get(firstComparator);
				if(comparator.compare(compare, firstComparator)>0){
					addIt = firstValue;
					map.remove(firstValue);
					sortedMap.remove(firstComparator);
					T1 displaced = sortedMap.put(compare, key);
					if(displaced != null){
						map.remove(displaced);
					}
					map.put(key, value);
					
				}else{
					addIt = null;
				}
			}
		}
		
		return addIt;
	}
	
	public void remove(T1 key){

		synchronized (sortedMap) {
		
			Set<Map.Entry<T3,T1>> entries = sortedMap.entrySet();
			for(Map.Entry<T3,T1> entry : entries){
				if(key.equals(entry.getValue())){
					sortedMap.remove(entry.getKey());
					break;
				}
			}
			map.remove(key);
		}
	}
	
	
	public Map<T1, T2> getMap() {
		return map;
	}
	
	class DefaultComparator implements Comparator<T3>{
		@Override
		public int compare(T3 one, T3 other) {

			Long t1 = (Long)one;
			Long t2 = (Long)other;
			return t1.compareTo(t2);
		}
	}


}
