package net.brirozo.bpm.engine.execute;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程实例的摘要与可做的操作（查询状态、查看运行日志、撤销、挂起、替换流程），用于 case 列表。
 */
public class BPMCaseInfo implements Serializable {

    private static final long serialVersionUID = 7787457094934402453L;

    private long id;
    private String name;
    private String processId;
    private String processName;
    private int state;
    private String startUser;
    private String lastPerformer;
    private Date startDate;
    private Date updateDate;
    private boolean canQueryState;
    private boolean canQueryRunlog;
    private boolean canCancel;
    private boolean canSuspend;
    private boolean canReplaceProcess;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStartUser() {
        return startUser;
    }

    public void setStartUser(String startUser) {
        this.startUser = startUser;
    }

    public String getLastPerformer() {
        return lastPerformer;
    }

    public void setLastPerformer(String lastPerformer) {
        this.lastPerformer = lastPerformer;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isCanQueryState() {
        return canQueryState;
    }

    public void setCanQueryState(boolean canQueryState) {
        this.canQueryState = canQueryState;
    }

    public boolean isCanQueryRunlog() {
        return canQueryRunlog;
    }

    public void setCanQueryRunlog(boolean canQueryRunlog) {
        this.canQueryRunlog = canQueryRunlog;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isCanSuspend() {
        return canSuspend;
    }

    public void setCanSuspend(boolean canSuspend) {
        this.canSuspend = canSuspend;
    }

    public boolean isCanReplaceProcess() {
        return canReplaceProcess;
    }

    public void setCanReplaceProcess(boolean canReplaceProcess) {
        this.canReplaceProcess = canReplaceProcess;
    }

}
