package net.brirozo.bpm.engine.wapi;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.task.WorkitemInfo;

/**
 * 一次流程操作（发起、提交、回退、仿真等）的运行上下文：流程与 case、当前用户和节点、业务数据、
 * 节点数据，以及本次操作中要删除的节点和事项。
 */
public class WorkflowBpmContext {

    private String appName;
    private String processXml;
    private String processId;
    private Long caseId;
    private String currentActivityId;
    private Long currentWorkitemId;
    private String currentUserId;
    private String currentAccountId;
    private boolean debugMode;
    private boolean isValidate;
    private String simulationId;
    private String matchRequestToken;
    private String startAccountId;
    private String processTemplateId;
    private String startUserId;
    private String startUserName;
    private String startAccountName;
    private String dynamicFormMasterIds;
    private String popNodeSubProcessJson;
    private String selectedPeoplesOfNodes;
    private String conditionsOfNodes;
    private String mastrid;
    private String formData;
    private Object appObject;
    private String version;
    private String currentUserName;
    private String currentAccountName;
    private String readyObjectJson;
    private String changeMessageJSON;
    private String bussinessId;
    private List<WorkitemInfo> willDeleteWorkItems = new ArrayList<>();
    private StringBuffer nextMembers;
    private StringBuffer nextMembersWithoutPolicyInfo;
    private boolean sysAutoFinishFlag;
    private String affairId;
    private boolean batchCancel;
    private Set<Long> willDeleteSubObjectIds = new HashSet<>();
    private Set<String> willDeleteNodes = new HashSet<>();
    private BPMCase theCase;
    private Map<String, Object> businessData = new HashMap<String, Object>();

    /** 节点数据：节点 id -> (附加信息、条件的 key -> 值) */
    private Map<String, Object> nodeDataMap = new HashMap<String, Object>();
    private Object activateNode;
    private BPMProcess process;
    private Map<String, Map<String, Object>> needSelectPeopleNodeMap;
    private List eventDataContextList = new ArrayList();
    private boolean freeFlow;
    private String formAppId;
    private String formViewOperation;
    private String currentNodeLast;
    private Set<String> allNotSelectNodes = new HashSet<>();
    private Map<String, Object> copyNodePeopleMap = new HashMap<String, Object>();
    private boolean findReplaceNodeUser;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getProcessXml() {
        return processXml;
    }

    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public String getCurrentActivityId() {
        return currentActivityId;
    }

    public void setCurrentActivityId(String currentActivityId) {
        this.currentActivityId = currentActivityId;
    }

    public Long getCurrentWorkitemId() {
        return currentWorkitemId;
    }

    public void setCurrentWorkitemId(Long currentWorkitemId) {
        this.currentWorkitemId = currentWorkitemId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean getIsValidate() {
        return isValidate;
    }

    public void setIsValidate(boolean isValidate) {
        this.isValidate = isValidate;
    }

    public String getSimulationId() {
        return simulationId;
    }

    public void setSimulationId(String simulationId) {
        this.simulationId = simulationId;
    }

    public String getMatchRequestToken() {
        return matchRequestToken;
    }

    public void setMatchRequestToken(String matchRequestToken) {
        this.matchRequestToken = matchRequestToken;
    }

    public String getStartAccountId() {
        return startAccountId;
    }

    public void setStartAccountId(String startAccountId) {
        this.startAccountId = startAccountId;
    }

    public String getProcessTemplateId() {
        return processTemplateId;
    }

    public void setProcessTemplateId(String processTemplateId) {
        this.processTemplateId = processTemplateId;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public void setStartUserId(String startUserId) {
        this.startUserId = startUserId;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public void setStartUserName(String startUserName) {
        this.startUserName = startUserName;
    }

    public String getStartAccountName() {
        return startAccountName;
    }

    public void setStartAccountName(String startAccountName) {
        this.startAccountName = startAccountName;
    }

    public String getDynamicFormMasterIds() {
        return dynamicFormMasterIds;
    }

    public void setDynamicFormMasterIds(String dynamicFormMasterIds) {
        this.dynamicFormMasterIds = dynamicFormMasterIds;
    }

    public String getPopNodeSubProcessJson() {
        return popNodeSubProcessJson;
    }

    public void setPopNodeSubProcessJson(String popNodeSubProcessJson) {
        this.popNodeSubProcessJson = popNodeSubProcessJson;
    }

    public String getSelectedPeoplesOfNodes() {
        return selectedPeoplesOfNodes;
    }

    public void setSelectedPeoplesOfNodes(String selectedPeoplesOfNodes) {
        this.selectedPeoplesOfNodes = selectedPeoplesOfNodes;
    }

    public String getConditionsOfNodes() {
        return conditionsOfNodes;
    }

    public void setConditionsOfNodes(String conditionsOfNodes) {
        this.conditionsOfNodes = conditionsOfNodes;
    }

    public String getMastrid() {
        return mastrid;
    }

    public void setMastrid(String mastrid) {
        this.mastrid = mastrid;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public Object getAppObject() {
        return appObject;
    }

    public void setAppObject(Object appObject) {
        this.appObject = appObject;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public String getCurrentAccountName() {
        return currentAccountName;
    }

    public void setCurrentAccountName(String currentAccountName) {
        this.currentAccountName = currentAccountName;
    }

    public String getReadyObjectJson() {
        return readyObjectJson;
    }

    public void setReadyObjectJson(String readyObjectJson) {
        this.readyObjectJson = readyObjectJson;
    }

    public String getChangeMessageJSON() {
        return changeMessageJSON;
    }

    public void setChangeMessageJSON(String changeMessageJSON) {
        this.changeMessageJSON = changeMessageJSON;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public List<WorkitemInfo> getWillDeleteWorkItems() {
        return willDeleteWorkItems;
    }

    public void setWillDeleteWorkItems(List<WorkitemInfo> willDeleteWorkItems) {
        this.willDeleteWorkItems = willDeleteWorkItems;
    }

    public StringBuffer getNextMembers() {
        return nextMembers;
    }

    public void setNextMembers(StringBuffer nextMembers) {
        this.nextMembers = nextMembers;
    }

    public StringBuffer getNextMembersWithoutPolicyInfo() {
        return nextMembersWithoutPolicyInfo;
    }

    public void setNextMembersWithoutPolicyInfo(StringBuffer nextMembersWithoutPolicyInfo) {
        this.nextMembersWithoutPolicyInfo = nextMembersWithoutPolicyInfo;
    }

    public boolean getSysAutoFinishFlag() {
        return sysAutoFinishFlag;
    }

    public void setSysAutoFinishFlag(boolean sysAutoFinishFlag) {
        this.sysAutoFinishFlag = sysAutoFinishFlag;
    }

    public String getAffairId() {
        return affairId;
    }

    public void setAffairId(String affairId) {
        this.affairId = affairId;
    }

    public boolean isBatchCancel() {
        return batchCancel;
    }

    public void setBatchCancel(boolean batchCancel) {
        this.batchCancel = batchCancel;
    }

    public Set<Long> getWillDeleteSubObjectIds() {
        return willDeleteSubObjectIds;
    }

    public void setWillDeleteSubObjectIds(Set<Long> willDeleteSubObjectIds) {
        this.willDeleteSubObjectIds = willDeleteSubObjectIds;
    }

    public Set<String> getWillDeleteNodes() {
        return willDeleteNodes;
    }

    public void setWillDeleteNodes(Set<String> willDeleteNodes) {
        this.willDeleteNodes = willDeleteNodes;
    }

    public BPMCase getTheCase() {
        return theCase;
    }

    public void setTheCase(BPMCase theCase) {
        this.theCase = theCase;
    }

    public Map<String, Object> getBusinessData() {
        return businessData;
    }

    public Map<String, Object> getNodeDataMap() {
        return nodeDataMap;
    }

    public Object getActivateNode() {
        return activateNode;
    }

    public void setActivateNode(Object activateNode) {
        this.activateNode = activateNode;
    }

    public BPMProcess getProcess() {
        return process;
    }

    public void setProcess(BPMProcess process) {
        this.process = process;
    }

    public Map<String, Map<String, Object>> getNeedSelectPeopleNodeMap() {
        return needSelectPeopleNodeMap;
    }

    public void setNeedSelectPeopleNodeMap(Map<String, Map<String, Object>> needSelectPeopleNodeMap) {
        this.needSelectPeopleNodeMap = needSelectPeopleNodeMap;
    }

    public List getEventDataContextList() {
        return eventDataContextList;
    }

    public void setEventDataContextList(List eventDataContextList) {
        this.eventDataContextList = eventDataContextList;
    }

    public boolean isFreeFlow() {
        return freeFlow;
    }

    public void setFreeFlow(boolean freeFlow) {
        this.freeFlow = freeFlow;
    }

    public String getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(String formAppId) {
        this.formAppId = formAppId;
    }

    public String getFormViewOperation() {
        return formViewOperation;
    }

    public void setFormViewOperation(String formViewOperation) {
        this.formViewOperation = formViewOperation;
    }

    public String getCurrentNodeLast() {
        return currentNodeLast;
    }

    public void setCurrentNodeLast(String currentNodeLast) {
        this.currentNodeLast = currentNodeLast;
    }

    public Set<String> getAllNotSelectNodes() {
        return allNotSelectNodes;
    }

    public void setAllNotSelectNodes(Set<String> allNotSelectNodes) {
        this.allNotSelectNodes = allNotSelectNodes;
    }

    public Map<String, Object> getCopyNodePeopleMap() {
        return copyNodePeopleMap;
    }

    public void setCopyNodePeopleMap(Map<String, Object> copyNodePeopleMap) {
        this.copyNodePeopleMap = copyNodePeopleMap;
    }

    public boolean isFindReplaceNodeUser() {
        return findReplaceNodeUser;
    }

    public void setFindReplaceNodeUser(boolean findReplaceNodeUser) {
        this.findReplaceNodeUser = findReplaceNodeUser;
    }

    public void setBusinessData(String key, Object value) {
        businessData.put(key, value);
    }

    public Object getBusinessData(String key) {
        return businessData.get(key);
    }


    /** 回退时选中的目标节点 */
    private String selectTargetNodeId;

    /** 回退后再提交的方式 */
    private String submitStyleAfterStepBack;

    public String getSelectTargetNodeId() {
        return selectTargetNodeId;
    }

    public void setSelectTargetNodeId(String selectTargetNodeId) {
        this.selectTargetNodeId = selectTargetNodeId;
    }

    public String getSubmitStyleAfterStepBack() {
        return submitStyleAfterStepBack;
    }

    public void setSubmitStyleAfterStepBack(String submitStyleAfterStepBack) {
        this.submitStyleAfterStepBack = submitStyleAfterStepBack;
    }
}
