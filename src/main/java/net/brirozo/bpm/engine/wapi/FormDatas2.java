/*
 * Read-only view over a FormDatas, forwarding every getter to the wrapped instance. The no-arg
 * constructor leaves the wrapped reference null, and nothing here can set it later, so every
 * method then throws NullPointerException. The one-argument constructor must be used for a working
 * instance.
 */
package net.brirozo.bpm.engine.wapi;

import java.util.List;

public class FormDatas2 {
	
	private FormDatas formdatas;
	
	public FormDatas2() {
		
	}
	
	public FormDatas2(FormDatas formdatas) {
		this.formdatas = formdatas;
	}
	
    public FormData getFormData(String id) {
    	return formdatas.getFormData(id);
    }
    
    public long getCaseId() {
    	return formdatas.getCaseId();
    }
    
    public String getCaseName() {
    	return formdatas.getCaseName();
    }
    
    public String getProcessId() {
    	return formdatas.getProcessId();
    }
    
    public String getProcessIndex() {
    	return formdatas.getProcessIndex();
    }
    
    public String getProcessName() {
    	return formdatas.getProcessName();
    }
    
    public String getStatement() {
    	return formdatas.getStatement();
    }
    
    public String getNodeId() {
    	return formdatas.getNodeId();
    }
    
    public String getNodeName() {
    	return formdatas.getNodeName();
    }
    
    public List getStatusList() {
    	return formdatas.getStatusList();
    }
    
    public List getTransitionList(){
    	return formdatas.getTransitionList();
    }
    
    /**
     * Calls size() directly, which gives the same result as the wrapped getFormDataNum.
     */
    public int getFormDataNum(){
    	return formdatas.size();
    }
    
    public String getReturnPage(){
    	return formdatas.getReturnPage();
    }
    
    public String getStartPage(){
    	return formdatas.getStartPage();
    }
    
    public String getProcessFlowType(){
    	return formdatas.getProcessFlowType();
    }
    
    public String getUIType() {
    	return formdatas.getUIType();
    }
    
    /**
     * Returns the wrapped object itself, not a copy, so adding or removing elements through it
     * changes the underlying FormDatas.
     */
    public List getFormdataList(){
    	return formdatas;
    }
   
	/**
	 * Reads the protected field directly, which works because both classes share a package, and
	 * gives the same value as the wrapped getter.
	 */
	public String getReturnPageTemplate() {
		return formdatas.returnPageTemplate;
	}
	
	public String getStartPageTemplate() {
		return formdatas.startPageTemplate;
	}	
}
