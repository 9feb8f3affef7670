/*
 * Carries the input of one simulation run: who starts it, which form and process it uses, a map of
 * condition values, form bean data as a string, a list of SimulationMatch entries and three groups
 * of SimulationFormFieldVO fields. repeatRecoder groups fields under string keys, while brancher
 * and dynamicFormFields are plain lists. The three getHas* methods turn the presence of those
 * collections into flags, so a caller can test them without its own null checks. Setters keep the
 * references they are given and check nothing.
 */
package com.rentedex.ctp.workflow.simulation.vo;

import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;

import java.util.List;
import java.util.Map;

public class ConditionValueVO {
	
	private String number;
	private Long startMemberId;
	private Long startAccountId;
	private Long formId;
	private String formName;
	/**
	 * Defaults to false. The boolean accessor isCap4() with setCap4() exposes it to bean tools as
	 * the property "cap4".
	 */
	private boolean isCap4 = false;
	private String rightId;
	
	private Long processId;
	private Map<String,Object> conditionValue;
	private String formBeanDatas = null;
	private List<SimulationMatch> simulationMatchs;
	private Map<String,List<SimulationFormFieldVO>> repeatRecoder;
	private List<SimulationFormFieldVO> brancher;
	private List<SimulationFormFieldVO> dynamicFormFields;

	public List<SimulationFormFieldVO> getDynamicFormFields() {
		return dynamicFormFields;
	}

	public void setDynamicFormFields(List<SimulationFormFieldVO> dynamicFormFields) {
		this.dynamicFormFields = dynamicFormFields;
	}

	public Map<String, Object> getConditionValue() {
		return conditionValue;
	}
	public void setConditionValue(Map<String, Object> conditionValue) {
		this.conditionValue = conditionValue;
	}
	public Map<String, List<SimulationFormFieldVO>> getRepeatRecoder() {
		return repeatRecoder;
	}
	public void setRepeatRecoder(Map<String, List<SimulationFormFieldVO>> repeatRecoder) {
		this.repeatRecoder = repeatRecoder;
	}
	public List<SimulationFormFieldVO> getBrancher() {
		return brancher;
	}
	public void setBrancher(List<SimulationFormFieldVO> brancher) {
		this.brancher = brancher;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public Long getStartMemberId() {
		return startMemberId;
	}
	public void setStartMemberId(Long startMemberId) {
		this.startMemberId = startMemberId;
	}
	public Long getStartAccountId() {
		return startAccountId;
	}
	public void setStartAccountId(Long startAccountId) {
		this.startAccountId = startAccountId;
	}
	public Long getFormId() {
		return formId;
	}
	public void setFormId(Long formId) {
		this.formId = formId;
	}
	public List<SimulationMatch> getSimulationMatchs() {
		return simulationMatchs;
	}
	public void setSimulationMatchs(List<SimulationMatch> simulationMatchs) {
		this.simulationMatchs = simulationMatchs;
	}
	public Long getProcessId() {
		return processId;
	}
	public void setProcessId(Long processId) {
		this.processId = processId;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	/**
	 * Returns false for a null or empty list and true otherwise, so the boxed result is never
	 * null.
	 */
	public Boolean getHasBrancher() {
		if (this.brancher == null || this.brancher.size() == 0) {
			return false;
		}
		return true;
	}
	/**
	 * size() counts keys, not fields. A map with one key whose list is empty still reports true.
	 */
	public Boolean getHasRepeatRecoder() {
		if (this.repeatRecoder == null || this.repeatRecoder.size() == 0) {
			return false;
		}
		return true;
	}
	/**
	 * Same null-or-empty test as getHasBrancher, applied to dynamicFormFields.
	 */
	public Boolean getHasDynamicFormFields() {
		if (this.dynamicFormFields == null || this.dynamicFormFields.size() == 0) {
			return false;
		}
		return true;
	}

	public boolean isCap4() {
		return isCap4;
	}

	public void setCap4(boolean isCap4) {
		this.isCap4 = isCap4;
	}

	public String getRightId() {
		return rightId;
	}

	public void setRightId(String rightId) {
		this.rightId = rightId;
	}

	public String getFormBeanDatas() {
		return formBeanDatas;
	}

	public void setFormBeanDatas(String formBeanDatas) {
		this.formBeanDatas = formBeanDatas;
	}
}
