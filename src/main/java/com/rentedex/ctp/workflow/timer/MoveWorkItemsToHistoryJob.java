/*
 * Scheduled job that calls moveAllWorkItemsToHistory on the injected work item list and then asks
 * the sub-process manager to repair main-process status. It logs at info level before and after.
 * Both collaborators come in through setters and must be set before execute runs. A BPMException
 * from either step is logged and swallowed, so the closing "successfully" line is still written
 * after a failure.
 */
package com.rentedex.ctp.workflow.timer;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.SubProcessManager;

import java.util.Map;

import net.brirozo.bpm.task.BPMWorkItemList;

import org.apache.commons.logging.Log;

public class MoveWorkItemsToHistoryJob implements QuartzJob{
	private BPMWorkItemList itemlist;
	private SubProcessManager subProcessManager;
	private Log logger = CtpLogFactory.getLog(MoveWorkItemsToHistoryJob.class);

	@Override
	public void execute(Map<String, String> parameters) {
		if (logger.isInfoEnabled()) {
	            logger.info("timer:begin move workitems from run to history table.");
		}
		try {
			// Both steps share one try block, so the status repair runs only if the move finished
			// without a BPMException.
			itemlist.moveAllWorkItemsToHistory();
			//校验主流程状态
	       subProcessManager.repairtRunningFinishedStatus();
		} catch (BPMException e) {
			logger.error(e.getMessage(), e);
		}
		if (logger.isInfoEnabled()) {
	            logger.info("timer:moved workitems from run to history table successfully.");
		}
	}
	
	/**
	 * Injection setter; execute dereferences itemlist without a null check.
	 */
	public void setItemlist(BPMWorkItemList itemlist) {
		this.itemlist = itemlist;
	}

	public SubProcessManager getSubProcessManager() {
		return subProcessManager;
	}

	public void setSubProcessManager(SubProcessManager subProcessManager) {
		this.subProcessManager = subProcessManager;
	}
}
