/*
 * Declares the Ajax-callable operations for report categories: tree lookup, save or update,
 * delete, and paged report search.
 */
package com.rentedex.ctp.report.category.manager;

import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Each method is annotated for Ajax access and takes a loosely typed parameter map, so callers and
 * implementation must agree on the key names.
 */
public interface ReportCategoryAjaxManager {
	/**
	 * 返回当前单位下的报表目录
	 */
	@AjaxAccess
	public List<TreeNode<Long>> findCurrentReportCategory(Map<String, Object> params) throws BusinessException;

	/**
	 * 保存或更新报表目录。
	 */
	@AjaxAccess
	public Map<String, Object> saveOrUpdateReportCategory(Map<String, Object> params) throws BusinessException;

	/**
	 * 删除报表目录。
	 */
	@AjaxAccess
	public Map<String, Object> removeReportCategory(Map<String, Object> params) throws BusinessException;

	/**
	 * 查询报表
	 */
	@AjaxAccess
	public FlipInfo findReportRecords(final FlipInfo flipInfo, final Map<String, Object> params) throws BusinessException;

}
