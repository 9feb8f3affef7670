/*
 * Exposes the workflow API by passing nearly every call, with its arguments unchanged, to the
 * WorkflowInnerApiManager held in one field and returning that manager's result or exception as
 * is. The field is the class's only instance state and is filled through the setter, so the setter
 * must run before any forwarding method, or the call fails with a NullPointerException. A few
 * methods do their own work instead: updateCaseRunState runs a bulk update through DBAgent,
 * getWorkflowCustomRoleList turns role objects into name/text maps, and getMemberNames,
 * replaceWorkflowXmlId and deleteSuperNodeInProcess call WorkflowUtil statically without touching
 * the inner manager.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Start;
import com.rentedex.ctp.rest.resources.RentedexBPMHandResult;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.bo.NodeSimpleBO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowInnerApiManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.BPMRentedexPolicyVO;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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

import org.apache.commons.logging.Log;

public class WorkflowApiManagerImpl implements WorkflowApiManager {
    private static final Log logger = CtpLogFactory.getLog(WorkflowApiManagerImpl.class);

    /**
     * Target of almost every call in this class; it stays null until setWorkflowInnerApiManager
     * runs, and it can be replaced at any time, so later calls go to the new instance.
     */
    private WorkflowInnerApiManager workflowInnerApiManager;

    /**
     * Returns the current reference as is, which is null if the setter has not yet been called.
     */
    public WorkflowInnerApiManager getWorkflowInnerApiManager() {
        return workflowInnerApiManager;
    }

    /**
     * Replaces the delegate outright with no null check; passing null makes every forwarding
     * method that follows throw a NullPointerException.
     */
    public void setWorkflowInnerApiManager(WorkflowInnerApiManager workflowInnerApiManager) {
        this.workflowInnerApiManager = workflowInnerApiManager;
    }

    /**
     * Looks a template's process definition up by its Long template id; both the result and any
     * BPMException come straight from the inner manager.
     */
    public BPMProcess getTemplateProcess(Long processTempleteId) throws BPMException {
        return workflowInnerApiManager.getTemplateProcess(processTempleteId);
    }

    /**
     * Template-based variant that is keyed by template id; the next overload takes an already
     * loaded BPMProcess, so the caller chooses whether the definition is fetched again.
     */
    public String getNodeFormViewAndOperationName(Long templateId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodeFormViewAndOperationName(templateId, nodeId);
    }

    /**
     * Same lookup as the template-id overload, but it hands on a process object the caller already
     * holds.
     */
    public String getNodeFormViewAndOperationName(BPMProcess process, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodeFormViewAndOperationName(process, nodeId);
    }

    /**
     * Reads only the operation name from the template identified by the Long id; compare the next
     * method, which reads from a running process.
     */
    public String getNodeFormOperationName(Long templateId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodeFormOperationName(templateId, nodeId);
    }

    /**
     * Running processes are addressed by a String process id, while templates use a Long id; this
     * method hands the pair on as received.
     */
    public String getNodeFormOperationNameFromRunning(String processId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodeFormOperationNameFromRunning(processId, nodeId);
    }

    /**
     * Returns the inner manager's array for a running process; its length and element order are
     * set there.
     */
    public String[] getNodePolicyInfos(String processId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodePolicyInfos(processId, nodeId);
    }

    /**
     * Template counterpart of getNodePolicyInfos that takes a Long template id instead of a String
     * process id.
     */
    public String[] getNodePolicyInfosFromTemplate(Long templateId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodePolicyInfosFromTemplate(templateId, nodeId);
    }

    /**
     * Forwards processId and nodeId unchanged; the odd spelling in the name is kept in both this
     * class and the inner manager.
     */
    public String getNodeMutilFormOperationNameFromRunning(String processId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getNodeMutilFormOperationNameFromRunning(processId, nodeId);
    }


    /**
     * Returns the inner manager's int for the node of a stored template.
     */
    public int getDealTermFromTemplate(Long templateId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getDealTermFromTemplate(templateId, nodeId);
    }

    /**
     * Running-process counterpart of getDealTermFromTemplate, keyed by a String process id.
     */
    public int getDealTermFromRunning(String processId, String nodeId) throws BPMException {
        return workflowInnerApiManager.getDealTermFromRunning(processId, nodeId);
    }

    /**
     * Six-argument save; processTemplateId is a primitive long here, so a null id cannot be
     * passed.
     */
    public long saveWorkflowTemplate(String moduleType, String processName, long processTemplateId, String processXml, String workflowRule, String createUser) throws BPMException {
        return workflowInnerApiManager.saveWorkflowTemplate(moduleType, processName, processTemplateId, processXml, workflowRule, createUser);
    }

    /**
     * Same save as the six-argument overload, plus processEventJson, which is passed on as the
     * seventh argument.
     */
    public long saveWorkflowTemplate(String moduleType, String processName, long processTemplateId, String processXml, String workflowRule, String createUser,
            String processEventJson) throws BPMException {
        return workflowInnerApiManager.saveWorkflowTemplate(moduleType, processName, processTemplateId, processXml, workflowRule, createUser, processEventJson);
    }

    /**
     * Deletes by primitive template id; compare deleteWorkflowTemplate(long, long), which also
     * takes a batch id.
     */
    public void deleteWorkflowTemplate(long processTemplateId) throws BPMException {
        workflowInnerApiManager.deleteWorkflowTemplate(processTemplateId);
    }

    /**
     * Passes the primitive process id on; the result of the deletion is decided in the inner
     * manager.
     */
    public void deleteWorkflowEvents(long processId) throws BPMException {
        workflowInnerApiManager.deleteWorkflowEvents(processId);
    }

    /**
     * Takes boxed ids, so nulls reach the inner manager untouched.
     */
    public void deleteWorkflowRunningDatasByProcessId(Long processId, Long caseId) throws BPMException {
        workflowInnerApiManager.deleteWorkflowRunningDatasByProcessId(processId, caseId);
    }


    /**
     * Stores the draft XML for the process and module type, and returns the String the inner
     * manager gives back.
     */
    public String saveProcessXmlDraf(String processId, String processXml, String moduleType) throws BPMException {
        return workflowInnerApiManager.saveProcessXmlDraf(processId, processXml, moduleType);
    }

    /**
     * One-argument form; the two-argument overload adds the isUpdateFormFieldName flag.
     */
    public String selectWrokFlowTemplateXml(String processId) throws BPMException {
        return workflowInnerApiManager.selectWrokFlowTemplateXml(processId);
    }

    /**
     * Same read as the one-argument form, with the flag handed on so the inner manager can decide
     * whether form field names are updated.
     */
    public String selectWrokFlowTemplateXml(String processId, boolean isUpdateFormFieldName) throws BPMException {
        return workflowInnerApiManager.selectWrokFlowTemplateXml(processId, isUpdateFormFieldName);
    }


    /**
     * Reads process XML by String id; unlike selectWrokFlowTemplateXml, no flag variant exists
     * here.
     */
    public String selectWrokFlowXml(String processId) throws BPMException {
        return workflowInnerApiManager.selectWrokFlowXml(processId);
    }

    /**
     * Runs the case described by the context; the RunCaseResult object comes from the inner
     * manager.
     */
    public RunCaseResult transRunCase(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.transRunCase(context);
    }

    /**
     * Template-started variant of transRunCase that takes the same context type.
     */
    public RunCaseResult transRunCaseFromTemplate(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.transRunCaseFromTemplate(context);
    }

    /**
     * Interface method whose String array result is returned unchanged to the caller.
     */
    @Override
    public String[] finishWorkItem(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.finishWorkItem(context);
    }

    /**
     * Separate entry point from finishWorkItem, though both take only the context; each maps to
     * its own inner method.
     */
    public String[] transFinishWorkItem(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.transFinishWorkItem(context);
    }

    /**
     * Step-back entry point; the String array from the inner manager is returned as is.
     */
    @Override
    public String[] stepBack(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.stepBack(context);
    }

    /**
     * Returns the inner manager's int for the cancel.
     */
    public int cancelCase(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.cancelCase(context);
    }

    /**
     * Returns the inner manager's int for the take-back; canTakeBack further down is the matching
     * check.
     */
    public int takeBack(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.takeBack(context);
    }

    /**
     * No return value, so a failure shows up only as a BPMException.
     */
    public void stopCase(WorkflowBpmContext context) throws BPMException {
        workflowInnerApiManager.stopCase(context);
    }

    /**
     * Paired with canTemporaryPending below, which checks by work item id.
     */
    public void temporaryPending(WorkflowBpmContext context) throws BPMException {
        workflowInnerApiManager.temporaryPending(context);
    }


    /**
     * Shortest addNode overload; the message map is handed on as the same instance, so any change
     * the inner manager makes to it is seen by the caller.
     */
    public String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message,
            String baseProcessXML, String baseReadyObjectJSON, String changeMessageJSON) throws BPMException {
        return workflowInnerApiManager.addNode(processId, currentActivityId, targetActivityId, userId, changeType, message, baseProcessXML, baseReadyObjectJSON, changeMessageJSON);
    }

    /**
     * Adds messageDataList, which sits between baseReadyObjectJSON and changeMessageJSON; the
     * argument order must match that position.
     */
    public String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message,
            String baseProcessXML, String baseReadyObjectJSON, String messageDataList, String changeMessageJSON) throws BPMException {
        return workflowInnerApiManager.addNode(processId, currentActivityId, targetActivityId, userId, changeType, message, baseProcessXML, baseReadyObjectJSON, messageDataList, changeMessageJSON);
    }

    /**
     * Widest addNode overload, which also forwards the caller's list of human nodes to add.
     */
    public String[] addNode(String processId, String currentActivityId, String targetActivityId, String userId, int changeType, Map<Object, Object> message,
            String baseProcessXML, String baseReadyObjectJSON, String messageDataList, String changeMessageJSON, List<BPMHumenActivity> addHumanNodes) throws BPMException {
        return workflowInnerApiManager.addNode(processId, currentActivityId, targetActivityId, userId, changeType, message, baseProcessXML, baseReadyObjectJSON, messageDataList, changeMessageJSON, addHumanNodes);
    }

    /**
     * Deletes the listed activity ids; the list itself is handed on, not copied.
     */
    public String[] deleteNode(String processId, String currentActivityId, String userId, List<String> activityIdList, String baseProcessXML,
            String changeMessageJSON) throws BPMException {
        return workflowInnerApiManager.deleteNode(processId, currentActivityId, userId, activityIdList, baseProcessXML, changeMessageJSON);
    }

    /**
     * Extends the six-argument deleteNode with messageDataList, summaryId and affairId, all as
     * Strings, in that order after baseProcessXML.
     */
    public String[] deleteNode(String processId, String currentActivityId, String userId, List<String> activityIdList, String baseProcessXML,
            String messageDataList, String changeMessageJSON, String summaryId, String affairId) throws BPMException {
        return workflowInnerApiManager.deleteNode(processId, currentActivityId, userId, activityIdList, baseProcessXML, messageDataList, changeMessageJSON, summaryId, affairId);
    }

    /**
     * Marks the work item read; a null workitemId is handed on as null.
     */
    @Override
    public void readWorkItem(Long workitemId) throws BPMException {
        workflowInnerApiManager.readWorkItem(workitemId);
    }

    /**
     * Returns whatever CPMatchResultVO the inner manager gives back, so callers should use the
     * return value rather than assume the argument changed.
     */
    @Override
    public CPMatchResultVO transBeforeInvokeWorkFlow(WorkflowBpmContext context, CPMatchResultVO cpMatchResult) throws BPMException {
        return workflowInnerApiManager.transBeforeInvokeWorkFlow(context, cpMatchResult);
    }

    /**
     * Takes the same context type as the other case operations and returns nothing.
     */
    public void awakeCase(WorkflowBpmContext context) throws BPMException {
        workflowInnerApiManager.awakeCase(context);
    }

    /**
     * Needs the current user's id and name alongside the process id and module type.
     */
    public void deleteProcessXmlDraf(String processId, String moduleType, Long currentUserId, String currentUserName) throws BPMException {
        workflowInnerApiManager.deleteProcessXmlDraf(processId, moduleType, currentUserId, currentUserName);
    }

    /**
     * Single String result; the two getWorkflowInfos overloads below return arrays.
     */
    public String getWorkflowNodesInfo(String processId, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException {
        return workflowInnerApiManager.getWorkflowNodesInfo(processId, moduleType, nodePermissionPolicy);
    }

    /**
     * Loads by String process id; the next overload accepts a BPMProcess directly.
     */
    public String[] getWorkflowInfos(String processId, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException {
        return workflowInnerApiManager.getWorkflowInfos(processId, moduleType, nodePermissionPolicy);
    }

    /**
     * Same as the String-id overload, for a process object the caller already holds.
     */
    public String[] getWorkflowInfos(BPMProcess process, String moduleType, CtpEnumBean nodePermissionPolicy) throws BPMException {
        return workflowInnerApiManager.getWorkflowInfos(process, moduleType, nodePermissionPolicy);
    }

    /**
     * Hands on both processXml and the two ids; which of them the inner manager reads is decided
     * there.
     */
    public List<String> getWorkflowUsedPolicyIds(String moduleType, String processXml, String processId, String processTemplateId) throws BPMException {
        return workflowInnerApiManager.getWorkflowUsedPolicyIds(moduleType, processXml, processId, processTemplateId);
    }

    /**
     * Template id is passed as a String here, unlike the Long ids used by other template methods.
     */
    public String getWorkflowRuleInfo(String moduleType, String processTemplateId) throws BPMException {
        return workflowInnerApiManager.getWorkflowRuleInfo(moduleType, processTemplateId);
    }


    /**
     * Returns the new id as a boxed Long from the inner manager.
     */
    public Long cloneAndSaveProcessTemplate(String processTemplateId) throws BPMException {
        return workflowInnerApiManager.cloneAndSaveProcessTemplate(processTemplateId);
    }


    /**
     * Both template ids are Strings and go on in the order source, then destination.
     */
    public void updateProcessTemplate(String originalProcessTemplateId, String destProcessTemplateId) throws BPMException {
        workflowInnerApiManager.updateProcessTemplate(originalProcessTemplateId, destProcessTemplateId);
    }


    /**
     * Batch-aware insert with formId and batchId as primitives; the next overload adds
     * processEventJson.
     */
    public long insertWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser,
            long formId, long batchId) throws BPMException {
        return workflowInnerApiManager.insertWorkflowTemplate(moduleType, processName, processXml, subProcessSetting, workflowRule, createUser, formId, batchId);
    }

    /**
     * Same as the eight-argument insert, with processEventJson as the ninth argument.
     */
    public long insertWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser,
            long formId, long batchId, String processEventJson) throws BPMException {
        return workflowInnerApiManager.insertWorkflowTemplate(moduleType, processName, processXml, subProcessSetting, workflowRule, createUser, formId, batchId, processEventJson);
    }

    /**
     * Update form that takes id last; the ten-argument form adds processEventJson after it.
     */
    public long updateWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String modifyUser,
            long formId, long batchId, long id) throws BPMException {
        return workflowInnerApiManager.updateWorkflowTemplate(moduleType, processName, processXml, subProcessSetting, workflowRule, modifyUser, formId, batchId, id);
    }

    /**
     * Same update as the nine-argument form, plus processEventJson.
     */
    public long updateWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String modifyUser,
            long formId, long batchId, long id, String processEventJson) throws BPMException {
        return workflowInnerApiManager.updateWorkflowTemplate(moduleType, processName, processXml, subProcessSetting, workflowRule, modifyUser, formId, batchId, id, processEventJson);
    }

    /**
     * Batch save that shares its name with the six- and seven-argument saves but takes
     * subProcessSetting, formId, batchId and id.
     */
    public long saveWorkflowTemplate(String moduleType, String processName, String processXml, String subProcessSetting, String workflowRule, String createUser,
            long formId, long batchId, long id) throws BPMException {
        return workflowInnerApiManager.saveWorkflowTemplate(moduleType, processName, processXml, subProcessSetting, workflowRule, createUser, formId, batchId, id);
    }

    /**
     * Batch-scoped delete; the argument order is batchId first, then id.
     */
    public void deleteWorkflowTemplate(long batchId, long id) throws BPMException {
        workflowInnerApiManager.deleteWorkflowTemplate(batchId, id);
    }

    /**
     * Forwards the template id for merging.
     */
    public void mergeWorkflowTemplate(long templateId) throws BPMException {
        workflowInnerApiManager.mergeWorkflowTemplate(templateId);
    }

    /**
     * Saves every template of the batch and returns the inner manager's list.
     */
    public List<ProcessTemplete> saveWorkflowTemplates(long batchId) throws BPMException {
        return workflowInnerApiManager.saveWorkflowTemplates(batchId);
    }

    /**
     * Batch-wide delete, the counterpart of saveWorkflowTemplates.
     */
    public void deleteWorkflowTemplates(long batchId) throws BPMException {
        workflowInnerApiManager.deleteWorkflowTemplates(batchId);
    }

    /**
     * Returns the inner manager's array for the activity in the named application.
     */
    public String[] getNodePolicyIdAndName(String appName, String processId, String activityId) throws BPMException {
        return workflowInnerApiManager.getNodePolicyIdAndName(appName, processId, activityId);
    }

    /**
     * Four-argument clone; the five-argument overload adds otherIdMaps before state.
     */
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long, String> templateIdMap, Long newFormApp, Map<String, String> newViewOperationId, int state)
            throws BPMException {
        return workflowInnerApiManager.cloneWorkflowFormTemplateById(templateIdMap, newFormApp, newViewOperationId, state);
    }

    /**
     * Adds otherIdMaps; the returned map comes from the inner manager unchanged.
     */
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long, String> templateIdMap, Long newFormApp, Map<String, String> newViewOperationId,
            Map<String, String> otherIdMaps, int state) throws BPMException {
        return workflowInnerApiManager.cloneWorkflowFormTemplateById(templateIdMap, newFormApp, newViewOperationId, otherIdMaps, state);
    }


    /**
     * Clones a single template, with state passed as an int.
     */
    public Long cloneWorkflowTemplateById(Long templateId, int state) throws BPMException {
        return workflowInnerApiManager.cloneWorkflowTemplateById(templateId, state);
    }

    /**
     * Export keyed by a list of String workflow ids; the map result comes from the inner manager.
     */
    @Override
    public Map<String, String> exportWorkFlow(List<String> workflowIds) throws BPMException {
        return workflowInnerApiManager.exportWorkFlow(workflowIds);
    }


    /**
     * Import with no id map; the overload below also takes workflowIdsMap.
     */
    @Override
    public Map<String, String> importWorkFlow(File[] files) throws BPMException {
        return workflowInnerApiManager.importWorkFlow(files);
    }

    /**
     * Same import with a caller-supplied map of workflow ids, handed on as the same instance.
     */
    public Map<String, String> importWorkFlow(File[] files, Map<String, String> workflowIdsMap) throws BPMException {
        return workflowInnerApiManager.importWorkFlow(files, workflowIdsMap);
    }

    /**
     * Applies the int flag to every listed id as the inner manager decides, and returns its map.
     */
    public Map<String, String> setWorkflowUseFlag(List<String> workflowIds, int flag) throws BPMException {
        return workflowInnerApiManager.setWorkflowUseFlag(workflowIds, flag);
    }

    /**
     * Cleanup keyed by form id.
     */
    public void deleteJunkDataOfWorkflowTemplates(long formId) throws BPMException {
        workflowInnerApiManager.deleteJunkDataOfWorkflowTemplates(formId);
    }

    /**
     * Loads a process by String id alone; the overload with caseId adds the case.
     */
    @Override
    public BPMProcess getBPMProcess(String processId) throws BPMException {
        return workflowInnerApiManager.getBPMProcess(processId);
    }

    /**
     * History counterpart of getBPMProcess.
     */
    public BPMProcess getBPMProcessHis(String processId) throws BPMException {
        return workflowInnerApiManager.getBPMProcessHis(processId);
    }

    /**
     * Two-argument form that also passes the boxed caseId, which may be null.
     */
    @Override
    public BPMProcess getBPMProcess(String processId, Long caseId) throws BPMException {
        return workflowInnerApiManager.getBPMProcess(processId, caseId);
    }

    /**
     * Looks the case up by process id.
     */
    public BPMCase getBPMCaseByProcessId(String processId) throws BPMException {
        return workflowInnerApiManager.getBPMCaseByProcessId(processId);
    }


    /**
     * Returns the inner manager's Object array as is; the element types are not fixed here.
     */
    public Object[] getNodeStatusForM1(long caseId) throws BPMException {
        return workflowInnerApiManager.getNodeStatusForM1(caseId);
    }


    /**
     * Declares no checked exception, unlike most methods in this class.
     */
    public List<BPMAbstractNode> getActivationNodes(String processId, Long caseId) {
        return workflowInnerApiManager.getActivationNodes(processId, caseId);
    }


    /**
     * Returns the inner manager's boolean for the given work item of the process.
     */
    public boolean isExecuteFinished(String processId, long workitemId) throws BPMException {
        return workflowInnerApiManager.isExecuteFinished(processId, workitemId);
    }


    /**
     * Returns the BPMActivity the inner manager yields after the replacement.
     */
    public BPMActivity replaceWorkItemMember(String processId, long workitemId, String activityId, V3xOrgMember nextMember) throws BPMException {
        return workflowInnerApiManager.replaceWorkItemMember(processId, workitemId, activityId, nextMember);
    }

    /**
     * Boolean check for the activity in the process.
     */
    public boolean hasUnFinishedNewflow(String processId, String activityId) throws BPMException {
        return workflowInnerApiManager.hasUnFinishedNewflow(processId, activityId);
    }

    /**
     * Validates the given XML against the form app id; the result is decided by the inner manager.
     */
    public boolean validateTemplate(Long formApp, String templateXML) throws BPMException {
        return workflowInnerApiManager.validateTemplate(formApp, templateXML);
    }

    /**
     * Returns the policy VO for the template's start node.
     */
    public BPMRentedexPolicyVO getStartNodeFormPolicy(Long templateId) throws BPMException {
        return workflowInnerApiManager.getStartNodeFormPolicy(templateId);
    }

    /**
     * Returns an int code; the next method returns a CanBatchResult for the same eight arguments.
     */
    public int checkWorkflowBatchOperation(String appName, String processId, long caseId, String currentNodeId, String currentUserId, String currentAccountId,
            long currentWorkitemId, String masterId) throws BPMException {
        return workflowInnerApiManager.checkWorkflowBatchOperation(appName, processId, caseId, currentNodeId, currentUserId, currentAccountId, currentWorkitemId, masterId);
    }

    /**
     * Same arguments and order as checkWorkflowBatchOperation, with a richer result type.
     */
    public CanBatchResult checkWorkflowBatchOperationWithMsg(String appName, String processId, long caseId, String currentNodeId, String currentUserId,
            String currentAccountId, long currentWorkitemId, String masterId) throws BPMException {
        return workflowInnerApiManager.checkWorkflowBatchOperationWithMsg(appName, processId, caseId, currentNodeId, currentUserId, currentAccountId, currentWorkitemId, masterId);
    }

    /**
     * Looks a work item up by application name and primitive id.
     */
    public WorkItem getWorkItemById(String appName, long id) throws BPMException {
        return workflowInnerApiManager.getWorkItemById(appName, id);
    }

    /**
     * Three-argument lock; the wider overloads add from and useNowexpirationTime.
     */
    public String[] lockWorkflowProcess(String processId, String userId, int action) throws BPMException {
        return workflowInnerApiManager.lockWorkflowProcess(processId, userId, action);
    }

    /**
     * Adds the from String after action.
     */
    public String[] lockWorkflowProcess(String processId, String userId, int action, String from) throws BPMException {
        return workflowInnerApiManager.lockWorkflowProcess(processId, userId, action, from);
    }

    /**
     * Widest lock overload, ending with the useNowexpirationTime flag.
     */
    public String[] lockWorkflowProcess(String processId, String userId, int action, String from, boolean useNowexpirationTime) throws BPMException {
        return workflowInnerApiManager.lockWorkflowProcess(processId, userId, action, from, useNowexpirationTime);
    }

    /**
     * Two-argument release; the overloads below add either a loginFrom String or an int action.
     */
    @Override
    public String[] releaseWorkFlowProcessLock(String processId, String userId) throws BPMException {
        return workflowInnerApiManager.releaseWorkFlowProcessLock(processId, userId);
    }

    /**
     * Release that also passes loginFrom.
     */
    public String[] releaseWorkFlowProcessLock(String processId, String userId, String loginFrom) throws BPMException {
        return workflowInnerApiManager.releaseWorkFlowProcessLock(processId, userId, loginFrom);
    }

    /**
     * Release keyed by an int action instead of a login source; overload resolution picks this
     * form when an int is passed.
     */
    public String[] releaseWorkFlowProcessLock(String processId, String userId, int action) throws BPMException {
        return workflowInnerApiManager.releaseWorkFlowProcessLock(processId, userId, action);
    }

    /**
     * Returns the inner manager's array for the process and user.
     */
    public String[] checkWorkFlowProcessLock(String processId, String userId) throws BPMException {
        return workflowInnerApiManager.checkWorkFlowProcessLock(processId, userId);
    }

    /**
     * Writes sub-process run data for the given record id.
     */
    public void updateSubProcessRunning(long id, String subProcessId, long subCaseId, String subStartUserId, String subStartUserName) throws BPMException {
        workflowInnerApiManager.updateSubProcessRunning(id, subProcessId, subCaseId, subStartUserId, subStartUserName);
    }

    /**
     * XML-based check whose arguments are attribute first, then XML.
     */
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(String formFieldAttr, String processXML) throws BPMException {
        return workflowInnerApiManager.isHaveFormFieldNodeByAttrAndProcessXML(formFieldAttr, processXML);
    }


    /**
     * Same check keyed by template id; the argument order here is id first, then attribute.
     */
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(long processTemplateId, String formFieldAttr) throws BPMException {
        return workflowInnerApiManager.isHaveFormFieldNodeByAttrAndProcessXML(processTemplateId, formFieldAttr);
    }

    /**
     * Checks a list of template ids against one attribute.
     */
    public boolean isHaveFormAttrByProcessTemplateIdsAndAttr(List<Long> processTemplateIds, String formFieldAttr) throws BPMException {
        return workflowInnerApiManager.isHaveFormAttrByProcessTemplateIdsAndAttr(processTemplateIds, formFieldAttr);
    }

    /**
     * Seven String arguments go on in the same order; swapping any two compiles silently, so the
     * order must be kept.
     */
    public String[] selectProcessTemplateXMLForClone(String appName, String nps, String templateIdString, String formAppString, String oldWendanId, String newWendanId,
            String subProcessJson) throws BPMException {
        return workflowInnerApiManager.selectProcessTemplateXMLForClone(appName, nps, templateIdString, formAppString, oldWendanId, newWendanId, subProcessJson);
    }

    /**
     * Declares no checked exception; NFS and policyId go on unchanged.
     */
    public boolean isExchangeNode(String appName, String NFS, String policyId, long permissionAccount) {
        return workflowInnerApiManager.isExchangeNode(appName, NFS, policyId, permissionAccount);
    }

    /**
     * Boolean check between two String process ids.
     */
    public boolean isRelateNewflow(String processId, String relativeProcessId) throws BPMException {
        return workflowInnerApiManager.isRelateNewflow(processId, relativeProcessId);
    }


    /**
     * Returns the list the inner manager builds from the given operation ids.
     */
    public List<String> isWorkflowTemplateHasOperationId(List<String> operationIdList, Long workTemplateId) throws BPMException {
        return workflowInnerApiManager.isWorkflowTemplateHasOperationId(operationIdList, workTemplateId);
    }

    /**
     * Single-argument form; the two-argument overload adds isHistoryFlag.
     */
    public boolean isInSpecialStepBackStatus(long caseId) throws BPMException {
        return workflowInnerApiManager.isInSpecialStepBackStatus(caseId);
    }

    /**
     * Adds isHistoryFlag, which the inner manager uses to choose where to look.
     */
    public boolean isInSpecialStepBackStatus(long caseId, boolean isHistoryFlag) throws BPMException {
        return workflowInnerApiManager.isInSpecialStepBackStatus(caseId, isHistoryFlag);
    }

    /**
     * Maps a sub-process id to its main process id as returned by the inner manager.
     */
    public Long getMainProcessIdBySubProcessId(Long subProcessId) throws BPMException {
        return workflowInnerApiManager.getMainProcessIdBySubProcessId(subProcessId);
    }

    /**
     * Declares no checked exception; returns the inner manager's int.
     */
    public int getHandSelectOptionsNumber(BPMProcess bpmProcess, String currentNodeId, String defaultHst) {
        return workflowInnerApiManager.getHandSelectOptionsNumber(bpmProcess, currentNodeId, defaultHst);
    }

    /**
     * Five-argument insert with no batch or form id.
     */
    public long insertWorkflowTemplate(String moduleType, String processName, String processXml, String workflowRule, String createUser) throws BPMException {
        return workflowInnerApiManager.insertWorkflowTemplate(moduleType, processName, processXml, workflowRule, createUser);
    }

    /**
     * Update whose id comes first, unlike the batch update above, where id comes near the end.
     */
    public long updateWorkflowTemplate(long id, String moduleType, String processName, String processXml, String workflowRule, String modifyUser) throws BPMException {
        return workflowInnerApiManager.updateWorkflowTemplate(id, moduleType, processName, processXml, workflowRule, modifyUser);
    }


    /**
     * Two-argument form; the three-argument overload adds isHistoryFlag.
     */
    public boolean isNodeDelete(long caseId, String activityId) throws BPMException {
        return workflowInnerApiManager.isNodeDelete(caseId, activityId);
    }


    /**
     * Adds the history flag after activityId.
     */
    public boolean isNodeDelete(long caseId, String activityId, boolean isHistoryFlag) throws BPMException {
        return workflowInnerApiManager.isNodeDelete(caseId, activityId, isHistoryFlag);
    }


    /**
     * The four node sets are handed on as the same instances, so any change the inner manager
     * makes to them is seen by the caller.
     */
    public boolean transCheckBrachSelectedWorkFlow(WorkflowBpmContext context, String checkedNodeId, Set<String> allSelectNodes, Set<String> allNotSelectNodes,
            Set<String> allSelectInformNodes, Set<String> currentSelectInformNodes) throws BPMException {
        return workflowInnerApiManager.transCheckBrachSelectedWorkFlow(context, checkedNodeId, allSelectNodes, allNotSelectNodes, allSelectInformNodes, currentSelectInformNodes);
    }

    /**
     * Returns the list of validation results for the form app.
     */
    @Override
    public List<ValidateResultVO> validateWorkflowForBusinessGenerator(long formAppId) throws BPMException {
        return workflowInnerApiManager.validateWorkflowForBusinessGenerator(formAppId);
    }

    /**
     * Reads the event value for the boxed process id; no checked exception is declared.
     */
    @Override
    public String getWorkflowProcessEventValue(Long processId) {
        return workflowInnerApiManager.getWorkflowProcessEventValue(processId);
    }


    /**
     * Boolean check with the isStart flag handed on.
     */
    public boolean hasWorkflowProcessEventValue(Long processId, boolean isStart) {
        return workflowInnerApiManager.hasWorkflowProcessEventValue(processId, isStart);

    }

    /**
     * Validation that returns a String array; all ids are passed as Strings.
     */
    public String[] validateProcessTemplateXMLForEgg(String appName, String nps, String workflowId, String myProcessXml, String formAppId, String subProcessJson)
            throws BPMException {
        return workflowInnerApiManager.validateProcessTemplateXMLForEgg(appName, nps, workflowId, myProcessXml, formAppId, subProcessJson);
    }

    /**
     * Single-workflow check; isProcessTemplatesOk handles an array of ids.
     */
    public boolean isProcessTemplateOk(String appName, String nps, String formAppId, String workflowId) throws BPMException {
        return workflowInnerApiManager.isProcessTemplateOk(appName, nps, formAppId, workflowId);
    }

    /**
     * Array form of isProcessTemplateOk that returns a String array instead of a boolean.
     */
    public String[] isProcessTemplatesOk(String appName, String nps, String formAppId, String[] workflowIds) throws BPMException {
        return workflowInnerApiManager.isProcessTemplatesOk(appName, nps, formAppId, workflowIds);
    }

    /**
     * Parses nothing itself; the typeAndIds String is handed on whole.
     */
    public List<WFMoreSignSelectPerson> findMoreSignPersons(String typeAndIds) {
        return workflowInnerApiManager.findMoreSignPersons(typeAndIds);
    }

    /**
     * Returns the PopResult built by the inner manager for the context.
     */
    @Override
    public PopResult isPop(WorkflowBpmContext context) throws BPMException {
        return workflowInnerApiManager.isPop(context);
    }

    /**
     * The first parameter is named process but is a String, passed unchanged.
     */
    public int getSuperNodeStatus(String process, String nodeId) throws BPMException {
        return workflowInnerApiManager.getSuperNodeStatus(process, nodeId);
    }

    /**
     * Adds isHistoryFlag to the two-argument getNodeFormOperationNameFromRunning.
     */
    public String getNodeFormOperationNameFromRunning(String processId, String nodeId, boolean isHistoryFlag) throws BPMException {
        return workflowInnerApiManager.getNodeFormOperationNameFromRunning(processId, nodeId, isHistoryFlag);
    }

    /**
     * Declares no checked exception; the list comes from the inner manager.
     */
    public List<V3xOrgMember> getUserListForNodeReplace(String processId, String activityId, Long currentUserId, Long currentAccountId) {
        return workflowInnerApiManager.getUserListForNodeReplace(processId, activityId, currentUserId, currentAccountId);
    }

    /**
     * Returns an Object array; the member list and the isTransfer flag go on unchanged.
     */
    public Object[] replaceWorkItemMembers(boolean isUpdateProcess, Long memberId, String processId, long workitemId, String activityId, List<V3xOrgMember> nextMember,
            boolean isTransfer) throws BPMException {
        return workflowInnerApiManager.replaceWorkItemMembers(isUpdateProcess, memberId, processId, workitemId, activityId, nextMember, isTransfer);
    }

    /**
     * Forwards the boxed work item id.
     */
    public void moveWorkitemHistoryToRun(Long workitemId) throws BPMException {
        workflowInnerApiManager.moveWorkitemHistoryToRun(workitemId);
    }

    /**
     * Returns a JSON String for the node relations.
     */
    public String getWorkflowNodeRelationInfoJsonForSass(String currentUserId, String currentUserName, String processId, String currentNodeId) throws BPMException {
        return workflowInnerApiManager.getWorkflowNodeRelationInfoJsonForSass(currentUserId, currentUserName, processId, currentNodeId);
    }

    /**
     * Three-argument mobile JSON keyed by isRunning, process id and case id.
     */
    public String getWorkflowJsonForMobile(boolean isRunning, String processId, String caseId) throws BPMException {
        return workflowInnerApiManager.getWorkflowJsonForMobile(isRunning, processId, caseId);
    }

    /**
     * Same keys as getWorkflowJsonForMobile plus the current user's name and id.
     */
    public String getWorkflowJsonForMobileNoMembers(boolean isRunning, String processId, String caseId, String currentUserName, String currentUserId) throws BPMException {
        return workflowInnerApiManager.getWorkflowJsonForMobileNoMembers(isRunning, processId, caseId, currentUserName, currentUserId);
    }

    /**
     * Builds mobile JSON from XML and a list of node ids rather than from a stored process.
     */
    public String getWorkflowJsonForMobile(String processXml, List<String> showNodes, String caseId) throws BPMException {
        return workflowInnerApiManager.getWorkflowJsonForMobile(processXml, showNodes, caseId);
    }

    /**
     * XML counterpart of the three-argument getWorkflowJsonForMobile.
     */
    public String getWorkflowXMLForMobile(boolean isRunning, String processId, String caseId) throws BPMException {
        return workflowInnerApiManager.getWorkflowXMLForMobile(isRunning, processId, caseId);
    }

    /**
     * Every id is passed as a String; the String result comes from the inner manager.
     */
    public String canTakeBack(String appName, String processId, String activityId, String workitemId) throws BPMException {
        return workflowInnerApiManager.canTakeBack(appName, processId, activityId, workitemId);
    }

    /**
     * Eleven arguments go on in order; the addHumanNodes list is handed on as the same instance.
     */
    public String freeAddNode(String workflowXml, String orgJson, String currentNodeId, String type, String currentUserId, String currentUserName, String currentAccountId,
            String currentAccountName, String defaultPolicyId, String defaultPolicyName, List<BPMHumenActivity> addHumanNodes) throws BPMException {
        return workflowInnerApiManager.freeAddNode(workflowXml, orgJson, currentNodeId, type, currentUserId, currentUserName, currentAccountId, currentAccountName,
                defaultPolicyId, defaultPolicyName, addHumanNodes);
    }

    /**
     * Ordered human nodes by process id; the next two overloads take a process object or raw XML.
     */
    public List<BPMAbstractNode> getHumenNodeInOrderFromId(String processId) throws BPMException {
        return workflowInnerApiManager.getHumenNodeInOrderFromId(processId);
    }

    /**
     * Interface method that works from a BPMProcess the caller already holds.
     */
    @Override
    public List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess process) throws BPMException {
        return workflowInnerApiManager.getHumenNodeInOrderFromProcess(process);
    }

    /**
     * Works from raw process XML.
     */
    public List<BPMAbstractNode> getHumenNodeInOrderFromXml(String processXml) throws BPMException {
        return workflowInnerApiManager.getHumenNodeInOrderFromXml(processXml);
    }

    /**
     * Nine String arguments are forwarded in the same order; initialize_processXml keeps its name
     * as declared.
     */
    public String[] validateCurrentSelectedNode(String appName, String caseId, String currentSelectedNodeId, String currentSelectedNodeName, String currentStepbackNodeId,
            String initialize_processXml, String permissionAccountId, String configCategory, String processId) throws BPMException {
        return workflowInnerApiManager.validateCurrentSelectedNode(appName, caseId, currentSelectedNodeId, currentSelectedNodeName, currentStepbackNodeId, initialize_processXml,
                permissionAccountId, configCategory, processId);
    }

    /**
     * Argument order is nodeId first, then processId, the reverse of most methods here.
     */
    @Override
    public boolean isNodeFormReadonly(String nodeId, String processId) throws BPMException {
        return workflowInnerApiManager.isNodeFormReadonly(nodeId, processId);
    }

    /**
     * Varargs types are handed on as an array; with no types given, the array is empty, not null.
     */
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long currentUserId, boolean isLeave, Long memberId, Long accountId,
                                                                 List<String> ids, boolean blur, ApplicationCategoryEnum... types)
            throws BusinessException {
        return workflowInnerApiManager.getCtpTemplateByOrgIdsAndCategory(currentUserId, isLeave, memberId, accountId, ids, blur, types);
    }

    /**
     * Shorter overload that takes a single orgId String instead of an id list and flags.
     */
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long currentUserId, Long accountId, String orgId, ApplicationCategoryEnum... types) throws BusinessException {
        return workflowInnerApiManager.getCtpTemplateByOrgIdsAndCategory(currentUserId, accountId, orgId, types);
    }

    /**
     * Declares no checked exception; forwards template id and node id.
     */
    public String getBPMActivityDesc(Long processTemplateId, String nodeId) {
        return workflowInnerApiManager.getBPMActivityDesc(processTemplateId, nodeId);
    }

    /**
     * Takes no arguments; the overloads below narrow by node conditions and a request token.
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache() {
        return workflowInnerApiManager.getAllWorkflowMatchLogAndRemoveCache();
    }

    /**
     * Adds conditionsOfNodes.
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String conditionsOfNodes) {
        return workflowInnerApiManager.getAllWorkflowMatchLogAndRemoveCache(conditionsOfNodes);
    }

    /**
     * Token-scoped form, with the token first, then conditionsOfNodes.
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String matchRequestToken, String conditionsOfNodes) {
        return workflowInnerApiManager.getAllWorkflowMatchLogAndRemoveCache(matchRequestToken, conditionsOfNodes);
    }

    /**
     * Stores an int match state under the token and node.
     */
    public void putWorkflowMatchLogMatchStateToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, int matchState) {
        workflowInnerApiManager.putWorkflowMatchLogMatchStateToCache(matchRequestToken, autoSkipNodeId, autoSkipNodeName, matchState);
    }

    /**
     * Stores the list of process modes as given.
     */
    public void putWorkflowMatchLogProcessModeToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, List<String> processMode) {
        workflowInnerApiManager.putWorkflowMatchLogProcessModeToCache(matchRequestToken, autoSkipNodeId, autoSkipNodeName, processMode);
    }

    /**
     * Stores a node type String.
     */
    public void putWorkflowMatchLogNodeTypeToCache(String matchRequestToken, String autoSkipNodeId, String autoSkipNodeName, String nodeType) {
        workflowInnerApiManager.putWorkflowMatchLogNodeTypeToCache(matchRequestToken, autoSkipNodeId, autoSkipNodeName, nodeType);
    }

    /**
     * Keyed by stepIndex and key rather than by a match request token.
     */
    public void putWorkflowMatchLogToCache(String stepIndex, String key, String autoSkipNodeId, String nodeName, List<String> canNotSkipMsgList) {
        workflowInnerApiManager.putWorkflowMatchLogToCache(stepIndex, key, autoSkipNodeId, nodeName, canNotSkipMsgList);
    }

    /**
     * Single-message counterpart of putWorkflowMatchLogToCache.
     */
    public void putWorkflowMatchLogMsgToCache(String stepIndex, String key, String autoSkipNodeId, String nodeName, String canNotSkipMsg) {
        workflowInnerApiManager.putWorkflowMatchLogMsgToCache(stepIndex, key, autoSkipNodeId, nodeName, canNotSkipMsg);
    }

    /**
     * Same arguments as putWorkflowMatchLogToCache, but a separate inner method handles them.
     */
    public void putWorkflowMatchLogToCacheHead(String stepIndex, String key, String autoSkipNodeId, String nodeName, List<String> canNotSkipMsgList) {
        workflowInnerApiManager.putWorkflowMatchLogToCacheHead(stepIndex, key, autoSkipNodeId, nodeName, canNotSkipMsgList);
    }

    /**
     * Builds a message from the action, user, source and a boxed lock time that may be null.
     */
    public String getLockMsg(String action, String userName, String from, Long lockTime) {
        return workflowInnerApiManager.getLockMsg(action, userName, from, lockTime);
    }


    /**
     * Clears every match log entry stored under the token.
     */
    public void removeAllWorkflowMatchLogCache(String matchRequestToken) {
        workflowInnerApiManager.removeAllWorkflowMatchLogCache(matchRequestToken);
    }

    /**
     * Stores a node name under the token and id.
     */
    public void putWorkflowMatchLogMatchNodeNameToCache(String matchRequestToken, String id, String nodeName) {
        workflowInnerApiManager.putWorkflowMatchLogMatchNodeNameToCache(matchRequestToken, id, nodeName);
    }

    /**
     * Returns the inner manager's array for the activity and user.
     */
    public String[] getNodeTypeName(BPMActivity bpmActivity, User user) {
        return workflowInnerApiManager.getNodeTypeName(bpmActivity, user);
    }

    /**
     * The params varargs reach the inner manager as an array, which is empty when none are given.
     */
    public void saveMatchProcessLog(int state, String matchRequestToken, String processId, BPMActivity bpmActivity, User user, String... params) {
        workflowInnerApiManager.saveMatchProcessLog(state, matchRequestToken, processId, bpmActivity, user, params);
    }

    /**
     * Finds sub-template ids from a main template id.
     */
    public List<Long> getSubTemplateProcessIdByMainTempalteProcessId(Long mainProcessTemplateId) throws BPMException {
        return workflowInnerApiManager.getSubTemplateProcessIdByMainTempalteProcessId(mainProcessTemplateId);
    }

    /**
     * Reverse lookup of getSubTemplateProcessIdByMainTempalteProcessId.
     */
    public List<Long> getMainTemplateProcessIdBySubTempalteProcessId(Long subProcessTemplateId) throws BPMException {
        return workflowInnerApiManager.getMainTemplateProcessIdBySubTempalteProcessId(subProcessTemplateId);
    }

    /**
     * Declares the broad Exception, so callers must handle any checked exception.
     */
    public List<NodeSimpleBO> getProcessNodeSimpleBOsByProcessId(Long processId) throws Exception {
        return workflowInnerApiManager.getProcessNodeSimpleBOsByProcessId(processId);
    }

    /**
     * Takes a String super node id.
     */
    public List<Long> getProcessTemplateIdBySuperNodeId(String superNodeId) throws BPMException {
        return workflowInnerApiManager.getProcessTemplateIdBySuperNodeId(superNodeId);
    }

    /**
     * Returns a node id to name map for the template.
     */
    public Map<String, String> getTemplateProcessNodeIdAndName(Long processTemplateId) {
        return workflowInnerApiManager.getTemplateProcessNodeIdAndName(processTemplateId);
    }

    /**
     * Running counterpart of getTemplateProcessNodeIdAndName, which still takes a parameter named
     * processTemplateId.
     */
    public Map<String, String> getRunningProcessNodeIdAndName(Long processTemplateId) {
        return workflowInnerApiManager.getRunningProcessNodeIdAndName(processTemplateId);
    }

    /**
     * Forwards the boxed process id.
     */
    public void deleteSuperNodeInProcessTemplate(Long processId) throws BPMException {
        workflowInnerApiManager.deleteSuperNodeInProcessTemplate(processId);
    }

    /**
     * Declares no checked exception; the condition and condionBase Strings go on unchanged.
     */
    public boolean getConditionValue(WorkflowBpmContext context, String condition, String condionBase) {
        return workflowInnerApiManager.getConditionValue(context, condition, condionBase);
    }

    /**
     * Returns the inner manager's map for the application name.
     */
    public Map<String, String> getExtendedClass(String appName) throws BPMException {
        return workflowInnerApiManager.getExtendedClass(appName);
    }


    /**
     * Returns the list of files, with isZip handed on.
     */
    public List<File> exportWorkflowDiagram(Long workflowId, boolean isZip) throws BPMException {
        return workflowInnerApiManager.exportWorkflowDiagram(workflowId, isZip);
    }


    /**
     * Start entry point that declares BusinessException rather than BPMException.
     */
    public RentedexBPMHandResult transStartProcess(RentedexBPMHandParam4Start startParam) throws BusinessException {
        return workflowInnerApiManager.transStartProcess(startParam);
    }


    /**
     * No arguments; returns the inner manager's list.
     */
    public List<WorkflowDBSuperNode> getSuperNodeActionExtList() throws BusinessException {
        return workflowInnerApiManager.getSuperNodeActionExtList();
    }


    /**
     * Keyed by a boxed property id.
     */
    public List<String> getWFProcessPropertyEventExtList(Long wfProcessPropertyId) throws BusinessException {
        return workflowInnerApiManager.getWFProcessPropertyEventExtList(wfProcessPropertyId);
    }


    /**
     * Calls the inner method named getwoWorkflowDBSuperNodeById, so renaming either side must keep
     * this call in step.
     */
    public WorkflowDBSuperNode getWorkflowDBSuperNodeById(Long superNodeId) {
        return workflowInnerApiManager.getwoWorkflowDBSuperNodeById(superNodeId);
    }


    /**
     * The isNew flag is passed before the super node object.
     */
    public void saveOrUpdateSuperNode(boolean isNew, WorkflowDBSuperNode superNode) {
        workflowInnerApiManager.saveOrUpdateSuperNode(isNew, superNode);
    }


    /**
     * Seven arguments go on in order, with type as a boxed Integer.
     */
    public void saveOrUpdateWFProcessProperty(Long id, Long processId, String processBindStr, String nodeBindStr, Integer type, String value, String eventExt) {
        workflowInnerApiManager.saveOrUpdateWFProcessProperty(id, processId, processBindStr, nodeBindStr, type, value, eventExt);

    }


    /**
     * Declares BusinessException.
     */
    public List<WFProcessProperty> findProcessPropertyByProcessId(Long wfProcessId) throws BusinessException {
        return workflowInnerApiManager.findProcessPropertyByProcessId(wfProcessId);
    }

    /**
     * Lookup by form id; declares no checked exception.
     */
    public List<WorkflowDBSuperNode> getWorkflowDBSuperNodeByFormId(Long formId) {
        return workflowInnerApiManager.getWorkflowDBSuperNodeByFormId(formId);
    }

    /**
     * Returns the template property for the boxed process id.
     */
    public WFProcessProperty getTemplateProcessPropertyByProcessId(Long processId) {
        return workflowInnerApiManager.getTemplateProcessPropertyByProcessId(processId);
    }

    /**
     * Deletes by boxed id.
     */
    public void deleteProcessPropertyById(Long id) {
        workflowInnerApiManager.deleteProcessPropertyById(id);
    }


    /**
     * Forwards the property object as received.
     */
    public void insertProcessProperty(WFProcessProperty wfProcessProperty) {
        workflowInnerApiManager.insertProcessProperty(wfProcessProperty);

    }

    /**
     * Returns the inner manager's array for the process, user and int action.
     */
    public String[] checkWorkflowLock(String processId, String currentUserId, int action) throws BPMException {
        return workflowInnerApiManager.checkWorkflowLock(processId, currentUserId, action);
    }

    /**
     * Event name first, then context.
     */
    public String executeWorkflowBeforeEvent(String event, WorkflowBpmContext context) {
        return workflowInnerApiManager.executeWorkflowBeforeEvent(event, context);
    }

    /**
     * Returns the inner manager's array for the activity.
     */
    public String[] canRepeal(String appName, String processId, String activityId) throws BPMException {
        return workflowInnerApiManager.canRepeal(appName, processId, activityId);
    }


    /**
     * Six String arguments in this order: workitemId, caseId, processId, nodeId,
     * permissionAccount, configCategory.
     */
    public String[] canStepBack(String workitemId, String caseId, String processId, String nodeId, String permissionAccount, String configCategory) throws BPMException {
        return workflowInnerApiManager.canStepBack(workitemId, caseId, processId, nodeId, permissionAccount, configCategory);
    }


    /**
     * Check keyed by a String case id.
     */
    public String[] canStopFlow(String caseId) throws BPMException {
        return workflowInnerApiManager.canStopFlow(caseId);
    }


    /**
     * Check keyed by a String work item id.
     */
    public String[] canTemporaryPending(String workitemId) throws BPMException {
        return workflowInnerApiManager.canTemporaryPending(workitemId);
    }

    /**
     * Deletes by boxed super node id.
     */
    public void deleteWorkflowDBSuperNodeById(Long superNodeId) {
        workflowInnerApiManager.deleteWorkflowDBSuperNodeById(superNodeId);
    }


    /**
     * Returns the inner manager's String for the given XML.
     */
    public String getTempProcessXml(String processXml) {
        return workflowInnerApiManager.getTempProcessXml(processXml);
    }


    /**
     * Returns an id String for the stored XML.
     */
    public String savedProcessXmlTempAndReturnId(String processId, String processXml, String activityId, String userId, String action) {
        return workflowInnerApiManager.savedProcessXmlTempAndReturnId(processId, processXml, activityId, userId, action);
    }


    /**
     * Returns nothing; rightId is passed after the context.
     */
    public void addFormDataDisplayName(WorkflowBpmContext context, String rightId) throws BPMException {
        workflowInnerApiManager.addFormDataDisplayName(context, rightId);
    }


    /**
     * currentActivityId is a boxed Long here, whereas other node methods use String ids.
     */
    public void deleteNodeFromDB(String processId, List<String> activityIdList, Long currentActivityId, Long memberId) throws BPMException {
        workflowInnerApiManager.deleteNodeFromDB(processId, activityIdList, currentActivityId, memberId);
    }


    /**
     * Forwards the boxed case id.
     */
    public void moveHistoryCaseToRun(Long caseId) throws BPMException {
        workflowInnerApiManager.moveHistoryCaseToRun(caseId);
    }


    /**
     * Returns the member list; the flag goes on unchanged.
     */
    public List<V3xOrgMember> getUserList(String domain, BPMHumenActivity humenActivity, WorkflowBpmContext context, boolean isUseAdditonUserIds) throws BPMException {
        return workflowInnerApiManager.getUserList(domain, humenActivity, context, isUseAdditonUserIds);
    }


    /**
     * Seven arguments including the sendPhoneMessage flag; the String result comes from the inner
     * manager.
     */
    public String hasten(String processId, String activityId, String appName, List<String> personIds, String superviseId, String content, boolean sendPhoneMessage) {
        return workflowInnerApiManager.hasten(processId, activityId, appName, personIds, superviseId, content, sendPhoneMessage);
    }


    /**
     * Check keyed by a String work item id.
     */
    public String[] canWorkflowCurrentNodeSubmit(String workitemId) throws BPMException {
        return workflowInnerApiManager.canWorkflowCurrentNodeSubmit(workitemId);
    }

    /**
     * Same key as canWorkflowCurrentNodeSubmit.
     */
    public String[] canChangeNode(String workitemId) throws BPMException {
        return workflowInnerApiManager.canChangeNode(workitemId);
    }

    /**
     * Writes directly through DBAgent instead of the inner manager, so it works even if the setter
     * was never called, and it declares BusinessException. For example, (42L, 3) sets state 3 on
     * the CaseRunDAO row whose id is 42.
     */
    public void updateCaseRunState(Long caseId, int state) throws BusinessException {
        // The statement names the CaseRunDAO entity and uses named parameters :state and :caseId,
        // which the map below must supply under exactly those keys.
        String hql = "update CaseRunDAO set state =:state where id=:caseId";
        Map<String, Object> map = new HashMap<String, Object>();
        // The int state is autoboxed to Integer when it goes into the map.
        map.put("state", state);
        map.put("caseId", caseId);
        // Runs as a single bulk statement; the count it may report is not kept.
        DBAgent.bulkUpdate(hql, map);
    }


    /**
     * Returns the template for the boxed id.
     */
    public ProcessTemplete selectProcessTemplateById(Long templateId) throws BPMException {
        return workflowInnerApiManager.selectProcessTemplateById(templateId);
    }


    /**
     * Calls WorkflowUtil statically and returns its StringBuilder.
     */
    public StringBuilder getMemberNames(List<V3xOrgMember> members) {
        return WorkflowUtil.getMemberNames(members);
    }

    /**
     * Work item query, with the arguments ordered processId, caseId, activityId, performer, state.
     */
    public List<WorkItem> getWorkItemList(String processId, Long caseId, String activityId, String performer, int state) throws BPMException {
        return workflowInnerApiManager.getWorkItemList(processId, caseId, activityId, performer, state);
    }


    /**
     * History query whose order differs: performer comes first, so the two methods cannot be
     * swapped without reordering.
     */
    public List<WorkItem> getHistoryWorkitemList(String performer, String processId, Long caseId, String activityId, int state) throws BPMException {
        return workflowInnerApiManager.getHistoryWorkitemList(performer, processId, caseId, activityId, state);
    }


    /**
     * Returns the inner manager's list for the boxed case id.
     */
    public List<WorkItem> findUnfinishWorkitem(Long caseId) throws BPMException {
        return workflowInnerApiManager.findUnfinishWorkitem(caseId);
    }


    /**
     * Converts role objects into plain maps, each with exactly the keys roleName and roleText,
     * keeping the list order and any duplicates.
     */
    public List<Map<String, String>> getWorkflowCustomRoleList() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        List<WorkflowCustomRoleManager> customRoles = workflowInnerApiManager.getWorkflowCustomRoleList();
        // Null and empty both end here with a new empty list, so callers never receive null.
        if (customRoles == null || customRoles.isEmpty()) {
            return list;
        }

        // One map per role; for example, two roles yield a list of two maps in the same order.
        for (WorkflowCustomRoleManager role : customRoles) {
            Map<String, String> map = new HashMap<String, String>();
            // HashMap permits null values, so a null role name or text is stored as a null value.
            map.put("roleName", role.getRoleName());
            map.put("roleText", role.getRoleText());
            list.add(map);
        }
        return list;
    }


    /**
     * Returns the XML String the inner manager produces.
     */
    public String removeNFFlag(String processXml) {
        return workflowInnerApiManager.removeNFFlag(processXml);
    }

    /**
     * Boolean check on a node object.
     */
    public boolean isBlankNode(BPMAbstractNode bpmActivity) {
        return workflowInnerApiManager.isBlankNode(bpmActivity);
    }


    /**
     * Node check, the pair of isJoin.
     */
    public boolean isSplit(BPMAbstractNode node) {
        return workflowInnerApiManager.isSplit(node);
    }


    /**
     * Pair of isSplit.
     */
    public boolean isJoin(BPMAbstractNode node) {
        return workflowInnerApiManager.isJoin(node);
    }


    /**
     * Calls WorkflowUtil statically; the old-to-new id map is handed on as the same instance.
     */
    public String replaceWorkflowXmlId(String xml, Map<String, String> old2NewIdMap) {
        return WorkflowUtil.replaceWorkflowXmlId(xml, old2NewIdMap);
    }


    /**
     * Calls WorkflowUtil statically and may throw BPMException.
     */
    public String deleteSuperNodeInProcess(String processXml) throws BPMException {
        return WorkflowUtil.deleteSuperNodeInProcess(processXml);
    }


    /**
     * Loads templates for a list of ids.
     */
    public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> templateIds) throws BPMException {
        return workflowInnerApiManager.selectProcessTemplateByIdList(templateIds);
    }


    /**
     * Saves the list for the module type.
     */
    public void saveImportedProcessTemplate(String moduleType, List<ProcessTemplete> templeteList) throws BPMException {
        workflowInnerApiManager.saveImportedProcessTemplate(moduleType, templeteList);
    }


    /**
     * Keyed by a String template id.
     */
    public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String newflowTempleteId) throws BPMException {
        return workflowInnerApiManager.getAllSubProcessSettingByNewflowTempleteId(newflowTempleteId);
    }


    /**
     * Saves the given list of settings.
     */
    public void saveSubProcessSetting(List<SubProcessSetting> subProcessList) throws BPMException {
        workflowInnerApiManager.saveSubProcessSetting(subProcessList);
    }


    /**
     * Process and case are saved together in one call.
     */
    public void saveProcess(BPMProcess process, BPMCase theCase) throws BPMException {
        workflowInnerApiManager.saveProcess(process, theCase);
    }


    /**
     * Case-only save.
     */
    public void saveCase(BPMCase theCase) throws BPMException {
        workflowInnerApiManager.saveCase(theCase);
    }


    /**
     * Saves the list of work items.
     */
    public void saveWorkitems(List<WorkItem> items) throws BPMException {
        workflowInnerApiManager.saveWorkitems(items);
    }


    /**
     * Object-based update, unlike the String-id overload near the top.
     */
    public void updateProcessTemplate(ProcessTemplete pt) throws BPMException {
        workflowInnerApiManager.updateProcessTemplate(pt);
    }


    /**
     * Looks a setting up by boxed id.
     */
    public SubProcessSetting getSubProcessSettingById(Long id) throws BPMException {
        return workflowInnerApiManager.getSubProcessSettingById(id);
    }


    /**
     * Updates the given setting.
     */
    public void updateSubProcessSetting(SubProcessSetting subProcess) throws BPMException {
        workflowInnerApiManager.updateSubProcessSetting(subProcess);
    }


    /**
     * Deletes the templates with the listed ids.
     */
    public void deleteWorkflowTemplateByIds(List<Long> ids) throws BPMException {
        workflowInnerApiManager.deleteWorkflowTemplateByIds(ids);
    }


    /**
     * Deletes the settings for the listed template ids.
     */
    public void deleteSubProcessSettingByTemplateIds(List<Long> tempalteIds) throws BPMException {
        workflowInnerApiManager.deleteSubProcessSettingByTemplateIds(tempalteIds);
    }


    /**
     * Lock aimed at step-back, combining the context with action, event, permissionAccount and
     * configCategory.
     */
    public String[] lockWorkflowForStepBack(WorkflowBpmContext context, int action, String event, String permissionAccount, String configCategory) throws BPMException {
        return workflowInnerApiManager.lockWorkflowForStepBack(context, action, event, permissionAccount, configCategory);
    }


    /**
     * Eight String arguments; only event comes first, as in executeWorkflowBeforeEvent.
     */
    public String exeWorkflowBeforeEvent(String event, String bussinessId, String affairId, String processTemplateId, String processId, String activityId, String formData,
            String appName) {
        return workflowInnerApiManager.exeWorkflowBeforeEvent(event, bussinessId, affairId, processTemplateId, processId, activityId, formData, appName);
    }


    /**
     * Returns the extension manager for the application name.
     */
    public WorkFlowAppExtendManager getWorkFlowAppExtendManager(String appName) {
        return workflowInnerApiManager.getWorkFlowAppExtendManager(appName);
    }


    /**
     * Returns the form data manager for the application name.
     */
    public WorkflowFormDataMapManager getWorkflowFormDataMapManager(String appName) {
        return workflowInnerApiManager.getWorkflowFormDataMapManager(appName);
    }


    /**
     * Keyed by org ids.
     */
    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> orgIds) {
        return workflowInnerApiManager.getProcessTemplateNodeSimpleBOsByOrgIds(orgIds);
    }


    /**
     * Keyed by template ids, with the user and account ids first.
     */
    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long userId, Long accountId, List<Long> processTemplateIds) {
        return workflowInnerApiManager.getProcessTemplateNodeSimpleBOsByIds(userId, accountId, processTemplateIds);
    }


    /**
     * Returns the members for the role id and start user.
     */
    public List<V3xOrgMember> getMembersByRoleId(String roleId, Long startUserId) {
        return workflowInnerApiManager.getMembersByRoleId(roleId, startUserId);
    }


    /**
     * Returns the display name for the name and account.
     */
    public String getRoleShowNameByName(String name, Long accountId) throws BPMException {
        return workflowInnerApiManager.getRoleShowNameByName(name, accountId);
    }


    /**
     * Returns the inner manager's array for type, id and default name.
     */
    public String[] getNameByEntity(String type, String id, String defaultName) throws BPMException {
        return workflowInnerApiManager.getNameByEntity(type, id, defaultName);
    }


    /**
     * Takes a primitive case id and a String activity id.
     */
    public String getLastPerformerOfActivity(long caseId, String id) throws BPMException {
        return workflowInnerApiManager.getLastPerformerOfActivity(caseId, id);
    }


    /**
     * Returns the status String for the two Strings.
     */
    public String getPersonStatus(String addition, String partyId) throws BPMException {
        return workflowInnerApiManager.getPersonStatus(addition, partyId);
    }


    /**
     * Returns the inner manager's map for the node and form app.
     */
    public Map<String, Object> checkNodeStatus4FormField(BPMAbstractNode node, String newFormApp) throws BPMException {
        return workflowInnerApiManager.checkNodeStatus4FormField(node, newFormApp);
    }


    /**
     * Boolean check between two form app ids.
     */
    public boolean isCurrentFormConfigDynamicForm(String currentFormAppId, String baseFormAppId) {
        return workflowInnerApiManager.isCurrentFormConfigDynamicForm(currentFormAppId, baseFormAppId);
    }


    /**
     * Boolean check between a department and a post.
     */
    public boolean getDeptAndPostRelation(Long departmentId, Long postId) {
        return workflowInnerApiManager.getDeptAndPostRelation(departmentId, postId);
    }


    /**
     * Passes the case, the XML and the process id, in that order.
     */
    public String repairProcessData(BPMCase theCase, String processXml, String processId) {
        return workflowInnerApiManager.repairProcessData(theCase, processXml, processId);
    }


    /**
     * Builds a work item from the affairs given; the int itemNum goes second.
     */
    public WorkItem createWorkItemForException(Long workitemId, int itemNum, Long caseId, String processId, CtpAffair myAffair, List<CtpAffair> affairs) {
        return workflowInnerApiManager.createWorkItemForException(workitemId, itemNum, caseId, processId, myAffair, affairs);
    }


    /**
     * Loads settings for a list of template ids.
     */
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateProcessIdList) throws BPMException {
        return workflowInnerApiManager.getAllSubProcessSettingByTemplateId(templateProcessIdList);
    }


    /**
     * Clears the result cache for the token.
     */
    public void removeWorkflowMatchResultCache(String matchRequestToken) throws BPMException {
        workflowInnerApiManager.removeWorkflowMatchResultCache(matchRequestToken);
    }


    /**
     * Returns the String the inner manager produces for the node and type.
     */
    public String repairNodeDeleteState(String processId, String nodeId, String type) {
        return workflowInnerApiManager.repairNodeDeleteState(processId, nodeId, type);
    }


    /**
     * Id first, then process object.
     */
    public void updateProcess(String processId, BPMProcess process) throws BPMException {
        workflowInnerApiManager.updateProcess(processId, process);
    }


    /**
     * Paired with beforeReliveProcess below, which takes the same three Strings.
     */
    public String[] reliveProcess(String appName, String processId, String caseId) throws BPMException {
        return workflowInnerApiManager.reliveProcess(appName, processId, caseId);
    }


    /**
     * Returns a count as a String, not a number.
     */
    public String getAllWorkflowBugCountByAccountId(Long accountId) {
        return workflowInnerApiManager.getAllWorkflowBugCountByAccountId(accountId);
    }


    /**
     * The map is handed on as the same instance.
     */
    public void setAlreadyDeal(Map<String, String> map) throws BusinessException {
        workflowInnerApiManager.setAlreadyDeal(map);
    }


    /**
     * The map is handed on as the same instance.
     */
    public void saveWorkflowBugReport(Map<String, Object> bugDataMap) throws BPMException {
        workflowInnerApiManager.saveWorkflowBugReport(bugDataMap);
    }


    /**
     * Returns a String of ids built from the XML and ids given.
     */
    public String getWorkflowUsedMessageRuleIds(String processXml, String processId, String processTemplateId) throws BPMException {
        return workflowInnerApiManager.getWorkflowUsedMessageRuleIds(processXml, processId, processTemplateId);
    }


    /**
     * Same arguments as getWorkflowUsedMessageRuleIds, for a different kind of rule.
     */
    public String getWorkflowUsedDealTermRuleIds(String processXml, String processId, String processTemplateId) throws BPMException {
        return workflowInnerApiManager.getWorkflowUsedDealTermRuleIds(processXml, processId, processTemplateId);
    }


    /**
     * Takes the same arguments as reliveProcess.
     */
    public String[] beforeReliveProcess(String appName, String processId, String caseId) throws BPMException {
        return workflowInnerApiManager.beforeReliveProcess(appName, processId, caseId);
    }


    /**
     * Passes the list of work item ids with the process and case ids.
     */
    public void updateItemFinsihedBatch(String processId, String caseId, List<Long> workItemIds) {
        workflowInnerApiManager.updateItemFinsihedBatch(processId, caseId, workItemIds);
    }


    /**
     * Returns the ids for the boxed main process id.
     */
    public List<Long> getSubProcessRunningIdsByMainProcessId(Long mainProcessId) throws BPMException {
        return workflowInnerApiManager.getSubProcessRunningIdsByMainProcessId(mainProcessId);
    }
}
