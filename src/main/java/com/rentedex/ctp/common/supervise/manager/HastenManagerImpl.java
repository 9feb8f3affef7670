/*
 * Builds lists of the members who can be hastened and sends hasten requests. Member lists come
 * from the pending affairs returned by HastenDao; each affair becomes a string map with memberId,
 * memberName from OrgManager, processId and activityId. hasten reads entries with those same keys,
 * plus superviseId, content and sendPhoneMessage, and hands each entry to CollaborationApi. It
 * turns any exception into a failure message instead of throwing.
 */
package com.rentedex.ctp.common.supervise.manager;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.supervise.dao.HastenDao;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HastenManagerImpl implements HastenManager {
  private static final Log log = LogFactory.getLog(HastenManagerImpl.class);
  
  private CollaborationApi collaborationApi;
  private HastenDao hastenDao;

  private OrgManager orgManager;
  
  public OrgManager getOrgManager() {
	return orgManager;
}

public void setOrgManager(OrgManager orgManager) {
	this.orgManager = orgManager;
}

public HastenDao getHastenDao() {
	return hastenDao;
}

public void setHastenDao(HastenDao hastenDao) {
	this.hastenDao = hastenDao;
}

public CollaborationApi getCollaborationApi() {
	return collaborationApi;
}

public void setCollaborationApi(CollaborationApi collaborationApi) {
	this.collaborationApi = collaborationApi;
}

	/**
	 * Two lookups: the affair id gives its objectId, then the pending affairs under that objectId
	 * become result rows. An id that matches no affair gives an empty list.
	 */
	@Override
	public List<Map<String,String>> getReminderMemberList(Long affairId) throws BusinessException {
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
	  	List<CtpAffair> affairList = new ArrayList<CtpAffair>(); 
	  	//根据affairId查询出事项所属的objectId
	  	List<Long> objectIdList= hastenDao.getObjectIdById(affairId);
	  	
	  	if(Strings.isNotEmpty(objectIdList)){
	  		// Only the first objectId returned is used.
	  		Long objectId = objectIdList.get(0);
	  		affairList = hastenDao.getCanHastenAffair(objectId);
	  		for(CtpAffair affair:affairList){
	  			Map<String, String> msg = new HashMap<String, String>();
	  			Long memberId = affair.getMemberId();
	  			// String concatenation turns a null memberId or activityId into the text "null"
	  			// rather than failing.
	  			msg.put("memberId",memberId+"");
	  			// The result of getMemberById is used directly, so if it returns null, the
	  			// NullPointerException aborts the whole list call.
	  			msg.put("memberName",orgManager.getMemberById(memberId).getName());
	  			msg.put("processId",affair.getProcessId());
	  			msg.put("activityId",affair.getActivityId()+"");
	  			result.add(msg);
	  		}
	  	}

		return result;
	}

	@AjaxAccess
	@Override
	public String hasten(List<Map<String, String>> parm) throws BusinessException {
	    try {
	      // Starts as the success text, so an empty parm list returns success without any
	      // CollaborationApi call.
	      String ret = ResourceUtil.getString("common.portal.section.affair.remind.success");
	      for (Map<String, String> res : parm) {
	          String processId = res.get("processId");
	          String activityId = res.get("activityId");
	          String personIds = res.get("memberId");
	          String superviseId = res.get("superviseId");
	          String content = res.get("content");
	          // Boolean.parseBoolean gives false for null and for anything other than a
	          // case-insensitive "true".
	          boolean sendPhoneMessage = Boolean.parseBoolean(res.get("sendPhoneMessage"));
	          List<Long> personList = new ArrayList<Long>();
	          if (Strings.isNotBlank(personIds)) {
	            // memberId may hold several ids separated by commas; for example, "12,34" gives
	            // [12, 34]. "12, 34" fails at Long.parseLong(" 34"), and the catch returns the
	            // failure text. A blank memberId leaves personList empty.
	            String[] ids = personIds.split(",");
	            if (ids != null && ids.length > 0) {
	              for (String id : ids) {
	                personList.add(Long.parseLong(id));
	              }
	            }
	          }
	          // ret is overwritten on each pass, so only the last entry's CollaborationApi result
	          // is returned. An exception partway through leaves the earlier calls already made.
	          ret = collaborationApi.hasten(processId, activityId, personList, superviseId, content, sendPhoneMessage);
	        }
	      return ret;
	    } catch (Exception e) {
	      log.error("", e);
	      // Every exception, including BusinessException and NumberFormatException, ends up here.
	      // The method therefore returns the failure text and never throws, despite its throws
	      // clause.
	      return ResourceUtil.getString("supervise.hasten.fail.label");
	    }
	}

	@Override
	public List<Map<String, String>> getReminderMemberListBySummaryId(Long summaryId) throws BusinessException {
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();		
		List<CtpAffair> affairList = new ArrayList<CtpAffair>();
		// summaryId goes straight to getCanHastenAffair as the objectId, skipping the lookup from
		// affair to objectId. The -1 that the controller sends for a blank parameter is queried
		// like any other id.
		if (summaryId != null) {
			affairList = hastenDao.getCanHastenAffair(summaryId);
			for (CtpAffair affair : affairList) {
				Map<String, String> msg = new HashMap<String, String>();
				Long memberId = affair.getMemberId();
				msg.put("memberId", memberId + "");
				msg.put("memberName", orgManager.getMemberById(memberId)
						.getName());
				msg.put("processId", affair.getProcessId());
				msg.put("activityId", affair.getActivityId() + "");
				result.add(msg);
			}
		}
		return result;
	}

}
