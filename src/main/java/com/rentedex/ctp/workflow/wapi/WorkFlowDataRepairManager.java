/*
 * Single contract method that builds an engine WorkItem from an affair id.
 */
package com.rentedex.ctp.workflow.wapi;

import net.brirozo.bpm.engine.wapi.WorkItem;

public interface WorkFlowDataRepairManager  {
	public WorkItem createWorkItemForException(long affairId);
}
