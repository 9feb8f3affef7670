/*
 * Turns request-style string maps into query conditions for workflow trace records and hands them
 * to TraceDao for paged lookups, while two finder methods build HQL themselves and run it through
 * DBAgent. setPageInfoStatus is shared by the paging and affair lookups to restrict results to the
 * cancel and stepBack states. Deleting a repeal-type trace record first asks TraceDao whether
 * other traces remain for the original module. If none do, a module-specific bean fetched from
 * AppContext clears related data before the record itself is deleted. The status-update methods
 * only fix the target status and forward to TraceDao.
 */
package com.rentedex.ctp.common.trace.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.dao.AffairDao;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.dao.TraceDao;
import com.rentedex.ctp.common.trace.enums.WorkflowTraceEnums;
import com.rentedex.ctp.common.trace.po.WorkflowTracePO;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceWorkflowManagerImpl implements TraceWorkflowManager {

    private TraceDao traceDao;
    private AffairManager affairManager;
    private AffairDao affairDao;

	public void setAffairDao(AffairDao affairDao) {
		this.affairDao = affairDao;
	}
    public AffairManager getAffairManager() {
		return affairManager;
	}
	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
    public void setTraceDao(TraceDao traceDao) {
        this.traceDao = traceDao;
    }
	public void saveWorkflowTracePO(WorkflowTracePO wftvo) throws BusinessException{
		traceDao.saveWorkflowTracePO(wftvo);
	}
	public FlipInfo getPageInfoInSummaryJsp( FlipInfo flipInfo, Map<String, String> map)
    throws BusinessException{
		String _affairId = map.get("affairId");
		String app = map.get("app");

		// Long.valueOf throws NumberFormatException when affairId is missing or not numeric, and
		// the app conversion below does the same.
		CtpAffair affair = affairManager.get(Long.valueOf(_affairId));

		Long activityId = affair.getActivityId();
		Long memberId = affair.getMemberId();
		Long orginal_module_id = affair.getObjectId();

		// Keys are put only for non-null affair values, so the DAO receives an absent key instead
		// of a null.
		Map<String,Long> pMap = new HashMap<String,Long>();
		pMap.put("app", Long.valueOf(app));

		if (null != activityId){
			pMap.put("activityId", activityId);
		}

		if (null != memberId){
			pMap.put("memberId", memberId);
		}
		if (null != orginal_module_id){
			pMap.put("orginal_module_id",orginal_module_id);
		}		
		return traceDao.getPageInfoInSummaryJsp(flipInfo, pMap);
	}
	
	/**
	 * Overwrites any "status" entry with a list holding the cancel and stepBack state keys, the
	 * default filter when no single state is chosen.
	 */
	private void setPageInfoStatus(Map<String, Object> queryCondition) {
		List<Integer> statsList = new ArrayList<Integer>();
		statsList.add(StateEnum.col_cancel.getKey());
		statsList.add(StateEnum.col_stepBack.getKey());
		queryCondition.put("status", statsList);
	}
	/**
	 * map 查询信息
	 * 		recordType
	 * 		status
	 * 		paramTemplateIds	逗号分隔的模板id
	 */
	public FlipInfo getColPageInfo(FlipInfo flipInfo, Map<String, String> map) throws BusinessException {

		String recordType = map.get("recordType");
		Map<String, Object> queryCondition = new HashMap<String, Object>();
		// All raw parameters are copied first, so the DAO also receives keys such as recordType
		// and paramTemplateIds as strings. The status string is replaced by a list below.
		queryCondition.putAll(map);
		String status = (String) queryCondition.get("status");
		//主事项以为 0：主  1：子事项
		queryCondition.put("subState", 0);
		//只查询cancel 和stepBack 状态的事项
		if (Strings.isEmpty(status)) {
			setPageInfoStatus(queryCondition);
		} else {
			// A non-numeric status throws NumberFormatException. A status equal to the cancel or
			// stepBack key narrows the list to that one state. Any other number falls back to both
			// states, so no other state can be queried.
			int stateInt = Integer.parseInt(status);
			if (stateInt == StateEnum.col_cancel.key() || stateInt == StateEnum.col_stepBack.key()) {
				
				List<Integer> statsList = new ArrayList<Integer>();
				statsList.add(stateInt);

				queryCondition.put("status", statsList);
			} else {
				setPageInfoStatus(queryCondition);
			}

		}

		String templateIds = map.get("paramTemplateIds");// 赋值到Map 
		if (Strings.isNotBlank(templateIds)) {
			// For "11,12" this yields [11, 12]. split drops trailing empty pieces, but an inner
			// empty piece as in "11,,12" or a space as in "11, 12" makes Long.valueOf throw
			// NumberFormatException.
			String[] tIds = templateIds.split(",");
			List<Long> tIdArray = new ArrayList<Long>();
			for (int i = 0; i < tIds.length; i++) {
				tIdArray.add(Long.valueOf(tIds[i]));
			}

			queryCondition.put("tIds", tIdArray);
		}
		return traceDao.findDataByParam(flipInfo, recordType, queryCondition);
	}
	/**
	 * 查询WorkflowTracePO
	 */
	public List<WorkflowTracePO> getDataByParams(Long orginalModuleId, Long activityID, Long memberId) throws BusinessException {
		
		Map<String, Long> map = new HashMap<String, Long>();
		
		// Starting with "where 1=1" lets every optional filter be appended with "and"; with all
		// three arguments null the query returns every WorkflowTracePO row.
		StringBuilder hql = new StringBuilder(" from WorkflowTracePO where 1=1 ");

		if (null != orginalModuleId){
			hql.append("  and originalModuleId=:originalModuleId");
			map.put("originalModuleId", orginalModuleId);
		}
		if (null != activityID){
			hql.append("  and activityId=:activityId");
			map.put("activityId", activityID);
		}
		if (null != memberId){
		    hql.append("  and memberId=:memberId");
		    map.put("memberId", memberId);
		}

		return DBAgent.find(hql.toString(), map);
	}
	
	/**
	 * map 查询信息
	 * 		app
	 * 		recordType repealRecord-撤销记录 stepBackRecord-回退记录
	 * 		paramTemplateIds 
	 */
	public FlipInfo getPageInfo(FlipInfo flipInfo, Map<String, String> map)
			throws BusinessException {
		String recordType=map.get("recordType");
	    String app=map.get("app");
	    // Raw map because its values are mixed: strings for the text filters and lists for tIds
	    // and trackType.
	    Map queryCondition=new HashMap();
	    
	    // Only repealRecord and stepBackRecord are translated to track-type key strings; any other
	    // recordType, including null, reaches the DAO unchanged. Template ids are applied only for
	    // stepBackRecord.
	    if("repealRecord".equals(recordType)){
	    	recordType=WorkflowTraceEnums.workflowTrackType.repeal.getKey()+"";
	    }
	    
	    if("stepBackRecord".equals(recordType)){
	    	recordType=WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey()+"";
	    	String templateIds = map.get("paramTemplateIds");// 赋值到Map 
	        if (Strings.isNotBlank(templateIds)) {
	            String[] tIds = templateIds.split(",");
	            List<Long> tIdArray = new ArrayList<Long>();
	            for(int i=0;i<tIds.length;i++){
	                tIdArray.add(Long.valueOf(tIds[i]));
	            }
	            queryCondition.put("tIds", tIdArray);
	        }
	    }
	    
	    /**
	     * 标题
	     */
	    String subject = map.get("subject");
	    if(Strings.isNotBlank(subject)){
	        queryCondition.put("subject", subject);
	    }
	    
	    /**
	     * 发送者
	     */
	    String senderName = map.get("senderName");
        if(Strings.isNotBlank(senderName)){
            queryCondition.put("senderName", senderName);
        }
        
        /**
         * 发起开始时间
         */
        String begin_senderTime = map.get("begin_senderTime");
        if(Strings.isNotBlank(begin_senderTime)){
            queryCondition.put("begin_senderTime", begin_senderTime);
        }
        
        /**
         * 发起结束时间
         */
        String end_senderTime = map.get("end_senderTime");
        if(Strings.isNotBlank(end_senderTime)){
            queryCondition.put("end_senderTime", end_senderTime);
        }
        
        /**
         * 操作名称
         */
        String operationName = map.get("operationName");
        if(Strings.isNotBlank(operationName)){
            queryCondition.put("operationName", operationName);
        }
        
        /**
         * 操作开始时间
         */
        String begin_operationTime = map.get("begin_operationTime");
        if(Strings.isNotBlank(begin_operationTime)){
            queryCondition.put("begin_operationTime", begin_operationTime);
        }
        
        /**
         * 操作结束时间
         */
        String end_operationTime = map.get("end_operationTime");
        if(Strings.isNotBlank(end_operationTime)){
            queryCondition.put("end_operationTime", end_operationTime);
        }
        
        /**
         * 状态
         */
        String status = map.get("status");
        // Unlike getColPageInfo, the status stays a string here and is not restricted to cancel or
        // stepBack.
        if(Strings.isNotBlank(status)){
        	queryCondition.put("status", status);
        }
        String trackType = map.get("trackType");
        if(Strings.isNotBlank(trackType)){
        	List<Integer> p_trackType=new ArrayList<Integer>();
        	// Codes 1 to 3 each expand to the normal and repeal variants of one kind of step back,
        	// while "0" means repeal alone. An unknown code leaves the list empty, and the size
        	// check below then adds no trackType filter.
        	if("1".equals(trackType)){//常规回退
        		p_trackType.add(WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey());
            	p_trackType.add(WorkflowTraceEnums.workflowTrackType.step_back_repeal.getKey());
        	}else if("2".equals(trackType)){//特殊回退
        		p_trackType.add(WorkflowTraceEnums.workflowTrackType.special_step_back_normal.getKey());
            	p_trackType.add(WorkflowTraceEnums.workflowTrackType.special_step_back_repeal.getKey());
        	}else if("3".equals(trackType)){//环形回退
        		p_trackType.add(WorkflowTraceEnums.workflowTrackType.circle_step_back_normal.getKey());
            	p_trackType.add(WorkflowTraceEnums.workflowTrackType.circle_step_back_repeal.getKey());
        	}else if("0".equals(trackType)){//撤销
        		p_trackType.add(WorkflowTraceEnums.workflowTrackType.repeal.getKey());
        	}
        	
        	if(p_trackType.size()>0){
        		queryCondition.put("trackType", p_trackType);
        	}
        }
		return traceDao.findDataByRecordTypeAndApp(flipInfo, recordType, app, queryCondition);
	}
	/**
     * 查询affair
     */
	@Override
	public List<CtpAffair> getShowDataByParams(Long orginalModuleId, Long activityID, Long memberId) throws BusinessException {
		Map<String, Object> map = new HashMap<String, Object>();

		// Queries the affair entity by its fully qualified class name.
		StringBuilder hql = new StringBuilder(" from " + CtpAffair.class.getName() + " where 1=1 ");

		if (null != orginalModuleId){
			hql.append("  and objectId=:objectId");
			map.put("objectId", orginalModuleId);
		}
		// The state clause is always present; setPageInfoStatus binds :status to the cancel and
		// stepBack keys.
		hql.append(" and state in (:status)");
		setPageInfoStatus(map);
		
		// Without an activityId the method returns null, not an empty list, and runs no query.
		if (activityID==null){
			return null;
		}
		hql.append("  and activityId=:activityId");
		map.put("activityId", activityID);
		
		if (null != memberId){
			hql.append("  and memberId=:memberId");
			map.put("memberId", memberId);
		}
	
		// Newest updates come first.
		hql.append(" order by updateDate desc ");
		return DBAgent.find(hql.toString(), map);
	}
	
	 public void deleteTraceWorkflow(Long id) throws BusinessException{
		 WorkflowTracePO wf =DBAgent.get(WorkflowTracePO.class, id);
		 deleteTraceWorkflow(wf);
	 }
	 
	 public void deleteTraceWorkflow(WorkflowTracePO wf) throws BusinessException{
		 //撤销、回退类型的追溯记录删除时，同时清理关联数据
			boolean isOtherTrace = true;
			// Only repeal and step_back_repeal records with an original module id trigger
			// related-data cleanup. Comparing from the Integer side lets a null track type simply
			// fail the test.
			if((Integer.valueOf(WorkflowTraceEnums.workflowTrackType.repeal.getKey()).equals(wf.getTrackType())
					|| Integer.valueOf(WorkflowTraceEnums.workflowTrackType.step_back_repeal.getKey()).equals(wf.getTrackType()) ) 
					&& wf.getOriginalModuleId() != null){

				// isOtherTrace is asked while this record is still stored; cleanup runs only when
				// it reports no other trace for the module.
				isOtherTrace = traceDao.isOtherTrace(wf.getOriginalModuleId());
				
				if(!isOtherTrace){//最后一个追溯记录
					TraceWorkflowDataManager traceWorkflowDataManager = null;
					
					// The cleanup bean is chosen by module type: edoc and collaboration each have
					// a named bean, and any other type gets no cleanup.
					if(Integer.valueOf(ModuleType.edoc.getKey()).equals(wf.getModuleType())){
						traceWorkflowDataManager = (TraceWorkflowDataManager) AppContext.getBean("edocTraceWorkflowManager");
					}else if(Integer.valueOf(ModuleType.collaboration.getKey()).equals(wf.getModuleType())){
						traceWorkflowDataManager = (TraceWorkflowDataManager) AppContext.getBean("colTraceWorkflowManager");
					}
					
					if(traceWorkflowDataManager!=null){
						traceWorkflowDataManager.deleteTraceWfRelativeData(wf.getModuleId(), wf.getAffairId());
					}
				}
			}
			
			// The record is deleted in every case, after any cleanup.
			DBAgent.delete(wf);
	 }
	public void deleteTraceWorkflows(Map<String,String> map) throws BusinessException{
        // ids is a comma-separated string parsed by CommonTools, and the resulting ids go to
        // affairDao.deleteIds; a blank value does nothing.
        String id =map.get("ids");

        if(Strings.isNotBlank(id)){
            List<Long> ids = CommonTools.parseStr2Ids(id);
            affairDao.deleteIds(ids);
        }
	}
	
	/**
	  * 更新追溯主流程状态（空实现）
	 * @param summaryId
	 * @param memberId
	 * @param activityId
	 * @param status
	 * @throws BusinessException
	 */
	public void updateTraceWfMainStatus (Long summaryId,Long memberId,Long activityId,WorkflowTraceEnums.mainWorkflowStaus status)throws BusinessException {
	}
	/**
	  * 更新追溯主流程状态为完成
	 * @param summaryId
	 * @param memberId
	 * @param activityId
	 * @throws BusinessException
	 */
	public void updateTraceWfMainStatusDone(Long summaryId,Long memberId,Long activityId)throws BusinessException {
		// The member id is passed through here, unlike the pending and rerun updates.
		traceDao.setWfTraceMainStatus(summaryId, memberId, activityId, WorkflowTraceEnums.mainWorkflowStaus.done);
	}
	/**
	  * 更新追溯主流程状态为待发
	 * @param summaryId
	 * @param activityId
	 * @throws BusinessException
	 */
	public void updateTraceWfMainStatusPending(Long summaryId,Long activityId)throws BusinessException {
		// Passes null for memberId.
		traceDao.setWfTraceMainStatus(summaryId, null, activityId, WorkflowTraceEnums.mainWorkflowStaus.pending);
	}
	/**
  * 更新追溯主流程状态为重做
 * @param summaryId
 * @throws BusinessException
 */
public int updateTraceWfMainStatusReRun(Long summaryId)throws BusinessException {
	// Both memberId and activityId are null here, and the DAO's int result is returned to the
	// caller.
	return traceDao.setWfTraceMainStatus(summaryId, null, null, WorkflowTraceEnums.mainWorkflowStaus.rerun);
}
	/**
	 * 基于moduleId来删除追溯信息
	 * @param moduleId
	 * @throws BusinessException
	 */
	public void deleteAllNormalBackTraceWfData(Long moduleId) throws BusinessException{
		traceDao.deleteAllNormalBackTraceWfData(moduleId);
	}
	
	public List<WorkflowTracePO> getDataByModuleIdAndAffairId(Long moduleId,Long affairId)throws BusinessException{
		return traceDao.getDataByModuleIdAndAffairId(moduleId, affairId);
	}
}
