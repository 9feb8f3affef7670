/*
 * Serializable settings bundle for a list of WorkflowFormBranchBO entries: flags for what to show
 * (radio, same type, designer by user, operation), two operator flags, whether values may be set,
 * a field-kind flag, an external type, related enum items, a type string and a display expression.
 * All members are stored values except the display, whose getter wraps the stored text in braces.
 */
package com.rentedex.ctp.workflow.bo;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.List;

public class WorkflowFromBranchExtendBO implements Serializable {
	private List<WorkflowFormBranchBO> branchBOs;
	/**
	 * Defaults: isShowOperation and isCanSetByExtend start true, the other flags false,
	 * externalType 0, type empty, and both the enum list and display null.
	 */
	private boolean isShowRadio = false;
	private boolean isShowSameType = false;
	private boolean isShowDisignerByUser = false;
	private boolean isShowOperation = true;

	private boolean isHasOtherNotEqualOperator = false; // 是否有其他的非等于操作符
	private boolean isHasLevelOperator = false; // 是否有左右操作符
	private boolean isCanSetByExtend = true; // 是否可以设置,表单随业务更新的话，值不能修改 ，默认都为true

	private boolean isVjoinField = false; // 1.是否是人员输入框
	/**
	 * Primitive int, so unlike the Integer in WorkflowFormBranchInBO it cannot carry null; an
	 * unset value reads as 0.
	 */
	private int externalType = 0;
	private List<CtpEnumItem> relationEnumList = null;

	private String type = "";

	private String display = null; // 用于设置div外层显示的显示内容，如{table.fieldname}

	public List<WorkflowFormBranchBO> getBranchBOs() {
		return branchBOs;
	}

	public void setBranchBOs(List<WorkflowFormBranchBO> branchBOs) {
		this.branchBOs = branchBOs;
	}

	public boolean isShowRadio() {
		return isShowRadio;
	}

	public void setShowRadio(boolean isShowRadio) {
		this.isShowRadio = isShowRadio;
	}

	public boolean isShowSameType() {
		return isShowSameType;
	}

	public void setShowSameType(boolean isShowSameType) {
		this.isShowSameType = isShowSameType;
	}

	public boolean isShowDisignerByUser() {
		return isShowDisignerByUser;
	}

	public void setShowDisignerByUser(boolean isShowDisignerByUser) {
		this.isShowDisignerByUser = isShowDisignerByUser;
	}

	public boolean isShowOperation() {
		return isShowOperation;
	}

	public void setShowOperation(boolean isShowOperation) {
		this.isShowOperation = isShowOperation;
	}

	public boolean isHasOtherNotEqualOperator() {
		return isHasOtherNotEqualOperator;
	}

	public void setHasOtherNotEqualOperator(boolean isHasOtherNotEqualOperator) {
		this.isHasOtherNotEqualOperator = isHasOtherNotEqualOperator;
	}

	public boolean isHasLevelOperator() {
		return isHasLevelOperator;
	}

	public void setHasLevelOperator(boolean isHasLevelOperator) {
		this.isHasLevelOperator = isHasLevelOperator;
	}

	public boolean isCanSetByExtend() {
		return isCanSetByExtend;
	}

	public void setCanSetByExtend(boolean isCanSetByExtend) {
		this.isCanSetByExtend = isCanSetByExtend;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CtpEnumItem> getRelationEnumList() {
		return relationEnumList;
	}

	public void setRelationEnumList(List<CtpEnumItem> relationEnumList) {
		this.relationEnumList = relationEnumList;
	}

	/**
	 * Does not return the stored field as is: when Strings.isNotBlank accepts it, the text is
	 * wrapped in braces, so "table.fieldname" reads back as "{table.fieldname}"; otherwise an
	 * empty string is returned. Passing this result back into setDisplay would wrap it again,
	 * giving "{{table.fieldname}}".
	 */
	public String getDisplay() {
		StringBuilder ret = new StringBuilder();
		if (Strings.isNotBlank(this.display)) {
			ret.append("{").append(this.display).append("}");
		}
		return ret.toString();
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public boolean isVjoinField() {
		return isVjoinField;
	}

	public void setVjoinField(boolean isVjoinField) {
		this.isVjoinField = isVjoinField;
	}

	public int getExternalType() {
		return externalType;
	}

	public void setExternalType(int externalType) {
		this.externalType = externalType;
	}
	
}
