/*
 * Supplies selectable items and their names for a process template, tagged by a type such as the
 * query or statistics constant.
 */
package com.rentedex.ctp.workflow.wapi;

import java.util.List;

public interface IWorkflowNodeFormSelectItems {
	public static final String Type_Query = "query";
	public static final String Type_Statistics = "statistics";
	
	public String getType();
	
	public List<SelectItemVo> getDataList(Long processTemplateId);
	
	public List<String> getNames(Long processTemplateId, Long[] ids);
	
}
