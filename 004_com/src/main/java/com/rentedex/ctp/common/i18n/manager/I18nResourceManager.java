/*
 * Declares a locale-partitioned store of translation entries with three kinds of operation. A
 * loader feeds it entries one at a time and then signals completion. Paged lookups select by
 * locale together with level type, key, value or path. A save call changes a single entry. Lookups
 * take a PageParameter giving the wanted page and return that page with its totals in a
 * PageResult.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.pager.PageParameter;
import com.rentedex.ctp.common.i18n.pager.PageResult;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Locale;
import java.util.Map;

public interface I18nResourceManager {

	public abstract void resourceLoaded(Locale locale, String levelType, String filePath, String relativePath, String key, String value);

	public abstract void loadFinished();

	/**
	 * Unlike the other queries, takes its filter settings in a raw map and writes the page and
	 * total back into the FlipInfo it was given.
	 */
	public abstract FlipInfo findALLResource(FlipInfo flipInfo, Map params);

	public abstract PageResult<ResourceInfo> listResourceInfo(Locale locale, String levelType, PageParameter parameter) throws BusinessException;

	public abstract PageResult<ResourceInfo> queryResourceInfoByKey(Locale locale, String key, PageParameter parameter) throws BusinessException;

	public abstract PageResult<ResourceInfo> queryResourceInfoByValue(Locale locale, String value, PageParameter parameter) throws BusinessException;

	public abstract PageResult<ResourceInfo> queryResourceInfoByPath(Locale locale, String relativePath, PageParameter parameter)
			throws BusinessException;

	public abstract PageResult<ResourceInfo> queryResourceInfoByLevelType(Locale locale, String levelType, PageParameter parameter)
			throws BusinessException;

	public abstract void saveResourceInfo(ResourceInfo info) throws BusinessException;

}
