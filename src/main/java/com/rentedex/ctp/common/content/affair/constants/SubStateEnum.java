/*
 * Gives each sub-state constant a fixed integer key and lets callers turn a stored key back into
 * its constant through valueOf(int).
 */
package com.rentedex.ctp.common.content.affair.constants;

public enum SubStateEnum {
    col_normal(0),//正常的
    col_waitSend_draft(1),//撤销或者被退回人需要做的
    col_waitSend_stepBack(2),//被回退
    col_waitSend_cancel(3),//已取消
    col_waitSend_sendBack(4),
    col_cancel(5), //已取回 enum_nodePolicy_cancel
    col_pending_takeBack(6),//撤销
    col_pending_Back(7),//被回退 call_withdrawn
    col_pending_unRead(11), //未读
    col_pending_read(12), //已读
    col_pending_ZCDB(13), //暂存待办
    col_pending_assign(14),//指定回退
    col_pending_specialBack(15),//回退是被退回一方
    col_pending_specialBacked(16),//回退是退回一方
    col_pending_specialBackCenter(17),//回退是其他节点
    col_pending_specialBackToSenderCancel(18),//回退给nodeId=start的节点的时候，情况节点权限
    col_pending_specialBackToSenderReGo(19),//回退给nodeId=start的节点的时候，情况节点权限
    col_done_stepStop(21), //终止
    col_done_delete(22), //从已办删除
    col_done_pighone(23),
    col_done_overtimeskip(24),
    col_done_activeStepStop(25),//手动终止
    meeting_pending_join(31), //已参会
    meeting_pending_unJoin(32), //不参加
    meeting_pending_pause(33),//挂起
    meeting_pending_periodicity(34), //周期会议
    ;

    /**
     * Every constant has its own key, so the lookup below can match at most one constant.
     */
    private int key;

    SubStateEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int key() {
        return key;
    }


    /**
     * Scans values() in declaration order and returns the constant whose key matches, so
     * valueOf(12) gives col_pending_read; an unmatched key such as 8 returns null rather than
     * throwing, since 8-10, 20 and 26-30 have no constant.
     */
    public static SubStateEnum valueOf(int key) {
        for(SubStateEnum value : SubStateEnum.values()){
            if(null != value && value.getKey()==key){
                return value;
            }
        }
        return null;
    }
}
