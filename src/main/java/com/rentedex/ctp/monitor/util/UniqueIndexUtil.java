/*
 * Collects per-query run statistics for forms in a shared cache map and reports which fields have
 * indexes recorded for a form. Callers pass a cache key, the entry already cached under it (or
 * null), and the elapsed time. putCache either updates that entry or builds a new one, hands it to
 * the uniqueIndexService bean for merging, and stores it in uniqueRunInfo. Optional extras such as
 * a row count and the source SQL are read from a side map under the two public key constants.
 * getIndexForForm later scans the same map to list indexed field ids for one form.
 */
package com.rentedex.ctp.monitor.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.po.FormUniqueIndexInfo;
import com.rentedex.ctp.monitor.unique.UniqueIndexService;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;

/**
 * 运行收集工具类
 *
 */
public class UniqueIndexUtil {
	/** 缓存 */
	private static CacheAccessable cacheAccessable = CacheFactory.getInstance(FormUniqueIndexInfo.class);
	//性能监控数据结果个数 key
	public static final String MONITOR_INDEX_DATA_COUNT = "MONITOR_INDEX_DATA_COUNT";
	//性能监控数据原sql key
	public static final String MONITOR_INDEX_SQL = "MONITOR_INDEX_SQL";
	/** 系统中的查询雷同查询统计信息 */
	public static CacheMap<String, FormUniqueIndexInfo> uniqueRunInfo = cacheAccessable.createMap("uniqueRunInfo");

	private static final Log LOGGER = CtpLogFactory.getLog(UniqueIndexUtil.class);
	
	/** 
	 * 插入缓存数据 用于比较活动索引建立的情况
	 * @param formId  表单ID
	 * @param formName 表单NAME 其实这里表单NAME一般就是表名
	 * @param uniqueInfo //性能指标 出现此项的查询次数以及总时间，
	 * @param time		//时间
	 * @param key 		//主键
	 * @param fields	//字段集合
	 */
	public static void putCache(long formId,String formName,FormUniqueIndexInfo uniqueInfo,long time,String key,Map<String, String> fields){
		// Passing null for the extras map means the entry gets a data count of 0 and an empty SQL
		// string.
		putCache(formId, formName, uniqueInfo, time, key, fields, null);
	}
	/**
	 * 插入缓存数据 用于比较运行情况，可额外带入数据量和原始sql
	 * @param formId  表单ID
	 * @param formName 表单NAME 其实这里表单NAME一般就是表名
	 * @param uniqueInfo //性能指标 出现此项的查询次数以及总时间，
	 * @param time		//时间
	 * @param key 		//主键
	 * @param fields	//字段集合
	 * @param objCacheMap //其他参数：数据量、sql
	 */
	public static void putCache(long formId,String formName,FormUniqueIndexInfo uniqueInfo,long time,String key,Map<String, String> fields,Map<String, Object> objCacheMap){
		// The service is fetched from the application context on every call, so putCache only
		// works once that context holds a bean named uniqueIndexService.
		UniqueIndexService uniqueIndexService= (UniqueIndexService)AppContext.getBean("uniqueIndexService");

		// A negative time is only logged; it is still added to the running total below.
		if(time < 0){
			LOGGER.error("UniqueIndexUtil error,  run time  is negative ,formId:"+formId+",formName:"+formName+",key:"+key+", time:"+time);
		}
		// On an existing entry, data count and SQL are replaced by this call's values while time
		// and count accumulate atomically, e.g. runTime 30 and runCount 1 plus a 20 ms call become
		// 50 and 2.
		if(uniqueInfo!=null){//之前已有记录						
			uniqueInfo.setDataCount(getDataCount(objCacheMap));
			uniqueInfo.setSql(getSql(objCacheMap));	
			uniqueInfo.getRunTime().addAndGet(time);
			uniqueInfo.getRunCount().addAndGet(1);		
			try {
				uniqueIndexService.mergeUniqueCache(uniqueInfo);
				// The updated entry is stored back only if the merge succeeds; a BusinessException
				// skips the put and is logged at info level.
				uniqueRunInfo.put(key, uniqueInfo);
			} catch (BusinessException e) {
				LOGGER.info("唯一标识索引合并缓存出错", e);
			}		
		}else{//新的字段			
			FormUniqueIndexInfo fui  = new FormUniqueIndexInfo();
			fui.setId(key);
			fui.setFormName(formName);			
			fui.setFormId(formId);
			fui.setDataCount(getDataCount(objCacheMap));
			fui.setSql(getSql(objCacheMap));		
			// A new entry starts from this call alone: its runTime is this call's time and its
			// runCount is 1.
			fui.setRunTime(new AtomicLong(time));			
			fui.setRunCount(new AtomicInteger(1));
			fui.setOptimization(false);
			try {
				fui.setUniqueField(fields);
				uniqueIndexService.mergeUniqueCache(fui);
			} catch (BusinessException e) {
				LOGGER.info("唯一标识索引合并缓存出错");
			}			
			// Unlike the update branch, the new entry is cached even when the merge throws.
			uniqueRunInfo.put(key, fui);			
		}	
	}
	
	/**
	 * 取得数据量，用于查询时统计的数据量
	 * @param objCacheMap
	 * @return
	 */
	private static long getDataCount(Map<String, Object> objCacheMap){
		// Returns 0 when the map is null, the key is absent, or the value does not parse as a
		// long, e.g. "1200" gives 1200 and "abc" gives 0.
		if(objCacheMap!=null){
			Object dataCountObj =  objCacheMap.get(UniqueIndexUtil.MONITOR_INDEX_DATA_COUNT);
			if(dataCountObj!=null){
				try{
					return Long.parseLong(dataCountObj.toString());
				}catch(Exception e){
					LOGGER.error(dataCountObj+ ","+e.getMessage() , e);
					return 0;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 取得sql，用于查询时显示原始sql
	 * @param objCacheMap
	 * @return
	 */
	private static String getSql(Map<String, Object> objCacheMap){
		if(objCacheMap!=null){
			Object sqlObj =  objCacheMap.get(UniqueIndexUtil.MONITOR_INDEX_SQL);
			// An absent map or key gives an empty string, never null.
			return sqlObj == null ? "" : sqlObj.toString();
		}
		return "";
	}
	
	/**
	 * 获取字段的sql count
	 * 
	 * @param formName
	 *            表单的名称 ，对应数据库表名
	 * @param fieldName
	 *            要查询的字段名
	 * @return
	 */
	public int getSqlCountForField(String formName, String fieldName) {
		// formName is used as the table name and fieldName as the counted column.
		String sql = "select count(distinct " + fieldName + ") as count from " + formName;
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.execute(sql);
			Map resultMap = jdbc.resultSetToMap();
			// The count is read from the column aliased "count"; any BusinessException or
			// SQLException falls through to return 0, and the agent is closed in every case.
			return Integer.parseInt(String.valueOf(resultMap.get("count")));
		} catch (BusinessException e) {
			LOGGER.error("获取唯一标识索引数量异常:" + e.getMessage(), e);
		} catch (SQLException e) {
			LOGGER.error("获取唯一标识索引数量异常:" + e.getMessage(), e);
		} finally {
			jdbc.close();
		}
		return 0;
	}
	/**
	 * 合并缓存的预留入口，目前不做任何处理
	 * @param formId
	 * @param uniqueFieldList
	 */
	public static void mergeUniqueCache(long formId,List<List<String>> uniqueFieldList){
	}
	/**
	 * 获取有那些索引
	 * @param formId
	 * @return
	 */
	public static List<String> getIndexForForm(String formId){
		List<String> maxFieldList = new ArrayList<String>();
		// Matching is by the entry's exact form id.
		for(String key:uniqueRunInfo.keySet()){
			//如果该记录属于formId，将这个内容插入list中
			FormUniqueIndexInfo f= uniqueRunInfo.get(key);
			if(f!=null&&String.valueOf(f.getFormId()).equals(formId)){
				if(f.getHasedIndexField()!=null&&f.getHasedIndexField().size()>0){
					for(String fieldId:f.getHasedIndexField().keySet()){
						// Ids are added once per matching cache entry, so a field indexed in
						// several entries for the same form appears several times.
						maxFieldList.add(fieldId);
					}
				}
			}			
		}
		return maxFieldList;
	}
}
