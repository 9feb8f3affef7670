/*
 * Abstract base for application-specific handlers of BPM workflow requests. Request data arrives
 * as a map keyed by the BPM_REQUEST constants, and results use the BPM_RESPONSE keys, with "0" for
 * success and "1" for error. Subclasses must name their application and implement process start,
 * take-back, step-back and specify-back. Every other hook has a default that either returns a
 * passing {"0", ""} or returns null, and most operations pair a pre or check method with a trans
 * method.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.collections.CollectionUtils;

public abstract class RentedexBPMAppHandler {
	
	/**
	 * Keys read from the appdata map handed to the hooks; the "data" key is the same string as
	 * BPM_RESPONSE_DATA below.
	 */
	public static final String BPM_REQUEST_APPNAME = "appName";
	
	public static final String BPM_REQUEST_TEMPLATECODE = "templateCode";
	
	public static final String BPM_REQUEST_LOGINNAME = "senderLoginName";
	
	public static final String BPM_REQUEST_DRAFT= "draft";
	
	public static final String BPM_REQUEST_APPDATA = "data";
	
	public static final String BPM_REQUEST_CTPTEMPLATE = "ctpTemplate";

	public static final String BPM_REQUEST_LOGINMEMBER = "loginMember";

	public static final String BPM_REQUEST_MASTERID ="masterId";
	
	public static final String BPM_REQUEST_NODECONDITION = "workflow_node_condition_input"; 
	
	public static final String BPM_REQUEST_DYNAMICFORMMASTERIDS="dynamicFormMasterIds";
	
	public static final String BPM_REQUEST_NEWFLOWINPUT="workflow_newflow_input";
	
	public static final String BPM_REQUEST_WORKITEMID = "workitemId";
	
	/**
	 * The response status is stored under "code" and holds BPM_RESPONSE_SUCCESS or
	 * BPM_RESPONSE_ERROR.
	 */
	public static final String BPM_RESPONSE_STATUS = "code";
	
	public static final String BPM_RESPONSE_SUCCESS = "0";
	
	public static final String BPM_RESPONSE_ERROR = "1";
	
	public static final String BPM_RESPONSE_ERRORMSG = "errorMsg";
	
	public static final String BPM_RESPONSE_SUBJECT = "subject";
	
	public static final String BPM_RESPONSE_PROCESSID = "processId";
	
	public static final String BPM_RESPONSE_WORKITEMS = "workitems";
	
	public static final String BPM_RESPONSE_DATA = "data";
	
	public abstract ApplicationCategoryEnum getApp();
	
	/**
	 * The default yields an empty string, not null, when a subclass supplies no XML data.
	 */
	public String getXMLData(Map<String,Object> appdata){return "";};
    
    public abstract Map<String, String> preStartProcess(Map<String,Object> appdata) throws BusinessException;
    
    public abstract Map<String, String> startProcess(Map<String,Object> appdata) throws BusinessException;
    
	/**
	 * The String[] results of these hooks put the status code first. The defaults return success
	 * with an empty second entry, so a subclass that does not override them never blocks the
	 * action.
	 */
	public String[] preFinishAndZcdb(Map<String,Object> appdata,Long currentWorkItemId) throws BusinessException{
		return new String[]{BPM_RESPONSE_SUCCESS,""};
	};
	
	public String[] beforFinishAndZcdb(Map<String,Object> appdata) throws BusinessException {
		return new String[]{BPM_RESPONSE_SUCCESS,""};
	};

	public String[] transFinishAndZcdb(Map<String,Object> appdata) throws BusinessException{
		return new String[]{BPM_RESPONSE_SUCCESS,""};
	};
	
	
	/**
	 * Unlike the String[] hooks, these defaults return null rather than a success map, so callers
	 * must check for null.
	 */
	public Map<String, String> transStepStop(Map<String,Object> appdata) throws BusinessException{return null;};
	
	public Map<String, String> transRepeal(Map<String,Object> appdata) throws BusinessException{return null;};
	/**
	 * 取回
	 */
	public String[] preTackBack(Map<String,Object> appdata,Long currentWorkItemId) throws BusinessException{
	    return new String[]{BPM_RESPONSE_SUCCESS,""};
	}
	public String[] tackBackCheck(Map<String,Object> appdata) {
		return new String[]{BPM_RESPONSE_SUCCESS,""};
	}
	public abstract String[] transTackBack(Map<String,Object> appdata) throws BusinessException;
	/**
	 * 回退
	 */
	public String[] preStepBack(Map<String,Object> appdata,Long currentWorkItemId) throws BusinessException{
	 return new String[]{BPM_RESPONSE_SUCCESS,""};
	}
	public String[] stepBackCheck(Map<String,Object> appdata) {
		return new String[]{BPM_RESPONSE_SUCCESS,""};
	}
	public abstract String[] transStepBack(Map<String,Object> appdata) throws BusinessException;
	
    /**
    * 指定回退
    */
	public String[] preSpecifyBack(Map<String,Object> appdata,Long currentWorkItemId) throws BusinessException{
	    return new String[]{BPM_RESPONSE_SUCCESS,""};
	}
	
	public abstract String[] transSpecifyBack(Map<String,Object> appdata,String currentWorkitemId,String backToNodeId) throws BusinessException;
	
	/**
	 * Both context getters return null unless a subclass overrides them.
	 */
	public WorkflowBpmContext getEventContext(Map<String,Object> appdata){
		return null;
	}
	
	public WorkflowBpmContext getBeforeInvokeWorkFlowContext(Map<String,Object> appdata){
		return null;
	}
	
	/**
	 * 替换人员前校验流程是否满足修改条件
	 */
	public String[] preReplaceItem(String workitemId, String nextMemeberId)
			throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 替换人员
	 */
	public String[] transReplaceItem(String workitemId, String nextMemeberId)
			throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 替换节点前进行校验
	 */
	public String[] preReplaceNode(BPMCase bpmCase, BPMActivity activity,
			Map<String, Object> appData) throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 替换节点
	 */
	public String[] transReplaceNode(String activityId,
			Map<String, Object> appData) throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 删除节点前校验
	 */
	public String[] preDeleteNode(Map<String, Object> appData,
			Long workitemId) throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 删除节点
	 */
	public String[] transDeleteNode() throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}

	/**
	 * 增加节点前校验
	 */
	public String[] preAddNode(Map<String, Object> appData, Long workitemId,
			String changeType) throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}
	
	

	public String[] transAddNode() throws BusinessException {
		return new String[] { BPM_RESPONSE_SUCCESS, "" };
	}
	
	/**
	 * Converts a raw list of numbers to a Long[], returning an empty array for a null list. Each
	 * element is cast to Number and widened, so mixed Integer and Long values work, e.g. [1, 2L]
	 * gives {1L, 2L}. A null element throws NullPointerException and a non-number throws
	 * ClassCastException.
	 */
	protected Long[] list2LongArray(List longs){
		if(longs == null){
			return new Long[0];
		}else{
			int size = longs.size();
			Long[]	result = new Long[size];
			for(int i=0;i<size;i++){
				Object temp = longs.get(i);
				result[i] = ((Number)temp).longValue();
			}
			return result;
		}
	}
	
	/**
	 * Appends attList after fileIds in a new array. For fileIds {10, 11} and attList [20] the size
	 * is 2 + 1 and the result is {10, 11, 20}. Null fileIds counts as length 0, so attList [5]
	 * alone gives {5}. When attList is null or empty, fileIds is returned as given, possibly null.
	 */
	protected Long[] getAttachments(List<Long> attList, Long[] fileIds) {
		if(CollectionUtils.isNotEmpty(attList)){
			int attacSizeThirdParty = fileIds != null ? fileIds.length : 0;
			Long[] fileIdTemp = new Long[attacSizeThirdParty + attList.size()];
			for(int i = 0; i < attacSizeThirdParty; i++){
				fileIdTemp[i] = fileIds[i];
			}
			for(int i = 0; i < attList.size(); i++){
				fileIdTemp[attacSizeThirdParty + i] = attList.get(i);
			}
			fileIds = fileIdTemp;
		}
		return fileIds;
	}
	
	
}
