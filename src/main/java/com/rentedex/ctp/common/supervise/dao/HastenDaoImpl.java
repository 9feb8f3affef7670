/*
 * Reads CtpAffair data through DBAgent, using HQL with named parameters. getObjectIdById maps an
 * affair id to its objectId. getCanHastenAffair lists the pending affairs for one objectId as
 * partly filled CtpAffair objects, built from raw column arrays.
 */
package com.rentedex.ctp.common.supervise.dao;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HastenDaoImpl implements HastenDao {

	public HastenDaoImpl() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getObjectIdById(Long id) {
		Map<String,Object> map = new HashMap<String,Object>();
		StringBuilder sb = new StringBuilder();
		// The query is not unique-result, so the return is a list, and callers read only its first
		// element.
		sb.append("select a.objectId from CtpAffair as a where a.id=:id ");
		map.put("id", id);
		return (List<Long>) DBAgent.find(sb.toString(), map);

	}

	/**
	 * 查询状态为待办的事项
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CtpAffair> getCanHastenAffair(Long id) {
		
		Map<String,Object> map = new HashMap<String,Object>();
		List<Integer> states = new ArrayList<Integer>();
		// Only the collaboration pending state is treated as hastenable; the list is bound to the
		// in(:state) clause, so further states can be added here.
		states.add(StateEnum.col_pending.key());
		
		StringBuilder sb = new StringBuilder();
		// The column order memberId, processId, activityId must match the indexes read in
		// convertToHastenList.
		sb.append("select a.memberId,a.processId,a.activityId from CtpAffair as a where a.objectId=:objectId and a.state in(:state) ");
		map.put("objectId", id);
		map.put("state", states);
		List<Object[]> objlist = (List<Object[]>) DBAgent.find(sb.toString(), map);
		return convertToHastenList(objlist);
	}

	
	/**
	 * Sets only memberId, processId and activityId on each new CtpAffair; every other property
	 * keeps its default.
	 */
	private List<CtpAffair> convertToHastenList(List<Object[]> objlist){
		List<CtpAffair> list = new ArrayList<CtpAffair>();
		// A null or empty result gives a new empty list, never null.
		if(objlist==null|| objlist.size() == 0 ){
			return list;
		}
		for (Object[] objects : objlist) {
			CtpAffair affair = new CtpAffair();
			// The index advances once per column. The casts expect Long, String, Long in that
			// order and throw ClassCastException if a column type differs.
			int n =0;
			affair.setMemberId((Long)objects[n++]);
			affair.setProcessId((String)objects[n++]);
			affair.setActivityId((Long)objects[n++]);
			list.add(affair);
		}
		
		return list;		
	}
	

}
