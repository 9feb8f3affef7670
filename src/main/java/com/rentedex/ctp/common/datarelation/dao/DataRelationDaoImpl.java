/*
 * Implements the data relation DAO on top of DBAgent, with each method building an HQL string and
 * a named-parameter map. findBy and findCopyConfigTree add one condition for each recognised key
 * in the caller's map, so unknown keys are ignored. Presence is tested with containsKey, so a key
 * mapped to null still adds its condition. findCopyConfigTree also limits results to processes
 * that have an active, non-deleted template.
 */
package com.rentedex.ctp.common.datarelation.dao;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.ParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRelationDaoImpl implements DataRelationDao {

	@Override
	public void save(DataRelationPO dataRelation) {
		DBAgent.save(dataRelation);
	}
	
	@Override
	public void update(DataRelationPO dataRelation) {
		DBAgent.update(dataRelation);
	}

	@Override
	public DataRelationPO getById(Long id) {
		return DBAgent.get(DataRelationPO.class, id);
	}

	@Override
	public List<DataRelationPO> findBy(Map<String, Object> param) {
		
		Map<String, Object> queryParam = new HashMap<>();
		StringBuilder hql = new StringBuilder();
		
		// "1=1" lets every optional filter below begin with "and", whichever ones are present.
		hql.append("from DataRelationPO _this where 1=1 ");
		
		if(param.containsKey("accountId")) {
			hql.append(" and  accountId = :accountId ");
			queryParam.put("accountId", param.get("accountId"));
		}
		
		if(param.containsKey("title")) {
			hql.append(" and  title like :title ");
			// Wrapped for a substring match, so a title of "leave" is bound as "%leave%".
			queryParam.put("title", "%"+param.get("title")+"%");
		}
		
		if (param.containsKey("processId")) {
			hql.append(" and   processId = :processId ");
			queryParam.put("processId", param.get("processId"));
		}
		
		// Can be combined with activityId below, and both conditions then apply.
		if (param.containsKey("activityId_ne")) {
			hql.append(" and  activityId  != :activityId_ne ");
			queryParam.put("activityId_ne", param.get("activityId_ne"));
		}
		
		if(param.containsKey("activityId")) {
			hql.append(" and  activityId  = :activityId ");
			queryParam.put("activityId", param.get("activityId"));
		}
		
		if(param.containsKey("id")) {
			// Bound to an "in" list, so the value may be a collection of ids.
			hql.append(" and id in (:id) ");
			queryParam.put("id", param.get("id"));
		}
		
		if (param.containsKey("activityDataId")) {
			hql.append(" and   activityDataId = :activityDataId ");
			queryParam.put("activityDataId", param.get("activityDataId"));
		}

		if (param.containsKey("dataType")) {
			hql.append(" and   dataType = :dataType ");
			queryParam.put("dataType", param.get("dataType"));
		}
		
		// Results always come back sorted by sort ascending.
		hql.append(" order by sort asc ");
		
		return DBAgent.find(hql.toString(), queryParam);
	}
	
	@Override
	public List<DataRelationPO> findCopyConfigTree(Map<String, Object> param) {
		
		Map<String,Object> queryParam = new HashMap<String,Object>();
		
		StringBuilder hql = new StringBuilder();
		
		// Projects four fields into maps. The distinct removes repeated combinations, so rows that
		// differ only in other columns collapse into one.
		hql.append("select distinct new map(po.processId as processId,po.activityId as activityId,po.title as title,po.activityDataId as activityDataId) ");
		hql.append("from DataRelationPO po where ");
		
		// Records whether any condition has been written, so "and" goes only between conditions.
		// With no filters, "where" is followed directly by the exists clause.
		boolean flag = false;
		
		if(param.containsKey("accountId")){
			flag=true;
			hql.append(" accountId = :accountId ");
			queryParam.put("accountId", param.get("accountId"));
		}
		
		if(param.containsKey("title")){
			if(flag) {
				hql.append(" and ");
			}
			flag=true;
			hql.append(" title like :title ");
			// Bound as given, unlike findBy, so the caller supplies any % wildcards.
			queryParam.put("title", param.get("title"));
		}
		
		if(param.containsKey("activityId")){
			if(flag) {
				hql.append(" and ");
			}
			flag=true;
			hql.append(" activityId = :activityId ");
			queryParam.put("activityId", param.get("activityId"));
		}
		
		if(param.containsKey("activityId_ne")){
			if(flag) {
				hql.append(" and ");
			}
			flag=true;
			hql.append(" activityId != :activityId_ne ");
			queryParam.put("activityId_ne", param.get("activityId_ne"));
		}
		// Joins the last filter to the template exists clause below.
		if(flag) {
			hql.append(" and ");
		}
		
		// 添加模版相关的信息
		hql.append(" exists (from CtpTemplate t where t.workflowId = po.processId ");
		
		// Only templates not marked deleted count.
		hql.append("and t.delete =:_delete ");
		queryParam.put("_delete", false);
		
		if(param.containsKey("templateName")){
			// Template subject is matched as a substring, for example "trip" becomes "%trip%".
			hql.append(" and t.subject like :templateName  ");
			queryParam.put("templateName", "%"+param.get("templateName")+"%");
		}
		
		// 匹配模版的状态
		hql.append("and t.state =:_state) ");
		// The state is matched by the enum constant's ordinal, so reordering TemplateEnum.State
		// would change the value compared.
		queryParam.put("_state", Integer.valueOf(TemplateEnum.State.normal.ordinal()));
		
		// Newest process ids come first, then activities in order within each process.
		hql.append(" order by po.processId desc,po.activityId ");
		
		List<Map<String, Object>> list = DBAgent.find(hql.toString(), queryParam);
		// The resulting beans carry only the four projected fields.
		return ParamUtil.mapsToBeans(list, DataRelationPO.class, false);
	}

	@Override
	public List<String> findTitleByProcessId(Long processId, String activityId) {
		
		StringBuilder hql = new StringBuilder();
		
		hql.append("select po.title as title ");
		hql.append("from DataRelationPO po ");
		// Returns titles from the other nodes of the same process; the given activity's own rows
		// are left out.
		hql.append("where po.processId =:processId and po.activityId <>:activityId ");
		
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("processId",processId);
		param.put("activityId", activityId);
		
		return DBAgent.find(hql.toString(),param);
	}

	@Override
	public int deleteByDRs(List<String> dRs) {
		Map<String, Object> params = new HashMap<>();
		StringBuilder hql = new StringBuilder();
		// Deletes every record whose activityDataId appears in the given list.
		hql.append("delete DataRelationPO _this where ");
		hql.append("activityDataId in (:activityDataIds)");
		
		params.put("activityDataIds", dRs);
		
		int ret =0;
        if (hql.indexOf("where") != -1 && !params.isEmpty()) {
            ret = DBAgent.bulkUpdate(hql.toString(), params);
        }
        
		return ret;
	}

	@Override
	public void deleteById(Long id) {
		// A null id ends the call without issuing a delete.
		if (id == null) return;
		
		String hql = "delete from DataRelationPO where id = :id ";
		
		Map<String, Object> param = new HashMap<>();
		param.put("id", id);
		
		DBAgent.bulkUpdate(hql, param);
	}
	
	@Override
	public List<DataRelationPO> findDataRelationPOsByProcessId(Long processId) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		// Unlike findBy, no ordering is applied.
		hql.append("from DataRelationPO where processId=:processId ");
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("processId", processId);
		return DBAgent.find(hql.toString(), map);
	}

	@Override
	public void saveAll(List<DataRelationPO> dataRelations) {
		DBAgent.saveAll(dataRelations);
	}

	@Override
	public void updateDataRelationPOs(List<DataRelationPO> pos) {
		DBAgent.updateAll(pos);
	}
}
