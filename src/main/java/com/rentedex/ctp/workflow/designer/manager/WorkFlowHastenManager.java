/*
 * Interface for hastening a work item in a workflow case, which returns a DataContainer. It also
 * covers caching member ids under a base key and work-item id and reading them back as users, and
 * queries for a summary vouch count, node overtime, and node receive and deal times.
 */
package com.rentedex.ctp.workflow.designer.manager;

import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.workflow.vo.User;

import java.util.List;

public interface WorkFlowHastenManager  {

	public DataContainer hasten(String caseId, String workItemId, String userName, List<Long> readMemberSet, String userMessage,String moduleName, boolean isNotifyHasten);
	
	public boolean addMemberIdToCache(String baseKey, String workItemId);

	public List<User> getMemberListFromFromCache(String baseKey, String caseId, String userName);

	public int getSummaryVouch(String date,String affairId);
	
	public boolean isOverTime(String caseId,String selectedPeopleNode,String cId);

	public String[] getNodeReceiveAndDealedTime(String caseId, String userName, String lang);

	public String[] getNodeReceiveAndDealedTime(String reference,String subject, String processId, boolean deal4One);

}
