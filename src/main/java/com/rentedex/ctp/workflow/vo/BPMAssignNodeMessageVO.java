/*
 * Plain holder with no logic: two flags record whether a split and a join were generated, next to
 * the list of added activities and the split and join routers themselves. Nothing ties a flag to
 * its router field, so callers set each on its own.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.List;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMAndRouter;

public class BPMAssignNodeMessageVO {
    private boolean bIsSplit;// 是否生成分支
    private boolean cIsJoin;// 是否生成聚合
    private List<BPMActivity> added;// 增加的节点
    private BPMAndRouter split;// 分支
    private BPMAndRouter join;// 聚合

    public boolean isbIsSplit() {
        return bIsSplit;
    }

    public void setbIsSplit(boolean bIsSplit) {
        this.bIsSplit = bIsSplit;
    }

    public boolean iscIsJoin() {
        return cIsJoin;
    }

    public void setcIsJoin(boolean cIsJoin) {
        this.cIsJoin = cIsJoin;
    }

    /**
     * Returns the stored list itself, not a copy; null until setAdded is called.
     */
    public List<BPMActivity> getAdded() {
        return added;
    }

    public void setAdded(List<BPMActivity> added) {
        this.added = added;
    }

    public BPMAndRouter getSplit() {
        return split;
    }

    public void setSplit(BPMAndRouter split) {
        this.split = split;
    }

    public BPMAndRouter getJoin() {
        return join;
    }

    public void setJoin(BPMAndRouter join) {
        this.join = join;
    }
}
