package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Start;
import com.rentedex.ctp.rest.resources.RentedexBPMHandResult;
import com.rentedex.ctp.workflow.bo.NodeSimpleBO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowInnerApiManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;
import com.rentedex.ctp.workflow.vo.BPMRentedexPolicyVO;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * 流程接口：流程模板、运行中的流程和 case、事项、子流程设置、锁和匹配日志（实现为 WorkflowApiManagerImpl）。
 */
public interface WorkflowApiManager {

    WorkflowInnerApiManager getWorkflowInnerApiManager();

    void setWorkflowInnerApiManager(WorkflowInnerApiManager workflowInnerApiManager);

    BPMProcess getTemplateProcess(Long processTempleteId) throws BPMException;

    String getNodeFormViewAndOperationName(Long templateId, String nodeId) throws BPMException;

    String getNodeFormViewAndOperationName(BPMProcess process, String nodeId) throws BPMException;

    String getNodeFormOperationName(Long templateId, String nodeId) throws BPMException;

    String getNodeFormOperationNameFromRunning(String processId, String nodeId) throws BPMException;

    String[] getNodePolicyInfos(String processId, String nodeId) throws BPMException;

    String[] getNodePolicyInfosFromTemplate(Long templateId, String nodeId) throws BPMException;

    String getNodeMutilFormOperationNameFromRunning(String processId, String nodeId) throws BPMException;

    int getDealTermFromTemplate(Long templateId, String nodeId) throws BPMException;

    int getDealTermFromRunning(String processId, String nodeId) throws BPMException;

    long saveWorkflowTemplate(String moduleType, String processName, long processTemplateId, String processXml, String workflowRule, String createUser) throws BPMException;

    long saveWorkflowTemplate(String moduleType, String processName, long processTemplateId, String processXml, String workflowRule, String createUser, String processEventJson) throws BPMException;

    void deleteWorkflowTemplate(long processTemplateId) throws BPMException;

    void deleteWorkflowEvents(long processId) throws BPMException;

    void deleteWorkflowRunningDatasByProcessId(Long processId, Long caseId) throws BPMException;

    String saveProcessXmlDraf(String processId, String processXml, String moduleType) throws BPMException;

    String selectWrokFlowTemplateXml(String processId) throws BPMException;

    String selectWrokFlowTemplateXml(String processId, boolean isUpdateFormFieldName) throws BPMException;

    String selectWrokFlowXml(String processId) throws BPMException;

    RunCaseResult transRunCase(WorkflowBpmContext context) throws BPMException;

    RunCaseResult transRunCaseFromTemplate(WorkflowBpmContext context) throws BPMException;

    String[] finishWorkItem(WorkflowBpmContext context) throws BPMException;

    String[] transFinishWorkItem(WorkflowBpmContext context) throws BPMException;

    String[] stepBack(WorkflowBpmContext context) throws BPMException;

    int cancelCase(WorkflowBpmContext context) throws BPMException;

    int takeBack(WorkflowBpmContext context) throws BPMException;

    void stopCase(WorkflowBpmContext context) throws BPMException;

    void temporaryPending(WorkflowBpmContext context) throws BPMException;

    String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message, String baseProcessXML, String baseReadyObjectJSON, String changeMessageJSON) throws BPMException;

    String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message, String baseProcessXML, String baseReadyObjectJSON, String messageDataList, String changeMessageJSON) throws BPMException;

    String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message, String baseProcessXML, String baseReadyObjectJSON, String messageDataList, String changeMessageJSON, List<BPMHumenActivity> addHumanNodes) throws BPMException;

    String[] deleteNode(String processId, String currentActivityId, String userId, List<String> activityIdList, String baseProcessXML, String changeMessageJSON) throws BPMException;

    String[] deleteNode(String processId, String currentActivityId, String userId, List<String> activityIdList, String baseProcessXML, String messageDataList, String changeMessageJSON, String summaryId, String affairId) throws BPMException;

    void readWorkItem(Long workitemId) throws BPMException;

    CPMatchResultVO transBeforeInvokeWorkFlow(WorkflowBpmContext context, CPMatchResultVO cpMatchResult) throws BPMException;

    void awakeCase(WorkflowBpmContext context) throws BPMException;

    void deleteProcessXmlDraf(String processId, String moduleType, Long currentUserId, String currentUserName) throws BPMException;

    String getWorkflowNodesInfo(String processId, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException;

    String[] getWorkflowInfos(String processId, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException;

    String[] getWorkflowInfos(BPMProcess process, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException;

    List<String> getWorkflowUsedPolicyIds(String moduleType, String processXml, String processId, String processTemplateId) throws BPMException;

    String getWorkflowRuleInfo(String moduleType, String processTemplateId) throws BPMException;

    Long cloneAndSaveProcessTemplate(String processTemplateId) throws BPMException;

    void updateProcessTemplate(String originalProcessTemplateId, String destProcessTemplateId) throws BPMException;

    long insertWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser, long formId, long batchId) throws BPMException;

    long insertWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser, long formId, long batchId, String processEventJson) throws BPMException;

    long updateWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String modifyUser, long formId, long batchId, long id) throws BPMException;

    long updateWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String modifyUser, long formId, long batchId, long id, String processEventJson) throws BPMException;

    long saveWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser, long formId, long batchId, long id) throws BPMException;

    void deleteWorkflowTemplate(long batchId, long id) throws BPMException;

    void mergeWorkflowTemplate(long templateId) throws BPMException;

    List<ProcessTemplete> saveWorkflowTemplates(long batchId) throws BPMException;

    void deleteWorkflowTemplates(long batchId) throws BPMException;

    String[] getNodePolicyIdAndName(String appName, String processId, String activityId) throws BPMException;

    Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long, String> templateIdMap, Long newFormApp, Map<String, String> newViewOperationId, int state) throws BPMException;

    Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long, String> templateIdMap, Long newFormApp, Map<String, String> newViewOperationId, Map<String, String> otherIdMaps, int state) throws BPMException;

    Long cloneWorkflowTemplateById(Long templateId, int state) throws BPMException;

    Map<String, String> exportWorkFlow(List<String> workflowIds) throws BPMException;

    Map<String, String> importWorkFlow(File[] files) throws BPMException;

    Map<String, String> importWorkFlow(File[] files, Map<String, String> workflowIdsMap) throws BPMException;

    Map<String, String> setWorkflowUseFlag(List<String> workflowIds, int flag) throws BPMException;

    void deleteJunkDataOfWorkflowTemplates(long formId) throws BPMException;

    BPMProcess getBPMProcess(String processId) throws BPMException;

    BPMProcess getBPMProcessHis(String processId) throws BPMException;

    BPMProcess getBPMProcess(String processId, Long caseId) throws BPMException;

    BPMCase getBPMCaseByProcessId(String processId) throws BPMException;

    Object[] getNodeStatusForM1(long caseId) throws BPMException;

    List<BPMAbstractNode> getActivationNodes(String processId, Long caseId);

    boolean isExecuteFinished(String processId, long workitemId) throws BPMException;

    BPMActivity replaceWorkItemMember(String processId, long workitemId, String activityId, V3xOrgMember nextMember) throws BPMException;

    boolean hasUnFinishedNewflow(String processId, String activityId) throws BPMException;

    boolean validateTemplate(Long formApp, String templateXML) throws BPMException;

    BPMRentedexPolicyVO getStartNodeFormPolicy(Long templateId) throws BPMException;

    int checkWorkflowBatchOperation(String appName, String processId, long caseId, String currentNodeId, String currentUserId, String currentAccountId, long currentWorkitemId, String masterId) throws BPMException;

    CanBatchResult checkWorkflowBatchOperationWithMsg(String appName, String processId, long caseId, String currentNodeId, String currentUserId, String currentAccountId, long currentWorkitemId, String masterId) throws BPMException;

    WorkItem getWorkItemById(String appName, long id) throws BPMException;

    String[] lockWorkflowProcess(String processId, String userId, int action) throws BPMException;

    String[] lockWorkflowProcess(String processId, String userId, int action, String from) throws BPMException;

    String[] lockWorkflowProcess(String processId, String userId, int action, String from, boolean useNowexpirationTime) throws BPMException;

    String[] releaseWorkFlowProcessLock(String processId, String userId) throws BPMException;

    String[] releaseWorkFlowProcessLock(String processId, String userId, String loginFrom) throws BPMException;

    String[] releaseWorkFlowProcessLock(String processId, String userId, int action) throws BPMException;

    String[] checkWorkFlowProcessLock(String processId, String userId) throws BPMException;

    void updateSubProcessRunning(long id, String subProcessId, long subCaseId, String subStartUserId, String subStartUserName) throws BPMException;

    boolean isHaveFormFieldNodeByAttrAndProcessXML(String formFieldAttr, String processXML) throws BPMException;

    boolean isHaveFormFieldNodeByAttrAndProcessXML(long processTemplateId, String formFieldAttr) throws BPMException;

    boolean isHaveFormAttrByProcessTemplateIdsAndAttr(List<Long> processTemplateIds, String formFieldAttr) throws BPMException;

    String[] selectProcessTemplateXMLForClone(String appName, String nps, String templateIdString, String formAppString, String oldWendanId, String newWendanId, String subProcessJson) throws BPMException;

    boolean isExchangeNode(String appName, String NFS, String policyId, long permissionAccount);

    boolean isRelateNewflow(String processId, String relativeProcessId) throws BPMException;

    List<String> isWorkflowTemplateHasOperationId(List<String> operationIdList, Long workTemplateId) throws BPMException;

    boolean isInSpecialStepBackStatus(long caseId) throws BPMException;

    boolean isInSpecialStepBackStatus(long caseId, boolean isHistoryFlag) throws BPMException;

    Long getMainProcessIdBySubProcessId(Long subProcessId) throws BPMException;

    int getHandSelectOptionsNumber(BPMProcess bpmProcess, String currentNodeId, String defaultHst);

    long insertWorkflowTemplate(String moduleType, String processName, String processXml, String workflowRule, String createUser) throws BPMException;

    long updateWorkflowTemplate(long id, String moduleType, String processName, String processXml, String workflowRule, String modifyUser) throws BPMException;

    boolean isNodeDelete(long caseId, String activityId) throws BPMException;

    boolean isNodeDelete(long caseId, String activityId, boolean isHistoryFlag) throws BPMException;

    boolean transCheckBrachSelectedWorkFlow(WorkflowBpmContext context, String checkedNodeId, Set<String> allSelectNodes, Set<String> allNotSelectNodes, Set<String> allSelectInformNodes, Set<String> currentSelectInformNodes) throws BPMException;

    List<ValidateResultVO> validateWorkflowForBusinessGenerator(long formAppId) throws BPMException;

    String getWorkflowProcessEventValue(Long processId);

    boolean hasWorkflowProcessEventValue(Long processId, boolean isStart);

    String[] validateProcessTemplateXMLForEgg(String appName, String nps, String workflowId, String myProcessXml, String formAppId, String subProcessJson) throws BPMException;

    boolean isProcessTemplateOk(String appName, String nps, String formAppId, String workflowId) throws BPMException;

    String[] isProcessTemplatesOk(String appName, String nps, String formAppId, String[] workflowIds) throws BPMException;

    List<WFMoreSignSelectPerson> findMoreSignPersons(String typeAndIds);

    PopResult isPop(WorkflowBpmContext context) throws BPMException;

    int getSuperNodeStatus(String process, String nodeId) throws BPMException;

    String getNodeFormOperationNameFromRunning(String processId, String nodeId, boolean isHistoryFlag) throws BPMException;

    List<V3xOrgMember> getUserListForNodeReplace(String processId, String activityId, Long currentUserId, Long currentAccountId);

    Object[] replaceWorkItemMembers(boolean isUpdateProcess, Long memberId, String processId, long workitemId, String activityId, List<V3xOrgMember> nextMember, boolean isTransfer) throws BPMException;

    void moveWorkitemHistoryToRun(Long workitemId) throws BPMException;

    String getWorkflowNodeRelationInfoJsonForSass(String currentUserId, String currentUserName, String processId, String currentNodeId) throws BPMException;

    String getWorkflowJsonForMobile(boolean isRunning, String processId, String caseId) throws BPMException;

    String getWorkflowJsonForMobileNoMembers(boolean isRunning, String processId, String caseId, String currentUserName, String currentUserId) throws BPMException;

    String getWorkflowJsonForMobile(String processXml, List<String> showNodes, String caseId) throws BPMException;

    String getWorkflowXMLForMobile(boolean isRunning, String processId, String caseId) throws BPMException;

    String canTakeBack(String appName, String processId, String activityId, String workitemId) throws BPMException;

    String freeAddNode(String workflowXml, String orgJson, String currentNodeId, String type, String currentUserId, String currentUserName, String currentAccountId, String currentAccountName, String defaultPolicyId, String defaultPolicyName, List<BPMHumenActivity> addHumanNodes) throws BPMException;

    List<BPMAbstractNode> getHumenNodeInOrderFromId(String processId) throws BPMException;

    List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess process) throws BPMException;

    List<BPMAbstractNode> getHumenNodeInOrderFromXml(String processXml) throws BPMException;

    String[] validateCurrentSelectedNode(String appName, String caseId, String currentSelectedNodeId, String currentSelectedNodeName, String currentStepbackNodeId, String initialize_processXml, String permissionAccountId, String configCategory, String processId) throws BPMException;

    boolean isNodeFormReadonly(String nodeId, String processId) throws BPMException;

    List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long currentUserId, boolean isLeave, Long memberId, Long accountId, List<String> ids, boolean blur, ApplicationCategoryEnum... types) throws BusinessException;

    List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long currentUserId, Long accountId, String orgId, ApplicationCategoryEnum... types) throws BusinessException;

    String getBPMActivityDesc(Long processTemplateId, String nodeId);

    List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache();

    List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String conditionsOfNodes);

    List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String matchRequestToken, String conditionsOfNodes);

    void putWorkflowMatchLogMatchStateToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, int matchState);

    void putWorkflowMatchLogProcessModeToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, List<String> processMode);

    void putWorkflowMatchLogNodeTypeToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, String nodeType);

    void putWorkflowMatchLogToCache(String stepIndex, String key, String autoSkipNodeId, String nodeName, List<String> canNotSkipMsgList);

    void putWorkflowMatchLogMsgToCache(String stepIndex, String key, String autoSkipNodeId, String nodeName, String canNotSkipMsg);

    void putWorkflowMatchLogToCacheHead(String stepIndex, String key, String autoSkipNodeId, String nodeName, List<String> canNotSkipMsgList);

    String getLockMsg(String action, String userName, String from, Long lockTime);

    void removeAllWorkflowMatchLogCache(String matchRequestToken);

    void putWorkflowMatchLogMatchNodeNameToCache(String matchRequestToken, String id, String nodeName);

    String[] getNodeTypeName(BPMActivity bpmActivity, User user);

    void saveMatchProcessLog(int state, String matchRequestToken, String processId, BPMActivity bpmActivity, User user, String... params);

    List<Long> getSubTemplateProcessIdByMainTempalteProcessId(Long mainProcessTemplateId) throws BPMException;

    List<Long> getMainTemplateProcessIdBySubTempalteProcessId(Long subProcessTemplateId) throws BPMException;

    List<NodeSimpleBO> getProcessNodeSimpleBOsByProcessId(Long processId) throws Exception;

    List<Long> getProcessTemplateIdBySuperNodeId(String superNodeId) throws BPMException;

    Map<String, String> getTemplateProcessNodeIdAndName(Long processTemplateId);

    Map<String, String> getRunningProcessNodeIdAndName(Long processTemplateId);

    void deleteSuperNodeInProcessTemplate(Long processId) throws BPMException;

    boolean getConditionValue(WorkflowBpmContext context, String condition, String condionBase);

    Map<String, String> getExtendedClass(String appName) throws BPMException;

    List<File> exportWorkflowDiagram(Long workflowId, boolean isZip) throws BPMException;

    RentedexBPMHandResult transStartProcess(RentedexBPMHandParam4Start startParam) throws BusinessException;

    List<WorkflowDBSuperNode> getSuperNodeActionExtList() throws BusinessException;

    List<String> getWFProcessPropertyEventExtList(Long wfProcessPropertyId) throws BusinessException;

    WorkflowDBSuperNode getWorkflowDBSuperNodeById(Long superNodeId);

    void saveOrUpdateSuperNode(boolean isNew, WorkflowDBSuperNode superNode);

    void saveOrUpdateWFProcessProperty(Long id, Long processId, String processBindStr, String nodeBindStr, Integer type, String value, String eventExt);

    List<WFProcessProperty> findProcessPropertyByProcessId(Long wfProcessId) throws BusinessException;

    List<WorkflowDBSuperNode> getWorkflowDBSuperNodeByFormId(Long formId);

    WFProcessProperty getTemplateProcessPropertyByProcessId(Long processId);

    void deleteProcessPropertyById(Long id);

    void insertProcessProperty(WFProcessProperty wfProcessProperty);

    String[] checkWorkflowLock(String processId, String currentUserId, int action) throws BPMException;

    String executeWorkflowBeforeEvent(String event, WorkflowBpmContext context);

    String[] canRepeal(String appName, String processId, String activityId) throws BPMException;

    String[] canStepBack(String workitemId, String caseId, String processId, String nodeId, String permissionAccount, String configCategory) throws BPMException;

    String[] canStopFlow(String caseId) throws BPMException;

    String[] canTemporaryPending(String workitemId) throws BPMException;

    void deleteWorkflowDBSuperNodeById(Long superNodeId);

    String getTempProcessXml(String processXml);

    String savedProcessXmlTempAndReturnId(String processId, String processXml, String activityId, String userId, String action);

    void addFormDataDisplayName(WorkflowBpmContext context, String rightId) throws BPMException;

    void deleteNodeFromDB(String processId, List<String> activityIdList, Long currentActivityId, Long memberId) throws BPMException;

    void moveHistoryCaseToRun(Long caseId) throws BPMException;

    List<V3xOrgMember> getUserList(String domain, BPMHumenActivity humenActivity, WorkflowBpmContext context, boolean isUseAdditonUserIds) throws BPMException;

    String hasten(String processId, String activityId, String appName, List<String> personIds, String superviseId, String content, boolean sendPhoneMessage);

    String[] canWorkflowCurrentNodeSubmit(String workitemId) throws BPMException;

    String[] canChangeNode(String workitemId) throws BPMException;

    void updateCaseRunState(Long caseId, int state) throws BusinessException;

    ProcessTemplete selectProcessTemplateById(Long templateId) throws BPMException;

    StringBuilder getMemberNames(List<V3xOrgMember> members);

    List<WorkItem> getWorkItemList(String processId, Long caseId, String activityId, String performer, int state) throws BPMException;

    List<WorkItem> getHistoryWorkitemList(String performer, String processId, Long caseId, String activityId, int state) throws BPMException;

    List<WorkItem> findUnfinishWorkitem(Long caseId) throws BPMException;

    List<Map<String, String>> getWorkflowCustomRoleList();

    String removeNFFlag(String processXml);

    boolean isBlankNode(BPMAbstractNode bpmActivity);

    boolean isSplit(BPMAbstractNode node);

    boolean isJoin(BPMAbstractNode node);

    String replaceWorkflowXmlId(String xml, Map<String, String> old2NewIdMap);

    String deleteSuperNodeInProcess(String processXml) throws BPMException;

    List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> templateIds) throws BPMException;

    void saveImportedProcessTemplate(String moduleType, List<ProcessTemplete> templeteList) throws BPMException;

    List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String newflowTempleteId) throws BPMException;

    void saveSubProcessSetting(List<SubProcessSetting> subProcessList) throws BPMException;

    void saveProcess(BPMProcess process, BPMCase theCase) throws BPMException;

    void saveCase(BPMCase theCase) throws BPMException;

    void saveWorkitems(List<WorkItem> items) throws BPMException;

    void updateProcessTemplate(ProcessTemplete pt) throws BPMException;

    SubProcessSetting getSubProcessSettingById(Long id) throws BPMException;

    void updateSubProcessSetting(SubProcessSetting subProcess) throws BPMException;

    void deleteWorkflowTemplateByIds(List<Long> ids) throws BPMException;

    void deleteSubProcessSettingByTemplateIds(List<Long> tempalteIds) throws BPMException;

    String[] lockWorkflowForStepBack(WorkflowBpmContext context, int action, String event, String permissionAccount, String configCategory) throws BPMException;

    String exeWorkflowBeforeEvent(String event, String bussinessId, String affairId, String processTemplateId, String processId, String activityId, String formData, String appName);

    WorkFlowAppExtendManager getWorkFlowAppExtendManager(String appName);

    WorkflowFormDataMapManager getWorkflowFormDataMapManager(String appName);

    List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> orgIds);

    List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long userId, Long accountId, List<Long> processTemplateIds);

    List<V3xOrgMember> getMembersByRoleId(String roleId, Long startUserId);

    String getRoleShowNameByName(String name, Long accountId) throws BPMException;

    String[] getNameByEntity(String type, String id, String defaultName) throws BPMException;

    String getLastPerformerOfActivity(long caseId, String id) throws BPMException;

    String getPersonStatus(String addition, String partyId) throws BPMException;

    Map<String, Object> checkNodeStatus4FormField(BPMAbstractNode node, String newFormApp) throws BPMException;

    boolean isCurrentFormConfigDynamicForm(String currentFormAppId, String baseFormAppId);

    boolean getDeptAndPostRelation(Long departmentId, Long postId);

    String repairProcessData(BPMCase theCase, String processXml, String processId);

    WorkItem createWorkItemForException(Long workitemId, int itemNum, Long caseId, String processId, CtpAffair myAffair, List<CtpAffair> affairs);

    List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateProcessIdList) throws BPMException;

    void removeWorkflowMatchResultCache(String matchRequestToken) throws BPMException;

    String repairNodeDeleteState(String processId, String nodeId, String type);

    void updateProcess(String processId, BPMProcess process) throws BPMException;

    String[] reliveProcess(String appName, String processId, String caseId) throws BPMException;

    String getAllWorkflowBugCountByAccountId(Long accountId);

    void setAlreadyDeal(Map<String, String> map) throws BusinessException;

    void saveWorkflowBugReport(Map<String, Object> bugDataMap) throws BPMException;

    String getWorkflowUsedMessageRuleIds(String processXml, String processId, String processTemplateId) throws BPMException;

    String getWorkflowUsedDealTermRuleIds(String processXml, String processId, String processTemplateId) throws BPMException;

    String[] beforeReliveProcess(String appName, String processId, String caseId) throws BPMException;

    void updateItemFinsihedBatch(String processId, String caseId, List<Long> workItemIds);

    List<Long> getSubProcessRunningIdsByMainProcessId(Long mainProcessId) throws BPMException;
}
