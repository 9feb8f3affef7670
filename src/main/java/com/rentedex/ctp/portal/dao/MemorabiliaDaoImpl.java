/*
 * Stores memorabilia events and their event types through DBAgent HQL queries. Event listing
 * always filters by the eventTypeId in params, optionally narrows by a condition/value pair and
 * pages through FlipInfo. getMaxSortId yields the next sort number for a type. delEventType first
 * checks for events under the given types and only then bulk-deletes them. hasSameName excludes
 * the type's own id, so a type keeping its own name is not a duplicate.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.MemorabiliaPO;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemorabiliaDaoImpl implements MemorabiliaDao {
    /**
     * Highest sortId first, ties broken by newest createTime; appended after any optional
     * conditions.
     */
    private final String order_by = " order by sortId desc, createTime desc";

    /**
     * 查询事项列表<br>
     * 参数：<br>
     * eventTypeId：事项类别ID<br>
     * condition：查询条件 eventThings，eventTitle
     */
    @Override
    public List<MemorabiliaPO> getEventThingList(FlipInfo fi, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<String, Object>();
        // eventTypeId is required: a missing key throws NullPointerException on toString and a
        // non-numeric value throws NumberFormatException.
        Long eventTypeId = Long.parseLong(params.get("eventTypeId").toString());
        map.put("eventTypeId", eventTypeId);// 事项类别id
        StringBuilder hqlCondition = new StringBuilder();
        // Recognised conditions are eventThings, eventTitle and eventTypeId; any other condition
        // adds no filter. For a recognised one, "value" must be present.
        if (params.get("condition") != null && Strings.isNotBlank(params.get("condition").toString())) {
        	String condition = params.get("condition").toString();
        	if (condition.equals("eventThings")) {
        		String value = params.get("value").toString();
        		hqlCondition.append("and eventThings like :eventThings ");
        		// The escaped text is wrapped in % on both sides for a contains match; e.g. plain
        		// text plan becomes %plan%.
        		map.put("eventThings", "%" + SQLWildcardUtil.escape(value) + "%");
        	} else if (condition.equals("eventTitle")) {
        		String value = params.get("value").toString();
        		hqlCondition.append("and eventTitle like :eventTitle ");
        		map.put("eventTitle", "%" + SQLWildcardUtil.escape(value) + "%");
        	} else if (condition.equals("eventTypeId")) {
        		String value = params.get("value").toString();       
        		if (Strings.isNotBlank(value)) {
        			// Reuses the :eventTypeId name, so the base clause and this one both bind the
        			// value from "value"; e.g. eventTypeId 5 and value "7" filters on 7 only.
        			hqlCondition.append("and eventTypeId = :eventTypeId ");
        			map.put("eventTypeId", Long.parseLong(value));
        		}
        	}
        }
        StringBuilder hql = new StringBuilder();
        String sql = "from MemorabiliaPO where eventTypeId =:eventTypeId ";
        hql.append(sql);
        // Conditions start with "and" because the base already has its where clause; order_by must
        // stay last.
        return DBAgent.find(hql.toString() + hqlCondition.toString() + order_by, map, fi);
    }

    /**
     * 保存事项
     */
    @Override
    public void saveEvent(MemorabiliaPO memorabilia) {
        DBAgent.saveOrUpdate(memorabilia);
    }

    /**
     * 删除事项<br>
     * 参数：<br>
     * ids：事项ID列表
     */
    @SuppressWarnings("unchecked")
    @Override
    public void delEvent(Map<String, Object> params) {
        List<String> ids = (List<String>) params.get("ids");
        List<Long> eventIds = new ArrayList<Long>();
        // Ids arrive as strings; a non-numeric id throws NumberFormatException before anything is
        // deleted.
        for (String id : ids) {
            eventIds.add(Long.parseLong(id));
        }
        Map<String, Object> parameter = new HashMap<String, Object>();
        String hql = "delete from MemorabiliaPO where id in (:ids)";
        parameter.put("ids", eventIds);
        DBAgent.bulkUpdate(hql, parameter);
    }

    /**
     * 根据事项类别ID获取事项最大排序号
     */
    @SuppressWarnings("unchecked")
    @Override
    public Long getMaxSortId(String eventTypeId) {
        Long sortId = (long) 0;
        Map<String, Object> parameter = new HashMap<String, Object>();
        // max over a type with no events yields one row holding null, hence the null check below.
        String sql = "select max(sortId) from MemorabiliaPO where eventTypeId =:eventTypeId";
        parameter.put("eventTypeId", Long.parseLong(eventTypeId));
        List<Long> l = DBAgent.find(sql, parameter);
        if (l.get(0) != null) {
        	sortId = l.get(0);
        }
        // Result is the current maximum plus one; e.g. sortIds 3 and 8 give 9, and an empty type
        // gives 1.
        return sortId + 1;
    }

    /**
     * 保存事项类别
     */
    @Override
    public void saveEventType(MemorabiliaTypePO memorabiliaType) {
        DBAgent.saveOrUpdate(memorabiliaType);
    }

    /**
     * 查询事项类别列表
     */
    @Override
    public List<MemorabiliaTypePO> getEventTypes(FlipInfo fi, Map<String, Object> params) {
    	String hql = "from MemorabiliaTypePO ";
    	String order = "order by createTime desc";
    	StringBuilder hqlCondition = new StringBuilder();
    	Map<String, Object> map = new HashMap<String, Object>();
    	if (params.get("condition") != null && Strings.isNotBlank(params.get("condition").toString())) {
    		String condition = params.get("condition").toString();
    		if (condition.equals("eventTypeName")) {
    			String value = params.get("value").toString();
    			// This is the only supported condition, and it supplies the where clause because
    			// the base query has none.
    			hqlCondition.append("where eventTypeName like :eventTypeName ");
    			map.put("eventTypeName", "%" + SQLWildcardUtil.escape(value) + "%");
    		}
    	}
    	// Base ends with a space so the optional where clause joins cleanly; order goes last.
    	return DBAgent.find(hql + hqlCondition.toString() + order, map, fi);
    }

    /**
     * 获取事项类别
     */
    @Override
    public List<MemorabiliaTypePO> getEventTypes() {
    	String hql = "from MemorabiliaTypePO order by createTime desc";
    	return DBAgent.find(hql);
    }

    /**
     * 删除事务类别<br>
     * ids：事项类别ID列表
     */
    @SuppressWarnings("unchecked")
	@Override
	public boolean delEventType(Map<String, Object> params) {
    	List<String> ids = (List<String>) params.get("ids");
    	List<Long> eventTypeIds = new ArrayList<Long>();
    	for (String id : ids) {
    		eventTypeIds.add(Long.parseLong(id));
    	}
    	Map<String, Object> parameter = new HashMap<String, Object>();
    	parameter.put("eventTypeIds", eventTypeIds);
    	String selSql = "from MemorabiliaPO where eventTypeId in (:eventTypeIds)";
    	// Only the row count is used here.
    	List<MemorabiliaTypePO> l = DBAgent.find(selSql, parameter);
    	// One event under any listed type blocks the whole batch; e.g. ids [1, 2] with an event
    	// under type 2 returns false and type 1 is kept too.
    	if (l.size() > 0) {
    		return false;// 有事项不能删除
    	}else {
    		// Same parameter map as the check, so exactly the checked ids are deleted.
    		String hql = "delete from MemorabiliaTypePO where id in (:eventTypeIds)";
            DBAgent.bulkUpdate(hql, parameter);
            return true;
    	}
	}

    /**
     * 获取该类别下的所有事项
     */
    @Override
    public List<MemorabiliaPO> getEventThingByEventTypeId(Long eventTypeId) {
    	// Ascending order here, the reverse of the order_by used for paged lists.
    	String sql = "from MemorabiliaPO where eventTypeId =:eventTypeId order by sortId, createTime";
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("eventTypeId", eventTypeId);
    	return DBAgent.find(sql, map);
    }

    /**
     * 判断事项类别名称是否重复
     */
    @Override
    public boolean hasSameName(MemorabiliaTypePO memorabiliaType) {
    	Long id = memorabiliaType.getId();
    	String name = memorabiliaType.getEventTypeName();
    	// Excluding the type's own id keeps an edit that leaves the name unchanged from matching
    	// itself.
    	String sql = "from MemorabiliaTypePO where id !=:id and eventTypeName =:name";
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("id", id);
    	map.put("name", name);
    	List<MemorabiliaTypePO> l = DBAgent.find(sql, map);
    	if (l.size() > 0) {
    		return true;//有同名事项类别
    	}
    	return false;
    }

    /**
     * 根据类别ID获取类别信息
     */
    @Override
    public MemorabiliaTypePO getMemorabiliaTypeById(Long eventTypeId) {
    	String sql = "from MemorabiliaTypePO where id =:id";
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("id", eventTypeId);
    	List<MemorabiliaTypePO> l = DBAgent.find(sql, map);
    	// First match, or null when no type has that id.
    	if (l.size() > 0) {
    		return l.get(0);
    	}
    	return null;
    }

    /**
     * 获取所有的备忘事项
     */
	@SuppressWarnings("unchecked")
	@Override
	public List<MemorabiliaPO> getAllMemorabiliaPO() {
    	// Uses the entity's fully qualified class name as the HQL entity name.
    	String hql = " from " + MemorabiliaPO.class.getName() + " ";
    	return DBAgent.find(hql);
    }

    /**
     * 获取所有的备忘类型
     */
	@SuppressWarnings("unchecked")
	@Override
	public List<MemorabiliaTypePO> getAllMemorabiliaTypePO() {
    	String hql = " from " + MemorabiliaTypePO.class.getName() + " ";
    	return DBAgent.find(hql);
    }
}
