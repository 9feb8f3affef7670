/*
 * Reads and writes SubProcessRunning rows, which link a main process (mainProcessId, mainNodeId,
 * mainTempleteId) to a sub process (subProcessProcessId) and carry isActivate, isDelete and
 * isFinished flags. Single-row saves, updates and deletes go straight to DBAgent. The list lookups
 * build an HQL string and a named-parameter map side by side, appending an optional clause only
 * when its argument is given. Some queries run through DBAgent.find and others through the find
 * and count inherited from V3XWorkFlowBaseDao. Finished state is set by bulk HQL updates keyed
 * either by sub process id or by row ids, and flushAndClearSession lets callers push and then drop
 * session state between steps.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.SubProcessRunningDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.SubProcessRunning;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubProcessRunningDaoImpl extends V3XWorkFlowBaseDao implements SubProcessRunningDao {

    @Override
    public SubProcessRunning findById(Long id) throws BPMException {
        return DBAgent.get(SubProcessRunning.class, id);
    }
    
    @Override
    public void delete(SubProcessRunning subProcess) throws BPMException {
        DBAgent.delete(subProcess);
    }
    
    /**
     * 保存此流程实例所关联的子流程实例
     */
    @Override
    public void create(List<SubProcessRunning> subProcessList) throws BPMException {
        DBAgent.saveAll(subProcessList);
    }

    @Override
    public void update(SubProcessRunning subProcess) throws BPMException {
        DBAgent.update(subProcess);
    }
    
    /**
     * Selects links for a main template that are neither activated nor deleted, oldest first.
     * templeteId must be a numeric string, because Long.parseLong throws NumberFormatException on
     * null or non-numeric input. A null or empty nodeIds list drops the node filter rather than
     * matching nothing.
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningListByTemplateId(String templeteId, List<String> nodeIds) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessRunning sp where sp.mainTempleteId = :mainTempleteId");
        params.put("mainTempleteId", Long.parseLong(templeteId));
        if(nodeIds != null && nodeIds.size() > 0) {
            queryString.append(" and sp.mainNodeId in(:mainNodeId)");
            params.put("mainNodeId", nodeIds);
        }
        queryString.append(" and sp.isActivate = false and sp.isDelete = false order by sp.createTime asc");
        return DBAgent.find(queryString.toString(), params);    
    }
    
    /**
     * Each filter argument is optional: null or empty nodeIds and null flags leave their clause
     * out. For example, nodeIds null, isActivate true and isDelete null yields "from
     * SubProcessRunning sp where sp.mainProcessId = :mainProcessId and sp.isActivate = :isActivate
     * order by sp.createTime asc" with two bound parameters.
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId, List<String> nodeIds , Boolean isActivate, Boolean isDelete) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessRunning sp where sp.mainProcessId = :mainProcessId");
        params.put("mainProcessId", mainProcessId);
        if(nodeIds != null && nodeIds.size() > 0) {
            queryString.append(" and sp.mainNodeId in(:mainNodeId)");
            params.put("mainNodeId", nodeIds);
        }
        if(isActivate != null) {
            queryString.append(" and sp.isActivate = :isActivate");
            params.put("isActivate", isActivate);
        }
        if(isDelete != null) {
            queryString.append(" and sp.isDelete = :isDelete");
            params.put("isDelete", isDelete);
        }
        queryString.append(" order by sp.createTime asc");
        // The two -1 arguments sit in the positions where getSubProcessRunningList passes its
        // offset and row limit.
        return super.find(queryString.toString(), -1, -1, params, (List<Object>) null);    
    }
    
    /**
     * Uses the same optional-flag pattern as the main process lookup, but it is keyed by the sub
     * process id and has no node filter.
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningListBySubProcessId(String subProcessId, Boolean isActivate, Boolean isDelete) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessRunning sp where sp.subProcessProcessId = :subProcessId");
        params.put("subProcessId", subProcessId);
        if(isActivate != null) {
            queryString.append(" and sp.isActivate = :isActivate");
            params.put("isActivate", isActivate);
        }
        if(isDelete != null) {
            queryString.append(" and sp.isDelete = :isDelete");
            params.put("isDelete", isDelete);
        }
        queryString.append(" order by sp.createTime asc");
        return super.find(queryString.toString(), -1, -1, params, (List<Object>) null);    
    }
    
    /**
     * Unfinished means isFinished 0 in getSubProcess, while getFinishedSubProcess passes 1.
     */
    @Override
	public List<SubProcessRunning> getUnfinishedSubProcess(String mainProcessId, List<String> nodeIds) throws BPMException {
		return getSubProcess(mainProcessId, nodeIds, 0);
    }
    
    @Override
    public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId, List<String> nodeIds) throws BPMException {
        return getSubProcess(mainProcessId, nodeIds, 1);
    }
    
    /**
     * Shared by the finished and unfinished lookups. It keeps only activated, non-deleted links of
     * the main process whose isFinished equals the given value, optionally narrowed to nodeIds.
     * Unlike the other list queries it has no order by clause, so row order is left to the
     * database.
     */
    private List<SubProcessRunning> getSubProcess(String mainProcessId, List<String> nodeIds,int isFinished){
    	 Map<String, Object> params = new HashMap<String, Object>();
         StringBuilder mainQueryString = new StringBuilder();
         mainQueryString.append("select sp from SubProcessRunning as sp ");
         mainQueryString.append(" where sp.mainProcessId = :mainProcessId ");
         params.put("mainProcessId", mainProcessId);
         mainQueryString.append(" and sp.isActivate = true and sp.isDelete = false and sp.isFinished=:isFinished ");
         params.put("isFinished", isFinished);
         if(nodeIds != null && nodeIds.size() > 0) {
             mainQueryString.append(" and sp.mainNodeId in(:mainNodeId) ");
             params.put("mainNodeId", nodeIds);
         } 
         return super.find(mainQueryString.toString(), -1, -1, params, (List<Object>) null);
    }

    /**
     * Writes the given state into every link whose sub process id matches, in one bulk HQL update,
     * without loading entities. The state is stored as is; the finished lookups read 0 as
     * unfinished and 1 as finished.
     */
    @Override
    public void updateSubprocessRunningFinished(String subProcessId, int state) throws BPMException{
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("update SubProcessRunning sp set sp.isFinished=:isFinished where sp.subProcessProcessId = :subProcessId");
        params.put("isFinished", state);
        params.put("subProcessId", subProcessId);
        DBAgent.bulkUpdate(queryString.toString(), params);
    }

    /**
     * Returns the first link whose sub process is subProcessId, or null when there is none. The
     * query has no order, so when several rows match, which one comes first is not fixed.
     */
    @Override
    public SubProcessRunning getAffinedMainflow(String subProcessId) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessRunning sp where sp.subProcessProcessId = :subProcessId ");
        params.put("subProcessId", subProcessId);
        List<SubProcessRunning> resultList = DBAgent.find(queryString.toString(), params);
        if(resultList != null && !resultList.isEmpty()) {
            return resultList.get(0);
        }
        return null;
    }
    
	/**
	 * Counts links between the two processes in either direction, so the answer is symmetric:
	 * isRelateNewflow(a, b) gives the same result as isRelateNewflow(b, a). The entity is named by
	 * its full class name here rather than by the short name used elsewhere.
	 */
	@Override
	public boolean isRelateNewflow(String processId, String relativeProcessId) throws BPMException {
		String hqlStr=new StringBuilder().append("select id from ").append(SubProcessRunning.class.getName())
										.append(" where (mainProcessId=:processId and subProcessProcessId=:relativeProcessId) ")
										.append(" or (mainProcessId=:relativeProcessId and subProcessProcessId=:processId)").toString();
		Map<String, Object> nameParams = new HashMap<String, Object>();		

		nameParams.put("processId", processId);
		nameParams.put("relativeProcessId", relativeProcessId);
		
		int totalCount=super.count(hqlStr, nameParams);
		return (totalCount>0)?true:false;
	}
	
	/**
	 * Returns the unfinished, activated, non-deleted links of the main process whose
	 * flowRelateType is 1, optionally limited to nodeIds. An empty result means no such link is
	 * still open.
	 */
	@Override
    public List<SubProcessRunning> checkHasNoFinishNewflow(String mainProcessId, List<String> nodeIds) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("select sp from SubProcessRunning as sp");
        queryString.append(" where sp.isFinished = 0 ");
        queryString.append(" and sp.mainProcessId = :mainProcessId");
        queryString.append(" and sp.flowRelateType=:relateType ");
        params.put("mainProcessId", mainProcessId);
        params.put("relateType", 1);
        if(nodeIds != null && nodeIds.size() > 0) {
            queryString.append(" and sp.mainNodeId in(:mainNodeId)");
            params.put("mainNodeId", nodeIds);
        } 
        queryString.append(" and sp.isActivate = true and sp.isDelete = false");
        return DBAgent.find(queryString.toString(), params);
    }

    /**
     * Sets isFinished to 1 for the listed row ids in one bulk statement, so it does not touch sub
     * process ids the way the other overload does.
     */
    @Override
    public void updateSubprocessRunningFinished(List<Long> subProcessRunningIds) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("update SubProcessRunning sp set sp.isFinished=1 where sp.id in(:ids)");
        params.put("ids", subProcessRunningIds);
        DBAgent.bulkUpdate(queryString.toString(), params);
    }

    /**
     * Pages through activated, non-deleted links with the given isFinished value. Ordering by id
     * gives a fixed order, so successive calls that advance start by length walk through the rows
     * in sequence.
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningList(int length, int isFinished, int start) {
        StringBuilder queryString = new StringBuilder();
        queryString.append("select sp from SubProcessRunning as sp");
        queryString.append(" where sp.isFinished =:isFinished and sp.isActivate = true and sp.isDelete = false order by sp.id");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isFinished", isFinished);
        // Returns at most length rows starting from offset start, in id order.
        return super.find(queryString.toString(), start, length, params, (List<Object>) null);
    }
    
    /**
     * Matches links where processId is either the main or the sub process, binding the same value
     * to both parameters. It then applies the optional flag filters in the same way as the other
     * lookups.
     */
    @Override
    public List<SubProcessRunning> getSubProcessRunningListByMainOrSubProcessId(String processId ,Boolean isActivate, Boolean isDelete) {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessRunning sp where (sp.subProcessProcessId = :subProcessId or sp.mainProcessId=:mainProcessId )");
        params.put("subProcessId", processId);
        params.put("mainProcessId", processId);
        if(isActivate != null) {
            queryString.append(" and sp.isActivate = :isActivate");
            params.put("isActivate", isActivate);
        }
        if(isDelete != null) {
            queryString.append(" and sp.isDelete = :isDelete");
            params.put("isDelete", isDelete);
        }
        queryString.append(" order by sp.createTime asc");
        return DBAgent.find(queryString.toString(), params);
    }

	/**
	 * Flush comes before clear so that pending changes are written to the database before the
	 * session drops every entity it holds.
	 */
	@Override
	public void flushAndClearSession() {
		super.getSession().flush();
		super.getSession().clear();
		
	}
}
