/*
 * Task row linked to a control record through controlId; it holds the next action to run, whether
 * the task waits or runs, a check code and a lock time. A new task starts with the FORWARD key
 * from SuperNodeEnums as its action, the WAIT state, manual true and readyToHuman false. The int
 * constants give the action and state codes callers compare against the Integer fields.
 */
package com.rentedex.ctp.workflow.supernode.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;

/**
 * 工作流超级节点任务控制表
 *
 */
public class SuperNodeTask extends BasePO {
    /**
     * Fixed serialization id; changing it stops instances serialized under the old value from
     * deserializing.
     */
    private static final long serialVersionUID = -4731725868574947559L;

    // 任务操作 执行
    public static final int   TASK_ACTION_EXECUTE  = 0;

    // 任务操作 回退
    public static final int   TASK_ACTION_BACK     = 1;

    // 任务操作 正常流转
    public static final int   TASK_ACTION_FORWARD  = 2;
    // 任务操作 手工干预之后自动流转
    public static final int   TASK_ACTION_HUMAN    = 3;



    // 任务状态 待执行
    public static final int   TASK_STATE_WAIT      = 0;

    // 任务状态 执行中
    public static final int   TASK_STATE_RUNNING   = 1;

    // 控制表ID
    private Long              controlId;

    // 任务操作
    private Integer           taskAction= SuperNodeEnums.RunAction.FORWARD.getKey();

    // 任务状态
    private Integer           taskState = TASK_STATE_WAIT;


    /**
     * No rule is applied to the check code here; it is stored and returned as given.
     */
    private Long              checkCode;

    //锁定时间
    private Long updateTime;

    /**
     *  超级节点开始时是手工干预(ture)还是自动(false)。
     */
    private boolean manual = true;

    /**
     * 准备回滚或者流转到干预人的时候为true。
     */
    private boolean readyToHuman = false;

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isReadyToHuman() {
        return readyToHuman;
    }

    public void setReadyToHuman(boolean readyToHuman) {
        this.readyToHuman = readyToHuman;
    }

    /**************GET|SET*************/

    public Long getControlId() {
        return controlId;
    }

    public void setControlId(Long controlId) {
        this.controlId = controlId;
    }

    /**
     * Integer, not int: if a caller sets null, unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getTaskAction() {
        return taskAction;
    }

    public void setTaskAction(Integer taskAction) {
        this.taskAction = taskAction;
    }

    /**
     * Same boxed rule: a null state set by a caller makes any int comparison against
     * TASK_STATE_WAIT or TASK_STATE_RUNNING throw when unboxed.
     */
    public Integer getTaskState() {
        return taskState;
    }

    public void setTaskState(Integer taskState) {
        this.taskState = taskState;
    }

    public Long getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(Long checkCode) {
        this.checkCode = checkCode;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
