/*
 * Implements SuperNodeDao on top of BaseDao. Lookups are built as HQL strings with named
 * parameters, and field-level updates and deletes use bulkUpdate rather than loading entities. The
 * same BaseDao save is used for controls, tasks and details, although the class is typed on
 * SuperNodeControl. Null-argument checks are Java assert statements, so they only fire when the
 * JVM runs with assertions enabled. Otherwise a null is put into the parameter map unchecked.
 */
package com.rentedex.ctp.workflow.supernode.dao;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class SuperNodeDaoImpl extends BaseDao<SuperNodeControl> implements SuperNodeDao{
    
    private static final Log LOGGER = CtpLogFactory.getLog(SuperNodeDaoImpl.class);

    @Override
    public void saveSuperNodeControl(SuperNodeControl superNodeControl) {
        super.save(superNodeControl);
    }
    
    @Override
    public void updateSuperNodeControl(SuperNodeControl superNodeControl) {
        super.update(superNodeControl);
    }

    @Override
    public void saveSuperNodeTask(SuperNodeTask superNodeTask) {
        super.save(superNodeTask);
    }

    @Override
    public void saveSuperNodeControlDetail(SuperNodeControlDetail superNodeControlDetail) {
        super.save(superNodeControlDetail);
    }

    @Override
    public SuperNodeControl getControl(Long processId, Long nodeId) {
        assert (processId != null);
        assert (nodeId != null);
        String hql = "from SuperNodeControl where processId=:processId and nodeId=:nodeId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", processId);
        params.put("nodeId", nodeId);
        List<SuperNodeControl> controlList = super.find(hql, params);
        SuperNodeControl control = null;
        // More than one row for the same process and node is not treated as an error: the first in
        // the list is returned. A null or empty result gives null.
        if (controlList != null && !controlList.isEmpty()) {
            control = controlList.get(0);
        }
        return control;
    }

    @Override
    public List<SuperNodeControl> getControls(Long processId) {
        assert (processId != null);
        String hql = "from SuperNodeControl where processId=:processId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", processId);
        return super.find(hql, params);
    }
    
    @Override
    public SuperNodeControl getControl(Long id){
        assert (id != null);
        return this.get(id);
    }

    @Override
    public List<SuperNodeTask> getTasks(long updateTime, FlipInfo flipInfo) {
        // The 1=1 lets the optional time clause always begin with "and". The filter is strict, so
        // a task whose updateTime equals the argument is left out, and -1 skips the filter.
        StringBuilder hql = new StringBuilder("from SuperNodeTask where 1=1 ");
        Map<String, Object> params = new HashMap<String, Object>();
        if (updateTime != -1) {
            hql.append(" and updateTime<:updateTime ");
            params.put("updateTime", updateTime);
        }
        // flipInfo may be null, in which case no pagination is set up.
        if (flipInfo != null) {
            flipInfo.setPagination();
        }
        return super.find(hql.toString(),params);
    }

    @Override
    public void updateTaskCheckCode(long taskId, long newCheckCode) {
        String hql = "update SuperNodeTask set checkCode=:checkCode where id=:id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("checkCode", newCheckCode);
        params.put("id", taskId);
        super.bulkUpdate(hql, params);
    }

    @Override
    public Long getTaskCheckCode(long taskId) {
        StringBuilder hql = new StringBuilder("select checkCode from SuperNodeTask where id=:id ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", taskId);
        // Only the checkCode column is selected, so each element is the Long value itself.
        List<Long> list = super.find(hql.toString(), params);
        //异常情况
        assert (list != null && !list.isEmpty());
        // Requires a task with this id to exist. With assertions off, an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        return list.get(0);
    }

    @Override
    public SuperNodeControlDetail getControlDetail(Long id) {
        assert (id != null);
        String hql = "from SuperNodeControlDetail where id=:id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        return (SuperNodeControlDetail) super.findUnique(hql, params);
    }

    @Override
    public void updateControlDetail(Long controlId, Long detailId, String designatedMemberId, int pendingFlag) {
        assert (detailId != null);
        assert (controlId != null);
        StringBuilder hql = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        hql.append("update SuperNodeControl set detailId=:detailId");
        // When Strings.isNotBlank rejects designatedMemberId, both the set clause and the map omit
        // it, so the stored member is left as it was. detailId and pendingType are written either
        // way.
        if(Strings.isNotBlank(designatedMemberId)){
            hql.append(" , designatedMemberId=:designatedMemberId ");
            params.put("designatedMemberId", designatedMemberId);
        }
        // The pendingFlag argument is written to the pendingType column.
        hql.append(" , pendingType=:pendingType ");
        params.put("pendingType", pendingFlag);
        hql.append(" where id=:id");
        params.put("detailId", detailId);
        params.put("id", controlId);
        super.bulkUpdate(hql.toString(), params);
    }

    @Override
    public void updateControlPendingFlag(Long controlId, int pendingFlag) {
        assert (controlId != null);
        StringBuilder hql = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        hql.append("update SuperNodeControl set pendingType=:pendingType");
        hql.append(" where id=:id");
        params.put("pendingType", pendingFlag);
        params.put("id", controlId);
        super.bulkUpdate(hql.toString(), params);
    }

    @Override
    public void updateSuperNodeTask(Long taskId, Long updateTime, Integer taskAction) {
        assert (taskId != null);
        assert (updateTime != null);
        assert (taskAction != null);
        // updateTime and taskAction are overwritten in one statement, so a task moved to a new
        // action also gets the new time that getTasks filters on.
        String hql = "update SuperNodeTask set updateTime=:updateTime, taskAction=:taskAction where id=:id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", taskId);
        params.put("updateTime", updateTime);
        params.put("taskAction", taskAction);
        super.bulkUpdate(hql, params);
    }

    @Override
    public void deleteSuperNodeTask(Long taskId) {
        assert (taskId != null);
        // A bulk HQL delete removes the row directly, without loading the task entity.
        String hql = "delete from SuperNodeTask where id=:id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", taskId);
        super.bulkUpdate(hql, params);
    }

    @Override
    public void updateControlDetailMsg(Long controlId, String msg) {
        assert (controlId != null);
        String hql = "update SuperNodeControlDetail set msg=:msg where id=:id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("msg", msg);
        params.put("id", controlId);
        super.bulkUpdate(hql, params);
    }

}
