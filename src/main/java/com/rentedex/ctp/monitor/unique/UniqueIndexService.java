package com.rentedex.ctp.monitor.unique;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.monitor.po.FormUniqueIndexInfo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * Service behind UniqueIndexUtil.putCache, which looks it up as bean "uniqueIndexService" and
 * calls mergeUniqueCache each time a run is recorded.
 */
public interface UniqueIndexService {
	/**
	 * 获取索引列表
	 * @param f
	 * @param searchMap
	 * @return
	 */
	FlipInfo getIndexList(FlipInfo f, Map<String, Object> searchMap)throws BusinessException;

	/**
	 * 获取需要优化的项内容
	 * @param f
	 * @param searchMap
	 * @return
	 * @throws BusinessException
	 */
	 FlipInfo getOptimization(FlipInfo f, Map<String, Object> searchMap)
			throws BusinessException;

	/**
	 * 给表单中指定字段创建索引
	 * @param formName
	 * @param fieldName
	 * @return
	 * @throws BusinessException
	 */
	 public int createIndexForField(String formName, String fieldName)
			throws BusinessException;

	/**
	 * 合并缓存
	 * @param indexInfo
	 */
	 public void mergeUniqueCache(FormUniqueIndexInfo indexInfo) throws BusinessException;
}
