/*
 * Declares the operations a collaboration form bind-event service offers: listing collaboration
 * event tasks, batch checks that may throw BatchException, pre- and post-handling around bound
 * events, and building an XML string from a form and its master data record. Four of these methods
 * carry the AjaxAccess annotation.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.ctp.common.batch.exception.BatchException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

public interface CollaborationFormBindEventListener {
	public List<CollaborationEventTask> getAllCollaborationEvent();
    
	/**
	 * Signals a failed check by throwing BatchException rather than by returning a value.
	 */
	public void checkBatch(long summaryId, long accountId, long jsessionUserId) throws BatchException;
	
	/**
	 * Returns its result as a string-to-string map and can also fail with BatchException.
	 */
	public Map<String, String> checkBindEventBatch(long formMasterId, long formId, long eventId, long summaryId, ColHandleType handleType, String attitude, String content) throws BatchException;
	
	@AjaxAccess
	public String achieveTaskType(long formAppId, String formId, String operationId);
	
	@AjaxAccess
	public Map<String, String> preDeeHandler(long formAppId, String recordId, String updateState, String task_id, String handUpdateState);
	
	@AjaxAccess
    public String[] preHandler(long summaryId, String affairActivityId, String body);
	
	public String createXMLStr(FormBean formBean, FormDataMasterBean masterBean);
	
	@AjaxAccess
	public String startFormDevelopmentOfAdvCheck(Map paramMap);
	
	public String[] afterHandler();
}
