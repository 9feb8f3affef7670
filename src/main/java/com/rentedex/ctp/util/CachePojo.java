/*
 * Holds objects of one class in a list and keeps, for each indexed property, a map from property
 * value to the list positions of objects having it, so get, getUnique and getNotEqual answer
 * without scanning. Getters are found once in the constructor by reflection, and add reads each
 * indexed getter and records the new position. Multi-property lookups intersect the position
 * arrays. Indexes must exist before objects are added, since add only indexes the object being
 * added, and clear empties the list and every index together.
 */
package com.rentedex.ctp.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachePojo<T> {
	private List<T> cacheList = new ArrayList<T>();
	/**
	 * Maps each declared field name to its getter, or to null when none was found.
	 */
	private Map<String, Method> classMetadata = new HashMap<String, Method>();
	private Map<String, Index> indexMap = new HashMap<String, Index>();
	private Class<T> cls = null;
	public CachePojo(Class<T> cls) {
		// getDeclaredFields includes static and private fields but none inherited from
		// superclasses.
		Field[] f = cls.getDeclaredFields();
		for (int i = 0; i < f.length; i++) {
			String field = f[i].getName();
			Method m = findGetMethod(field, cls);
			classMetadata.put(field, m);
		}
		this.cls = cls;
	}
	
	public List<T> getAll(){
		// Returns the live list; adding or removing through it bypasses the indexes, whose
		// positions then point at the wrong elements.
		return this.cacheList;
	}
	
	public void clear() {
	    cacheList.clear();	
	    Iterator<String> i = indexMap.keySet().iterator();
	    while (i.hasNext()) {
			String key = i.next();
			Index index = indexMap.get(key);
			// Indexes stay registered but empty, so later adds fill them again.
			index.clear();
		}
	}
	
	public void createIndex(String[] pojoFieldName) {
		if (pojoFieldName != null) {
			for (int i = 0; i < pojoFieldName.length; i++) {
				Method m = classMetadata.get(pojoFieldName[i]);
				if (m == null) {
					// Names before the failing one already have their indexes in place.
					throw new RuntimeException(pojoFieldName[i] + "找不到对应的getter方法");
				}
				Index index = new Index();
				// Replaces any index of the same name, discarding its entries; objects already in
				// the cache are not put into the new index.
				indexMap.put(pojoFieldName[i], index);
			}
		}
	}
	/**
	 * With no getter behind the name, add skips this index, so it stays empty and lookups on it
	 * return null.
	 */
	public void createIndexNoMethod(String[] pojoFieldName){
	    if (pojoFieldName != null) {
            for (int i = 0; i < pojoFieldName.length; i++) {
                Index index = new Index();
                indexMap.put(pojoFieldName[i], index);
            }
        }
	}
	
	public void createAllIndex() {
		Field[] pojoFieldNames = cls.getDeclaredFields();
		for (int i = 0; i < pojoFieldNames.length; i++) {
			String pojoFieldName = pojoFieldNames[i].getName();
			Method m = classMetadata.get(pojoFieldName);
			if (m == null) {
				throw new RuntimeException(cls.getName() + ":" + pojoFieldName
						+ "找不到对应的getter方法");
			}
			Index index = new Index();
			indexMap.put(pojoFieldName, index);
		}
	}
	public List<T> get(String indexName, Object value) {
		int[] index = find(indexName, value);
		// No match yields null, not an empty list.
		if (index == null) {
			return null;
		}
		int length = index.length;
		List<T> list = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			list.add(cacheList.get(index[i]));
		}
		return list;
	}
	public List<T> get(String[] indexNames, Object[] values) {
		int[] index = find(indexNames, values);
		if (index == null) {
			return null;
		}
		int length = index.length;
		List<T> list = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			list.add(cacheList.get(index[i]));
		}

		return list;
	}
	public List<T> getNotEqual(String indexNames, Object values) {
		int[] index = findNotEqual(indexNames, values);
		if (index == null) {
			return null;
		}
		int length = index.length;
		List<T> list = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			list.add(cacheList.get(index[i]));
		}
		return list;
	}
	public List<T> getNotEqual(String[] indexNames, Object[] values) {
		int[] index = findNotEqual(indexNames, values);
		if (index == null) {
			return null;
		}
		int length = index.length;
		List<T> list = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			list.add(cacheList.get(index[i]));
		}
		return list;
	}
	
	public T getUnique(String[] indexNames, Object[] values) {
		List<T> list = get(indexNames,values);
		// The first match is the lowest position for a single name and follows the smaller array's
		// order for several names.
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	public T getUnique(String indexName, Object value) {
		List<T> list = get(indexName,value);
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}


	public void add(T t) {
		if (t == null) {
			throw new RuntimeException("参数不能为null");
		}
		// With no index defined, the first add indexes every declared field and throws if any of
		// them, static ones included, lacks a getter.
		if (indexMap.size() == 0) {
			createAllIndex();
		}
		cacheList.add(t);
		// The new object's position is its list index, the last one just added.
		int indexNumber = cacheList.size() - 1;
		Iterator<String> i = indexMap.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			Index index = indexMap.get(key);
			Method method = classMetadata.get(key);
			if (method == null) {
				continue;
			}
			Object value = getMethodValue(method, t);
			index.put(value, indexNumber);
		}
	}

	private int[] find(String[] indexNames, Object[] values) {

		// indexNames must be non-empty and every name must have an index, else indexMap.get
		// returns null and a NullPointerException follows.
		if (indexNames.length != values.length) {
			throw new RuntimeException("indexNames.length!=values.length");
		}
		Index index = indexMap.get(indexNames[0]);

		int[] r = index.get(values[0]);
		if (r == null) {
			return null;
		}
		for (int i = 1; i < indexNames.length; i++) {
			if (r == null) {
				return null;
			}
			index = indexMap.get(indexNames[i]);
			int[] s = index.get(values[i]);
			if (s == null) {
				return null;
			}
			// Each further property narrows r to the positions that also hold that property's
			// value.
			r = include(r, s);
		}
		return r;
	}

	/**
	 * Intersects two position arrays by sorting the longer one in place and binary-searching each
	 * element of the shorter: a=[0,3,5], b=[5,1,3,7] sorts b to [1,3,5,7] and returns [3,5]; the
	 * in-place sort only touches copies handed out by Index.get.
	 */
	private int[] include(int[] a, int[] b) {
		int[] min = null;
		int[] max = null;
		if (a.length > b.length) {
			min = b;
			max = a;
		} else {
			min = a;
			max = b;
		}
		int[] r = new int[min.length];

		Arrays.sort(max);
		int index = 0;
		int length = 0;
		for (int i = 0; i < min.length; i++) {
			index = Arrays.binarySearch(max, min[i]);
			if (index >= 0) {
				r[length] = max[index];
				length++;
			}
		}
		// 没有交集时返回null
		if (length == 0) {
			return null;
		}
		int[] re = new int[length];
		System.arraycopy(r, 0, re, 0, length);
		return re;
	}

	private int[] findNotEqual(String[] indexNames, Object[] values) {

		if (indexNames.length != values.length) {
			throw new RuntimeException("indexNames.length!=values.length");
		}
		Index index = indexMap.get(indexNames[0]);

		// The result is the positions of objects whose value differs in every listed property.
		int[] r = index.getNotEqual(values[0]);
		if (r == null) {
			return null;
		}
		for (int i = 1; i < indexNames.length; i++) {
			if (r == null) {
				return null;
			}
			index = indexMap.get(indexNames[i]);
			int[] s = index.getNotEqual(values[i]);
			if (s == null) {
				return null;
			}
			r = include(r, s);
		}
		return r;
	}
	private int[] findNotEqual(String indexName, Object value) {

		Index index = indexMap.get(indexName);

		int[] r = index.getNotEqual(value);

		return r;
	}

	private int[] find(String indexName, Object value) {
		Index index = indexMap.get(indexName);
		return index.get(value);
	}

	private Object getMethodValue(Method method, Object obj) {
		Object temp = null;
		try {
			temp = method.invoke(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return temp;
	}

	/**
	 * Compares "get" plus the field name with every public method name, inherited ones included,
	 * ignoring case; when several match, the last in getMethods order wins, and parameters are not
	 * checked.
	 */
	private Method findGetMethod(String filed, Class<T> cls) {
		Method[] method = cls.getMethods();
		Method returnMethod = null;
		for (int i = 0; i < method.length; i++) {
			if (("get" + filed).toUpperCase().equals(
					method[i].getName().toUpperCase())) {
				returnMethod = method[i];
			}
		}
		return returnMethod;
	}

	private class Index {
		/**
		 * Each array holds a count in slot 0 and that many positions in slots 1..count; any slots
		 * after them are spare capacity.
		 */
		private Map<Object, int[]> indexMap = null;
		/**
		 * Per-index sentinel that stands in for a null property value in both put and get, so
		 * objects with a null value can be stored and looked up.
		 */
		private Object NULL = null;

		public void put(Object t, int value, int increase) {
			t = t == null ? NULL : t;
			int[] old = indexMap.get(t);
			// A zero or negative growth step becomes 10.
			increase = (increase == 0 || increase < 0) ? 10 : increase;
			if (old == null) {
				// The first position for a value gets 11 slots: the count 1 plus room for 10
				// positions.
				old = new int[11];
				old[0] = 1;
				old[1] = value;
			} else if (old[0] == old.length - 1) {
				old = increase(old, increase);
				old[0]++;
				old[old[0]] = value;
			} else {
				old[0]++;
				old[old[0]] = value;
			}
			indexMap.put(t, old);
		}
		
		public void clear() {
		    indexMap.clear();
		}

		public void put(Object t, int value) {
			put(t, value, 10);
		}

		public int[] get(Object key) {
			key = key == null ? NULL : key;
			int[] data = indexMap.get(key);

			if (data == null) {
				return null;
			}

			// Copies only the counted positions, so callers may sort or change the result without
			// touching the index.
			int[] r = new int[data[0]];

			System.arraycopy(data, 1, r, 0, data[0]);

			return r;
		}

		public int[] getNotEqual(Object key) {
			key = key == null ? NULL : key;
			Set<Object> set = indexMap.keySet();
			Iterator<Object> setI = set.iterator();
			int[] r = null;
			while (setI.hasNext()) {
				Object temp = setI.next();
				// key is never null at this point, so this is inequality by equals, with the
				// sentinel treated as one more distinct value.
				if ((key != null && !key.equals(temp))
						|| (key == null && temp != null)) {
					int[] value = get(temp);
					// The first matching array is taken as is and later ones are appended, so the
					// result follows HashMap key order and is unsorted; it is null when no other
					// key exists.
					if(r==null){
						r = value;
						continue;
					};
					int rLen = r.length;
					int vLen = 0;
					if(value != null){
						vLen = value.length;
					}
					int[] t = new int[rLen+vLen];

					System.arraycopy(r, 0, t, 0, rLen);
					System.arraycopy(value, 0, t, rLen, vLen);

					r = t;
				}
			}
			return r;
		}

		/**
		 * Grows by arg0 slots and keeps the count and positions already stored.
		 */
		private int[] increase(int[] old, int arg0) {
			int[] r = new int[old.length + arg0];
			System.arraycopy(old, 0, r, 0, old.length);
			return r;
		}

		public Index() {
			indexMap = new HashMap<Object, int[]>();
			NULL = new Object();
		}

		public String toString() {
			return indexMap.toString();
		}
	}
	
}
