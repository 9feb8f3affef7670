/*
 * Holds settings for a panel listing workflow items from selected templates: the chosen template
 * string and its names, page size, and boolean switches for which item groups to count and how to
 * show counts. Only plain getters and setters are present, so every value is read back exactly as
 * last set.
 */
package com.rentedex.ctp.common.datarelation.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateDealConfigVO extends BaseConfigVO {
	
	/**
	 * Starts as an empty string rather than null, so readers can use it before setSelectTemplate
	 * is called.
	 */
	private String selectTemplate = "";

	/**
	 * Starts as an empty list, and setSelectTemplateNames swaps in the caller's list itself.
	 */
	private List<Map<String,Object>> selectTemplateNames=new ArrayList<Map<String,Object>>();
	/**
	 * Primitive, so it reads 0 until setPageSize is called, and every boolean switch below reads
	 * false until set.
	 */
	private int pageSize;
	private boolean currentTemplate;
	
	private boolean sendChecked2;
	private boolean deptMemberChecked;
	private boolean senderDeptMemberChecked;
	
	//分类统计
	private boolean allSend;
	/**
	 * Each of these category flags is independent, and nothing here stops several from being true
	 * at once.
	 */
	private boolean myPending;
	private boolean myDone;
	private boolean nodePending;
	private boolean nodeDone;
	
	//展现协同数量
	private boolean myRadio;
	private boolean nodeRadio;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isSendChecked2() {
		return sendChecked2;
	}

	/**
	 * The parameter is named sendChecked, but it sets sendChecked2, the field that isSendChecked2
	 * reads.
	 */
	public void setSendChecked2(boolean sendChecked) {
		this.sendChecked2 = sendChecked;
	}

	public boolean isDeptMemberChecked() {
		return deptMemberChecked;
	}

	public void setDeptMemberChecked(boolean deptMemberChecked) {
		this.deptMemberChecked = deptMemberChecked;
	}

	public boolean isSenderDeptMemberChecked() {
		return senderDeptMemberChecked;
	}

	public void setSenderDeptMemberChecked(boolean senderDeptMemberChecked) {
		this.senderDeptMemberChecked = senderDeptMemberChecked;
	}

	public boolean isAllSend() {
		return allSend;
	}

	public void setAllSend(boolean allSend) {
		this.allSend = allSend;
	}

	public boolean isMyPending() {
		return myPending;
	}

	public void setMyPending(boolean myPending) {
		this.myPending = myPending;
	}

	public boolean isMyDone() {
		return myDone;
	}

	public void setMyDone(boolean myDone) {
		this.myDone = myDone;
	}

	public boolean isNodePending() {
		return nodePending;
	}

	public void setNodePending(boolean nodePending) {
		this.nodePending = nodePending;
	}

	public boolean isNodeDone() {
		return nodeDone;
	}

	public void setNodeDone(boolean nodeDone) {
		this.nodeDone = nodeDone;
	}

	public String getSelectTemplate() {
		return selectTemplate;
	}

	public void setSelectTemplate(String selectTemplate) {
		this.selectTemplate = selectTemplate;
	}

	public List<Map<String, Object>> getSelectTemplateNames() {
		return selectTemplateNames;
	}

	public void setSelectTemplateNames(List<Map<String, Object>> selectTemplateNames) {
		this.selectTemplateNames = selectTemplateNames;
	}

	public boolean isMyRadio() {
		return myRadio;
	}

	public void setMyRadio(boolean myRadio) {
		this.myRadio = myRadio;
	}

	public boolean isNodeRadio() {
		return nodeRadio;
	}

	public void setNodeRadio(boolean nodeRadio) {
		this.nodeRadio = nodeRadio;
	}

	public boolean isCurrentTemplate() {
		return currentTemplate;
	}

	public void setCurrentTemplate(boolean currentTemplate) {
		this.currentTemplate = currentTemplate;
	}

}
