package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.task.BPMWorkItemList;
import net.brirozo.bpm.task.WorkitemInfo;

/**
 * Interface of WorkItemManagerImpl, the implementation the program creates.
 */
public interface WorkItemManager {

    SystemConfig getSystemConfig();

    void setSystemConfig(SystemConfig systemConfig);

    ProcessOrgManager getProcessOrgManager();

    void setProcessOrgManager(ProcessOrgManager processOrgManager);

    void setItemlist(BPMWorkItemList itemlist);

    List getWorkItemList(String processId, Long caseId, String performer, int state) throws BPMException;

    List getWorkItemList(String processId, Long caseId, String activityId, String performer, Integer[] states) throws BPMException;

    String getLastPerformerOfActivity(Long caseId,String activityId) throws BPMException;

    List getWorkItemList(String processId, Long caseId, String activityId, String performer, int state) throws BPMException;

    List<WorkitemDAO> getWorkItemList(Long caseId, Integer[] states) throws BPMException;

    WorkItem getWorkItemInfo(Long itemId) throws BPMException;

    String getActvityIdByWorkItemId(Long workItemId) throws BPMException;

    void caseReplaceProcess(String engineDomain, BPMCase theCase, BPMProcess process) throws BPMException;

    boolean[] isAllExcuteFinished(WorkItem item, BPMProcess process, BPMCase theCase, BPMAbstractNode activity, WorkflowBpmContext context,boolean isReMe) throws BPMException;

    boolean isExcuteFinished(WorkItem item, BPMProcess process, BPMCase theCase, BPMAbstractNode activity, WorkflowBpmContext context) throws BPMException;

    boolean isExcuteFinished(WorkItem item, BPMProcess process) throws BPMException;

    void saveHisWorkitem(List workitemRuns, List workitemHistorys) throws BPMException;

    void updateWorkItem(WorkitemDAO workitem) throws BPMException;

    WorkItem getWorkItemById(String appName, Long subObjectId) throws BPMException;

    WorkitemInfo getWorkItemOrHistory(Long itemId) throws BPMException;

    String getCaseWorkItemLogXml(String caseId) throws BPMException;

    String getCaseWorkItemLogXml(String caseId,boolean isHistoryFlag) throws BPMException;

    Map<Long, String[]> getNodeItemsStatus(long caseId, String activityId) throws BPMException;

    Map<String, List<String[]>> getNodesItemsStatus(long caseId, Map<String, String[]> nodesStatus) throws BPMException;

    List<WorkItem> getWorItemList(long caseId, List<BPMHumenActivity> childs) throws BPMException;

    List<WorkItem> getWorItemListByStates(long caseId, List<BPMHumenActivity> childs,Integer[] states) throws BPMException;

    Object[] generateWorkItems(List<V3xOrgMember> actorsList, BPMHumenActivity humanActivity, String processId, long caseId, String engineDomain, int itemNum, long batch) throws BPMException;

    void updateHistoryWorkItem(HistoryWorkitemDAO hwdao) throws BPMException;

    void saveWorkitems(List<WorkitemDAO> workitems) throws BPMException;

    void deleteWorkitem(long workitemId,boolean isHistory) throws BPMException;

    void deleteWorkitems(List<Long> workitemId,boolean isHistory) throws BPMException;

    void updateWorkItem(Long caseId, String nodeId, int itemNum) throws BPMException;

    void updateWorkItemToRunState(Long workitemId, int state, String actionstate) throws BPMException;

    List getHistoryWorkitemList(String performer,String processId, Long caseId, String activityId, int state) throws BPMException;

    List<Map<String, String>> getWorkItemList(String processId, int state) throws BPMException;

    void setProcessManager(ProcessManager processManager);

    void setOrgManager(OrgManager orgManager);

    void deleteWorkitemsAndHistoryByProcessId(long processId) throws BPMException;

    WorkitemInfo getLastDoneWorItem(Long caseId, List<BPMHumenActivity> parentNodes) throws BPMException;
}
