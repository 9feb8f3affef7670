/*
 * Serializable input holder carrying a list of WorkflowFormBranchBO entries together with three
 * settings that travel with them: an external-system type, a display lock and a real-input-type
 * string. The accessors only store and return these values.
 */
package com.rentedex.ctp.workflow.bo;

import java.io.Serializable;
import java.util.List;

public class WorkflowFormBranchInBO implements Serializable {

	private List<WorkflowFormBranchBO> branchVOs;

	// 对接外部系统业务类型 有别于外部系统公文与表单 0=非对接（V5对V5）、1=公文对接、2=业务表单对接
	private Integer externalType;
	// 判断是否允许选到子表的字段用的参数，控制子表字段强制显示锁 sub=不么允许，“”=不控制
	private String display;
	// 逗号分隔的英文字符串：内置字段的类型；逗号分隔的Id串：外部字段id
	private String realInputType;
	public List<WorkflowFormBranchBO> getBranchVOs() {
		return branchVOs;
	}
	public void setBranchVOs(List<WorkflowFormBranchBO> branchVOs) {
		this.branchVOs = branchVOs;
	}
	/**
	 * Returns an Integer, so null is possible and is distinct from 0.
	 */
	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getRealInputType() {
		return realInputType;
	}
	public void setRealInputType(String realInputType) {
		this.realInputType = realInputType;
	}
	
}
