package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 工作事项：流程实例中某节点上交给某人处理的一项待办，带状态、期限、权限标记和日志。
 * 字段为 protected，由 WorkitemInfo 等子类直接读写。
 */
public class WorkItem implements Serializable {

    private static final long serialVersionUID = 5293615870162532651L;

    /** 事项 id */
    protected Long id;
    /** 所属 case */
    protected long caseId;
    /** 所属流程 */
    protected String processId;
    /** 流程序号 */
    protected String processIndex;
    /** 节点 id */
    protected String activityId;
    /** 状态 */
    protected int state;
    /** 处理人 */
    protected String performer;
    /** 所有人 */
    protected String owner;
    /** 完成人 */
    protected String finisher;
    /** 委托人 */
    protected String entruster;
    /** 代理人 */
    protected String delegater;
    /** 处理期限 */
    protected Date deadline;
    /** 引擎域 */
    protected String EngineDomain;
    /** 任务域 */
    protected String TaskDomain;
    protected int canDo;
    protected int canAssign;
    protected int canReview;
    protected int canClaim;
    protected int canReturn;
    protected int canReAssign;
    protected int canEntrust;
    protected int canDelegate;
    protected Date createDate;
    protected Date updateDate;
    /** 级别 */
    protected int level;
    /** 事项日志（WorkItemLog） */
    protected List logList;
    /** 备注 */
    protected String note;
    /** 事项数据 */
    protected Map itemDataMap;
    /** 排序 */
    protected long sort;
    /** 批次 */
    protected long batch;
    /** 事项序号 */
    protected int itemNum;
    /** 下一状态（节点 id） */
    protected String nextStatus;
    /** 匹配的部门 */
    protected Long matchDepartmentId;
    /** 匹配的岗位 */
    protected Long matchPostId;
    /** 匹配的单位 */
    protected Long matchOrgAccountId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCaseId() {
        return caseId;
    }

    public void setCaseId(long caseId) {
        this.caseId = caseId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessIndex() {
        return processIndex;
    }

    public void setProcessIndex(String processIndex) {
        this.processIndex = processIndex;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFinisher() {
        return finisher;
    }

    public void setFinisher(String finisher) {
        this.finisher = finisher;
    }

    public String getEntruster() {
        return entruster;
    }

    public void setEntruster(String entruster) {
        this.entruster = entruster;
    }

    public String getDelegater() {
        return delegater;
    }

    public void setDelegater(String delegater) {
        this.delegater = delegater;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public String getEngineDomain() {
        return EngineDomain;
    }

    public void setEngineDomain(String EngineDomain) {
        this.EngineDomain = EngineDomain;
    }

    public String getTaskDomain() {
        return TaskDomain;
    }

    public void setTaskDomain(String TaskDomain) {
        this.TaskDomain = TaskDomain;
    }

    public int getCanDo() {
        return canDo;
    }

    public void setCanDo(int canDo) {
        this.canDo = canDo;
    }

    public int getCanAssign() {
        return canAssign;
    }

    public void setCanAssign(int canAssign) {
        this.canAssign = canAssign;
    }

    public int getCanReview() {
        return canReview;
    }

    public void setCanReview(int canReview) {
        this.canReview = canReview;
    }

    public int getCanClaim() {
        return canClaim;
    }

    public void setCanClaim(int canClaim) {
        this.canClaim = canClaim;
    }

    public int getCanReturn() {
        return canReturn;
    }

    public void setCanReturn(int canReturn) {
        this.canReturn = canReturn;
    }

    public int getCanReAssign() {
        return canReAssign;
    }

    public void setCanReAssign(int canReAssign) {
        this.canReAssign = canReAssign;
    }

    public int getCanEntrust() {
        return canEntrust;
    }

    public void setCanEntrust(int canEntrust) {
        this.canEntrust = canEntrust;
    }

    public int getCanDelegate() {
        return canDelegate;
    }

    public void setCanDelegate(int canDelegate) {
        this.canDelegate = canDelegate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List getLogList() {
        return logList;
    }

    public void setLogList(List logList) {
        this.logList = logList;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Map getItemDataMap() {
        return itemDataMap;
    }

    public void setItemDataMap(Map itemDataMap) {
        this.itemDataMap = itemDataMap;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public long getBatch() {
        return batch;
    }

    public void setBatch(long batch) {
        this.batch = batch;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public String getNextStatus() {
        return nextStatus;
    }

    public void setNextStatus(String nextStatus) {
        this.nextStatus = nextStatus;
    }

    public Long getMatchDepartmentId() {
        return matchDepartmentId;
    }

    public void setMatchDepartmentId(Long matchDepartmentId) {
        this.matchDepartmentId = matchDepartmentId;
    }

    public Long getMatchPostId() {
        return matchPostId;
    }

    public void setMatchPostId(Long matchPostId) {
        this.matchPostId = matchPostId;
    }

    public Long getMatchOrgAccountId() {
        return matchOrgAccountId;
    }

    public void setMatchOrgAccountId(Long matchOrgAccountId) {
        this.matchOrgAccountId = matchOrgAccountId;
    }

    /**
     * 复制本事项，换成新的事项 id、流程 id 和 case id（仿真运行用）；日志和事项数据与原事项共用。
     */
    public WorkItem cloneWithNewId(long newId, String newProcessId, long newCaseId) {
        WorkItem item;
        try {
            item = getClass().newInstance();
        } catch (Exception e) {
            item = new WorkItem();
        }
        copyTo(item);
        item.id = newId;
        item.processId = newProcessId;
        item.caseId = newCaseId;
        return item;
    }

    private void copyTo(WorkItem item) {
        item.id = this.id;
        item.caseId = this.caseId;
        item.processId = this.processId;
        item.processIndex = this.processIndex;
        item.activityId = this.activityId;
        item.state = this.state;
        item.performer = this.performer;
        item.owner = this.owner;
        item.finisher = this.finisher;
        item.entruster = this.entruster;
        item.delegater = this.delegater;
        item.deadline = this.deadline;
        item.EngineDomain = this.EngineDomain;
        item.TaskDomain = this.TaskDomain;
        item.canDo = this.canDo;
        item.canAssign = this.canAssign;
        item.canReview = this.canReview;
        item.canClaim = this.canClaim;
        item.canReturn = this.canReturn;
        item.canReAssign = this.canReAssign;
        item.canEntrust = this.canEntrust;
        item.canDelegate = this.canDelegate;
        item.createDate = this.createDate;
        item.updateDate = this.updateDate;
        item.level = this.level;
        item.logList = this.logList;
        item.note = this.note;
        item.itemDataMap = this.itemDataMap;
        item.sort = this.sort;
        item.batch = this.batch;
        item.itemNum = this.itemNum;
        item.nextStatus = this.nextStatus;
        item.matchDepartmentId = this.matchDepartmentId;
        item.matchPostId = this.matchPostId;
        item.matchOrgAccountId = this.matchOrgAccountId;
    }
}
