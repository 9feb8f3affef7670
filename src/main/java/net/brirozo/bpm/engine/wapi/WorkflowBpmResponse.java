/*
 * Carries the outcome of a workflow request back to its caller: a success flag, a result code,
 * messages, and the pages, with parameters, to forward to on error or on success.
 */
package net.brirozo.bpm.engine.wapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 响应对象
 */
public class WorkflowBpmResponse {
    /**
     * Starts as true, so a response counts as successful unless a caller sets it to false.
     */
    private boolean result = true;
    private String resultCode = null; //结果编码
    
    /**
     * Messages start null, unlike the parameter maps, so readers must check for null before using
     * the list.
     */
    private List<String> resultMsg = null;
    private String errorForwardPage = null;
    /**
     * Both parameter maps start empty and their getters return the stored map itself, so callers
     * can add entries directly; a setter can replace a map with null.
     */
    private Map<String,Object> errorForwardPageParameters = new HashMap<String,Object>();
    private String sucessForwardPage = null;
    private Map<String,Object> successForwardPageParameters = new HashMap<String,Object>();
    
    
    public boolean isResult() {
        return result;
    }

    
    public void setResult(boolean result) {
        this.result = result;
    }

    
    public List<String> getResultMsg() {
        return resultMsg;
    }

    
    public void setResultMsg(List<String> resultMsg) {
        this.resultMsg = resultMsg;
    }

    
    public String getErrorForwardPage() {
        return errorForwardPage;
    }

    
    public void setErrorForwardPage(String errorForwardPage) {
        this.errorForwardPage = errorForwardPage;
    }
    
    public Map<String, Object> getErrorForwardPageParameters() {
        return errorForwardPageParameters;
    }
    
    public void setErrorForwardPageParameters(
            Map<String, Object> errorForwardPageParameters) {
        this.errorForwardPageParameters = errorForwardPageParameters;
    }
    
    public String getSucessForwardPage() {
        return sucessForwardPage;
    }
    
    public void setSucessForwardPage(String sucessForwardPage) {
        this.sucessForwardPage = sucessForwardPage;
    }
    
    public Map<String, Object> getSuccessForwardPageParameters() {
        return successForwardPageParameters;
    }
    
    public void setSuccessForwardPageParameters(
            Map<String, Object> successForwardPageParameters) {
        this.successForwardPageParameters = successForwardPageParameters;
    }

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
    
    
}
