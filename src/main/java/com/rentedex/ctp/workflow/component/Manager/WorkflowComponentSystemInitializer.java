/*
 * Starts the workflow component's template, reminder, supervision, batch, detail log, workflow
 * management and permission services by calling each one's initializer in a fixed sequence. All
 * ten collaborators arrive through setters and must be set before initialize runs, because it
 * calls them with no null checks.
 */
package com.rentedex.ctp.workflow.component.Manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.affair.quartz.IsOvertopTimeJob;
import com.rentedex.ctp.common.affair.quartz.ProcessCycRemind;
import com.rentedex.ctp.common.batch.manager.BatchManager;
import com.rentedex.ctp.common.detaillog.manager.DetaillogManager;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateCategoryManager;
import com.rentedex.ctp.common.template.quartz.TemplatePublishQuartz;
import com.rentedex.ctp.common.template.quartz.TemplateRecentJob;
import com.rentedex.ctp.common.workflowmanage.manager.WorkflowManageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowComponentSystemInitializer extends AbstractSystemInitializer {

    private static Log LOGGER = LogFactory.getLog(WorkflowComponentSystemInitializer.class);
    /**
     * Each of the ten fields below starts null and is dereferenced by initialize.
     */
    private TemplateCategoryManager templateCategoryManager;
    private TemplatePublishQuartz templatePublishQuartz;
    private SuperviseManager superviseManager;
    /**
     * These two field names differ from their type names, and the setter names follow the fields.
     * Anything that sets properties by name must use affairIsOvertopTimeJob and
     * processCycRemindQuartzJob.
     */
    private IsOvertopTimeJob affairIsOvertopTimeJob;
    private ProcessCycRemind processCycRemindQuartzJob;
    private BatchManager batchManager;
    private DetaillogManager detaillogManager;
    private WorkflowManageManager workflowManageManager;
    private PermissionManager permissionManager;
    private TemplateRecentJob templateRecentJob;
    public IsOvertopTimeJob getAffairIsOvertopTimeJob() {
        return affairIsOvertopTimeJob;
    }

    public void setAffairIsOvertopTimeJob(IsOvertopTimeJob affairIsOvertopTimeJob) {
        this.affairIsOvertopTimeJob = affairIsOvertopTimeJob;
    }

    public ProcessCycRemind getProcessCycRemindQuartzJob() {
		return processCycRemindQuartzJob;
	}

	public void setProcessCycRemindQuartzJob(
			ProcessCycRemind processCycRemindQuartzJob) {
		this.processCycRemindQuartzJob = processCycRemindQuartzJob;
	}

	public BatchManager getBatchManager() {
		return batchManager;
	}

	public void setBatchManager(BatchManager batchManager) {
		this.batchManager = batchManager;
	}

	public DetaillogManager getDetaillogManager() {
		return detaillogManager;
	}

	public void setDetaillogManager(DetaillogManager detaillogManager) {
		this.detaillogManager = detaillogManager;
	}

	public WorkflowManageManager getWorkflowManageManager() {
		return workflowManageManager;
	}

	public void setWorkflowManageManager(WorkflowManageManager workflowManageManager) {
		this.workflowManageManager = workflowManageManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public TemplateRecentJob getTemplateRecentJob() {
		return templateRecentJob;
	}

	public void setTemplateRecentJob(TemplateRecentJob templateRecentJob) {
		this.templateRecentJob = templateRecentJob;
	}

	public SuperviseManager getSuperviseManager() {
		return superviseManager;
	}

	public void setSuperviseManager(SuperviseManager superviseManager) {
		this.superviseManager = superviseManager;
	}

	public TemplateCategoryManager getTemplateCategoryManager() {
		return templateCategoryManager;
	}

	public void setTemplateCategoryManager(
			TemplateCategoryManager templateCategoryManager) {
		this.templateCategoryManager = templateCategoryManager;
	}

	public TemplatePublishQuartz getTemplatePublishQuartz() {
		return templatePublishQuartz;
	}

	public void setTemplatePublishQuartz(TemplatePublishQuartz templatePublishQuartz) {
		this.templatePublishQuartz = templatePublishQuartz;
	}

	/**
	 * Calls init in the declared order: template categories and publishing first, then the
	 * overtime and cyclic-reminder jobs and the recent-template job. Supervision, batch, detail
	 * log and workflow management follow, with permissions last. An exception from any step
	 * propagates and skips every later step, so moving a call changes which services are already
	 * started when an earlier one fails.
	 */
	public void initialize(){
		this.templateCategoryManager.init();
		this.templatePublishQuartz.init();
		this.affairIsOvertopTimeJob.init();
		this.processCycRemindQuartzJob.init();
		// The recent-template job is started through _init rather than init, so any
		// TemplateCategoryManager-style replacement for TemplateRecentJob must keep that method
		// name.
		this.templateRecentJob._init();
		this.superviseManager.init();
		this.batchManager.init();
		this.detaillogManager.init();
		this.workflowManageManager.init();
		this.permissionManager.init();
	}
	public void destroy(){
		
	}
}
