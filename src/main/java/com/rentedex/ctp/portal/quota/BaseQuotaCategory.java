package com.rentedex.ctp.portal.quota;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 门户指标.
 */
public interface BaseQuotaCategory {
	
	/**
	 * 类别id.
	 * @return id
	 */
	public String getCategoryId();

	/**
	 * 类别name.
	 * @return name
	 */
	public String getCategoryName();

	/**
	 * 类别排序.
	 * @return order
	 */
	public Integer getCategoryOrder();

	/**
	 * 是否可用.
	 * @param param
	 * @return
	 */
	public boolean isAllowUsed(Map<String,Object> param);

	/**
	 * 子类别列表.
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public QuotaSubCategory getSubCategory(Map<String, Object> param)throws BusinessException;

	/**
	 * 根据子类别获取所有指标.
	 * @param subCategoryKey 子类别key
	 * @param param
	 * @return
	 */
	public List<QuotaContextBo> getAllCanSelectInSubCategory(
			String subCategoryKey, Map<String, Object> param);

	/**
	 * 根据属性获取指标.
	 * @param param
	 * @return
	 */
	public QuotaContextBo getQuotaContentByProperty(Map<String, Object> param);

	/**
	 * 获取显示的指标.
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> getShowQuotaData(Map<String, Object> param);

}
