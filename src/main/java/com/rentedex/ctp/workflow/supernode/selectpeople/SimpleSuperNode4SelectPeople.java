/*
 * Value holder for one super node as shown in the select-people panel; every field except the
 * delete flag is a String. The step-back type starts as the NORMAL code from the policy setting
 * enum, while delete has no default and stays null until set.
 */
package com.rentedex.ctp.workflow.supernode.selectpeople;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.engine.enums.BPMRentedexPolicySetting;

import org.apache.commons.logging.Log;

public class SimpleSuperNode4SelectPeople {
	private static Log log = CtpLogFactory.getLog(SimpleSuperNode4SelectPeople.class);
	
	private String nodeId;
	private String name;
	private String processMode;//流转方式
	private String nodeDesc;
	private String interveneMemberId;//干预人
	private String tolerantModel;//容错模式
	/**
	 * Defaults to the NORMAL code, so a node loaded without a step-back type still yields a value.
	 */
	private String stepBackType = BPMRentedexPolicySetting.StepBackType.NORMAL.getCode();
	/**
	 * Boxed and initially null; the panel unboxes it, so whoever builds the list must set it.
	 */
	private Boolean delete;

	public String getNodeDesc() {
		return nodeDesc;
	}

	public void setNodeDesc(String nodeDesc) {
		this.nodeDesc = nodeDesc;
	}

	public String getInterveneMemberId() {
		return interveneMemberId;
	}

	public void setInterveneMemberId(String interveneMemberId) {
		this.interveneMemberId = interveneMemberId;
	}

	public String getTolerantModel() {
		return tolerantModel;
	}

	public void setTolerantModel(String tolerantModel) {
		this.tolerantModel = tolerantModel;
	}

	public String getProcessMode() {
		return processMode;
	}

	public void setProcessMode(String processMode) {
		this.processMode = processMode;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getStepBackType() {
		return stepBackType;
	}

	public void setStepBackType(String stepBackType) {
		this.stepBackType = stepBackType;
	}

	/**
	 * May return null when setDelete was never called.
	 */
	public Boolean getDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}
	
}
