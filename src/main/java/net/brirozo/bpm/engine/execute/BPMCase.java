package net.brirozo.bpm.engine.execute;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个流程实例（case）：它所属的流程、状态、发起人、流程数据（dataMap）、节点数据、
 * 待办节点、子流程和流程日志。库里的各个 case 表由其子类（CaseRunDAO 等）映射。
 */
public class BPMCase implements Serializable {

    private static final long serialVersionUID = 3391437839573391528L;

    protected long id;
    protected String name;
    protected String processId;
    protected String processIndex;
    protected String processName;
    protected int state;
    protected String startUser;
    protected String lastPerformer;
    /** 是否子流程：1 是，0 否 */
    protected int subProcess;
    protected Date startDate;
    protected Date updateDate;

    /** 存到库里的 case 内容（status、datamap、subdatamap、activity、subCase、caseLog 等） */
    protected Map caseObject;
    protected List readyStatusList = new ArrayList();
    protected Map dataMap = new HashMap();
    protected Map nodeDataMap = new HashMap();
    protected List readyActivityList = new ArrayList();
    protected List readyInformActivityList = new ArrayList();
    protected List subCaseList = new ArrayList();
    protected List caseLogList = new ArrayList();

    public BPMCase() {
    }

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

    public String getProcessIndex() {
        return processIndex;
    }

    public void setProcessIndex(String processIndex) {
        this.processIndex = processIndex;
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

    public int getSubProcess() {
        return subProcess;
    }

    public void setSubProcess(int subProcess) {
        this.subProcess = subProcess;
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

    /** 发起时间（毫秒），0 为空 */
    public long getStartDate2() {
        return startDate == null ? 0 : startDate.getTime();
    }

    public void setStartDate2(Long startDate) {
        this.startDate = startDate == null || startDate.longValue() == 0 ? null : new Date(startDate.longValue());
    }

    /** 更新时间（毫秒），0 为空 */
    public long getUpdateDate2() {
        return updateDate == null ? 0 : updateDate.getTime();
    }

    public void setUpdateDate2(Long updateDate) {
        this.updateDate = updateDate == null || updateDate.longValue() == 0 ? null : new Date(updateDate.longValue());
    }

    /**
     * 本 case 的摘要信息
     */
    public BPMCaseInfo createCaseInfo() {
        BPMCaseInfo info = new BPMCaseInfo();
        info.setId(id);
        info.setName(name);
        info.setProcessId(processId);
        info.setProcessName(processName);
        info.setState(state);
        info.setStartUser(startUser);
        info.setLastPerformer(lastPerformer);
        info.setStartDate(startDate);
        info.setUpdateDate(updateDate);
        return info;
    }

    public Map getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map dataMap) {
        this.dataMap = dataMap;
    }

    public Object getData(Object key) {
        return dataMap == null ? null : dataMap.get(key);
    }

    public void putDataMap(Object key, Object value) {
        if (dataMap == null) {
            dataMap = new HashMap();
        }
        dataMap.put(key, value);
    }

    public Map getNodeDataMap() {
        return nodeDataMap;
    }

    public void setNodeDataMap(Map nodeDataMap) {
        this.nodeDataMap = nodeDataMap;
    }

    public List getReadyStatusList() {
        return readyStatusList;
    }

    public List getReadyActivityList() {
        return readyActivityList;
    }

    public List getReadyInformActivityList() {
        return readyInformActivityList;
    }

    public List getSubCaseList() {
        return subCaseList;
    }

    public List getCaseLogList() {
        return caseLogList;
    }

    public void addCaseLog(Object log) {
        if (caseLogList == null) {
            caseLogList = new ArrayList();
        }
        caseLogList.add(log);
    }

    /**
     * 是否已结束（状态为 3，结束的 case 由 case 表转入历史表）
     */
    public boolean isFinished() {
        return state == 3;
    }

    /**
     * 把另一个 case（如运行表与历史表之间转存时）的全部内容拷到本对象。
     */
    public void copy(BPMCase other) {
        this.id = other.id;
        this.name = other.name;
        this.processId = other.processId;
        this.processIndex = other.processIndex;
        this.processName = other.processName;
        this.state = other.state;
        this.startUser = other.startUser;
        this.lastPerformer = other.lastPerformer;
        this.subProcess = other.subProcess;
        this.startDate = other.startDate;
        this.updateDate = other.updateDate;
        this.caseObject = other.caseObject;
        this.readyStatusList = other.readyStatusList;
        this.dataMap = other.dataMap;
        this.nodeDataMap = other.nodeDataMap;
        this.readyActivityList = other.readyActivityList;
        this.readyInformActivityList = other.readyInformActivityList;
        this.subCaseList = other.subCaseList;
        this.caseLogList = other.caseLogList;
    }
}
