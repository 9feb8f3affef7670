package com.rentedex.ctp.util;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.po.BasePO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonTools {
	private static final Log logger = LogFactory.getLog(CommonTools.class);
	/**
	 * 将字符串数组转化为Long格式的id集合
	 * @param idStrArray
	 * @return
	 */
	public static List<Long> parseStrArr2Ids(String[] idStrArray){
		if(idStrArray != null && idStrArray.length > 0){
			List<Long> ret = new ArrayList<Long>(idStrArray.length);
			for (String id : idStrArray) {
				if(Strings.isNotBlank(id)){
					// An unparseable entry becomes 0 rather than throwing, and blank entries are
					// skipped, so the result can be shorter than the array.
					ret.add(NumberUtils.toLong(id));
				}
			}
			return ret;
		}
		// A null or empty array gives null, not an empty list.
		return null;
	}
	
	/**
	 * 将特定格式的字符串转化为Long类型的id集合
	 * @param idStrs
	 * @param seperator
	 * @return
	 */
	public static List<Long> parseStr2Ids(String idStrs, String seperator){
		if(Strings.isNotBlank(idStrs)){
			// The separator is a regular expression, so "|" or "." must be escaped. Trailing empty
			// pieces are dropped by split.
			String[] strs = idStrs.split(seperator);
			return parseStrArr2Ids(strs);
		}
		
		return null;
	}
	
	/**
	 * 将特定格式的字符串转化为Long类型的id集合
	 * @param idStrs
	 * @return
	 */
	public static List<Long> parseStr2Ids(String idStrs){
		return parseStr2Ids(idStrs, ",");
	}
	
	/**
	 * 将request中指定parameter中用[，]号分隔的id值转化为Long类型的id集合
	 * @param request
	 * @param parameterName
	 * @return
	 */
	public static List<Long> parseStr2Ids(HttpServletRequest request, String parameterName){
		return parseStr2Ids(request.getParameter(parameterName));
	}
	
	/**
	 * 获取以[,]分隔的类型名-数据库id对的字符串表示形式，其结构为Object对数组列表<br />
     * 字符串格式遵循：类型名|数据库id,类型名|数据库id <br />
     * @param typeAndIds
     * @return 
     */
    public static String getTypeAndIdStrs(List<Object[]> typeAndIds){
    	if(CollectionUtils.isNotEmpty(typeAndIds)){
    		List<String> list = new UniqueList<String>();
    		for(Object[] arr : typeAndIds){
    			// Each array needs at least two elements, e.g. {"Member", 12} gives "Member|12".
    			list.add(arr[0] + "|" + arr[1]);
    		}
    		
    		return StringUtils.join(list, ",");
    	}
    	
    	return null;
    }
	
	/**
	 * 获取指定领域模型集合(collection)中，模型属性为propertyName的值集合。
	 * @param models 领域模型集合
	 * @param propertyName 要获取的属性名称，需要有该属性的set，get方法
	 * @return 属性值集合
	 */
	@SuppressWarnings("unchecked")
	public static List collectProperty(Collection<? extends BasePO> models, String propertyName) {
		List result = null;
		if(CollectionUtils.isNotEmpty(models)){
			result = new ArrayList(models.size());
			try{
				for(BasePO model : models){
					if(model != null){
						// The first failing property read ends the loop. The error is logged
						// and rethrown, so no partial list is returned.
						result.add(PropertyUtils.getProperty(model, propertyName));
					}
				}
			}catch(Exception e) {
				logger.error("获取领域模型属性过程中出现异常：",e);
				throw new IllegalStateException("获取领域模型属性过程中出现异常：" + propertyName, e);
			}
		}
		return result;
	}
	
	/**
	 * 返回模型集合中的id集合
	 * @param models BasePO 为根基模型的模型集合
	 * @return id集合
	 */
	public static List<Long> getIds(Collection<? extends BasePO> models){
		List<Long> result = null;
		if(CollectionUtils.isNotEmpty(models)){
			result = new ArrayList<Long>();
			for(BasePO model : models){
				if(model != null){
					result.add(model.getId());
				}
			}
		}
		return result;
	}
	
	/**
	 * a key value way to new HashMap .
	 * <p><b>Attention: every key should be a 1 dimension String Array type param</b></p>
	 * <p><b>Attention: every value should be a 1 dimension Object Array param</b></p>
	 * @param keys
	 * @param values
	 * @return
	 */
	public static Map<String, Object> newHashMap(String[] keys, Object[] values) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Checked before any put. With duplicate keys, the later value wins.
		if(keys == null || values == null || keys.length != values.length){
			throw new IllegalArgumentException("这位大侠，您给出的键值对数据为空或不相匹配，请检查之后再次来过...");
		}
		for(int i = 0; i < keys.length; i++) {
			String key = keys[i];
			result.put(key, values[i]);
		}
		return result;
	}
	
	/**
	 * new ArrayList from some T Type objects params  .
	 * @param elements
	 * @return
	 */
	public static <T> ArrayList<T> newArrayList(T... elements) {
		// An empty call throws instead of returning an empty list.
		if(elements == null || elements.length == 0){
			throw new IllegalArgumentException("这位大侠，您啥都不给小的，没法给您打包哪...");
		}
        ArrayList<T> result = new ArrayList<T>(elements.length);
        Collections.addAll(result, elements);
        return result;
    }
	
	
	/**
	 * a single key value way to new HashMap .
	 * @param key
	 * @param value
	 * @return
	 */
	public static Map<String, Object> newHashMap(String key, Object value) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(key, value);
		return result;
	}
	
	/**
	 * 将特定格式(type|id, type|id)的字符串转化为long型id集合
	 * @param typeAndIds
	 * @return 
	 */
	public static List<Long> parseTypeAndIdStr2Ids(String typeAndIds){
		if(Strings.isNotBlank(typeAndIds)){
			// Strips letter-only type names ending in "|", so "Member|12,Team|34" becomes "12,34".
			// A type name containing a digit or underscore keeps its letters, and that id then
			// parses as 0: "Dept2|5" becomes "Dept25".
			return parseStr2Ids(typeAndIds.replaceAll("[a-zA-Z]*\\|",""));
		}
		
		return null;
	}
	
	/**
	 * 按当前分页参数对list进行分页，并设置总条数
	 * @param list
	 * @return 
	 */
	public static <T> List<T> pagenate(List<T> list) {
		return pagenate(list, true);
	}
	
	/**
	 * 按当前分页参数对list进行分页
	 * @param list
	 * @param needCount 是否设置总条数
	 * @return 
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> pagenate(List<T> list, boolean needCount) {
		if(CollectionUtils.isNotEmpty(list)){
			Integer first = Pagination.getFirstResult(); 
		    Integer pageSize = Pagination.getMaxResults();
		    if(needCount){
		    	// The row count is the full list size and is set before slicing. For example,
		    	// first 20 with page size 10 returns items [20,30).
		    	Pagination.setRowCount(list.size());
		    }
			return getSubList(list, first, first+pageSize);
		}
		
		// Unlike the other helpers, null or empty input gives an empty list, not null.
		return new ArrayList<T>(0);
	} 
	  
	/**
	 * 获取source中[first, end)范围内的子列表
	 * @param source
	 * @param first
	 * @param end
	 * @return 
	 */
	public static <T> List<T> getSubList(List<T> source, int first, int end) {
		List<T> result = new ArrayList<T>(0);
		if(CollectionUtils.isNotEmpty(source)){  
			int size = source.size();
			if(first >= size) {
				return result;
			}
			int fromIndex = 0,toIndex = 0;
			// A negative first is clamped to 0 and an end past size is clamped to size. A negative
			// end becomes 0, so callers must keep end >= first or subList throws.
			if(first >= 0 && first < size){
				fromIndex = first;
			}
			
			if(end > size){
				toIndex = size;
			}else if(end >= 0 && end <= size){
				toIndex = end;
			}
			
			// subList returns a view backed by source, not a copy, so structural changes to source
			// afterwards invalidate the result.
			result = source.subList(fromIndex,toIndex);
		}  
		  
		return result;
	}
	
	/**
	 * 将array转化为List对象
	 * @param arr
	 */
	public static <T> List<T> parseArr2List(T[] arr){
		
		List<T> result = null;
		if(arr != null && arr.length > 0){
			result = new ArrayList<T>(arr.length);
			for (T t : arr) {
				result.add(t);
			}
		}
		return result;
	}
	
	public static boolean equals(String s1, String s2){
		// Null, empty and whitespace-only strings all count as equal. Others compare exactly, so "
		// a" differs from "a".
		return StringUtils.isBlank(s1) ? StringUtils.isBlank(s2) : s1.equals(s2);
	}
	
	public static enum CollectionActionType {
		getAdded,getReduced,union, intersection, disjunction, subtract
	}
	
	/**collection 的各种点子
	 * @param oldList 相对旧的list,即原始的list
	 * @param newList 相对新的list
	 * @param actionType 参照{@link CollectionActionType}
	 */
	public static <T> List<T> getCollectionActionResult(Collection<T> oldList, Collection<T> newList, CollectionActionType actionType){
		List<T> result = null;
		
		@SuppressWarnings("rawtypes")
		boolean oldIsEmpty = CollectionUtils.isEmpty(oldList),
				newIsEmpty = CollectionUtils.isEmpty(newList);
		// Every branch can leave result null, e.g. intersection with either side empty.
		switch(actionType){
			case getAdded:
				if(oldIsEmpty || newIsEmpty){
					result = parseCollection2ListIgnoreEmpty(newList);
				}else{
					//先以抽象 SQL 集合运算的视角来看待问题。如果已知原有集合 A ，不论最终的集合是 B 还是 C ，
					//为了求 B 与 C 相对原有集合 A 的增量，大体前置工作都是 A∩B = X, A∩C = Y,X 与 Y 的异同就显出来了
					List<T> common = (List<T>) CollectionUtils.intersection(oldList, newList);
					result = (List<T>) CollectionUtils.subtract(newList, common);
				}
				break;
			case getReduced:
				if(oldIsEmpty || newIsEmpty){
					result = parseCollection2ListIgnoreEmpty(oldList);
				}else{
					List<T> common = (List<T>) CollectionUtils.intersection(oldList, newList);
					result = (List<T>) CollectionUtils.subtract(oldList, common);
				}
				break;
			case union:
				if(oldIsEmpty || newIsEmpty){
					if(oldIsEmpty){
						result = parseCollection2ListIgnoreEmpty(newList);
					}else if(newIsEmpty){
						result = parseCollection2ListIgnoreEmpty(oldList);
					}
				}else{
					result = (List<T>) CollectionUtils.union(oldList, newList);
				}
				break;
			case intersection:
				if(!oldIsEmpty && !newIsEmpty){
					result = (List<T>) CollectionUtils.intersection(oldList, newList);
				}
				break;
			case disjunction:
				if(oldIsEmpty || newIsEmpty){
					if(oldIsEmpty){
						result = parseCollection2ListIgnoreEmpty(newList);
					}else if(newIsEmpty){
						result = parseCollection2ListIgnoreEmpty(oldList);
					}
				}else{
					result = (List<T>) CollectionUtils.disjunction(oldList, newList);
				}
				break;
			case subtract:
				if(!oldIsEmpty && !newIsEmpty){
					// When old is empty but new is not, the result is null.
					result = (List<T>) CollectionUtils.subtract(oldList, newList);
				}else if(newIsEmpty){
					result = parseCollection2ListIgnoreEmpty(oldList);
				}
				break;
		}
		
		return result;
	}
	
	/**
	 * 两个集合的并集
	 * @param oldColl
	 * @param newColl
	 * @return
	 */
	public static <T> List<T> getSumCollection(Collection<T> oldColl, Collection<T> newColl){
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.union);
	}
	
	/**
	 * 两个集合的交集
	 * @param oldColl
	 * @param newColl
	 * @return
	 */
	public static <T> List<T> getIntersection(Collection<T> oldColl, Collection<T> newColl){
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.intersection);
	}
	
	/**
	 * <p>两个集合的增量，过程如下：a∩b = common, add = b－common</p> 
	 * @param oldColl 作为基准的集合
	 * @param newColl 在基准之上要添加的集合
	 * @return 新的要添加的元素的集合，如果两个集合相等，则返回 add <tt>为空或null</tt>
	 */
	public static <T> List<T> getAddedCollection(Collection<T> oldColl, Collection<T> newColl){
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.getAdded);
	}
	
	/**
	 * 两个集合的差集
	 * @param oldColl
	 * @param newColl
	 * @return
	 */
	public static <T> List<T> getReducedCollection(Collection<T> oldColl, Collection<T> newColl){
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.getReduced);
	}
	

	/**
	 * 将Collection转换为List，如果集合为空，则返回 null
	 * @param c
	 * @return
	 */
	public static <T> List<T> parseCollection2ListIgnoreEmpty(Collection<T> c){
		// Copies, so the caller can modify the result without touching c.
		if(CollectionUtils.isNotEmpty(c)){
			return new ArrayList<T>(c);
		}
		return null;
	}
	
	public static <T> void addAllIgnoreEmpty(Collection<T> mainCollection, Collection<T> toBeAdded){
		if(CollectionUtils.isNotEmpty(toBeAdded) && mainCollection != null){
			mainCollection.addAll(toBeAdded);
		}
	}
	
	public static <T> void removeAllIgnoreEmpty(Collection<T> mainCollection, Collection<T> toBeRemoved){
		if(CollectionUtils.isNotEmpty(mainCollection) && CollectionUtils.isNotEmpty(toBeRemoved)){
			mainCollection.removeAll(toBeRemoved);
		}
	}
	
	public static <T> int getSizeIgnoreEmpty(Collection<T> c){
		return CollectionUtils.isEmpty(c) ? 0 : c.size();
	} 
}
