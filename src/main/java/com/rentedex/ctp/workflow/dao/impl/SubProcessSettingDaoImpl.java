/*
 * Reads and writes SubProcessSetting rows, which tie a template (templeteId) and a node (nodeId)
 * to a newflow template (newflowTempleteId). Lookups build HQL with named parameters and run it
 * through DBAgent. The list-argument and string-id variants return null instead of an empty list
 * when given no ids, and they parse string ids to Long before binding. List deletes and updates
 * skip the database call when the list is null or empty, while the template-id bulk delete relies
 * on Strings.isEmpty for the same guard.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.SubProcessSettingDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.SubProcessSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubProcessSettingDaoImpl implements SubProcessSettingDao {

    @Override
    public SubProcessSetting getById(Long id) throws BPMException {
        return DBAgent.get(SubProcessSetting.class, id);
    }
    
    /**
     * 根据流程模版主键查询该模版中定义的所有子流程条件
     */
    @Override
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(Long templateId, List<String> nodeIds) throws BPMException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder queryString = new StringBuilder();
        queryString.append("from SubProcessSetting sp where sp.templeteId = :templeteId");
        params.put("templeteId", templateId);
        // A null or empty nodeIds list leaves the node filter out, so every setting of the
        // template is returned.
        if(nodeIds != null && nodeIds.size() > 0) {
            queryString.append(" and sp.nodeId in(:nodeId)");
            params.put("nodeId", nodeIds);
        }
        return DBAgent.find(queryString.toString(), params);        
    }
    
    /**
     * Loads settings for several templates in a single in-list query. A null or empty list returns
     * null, not an empty list, so callers must check for null.
     */
    @Override
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateIdList) throws BPMException{
        if(templateIdList != null && templateIdList.size() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            StringBuilder queryString = new StringBuilder();
            queryString.append("from SubProcessSetting sp where sp.templeteId in (:templateIdList)");
            params.put("templateIdList", templateIdList);
            return DBAgent.find(queryString.toString(), params);
        }
        return null;
    }


	/**
	 * A null or blank id returns null. Otherwise the id is parsed with Long.parseLong to match the
	 * Long column, which throws NumberFormatException for non-numeric text.
	 */
	@Override
	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String newflowTempleteId) throws BPMException {
		if(newflowTempleteId!=null && !"".equals(newflowTempleteId)){
			Map<String, Object> params = new HashMap<String, Object>();
            StringBuilder queryString = new StringBuilder();
            queryString.append("from SubProcessSetting sp where sp.newflowTempleteId = :newflowTempleteId");
            params.put("newflowTempleteId", Long.parseLong(newflowTempleteId));
            return DBAgent.find(queryString.toString(), params);     
		}
		return null;
	}

	@Override
	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteIdList(List<String> newflowTempleteIdList) throws BPMException {
		if(newflowTempleteIdList!=null && newflowTempleteIdList.size() > 0){
			// Each string id is parsed to Long before binding. One non-numeric entry aborts the
			// whole call with NumberFormatException before any query runs.
			List<Long> idList=new ArrayList<Long>(newflowTempleteIdList.size());
			for(String id:newflowTempleteIdList){
				idList.add(Long.parseLong(id));
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
            StringBuilder queryString = new StringBuilder();
            queryString.append("from SubProcessSetting sp where sp.newflowTempleteId in (:newflowTempleteId)");
            params.put("newflowTempleteId", idList);
            return DBAgent.find(queryString.toString(), params);
		}
		return null;
	}
	
	@Override
	public void delete(SubProcessSetting subProcess) throws BPMException {
        DBAgent.delete(subProcess);
    }
    
    /**
     * Null or empty lists are ignored, so deleteAll is not called when there is nothing to delete.
     */
    @Override
    public void deleteSubProcessSetting(List<SubProcessSetting> subList) throws BPMException {
        if(subList != null && subList.size() > 0)
            DBAgent.deleteAll(subList);
    }

    @Override
    public void create(List<SubProcessSetting> subProcessList) throws BPMException {
        DBAgent.saveAll(subProcessList);
    }

    @Override
    public void update(SubProcessSetting subProcess) throws BPMException {
        DBAgent.update(subProcess);
    }
    
    @Override
    public void update(List<SubProcessSetting> subProcessList) throws BPMException {
        if(subProcessList != null && subProcessList.size() > 0)
            DBAgent.updateAll(subProcessList);
    }

    /**
     * Removes every setting of the listed templates in one bulk statement without loading the
     * rows. It returns early when Strings.isEmpty reports the list as empty, so no delete runs
     * with an empty in-list.
     */
    @Override
    public void deleteSubProcessSettingByTemplateIds(List<Long> tempalteIds) throws BPMException {
       if(Strings.isEmpty(tempalteIds)){
           return ;
       }
       Map<String, Object> params = new HashMap<String, Object>();
       StringBuilder queryString = new StringBuilder();
       queryString.append("delete from SubProcessSetting sp where sp.templeteId in (:tempalteIds)");
       params.put("tempalteIds", tempalteIds);
       DBAgent.bulkUpdate(queryString.toString(), params);  
    }    
}
