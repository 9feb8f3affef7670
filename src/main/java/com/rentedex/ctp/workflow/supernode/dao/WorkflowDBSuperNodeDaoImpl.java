/*
 * Persists WorkflowDBSuperNode records through DBAgent's static methods, and save, get and update
 * pass straight through to it.
 */
package com.rentedex.ctp.workflow.supernode.dao;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowDBSuperNodeDaoImpl implements WorkflowDBSuperNodeDao {

    @Override
    public void save(WorkflowDBSuperNode bean) {
        DBAgent.save(bean);
    }

    @Override
    public void delete(Long id) {
        // Soft delete: sets the entity's delete property to true instead of removing the row, so
        // the row stays stored and get by id still finds it.
        String hql = "update WorkflowDBSuperNode w set w.delete=:delete where w.id=:id";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("delete", true);
        DBAgent.bulkUpdate(hql, map);
    }

    @Override
    public WorkflowDBSuperNode get(Long id) {
        return DBAgent.get(WorkflowDBSuperNode.class, id);
    }

    @Override
    public List<WorkflowDBSuperNode> findAll() {
        // No delete condition is applied, so flagged rows are listed too, ordered by SHOW_SORT
        // ascending.
        String hql = " from WorkflowDBSuperNode order by SHOW_SORT asc ";
        return DBAgent.find(hql);
    }

    @Override
    public void update(WorkflowDBSuperNode bean) {
        DBAgent.update(bean);
    }

}
