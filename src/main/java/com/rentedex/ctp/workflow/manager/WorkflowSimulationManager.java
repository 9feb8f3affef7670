/*
 * Supplies form data holding condition-selection and condition-branch field values.
 */
package com.rentedex.ctp.workflow.manager;

import java.util.Map;

public interface WorkflowSimulationManager {
	/**
	 * 包含条件选择域和条件分支域数据
	 */
	public Map<String, Object> getFormDataMap(String loginName) ;
}
