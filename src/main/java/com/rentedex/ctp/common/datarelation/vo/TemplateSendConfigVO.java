/*
 * Holds settings for a template-based list panel: the chosen template string and its names, page
 * size, and the flags currentTemplate, sendChecked, waitSendChecked and mySend, each stored and
 * read back as given.
 */
package com.rentedex.ctp.common.datarelation.vo;

import java.util.List;
import java.util.Map;

public class TemplateSendConfigVO extends BaseConfigVO {
	
	/**
	 * selectTemplate and selectTemplateNames start as null, pageSize starts at 0, and every flag
	 * starts false until its setter runs.
	 */
	private String selectTemplate;
	private List<Map<String,Object>> selectTemplateNames;
	private int pageSize;
	private boolean currentTemplate;
	private boolean sendChecked;
	private boolean waitSendChecked;
	private boolean mySend;
	
	
	public boolean isMySend() {
		return mySend;
	}
	public void setMySend(boolean mySend) {
		this.mySend = mySend;
	}
	public List<Map<String, Object>> getSelectTemplateNames() {
		return selectTemplateNames;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through this object.
	 */
	public void setSelectTemplateNames(List<Map<String, Object>> selectTemplateNames) {
		this.selectTemplateNames = selectTemplateNames;
	}
	public String getSelectTemplate() {
		return selectTemplate;
	}
	public void setSelectTemplate(String selectTemplate) {
		this.selectTemplate = selectTemplate;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public boolean isSendChecked() {
		return sendChecked;
	}
	public void setSendChecked(boolean sendChecked) {
		this.sendChecked = sendChecked;
	}
	public boolean isWaitSendChecked() {
		return waitSendChecked;
	}
	public void setWaitSendChecked(boolean waitSendChecked) {
		this.waitSendChecked = waitSendChecked;
	}
	public boolean isCurrentTemplate() {
		return currentTemplate;
	}
	public void setCurrentTemplate(boolean currentTemplate) {
		this.currentTemplate = currentTemplate;
	}
}
