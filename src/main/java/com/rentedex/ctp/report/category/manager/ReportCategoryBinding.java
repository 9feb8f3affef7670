package com.rentedex.ctp.report.category.manager;

import java.util.List;
import java.util.Map;

import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.category.ReportCategoryConstants.RecordPlatform;
import com.rentedex.ctp.report.category.ReportCategoryConstants.Target;
import com.rentedex.ctp.report.category.po.ReportRecord;

/**
 * A third-party report module hooked into the report categories: every Spring bean of this type is
 * picked up by ReportCategoryManagerImpl.fillBeansOfType, keyed by its module number.
 */
public interface ReportCategoryBinding {

	/** An extra function a module offers beside its reports, by name. */
	interface Function {
	}

	int getModule();

	String getModuleDisplayName();

	String getTypeDisplayName(Integer type) throws BusinessException;

	List<TreeNode<?>> findSelectedTreeNodes(Map<String, Object> params) throws BusinessException;

	ReportRecord createReportRecord(TreeNode<?> node) throws BusinessException;

	Target getTarget() throws BusinessException;

	String getResourceNavurl(ReportRecord record, RecordPlatform platform) throws BusinessException;

	boolean menCheck(Long memberId, Long accountId) throws BusinessException;

	Map<String, Function> getExtendFunctions();
}
