/*
 * Declares the contract for main-process awaken requests, which the method names place in a queue,
 * a database table and a string-keyed map of current sub-process totals; this interface fixes no
 * behaviour or call order.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.po.MainProcessAwakenRequest;

public interface MainProcessAwakenManager {

	public void initCache();
	
	public void initCacheFromDB();
	
	public void saveMainProcessAwakenRequest(String processId, Long moduleType, Long mainSummaryId ,Long subStateEnum,
											 Long customerId,String event,
											 String prcessXml,String wfProde,
											 String wfNode,
											int i) ;
	
	/**
	 * Deletion takes moduleId and processId as strings, while saving takes moduleType as a Long
	 * alongside processId.
	 */
	public void deleteMainProcessAwakenRequest(String moduleId, String processId);
	
	public MainProcessAwakenRequest getMainProcessAwakenRequestFromQueue();
	
	public void saveMainProcessAwakenRequestToDB(MainProcessAwakenRequest mainProcessAwakenRequest);
	
	public boolean isQueueEmpty();
	
	public Integer getCurrentSubProcessTotalFromMap(String key);

	public void saveMainProcessAwakenRequestToQueue(MainProcessAwakenRequest mainProcessAwakenRequest);

	public void removeCurrentSubProcessTotalFromMap(String key);
}
