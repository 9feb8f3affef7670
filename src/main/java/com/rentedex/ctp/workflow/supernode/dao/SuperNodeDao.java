/*
 * Declares storage operations for super node controls, their details and their tasks. These cover
 * saving and updating controls, looking controls up by process and node or by id, listing tasks
 * older than a time, reading and replacing a task's check code, and targeted updates of a
 * control's detail link, its pending flag and a detail's message.
 */
package com.rentedex.ctp.workflow.supernode.dao;

import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;

import java.util.List;

public interface SuperNodeDao {
    
    public void saveSuperNodeControl(SuperNodeControl superNodeControl);
    
    public void updateSuperNodeControl(SuperNodeControl superNodeControl);
    
    public void saveSuperNodeTask(SuperNodeTask superNodeTask);

    public void saveSuperNodeControlDetail(SuperNodeControlDetail superNodeControlDetail);
    
    public SuperNodeControl getControl(Long processId, Long nodeId);

    public List<SuperNodeControl> getControls(Long processId);
    
    public SuperNodeControl getControl(Long id);
    
    /**
     * An updateTime of -1 makes SuperNodeDaoImpl apply no time filter at all.
     */
    public List<SuperNodeTask> getTasks(long updateTime,FlipInfo flipInfo);
    
    public void updateTaskCheckCode(long taskId, long newCheckCode);
    
    public Long getTaskCheckCode(long taskId);
    
    public SuperNodeControlDetail getControlDetail(Long id);
    
    public void updateControlDetail(Long controlId, Long detailId, String designatedMemberId, int pendingFlag);
    
    public void updateControlPendingFlag(Long controlId, int pendingFlag);

    public void updateSuperNodeTask(Long taskId, Long updateTime, Integer taskAction);

    public void deleteSuperNodeTask(Long taskId);

    public void updateControlDetailMsg(Long controlId, String msg);
}
