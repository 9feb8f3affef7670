package com.rentedex.ctp.portal.quota;

import java.util.List;

/**
 * Read-only view of a sub-category: its id, its display name and the quotas it holds.
 */
public interface QuotaSubCategoryBo {

	/**
	 * 子栏目ID.
	 *
	 * @return id
	 */
	public String getId();
	
	/**
	 * 子栏目可显示名.
	 *
	 * @return showName
	 */
	
	public String getShowName();
	
	/**
	 * 子栏目指标集合.
	 * @return
	 */
	public List<QuotaContextBo> getQuotas();
	
}
