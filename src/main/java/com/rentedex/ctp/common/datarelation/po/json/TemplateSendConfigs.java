/*
 * Holds settings for the template-selection box: a selected template, a page size and four Boolean
 * filters. Each filter getter reads null as false, while the template and page size stay nullable.
 */
package com.rentedex.ctp.common.datarelation.po.json;

/**
 * 
 * @Description:  选择模板矩型框中的配置
 */
public class TemplateSendConfigs {
    private String selectTemplate; //选择的模板
    private Integer pageSize;
    private Boolean sendChecked;//已发
    private Boolean waitSendChecked;//待发
    private Boolean mySend;
    private Boolean currentTemplate;
    
    public String getSelectTemplate() {
        return selectTemplate;
    }
    public void setSelectTemplate(String selectTemplate) {
        this.selectTemplate = selectTemplate;
    }
    public Integer getPageSize() {
        return pageSize;
    }
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
    /**
     * Setters accept null as given; it then reads back as false through the matching getter.
     */
    public void setSendChecked(Boolean sendChecked) {
        this.sendChecked = sendChecked;
    }
    public void setWaitSendChecked(Boolean waitSendChecked) {
        this.waitSendChecked = waitSendChecked;
    }
    public void setMySend(Boolean mySend) {
        this.mySend = mySend;
    }
    
    public Boolean getCurrentTemplate() {
		return currentTemplate==null?Boolean.FALSE:currentTemplate;
	}
	public void setCurrentTemplate(Boolean currentTemplate) {
		this.currentTemplate = currentTemplate;
	}
	/**
	 * Follows the same null-to-false rule as the other flags, using an autoboxed false literal
	 * instead of Boolean.FALSE.
	 */
	public Boolean getMySend() {
        return mySend == null ?false : mySend;
    }
    public Boolean getSendChecked() {
        return sendChecked==null?Boolean.FALSE:sendChecked;
    }
    public Boolean getWaitSendChecked() {
        return waitSendChecked==null?Boolean.FALSE:waitSendChecked;
    }
	
    
}
