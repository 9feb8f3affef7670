/*
 * Runs simulations on one lazily started background SimulationTask thread, which is built with
 * every DAO and manager set on this object. Calls that queue a simulation or run one synchronously
 * start the thread under taskLock when none exists. Stopping the thread clears the field, so the
 * next such call builds a fresh thread. Item tracking and status calls read the volatile field
 * without locking, and while no thread exists they do nothing or report FINISH.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.dao.SimulationDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationMatchDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationReportDao;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;

public class SimulationRunManagerImpl implements SimulationRunManager {

	private final static Log LOGGER = CtpLogFactory.getLog(SimulationRunManagerImpl.class);
	
	/**
	 * Volatile so that lock-free readers see the newest thread or null, while every write happens
	 * under taskLock.
	 */
	private volatile SimulationTask task = null;
	private Object  taskLock = new  Object();
	private WorkflowApiManager wapi;
	private SimulationMatchDao simulationMatchDao = null;
	private SimulationReportDao simulationReportDao = null;
	private SimulationDao simulationDao = null;
    private PermissionManager permissionManager = null;
    private OrgManager orgManager;
    private TemplateManager templateManager;
    
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public void setSimulationDao(SimulationDao simulationDao) {
		this.simulationDao = simulationDao;
	}

	public void setSimulationReportDao(SimulationReportDao simulationReportDao) {
		this.simulationReportDao = simulationReportDao;
	}

	public void setSimulationMatchDao(SimulationMatchDao simulationMatchDao) {
		this.simulationMatchDao = simulationMatchDao;
	}


	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	/**
	 * The thread is captured inside the lock, but appendTask runs after the lock is released, so
	 * other callers are not blocked during the append.
	 */
	public void appendSendTask(SimulationContext s) {
		SimulationTask t;
		synchronized (taskLock) {
			if (task == null) {
				startTask();
			}
			t = task;
		}
		t.appendTask(s);
	}


	/**
	 * Callers already hold taskLock when they call this; Java monitors are reentrant, and the
	 * repeated null check stops a second thread from starting.
	 */
	private void startTask() {
		synchronized (taskLock) {
			if (task == null) {
				LOGGER.info("流程仿真线程启动...");
				// All setters must have run before the first start, because the thread is built
				// from whatever values the fields hold at that moment.
				task = new SimulationTask().build(wapi)
						.build(simulationMatchDao).build(simulationReportDao)
						.build(simulationDao).build(permissionManager)
						.build(orgManager).build(templateManager);
				task.setName("WORKFLOW_SIMULATIONRUN_" + System.currentTimeMillis());
				task.start();
			}
		}

	}

	private int stopTask() {
		int ret = 0;

		synchronized (taskLock) {
			// A thread that has already died stays in the field, and 0 is returned.
			if (task != null &&
				task.isAlive()) {
				ret = task.stopTask();
				task = null;
			}
		}

		return ret;
	}


	@Override
	public void appendRunningItem(SimulationItem item) {
		SimulationTask t = task;
		if(t != null && item != null){
			t.appendRunningItem(item);
		}
	}


	@Override
	public void removeRunningItem(String taskName, String activityId) {
		SimulationTask t = task;
		if(t != null){
			t.removeRunningItem(taskName, activityId);
		}
	}

	@Override
	public int stopAllTask()
			throws BusinessException {
		return stopTask();
	}

	public SimulationReport runImmediately(final SimulationContext context) throws BusinessException {
		// A new single-thread pool is created on each call, and shutdown right after submit still
		// lets that one task finish before the pool thread is released.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Callable<Object> c1 = new Callable<Object>() {
            public Object call() throws Exception {
            	SimulationTask t;
            	synchronized (taskLock) {
            		if(task == null){
            			startTask();
            		}
            		t = task;
            	}
				return t.runTaskImmediately(context);
            }
		};
		Future<Object> future  = pool.submit(c1);
		pool.shutdown();

		SimulationReport report = null;
		try {
			// Blocks the caller until the simulation ends, and any failure, including
			// interruption, is logged and yields null.
			report = (SimulationReport) future.get();
		} catch (Exception e) {
			LOGGER.error("",e);
		}
		return  report;
    }
	
	@Override
	public SimulationContstants.SimulationTaskStatus checkTaskStatus(String simulationId) {
		SimulationContstants.SimulationTaskStatus ret = null;
		if(task != null){
			ret = task.checkTaskStatus(simulationId);
		}
		
		// With no thread, or when the thread returns null for this id, the status counts as
		// FINISH.
		if(ret == null){
			ret = SimulationContstants.SimulationTaskStatus.FINISH ;
		}
		
		return ret;
	}

}
