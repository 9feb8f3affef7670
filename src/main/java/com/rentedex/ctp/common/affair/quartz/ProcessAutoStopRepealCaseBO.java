/*
 * Carries the result of checking whether a process may be stopped or repealed automatically and
 * whether its job may be created again. It also holds an error message, free-form business data
 * and an optional next run time. The three flags start false, so a check that sets none of them
 * reports that no action is allowed.
 */
package com.rentedex.ctp.common.affair.quartz;

import java.util.Date;
import java.util.Map;

/**
 * 检验流程是否可自动终止、撤销，同时判断是否可以循环触发 BO
 */
public class ProcessAutoStopRepealCaseBO {

	private boolean canAutoStop = false;
	private boolean canAutoRepeal = false;
	private String errorMsg;
	private boolean canReCreate = false;
	
	// 包含业务所需数据.便于业务将其带出，补充所需内容
	private Map<String, Object> businessData;
	
	// 此处用于设置job再次设置的时间，特殊处理用
	private Date nextRunTime;
	
	public Date getNextRunTime() {
		return nextRunTime;
	}

	public void setNextRunTime(Date nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	/**
	 * The map is stored and returned as passed, so the caller and this object share the same
	 * instance and its contents.
	 */
	public Map<String, Object> getBusinessData() {
		return businessData;
	}

	public void setBusinessData(Map<String, Object> businessData) {
		this.businessData = businessData;
	}

	public boolean getCanAutoStop() {
		return canAutoStop;
	}

	public boolean getCanAutoRepeal() {
		return canAutoRepeal;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setCanAutoStop(boolean canAutoStop) {
		this.canAutoStop = canAutoStop;
	}

	public void setCanAutoRepeal(boolean canAutoRepeal) {
		this.canAutoRepeal = canAutoRepeal;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isCanReCreate() {
		return canReCreate;
	}

	public void setCanReCreate(boolean canReCreate) {
		this.canReCreate = canReCreate;
	}
}
