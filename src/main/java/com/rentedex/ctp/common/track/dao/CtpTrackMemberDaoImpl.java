/*
 * Implements the tracking-member DAO with HQL through DBAgent. Queries use named parameters.
 * Deletes are bulk statements, so they run without loading the entities first.
 */
package com.rentedex.ctp.common.track.dao;

import com.rentedex.ctp.common.track.po.CtpTrackMember;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtpTrackMemberDaoImpl implements CtpTrackMemberDao {

    public void save(List<CtpTrackMember> list) {
       
        DBAgent.saveAll(list);
    }
   public void deleteTrackInfo(Map paraMap) {
        
	     // The always-true "1=1" lets each optional filter below start with " and ", whichever of
	     // them is present.
	     StringBuilder sb = new StringBuilder("delete from CtpTrackMember where 1=1 ");
	   	 Map<String,Object> delMap = new HashMap<String, Object>();
	   	 Object  affairId = paraMap.get("affairId");
       Object  objectId = paraMap.get("objectId");
       // 没有任何条件时不执行删除
       if(affairId==null && objectId==null){
           return;
       }
       if(affairId!=null){
           sb.append(" and affairId = :affairId ");
           delMap.put("affairId", paraMap.get("affairId"));
       }
       if(objectId!=null){
           sb.append(" and objectId = :objectId ");
           delMap.put("objectId", paraMap.get("objectId"));
       }
       // For example, passing only objectId=7 runs "delete ... where 1=1 and objectId = :objectId"
       // with objectId bound to 7.
       DBAgent.bulkUpdate(sb.toString(),delMap);
    }

    @SuppressWarnings("unchecked")
    public List<CtpTrackMember> getColTrackMembers(Long affairId) {
        // Only the affairId filter is applied; a null affairId is bound as it is.
        String hql = "from CtpTrackMember where affairId= :affairId";
        Map paraMap=new HashMap();
        paraMap.put("affairId", affairId);
        return (List<CtpTrackMember>) DBAgent.find(hql,paraMap);
    }
    
    /**
     * 按objectId查询跟踪人员，trackMemberId不为空时再按其过滤
     */
	public List<CtpTrackMember> getTrackMembersByObjectIdAndTrackMemberId(
			Long objectId, Long trackMemberId) {
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("objectId", objectId);
		String hql = " from CtpTrackMember where objectId = :objectId ";
		// A null trackMemberId widens the query to every tracking member of the object. The base
		// string ends in a space, so the appended "and" stays separate.
		if(trackMemberId != null) {
			hql += "and trackMemberId = :trackMemberId ";
			nameParameters.put("trackMemberId", trackMemberId);
		}
		return (List<CtpTrackMember>) DBAgent.find(hql, nameParameters);
	}
	//根据affairId批量删除
	public void deleteColTrackMembersByAffairId(List idList){
		// The whole list is bound to one IN parameter, so every listed affair is cleared in a
		// single statement.
		String hql="delete from CtpTrackMember where affairId in (:aId)";
		Map map=new HashMap();
		map.put("aId", idList);
		DBAgent.bulkUpdate(hql, map);
	}
    
    
}
