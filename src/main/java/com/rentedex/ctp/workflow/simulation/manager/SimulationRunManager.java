/*
 * Declares control of background simulation runs: queuing a simulation, tracking in-progress items
 * by task name and activity id, stopping all work, running one simulation synchronously for its
 * report, and asking a simulation's status.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;

public interface SimulationRunManager {
	/**
	 * 增加一个发送任务
	 * @param s  SendTask
	 */
	public void appendSendTask(SimulationContext s);
	
	public void appendRunningItem(SimulationItem item);
	
	public void removeRunningItem(String taskName,String activityId);
	
	public int stopAllTask() throws BusinessException;
	
	public SimulationReport runImmediately(SimulationContext context) throws BusinessException ;
	
	public SimulationContstants.SimulationTaskStatus checkTaskStatus(String simulationId);
}
