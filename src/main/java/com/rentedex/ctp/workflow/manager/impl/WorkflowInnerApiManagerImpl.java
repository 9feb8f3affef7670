package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.lock.manager.LockState;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.dao.IProcessRunningDao;
import com.rentedex.ctp.workflow.dao.IProcessTemplateDao;
import com.rentedex.ctp.workflow.enums.LockAction;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.manager.WFProcessPropertyManager;
import com.rentedex.ctp.workflow.manager.WorkflowBugReportManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowInnerApiManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.workflow.util.CalculateProcessNodePosition;
import com.rentedex.ctp.workflow.util.GenerationProcessNodeGraph;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.rest.resources.RentedexBPMAppHandler;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4AddNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4CreateImg;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Deal;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4DeleteNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4ReplaceItem;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4ReplaceNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4SpecifyBack;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Start;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4StepBack;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Tackback;
import com.rentedex.ctp.rest.resources.RentedexBPMHandResult;
import com.rentedex.ctp.workflow.bo.NodeSimpleBO;
import com.rentedex.ctp.workflow.event.WorkflowEventExecute;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;
import com.rentedex.ctp.workflow.vo.BPMRentedexPolicyVO;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;
import com.rentedex.ctp.workflow.wapi.CanBatchResult;
import com.rentedex.ctp.workflow.wapi.PopResult;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;

import org.apache.commons.logging.Log;

/**
 * The workflow's inner API (bean workflowInnerApiManager; the application API "wapi" hands its calls on to it), over
 * what the build has of the engine: process templates (ProcessTemplateManager), running processes and cases
 * (ProcessManager, CaseManager), work items (WorkItemManager), sub-process settings (SubProcessManager), workflow
 * locks (LockManager), the workflow's org look-ups (ProcessOrgManager), the template events (WFProcessPropertyManager),
 * the workflow bug reports (WorkflowBugReportManager) and the applications' extensions. The flow templates of a form
 * being edited are processes of its editing batch (ProcessTemplete.batchId, oldTemplateId the process replaced).
 * Process diagrams are drawn by the code's own renderer (CalculateProcessNodePosition, GenerationProcessNodeGraph);
 * the match logs of a request are kept in memory under its token until the request removes them.
 * Cases are run by the CaseRunner beside this class (over the running processes, the case store ICaseRunDao and the
 * work item list BPMWorkItemList): start from the context's process XML or a template, finish, temporary pending,
 * step back, take back, stop and repeal (cancelCase), and the REST hand-offs that start a template's flow, finish,
 * step back (also to a node named: transSpecifyBack, as the designer's step back to a chosen node) and take back a
 * work item, add and delete nodes of the running case, replace a node's people and hand a
 * work item to another member (the people of nodes sent as the designer's workflow_node_peoples_input); the check
 * before a node is sent on (transBeforeInvokeWorkFlow: the next human nodes, those no member can handle named invalid;
 * transCheckBrachSelectedWorkFlow: whether the member has chosen or left out each of them;
 * the simulation and the REST presubmit ask it), the before-events (executeWorkflowBeforeEvent, the process property
 * events' alerts), and for the simulation and the prediction: the other members' items of a node finished
 * (updateItemFinsihedBatch), a running case copied with its process and open items (saveProcess, saveCase,
 * saveWorkitems) and a process's running data removed (deleteWorkflowRunningDatasByProcessId); and goNext,
 * by which the main process monitor (MainProcessAwakenMonitorThread) takes a main case on from the node that waited for
 * its sub-processes (CaseRunner records a finished node's sub-processes; the collaboration's listener of
 * SUB_PROCESS_STARTED sends each and reports its case back through updateSubProcessRunning). awakeCase,
 * getMainProcessIdBySubProcessId, getSubProcessRunningIdsByMainProcessId and hasUnFinishedNewflow, whose only callers
 * are wapi methods nothing calls, throw. The rest of
 * the engine is nowhere in the code and throws UnsupportedOperationException naming the method: the wapi node changes
 * (addNode, deleteNode, replaceWorkItemMember(s): only wapi methods nothing calls reach them); so do the methods no
 * job reaches: the callers of most others are WorkflowApiManagerImpl
 * methods nothing calls, or form designer methods that no page, ajax white list or controller calls
 * (validateFormFieldBaseInfo, orgFieldIsInWorkFlow, validateWorkFlowCopy).
 */
public class WorkflowInnerApiManagerImpl implements WorkflowInnerApiManager {

    private static final Log LOG = CtpLogFactory.getLog(WorkflowInnerApiManagerImpl.class);

    private ProcessTemplateManager processTemplateManager;
    private IProcessTemplateDao processTemplateDao;
    private IProcessRunningDao processRunningDao;
    private ProcessManager processManager;
    private CaseManager caseManager;
    private WorkItemManager workItemManager;
    private SubProcessManager subProcessManager;
    private LockManager lockManager;
    private ProcessOrgManager processOrgManager;
    private WFProcessPropertyManager wfProcessPropertyManager;
    private WorkflowBugReportManager workflowBugReportManager;
    private ICaseRunDao caseRunDao;
    private BPMWorkItemList itemlist;

    public void setProcessTemplateManager(ProcessTemplateManager processTemplateManager) {
        this.processTemplateManager = processTemplateManager;
    }

    public void setProcessTemplateDao(IProcessTemplateDao processTemplateDao) {
        this.processTemplateDao = processTemplateDao;
    }

    public void setProcessRunningDao(IProcessRunningDao processRunningDao) {
        this.processRunningDao = processRunningDao;
    }

    public void setProcessManager(ProcessManager processManager) {
        this.processManager = processManager;
    }

    public void setCaseManager(CaseManager caseManager) {
        this.caseManager = caseManager;
    }

    public void setWorkItemManager(WorkItemManager workItemManager) {
        this.workItemManager = workItemManager;
    }

    public void setSubProcessManager(SubProcessManager subProcessManager) {
        this.subProcessManager = subProcessManager;
    }

    public void setLockManager(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
        this.processOrgManager = processOrgManager;
    }

    public void setWorkflowBugReportManager(WorkflowBugReportManager workflowBugReportManager) {
        this.workflowBugReportManager = workflowBugReportManager;
    }

    public void setWfProcessPropertyManager(WFProcessPropertyManager wfProcessPropertyManager) {
        this.wfProcessPropertyManager = wfProcessPropertyManager;
    }

    public void setCaseRunDao(ICaseRunDao caseRunDao) {
        this.caseRunDao = caseRunDao;
    }

    public void setItemlist(BPMWorkItemList itemlist) {
        this.itemlist = itemlist;
    }

    /** the node of the process; the start node for a blank id */
    private static BPMAbstractNode node(BPMProcess process, String nodeId) {
        if (process == null) {
            return null;
        }
        return Strings.isBlank(nodeId) || "start".equals(nodeId) ? process.getStart() : process.getActivityById(nodeId);
    }

    /** node id to node name of the process's activities */
    static Map<String, String> nodeNames(BPMProcess process) {
        Map<String, String> names = new LinkedHashMap<String, String>();
        if (process != null && process.getActivitiesList() != null) {
            for (Object o : process.getActivitiesList()) {
                BPMAbstractNode n = (BPMAbstractNode) o;
                names.put(n.getId(), n.getName());
            }
        }
        return names;
    }

    /** the events of a process template (its process property, type 0), when any are given */
    private void saveEvents(long processId, String eventJson) {
        if (Strings.isBlank(eventJson)) {
            return;
        }
        WFProcessProperty property = new WFProcessProperty();
        property.setIdIfNew();
        property.setProcessId(processId);
        property.setType(0);
        property.setValue(eventJson);
        wfProcessPropertyManager.insertProcessProperty(property);
    }

    /**
     * The match logs of the requests being matched: request token, node id, step or log key, its lines in the order
     * they were put; a request's logs stay until it is done with them (removeAllWorkflowMatchLogCache).
     */
    private static final Map<String, Map<String, Map<String, List<String>>>> MATCH_LOGS = new ConcurrentHashMap<String, Map<String, Map<String, List<String>>>>();

    private static List<String> matchLog(String token, String nodeId, String key) {
        Map<String, Map<String, List<String>>> nodes = MATCH_LOGS.get(token);
        if (nodes == null) {
            MATCH_LOGS.putIfAbsent(token, new ConcurrentHashMap<String, Map<String, List<String>>>());
            nodes = MATCH_LOGS.get(token);
        }
        String node = nodeId == null ? "" : nodeId;
        Map<String, List<String>> logs = nodes.get(node);
        if (logs == null) {
            nodes.putIfAbsent(node, new ConcurrentHashMap<String, List<String>>());
            logs = nodes.get(node);
        }
        List<String> lines = logs.get(key);
        if (lines == null) {
            logs.putIfAbsent(key, java.util.Collections.synchronizedList(new ArrayList<String>()));
            lines = logs.get(key);
        }
        return lines;
    }

    private String lockMessage(Lock lock) {
        return getLockMsg(String.valueOf(lock.getAction()), lockManager.getOwnerName(lock), lock.getFrom(), lock.getLockTime());
    }

    @Override
    public BPMProcess getTemplateProcess(Long templateId) throws BPMException {
        String xml = templateId == null ? null : processTemplateManager.selectProcessTempateXml(String.valueOf(templateId));
        return Strings.isBlank(xml) ? null : BPMProcess.fromXML(xml);
    }

    @Override
    public String getNodeFormViewAndOperationName(Long processTempleteId, String nodeId) throws BPMException {
        return getNodeFormViewAndOperationName(getTemplateProcess(processTempleteId), nodeId);
    }

    @Override
    public String getNodeFormViewAndOperationName(BPMProcess normalProcess,String nodeId) throws BPMException {
        BPMAbstractNode node = node(normalProcess, nodeId);
        return node == null || node.getRentedexPolicy() == null ? "" : node.getRentedexPolicy().getFormViewOperation();
    }

    @Override
    public String getNodeFormOperationName(Long processTempleteId, String nodeId) throws BPMException {
        return getNodeFormViewAndOperationName(getTemplateProcess(processTempleteId), nodeId);
    }

    @Override
    public String getNodeFormOperationNameFromRunning(String processId, String nodeId) throws BPMException {
        return getNodeFormViewAndOperationName(getBPMProcess(processId), nodeId);
    }

    @Override
    public String[] getNodePolicyInfos(String processTempleteId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodePolicyInfos");
    }

    @Override
    public String[] getNodePolicyInfosFromTemplate(Long processTempleteId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodePolicyInfosFromTemplate");
    }

    @Override
    public boolean isRelateNewflow(String processTemplateId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isRelateNewflow");
    }

    @Override
    public int getDealTermFromTemplate(Long processTempleteId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getDealTermFromTemplate");
    }

    @Override
    public int getDealTermFromRunning(String processId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getDealTermFromRunning");
    }

    @Override
    public String getNodeMutilFormOperationNameFromRunning(String processId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodeMutilFormOperationNameFromRunning");
    }

    @Override
    public long saveWorkflowTemplate(String name, String description, long category, String processXml, String identifier, String createUser) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveWorkflowTemplate");
    }

    @Override
    public long saveWorkflowTemplate(String name, String description, long category, String processXml, String identifier, String createUser, String remark) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveWorkflowTemplate");
    }

    @Override
    public void deleteWorkflowTemplate(long processTempleteId) throws BPMException {
        processTemplateManager.deleteWorkflowTemplate(processTempleteId);
    }

    @Override
    public void deleteWorkflowEvents(long processTempleteId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteWorkflowEvents");
    }

    @Override
    /** removes a process's running data (as the prediction its simulated copy): work items, case, running process */
    public void deleteWorkflowRunningDatasByProcessId(Long processId, Long caseId) throws BPMException {
        itemlist.deleteWorkitemsAndHistoryByProcessId(processId);
        caseRunDao.deleteCase(caseId);
        caseRunDao.deleteHistoryCasebyId(caseId);
        processRunningDao.deleteProcess(String.valueOf(processId));
    }

    @Override
    public String saveProcessXmlDraf(String instanceUuid, String currentUserId, String processXml) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveProcessXmlDraf");
    }

    @Override
    public String selectWrokFlowTemplateXml(String processTempleteId) throws BPMException {
        return processTemplateManager.selectProcessTempateXml(processTempleteId);
    }

    @Override
    public String selectWrokFlowTemplateXml(String processTempleteId,boolean doLock) throws BPMException {
        // the callers pass whether form field names are brought up to date: the stored XML is handed as it is
        return processTemplateManager.selectProcessTempateXml(processTempleteId);
    }

    @Override
    public String selectWrokFlowXml(String processId) throws BPMException {
        BPMProcess process = getBPMProcess(processId);
        return process == null ? null : process.toXML();
    }

    /** the case runner over this manager's stores */
    private CaseRunner runner() {
        return new CaseRunner(processRunningDao, caseRunDao, itemlist, workItemManager, processOrgManager);
    }

    /** the process of the context's XML; null without one (an existing case runs on its running process) */
    @Override
    public RunCaseResult transRunCase(WorkflowBpmContext ctx) throws BPMException {
        return runner().run(ctx, Strings.isBlank(ctx.getProcessXml()) ? null : BPMProcess.fromXML(ctx.getProcessXml()));
    }

    @Override
    public RunCaseResult transRunCaseFromTemplate(WorkflowBpmContext context) throws BPMException {
        String xml = processTemplateManager.selectProcessTempateXml(context.getProcessTemplateId());
        if (Strings.isBlank(xml)) {
            throw new BPMException("no process template " + context.getProcessTemplateId());
        }
        return runner().run(context, BPMProcess.fromXML(xml));
    }

    @Override
    public String[] finishWorkItem(WorkflowBpmContext ctx) throws BPMException {
        return runner().finish(ctx);
    }

    @Override
    public String[] transFinishWorkItem(WorkflowBpmContext ctx) throws BPMException {
        return runner().finish(ctx);
    }

    @Override
    public String[] stepBack(WorkflowBpmContext context) throws BPMException {
        return runner().stepBack(context);
    }

    @Override
    public int cancelCase(WorkflowBpmContext ctx) throws BPMException {
        return runner().cancel(ctx);
    }

    @Override
    public int takeBack(WorkflowBpmContext ctx) throws BPMException {
        return runner().takeBack(ctx);
    }

    @Override
    public void stopCase(WorkflowBpmContext ctx) throws BPMException {
        runner().stop(ctx);
    }

    @Override
    public void temporaryPending(WorkflowBpmContext ctx) throws BPMException {
        runner().temporaryPending(ctx);
    }

    @Override
    public String[] addNode(String caseId, String fixedXml, String nodeId, String nodeName, int nodeType, Map<Object,Object> conditionMap, String performerAddedIds, String userName, String applyReason) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.addNode");
    }

    @Override
    public String[] addNode(String caseId, String fixedXml, String nodeId, String nodeName, int nodeType, Map<Object,Object> conditionMap, String performerAddedIds, String userId, String applyReason, String nodeForm) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.addNode");
    }

    @Override
    public String[] addNode(String caseId, String fixedXml, String nodeId, String nodeName, int nodeType, Map<Object,Object> conditionMap, String performerAddedIds, String userName, String applyReason, String nodeForm, List<BPMHumenActivity> cancelNodeList) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.addNode");
    }

    @Override
    public String[] deleteNode(String fixedXml, String nodeId, String caseId, List<String> deletedNodeIds, String operator, String applyReason)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteNode");
    }

    @Override
    public String[] deleteNode(String processId, String fixedXml, String nodeId, List<String> deletedNodeIds, String operator, String applyReason, String caseId, String operatorName, String deleteReason)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteNode");
    }

    @Override
    public void readWorkItem(Long workItemId) throws BPMException {
        runner().read(workItemId);
    }

    @Override
    public CPMatchResultVO transBeforeInvokeWorkFlow(WorkflowBpmContext context, CPMatchResultVO vo)throws BPMException {
        // the running process, else the template's to start from, else the one sent
        BPMProcess process = Strings.isBlank(context.getProcessId()) ? null : getBPMProcess(context.getProcessId());
        String xml = process != null || Strings.isBlank(context.getProcessTemplateId()) ? context.getProcessXml()
                : processTemplateManager.selectProcessTempateXml(context.getProcessTemplateId());
        if (process == null && Strings.isBlank(xml)) {
            throw new BPMException("no process to match: " + context.getProcessId());
        }
        return runner().match(context, process != null ? process : BPMProcess.fromXML(xml), vo);
    }

    @Override
    public void awakeCase(WorkflowBpmContext context) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.awakeCase");
    }

    @Override
    public void deleteProcessXmlDraf(String processTempleteId,String instanceId, Long caseId, String deletUserId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteProcessXmlDraf");
    }

    @Override
    public String getWorkflowNodesInfo(String processId,String processTempleteId,CtpEnumBean wfStyle) throws BPMException {
        // as the bind designer passes them: the template's process, the app, the node policies; the start's name and
        // each human node's with its policy ("发起者、Ann(审批)"), "" for no process
        String xml = Strings.isBlank(processId) ? null : processTemplateManager.selectProcessTempateXml(processId);
        if (Strings.isBlank(xml)) {
            return "";
        }
        BPMProcess process = BPMProcess.fromXML(xml);
        StringBuilder info = new StringBuilder(process.getStart() == null ? "" : process.getStart().getName());
        for (Object o : process.getActivitiesList()) {
            if (o instanceof BPMHumenActivity) {
                BPMHumenActivity node = (BPMHumenActivity) o;
                info.append(info.length() == 0 ? "" : "、").append(node.getName());
                if (node.getRentedexPolicy() != null && Strings.isNotBlank(node.getRentedexPolicy().getName())) {
                    // the policy's label among the app's policies, else its name in the process
                    CtpEnumItem policy = wfStyle == null ? null : wfStyle.getItem(node.getRentedexPolicy().getId());
                    info.append('(').append(policy != null ? ResourceUtil.getString(policy.getShowvalue()) : node.getRentedexPolicy().getName()).append(')');
                }
            }
        }
        return info.toString();
    }

    @Override
    public String[] getWorkflowInfos(String processId,String processTempleteId,CtpEnumBean wfStyle) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowInfos");
    }

    @Override
    public String[] getWorkflowInfos(BPMProcess process, String processTempleteId, CtpEnumBean wfStyle) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowInfos");
    }

    @Override
    public List<String> getWorkflowUsedPolicyIds(String processId, String processTempleteId, String currentNodeId, String referName) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowUsedPolicyIds");
    }

    @Override
    public String getWorkflowRuleInfo(String templateId,String nodeId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowRuleInfo");
    }

    @Override
    public long insertWorkflowTemplate(String name, String description, String processXml, String identifier, String createUser, String extra, long categroyId, long orgAccountId)throws BPMException {
        return insertWorkflowTemplate(name, description, processXml, identifier, createUser, extra, categroyId, orgAccountId, null);
    }

    @Override
    public long insertWorkflowTemplate(String name, String description, String processXml, String identifier,String createUser, String extra, long categroyId, long orgAccountId, String remark) throws BPMException {
        // as the form binding passes them: module type, name, process XML, sub-process settings, rule content, creator,
        // form, batch of the editing session, events; a new process of the batch, kept when the form is saved
        long id = processTemplateDao.insertProcessTemplate(name, description, processXml, createUser, null, extra, categroyId, orgAccountId, 1);
        saveEvents(id, remark);
        ProcessTemplateManagerImpl.saveSubProcessSettings(id, identifier);
        return id;
    }

    @Override
    public long updateWorkflowTemplate(String name, String description, String processXml, String identifier, String createUser, String extra, long templateId, long categroyId, long orgAccountId) throws BPMException {
        return updateWorkflowTemplate(name, description, processXml, identifier, createUser, extra, templateId, categroyId, orgAccountId, null);
    }

    @Override
    public long updateWorkflowTemplate(String name, String description, String processXml, String identifier, String createUser, String extra, long templateId, long categroyId, long orgAccountId, String remark) throws BPMException {
        // as the form binding passes them: ..., form, batch, the process it replaces, events; the changed process is a
        // new process of the batch naming the one it replaces, into which the form's save writes it (saveWorkflowTemplates)
        long id = processTemplateDao.insertProcessTemplate(name, description, processXml, createUser, orgAccountId, extra, templateId, categroyId, 1);
        saveEvents(id, remark);
        ProcessTemplateManagerImpl.saveSubProcessSettings(id, identifier);
        return id;
    }

    @Override
    public long saveWorkflowTemplate(String name, String description, String processXml, String identifier, String createUser, String extra, long id, long categroyId, long orgAccountId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveWorkflowTemplate");
    }

    @Override
    public void deleteWorkflowTemplate(long processTempleteId,long orgAccountId) throws BPMException {
        // as the form binding passes them: the batch and the process of the template taken out of the form; the
        // batch's processes for it go (the saved one stays until the form is saved without it)
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("batchId", processTempleteId);
        params.put("id", orgAccountId);
        DBAgent.bulkUpdate("delete from ProcessTemplete pt where pt.batchId = :batchId and (pt.id = :id or pt.oldTemplateId = :id)", params);
    }

    @Override
    public void mergeWorkflowTemplate(long processTempleteId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.mergeWorkflowTemplate");
    }

    @Override
    public List<ProcessTemplete> saveWorkflowTemplates(long processTempleteId) throws BPMException {
        // the form is saved with its templates on the processes they had (the bind sets each back to its first, oldProId):
        // the last changed flow of the batch replacing a process is written into it, with its events and sub-process
        // settings, and the processes of the batch that replace others are dropped
        List<ProcessTemplete> saved = processTemplateDao.getProcessTemplateListByBatchId(processTempleteId);
        Map<Long, ProcessTemplete> replacedBy = new HashMap<Long, ProcessTemplete>();
        List<Long> replacing = new ArrayList<Long>();
        for (ProcessTemplete pt : saved) {
            if (pt.getOldTemplateId() != null && !pt.getOldTemplateId().equals(pt.getId())) {
                replacedBy.put(pt.getOldTemplateId(), pt);
                replacing.add(pt.getId());
            }
        }
        for (Map.Entry<Long, ProcessTemplete> first : replacedBy.entrySet()) {
            ProcessTemplete kept = replacing.contains(first.getKey()) ? null : processTemplateDao.selectProcessTemplateById(first.getKey());
            ProcessTemplete last = first.getValue();
            while (kept != null && replacedBy.containsKey(last.getId())) {
                last = replacedBy.get(last.getId());
            }
            if (kept != null) {
                kept.setWorkflow(last.getWorkflow());
                kept.setProcessName(last.getProcessName());
                kept.setWorkflowRule(last.getWorkflowRule());
                processTemplateDao.updateProcessTemplate(kept);
                DBAgent.bulkUpdate("delete from WFProcessProperty p where p.processId = ? and p.type = 0", kept.getId());
                DBAgent.bulkUpdate("update WFProcessProperty p set p.processId = ? where p.processId = ? and p.type = 0", kept.getId(), last.getId());
                subProcessManager.deleteSubProcessSettingByTemplateIds(Collections.singletonList(kept.getId()));
                DBAgent.bulkUpdate("update SubProcessSetting s set s.templeteId = ? where s.templeteId = ?", kept.getId(), last.getId());
            }
        }
        processTemplateDao.deleteProcessTemplateByIds(replacing);
        subProcessManager.deleteSubProcessSettingByTemplateIds(replacing);
        return saved;
    }

    @Override
    public void deleteWorkflowTemplates(long processTempleteId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteWorkflowTemplates");
    }

    @Override
    public String[] getNodePolicyIdAndName(String processTemplateId, String nodeId, String label) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodePolicyIdAndName");
    }

    @Override
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long,String> formIds, Long orgId,Map<String,String> nameList,int saveOperate) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.cloneWorkflowFormTemplateById");
    }

    @Override
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long,String> formIds, Long orgId,Map<String,String> nameList,Map<String,String>objectIdList,int saveOperate) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.cloneWorkflowFormTemplateById");
    }

    @Override
    public Long cloneWorkflowTemplateById(Long id, int copyType) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.cloneWorkflowTemplateById");
    }

    @Override
    public Map<String,String> exportWorkFlow(List<String> templates)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.exportWorkFlow");
    }

    @Override
    public Map<String,String> importWorkFlow(File[] templates)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.importWorkFlow");
    }

    @Override
    public Map<String,String> importWorkFlow(File[] templates, Map<String,String> file2UseFlag)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.importWorkFlow");
    }

    @Override
    public Map<String,String> setWorkflowUseFlag(List<String> ids, int useFlag)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.setWorkflowUseFlag");
    }

    @Override
    public void deleteJunkDataOfWorkflowTemplates(long processTempleteId) throws BPMException {
        // the form designer passes the form whose unused process templates are dropped
        processTemplateManager.deleteJunkDataOfWorkflowTemplates(processTempleteId);
    }

    @Override
    public BPMProcess getBPMProcess(String processId) throws BPMException {
        return processManager.getRunningProcess(processId);
    }

    @Override
    public BPMProcess getBPMProcessHis(String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getBPMProcessHis");
    }

    @Override
    public BPMProcess getBPMProcess(String processId, Long orgId) throws BPMException {
        return processManager.getRunningProcess(processId);
    }

    @Override
    public BPMCase getBPMCaseByProcessId(String processId)throws BPMException {
        return caseManager.getCaseOrHistoryCaseByProcessId(processId);
    }

    @Override
    public Object[] getNodeStatusForM1(long caseId)throws BPMException {
        // {node id: the state of its open item, else of its last; node id: {performer: state of his item}} of the
        // case's work items (the history's items have no store in the build: none of a case moved there)
        List<WorkitemDAO> items = itemlist.getWorkItemList(null, caseId, null, null, null, false);
        Map<String, Integer> nodes = new HashMap<String, Integer>();
        Map<String, Map<String, Integer>> nodeItems = new HashMap<String, Map<String, Integer>>();
        for (WorkitemDAO item : items == null ? Collections.<WorkitemDAO>emptyList() : items) {
            Integer open = nodes.get(item.getActivityId());
            if (open == null || (open.intValue() != 7 && open.intValue() != 41 && open.intValue() != 6)) {
                nodes.put(item.getActivityId(), item.getState());
            }
            if (!nodeItems.containsKey(item.getActivityId())) {
                nodeItems.put(item.getActivityId(), new HashMap<String, Integer>());
            }
            nodeItems.get(item.getActivityId()).put(item.getPerformer(), item.getState());
        }
        return new Object[] { nodes, nodeItems };
    }

    @Override
    public boolean isExecuteFinished(String processId, long nodeId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isExecuteFinished");
    }

    @Override
    public BPMActivity replaceWorkItemMember(String processId, long workItemId, String performerId,V3xOrgMember member)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.replaceWorkItemMember");
    }

    @Override
    public boolean hasUnFinishedNewflow(String processId, String nodeId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.hasUnFinishedNewflow");
    }

    @Override
    public boolean validateTemplate(Long templateId, String processXml)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.validateTemplate");
    }

    @Override
    public BPMRentedexPolicyVO getStartNodeFormPolicy(Long templateId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getStartNodeFormPolicy");
    }

    @Override
    public int checkWorkflowBatchOperation(String processId, String nodeId,long caseId, String userId, String readOnlyName, String fieldNamesName, long workItemId, String operation)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.checkWorkflowBatchOperation");
    }

    @Override
    public CanBatchResult checkWorkflowBatchOperationWithMsg(String processId, String nodeId,long caseId, String userId, String caseLogId, String operation, long workItemId, String processLogAction)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.checkWorkflowBatchOperationWithMsg");
    }

    @Override
    public WorkItem getWorkItemById(String processId,long workItemId)throws BPMException {
        // the callers pass the application name first, as WorkItemManager.getWorkItemById takes it
        return workItemManager.getWorkItemById(processId, workItemId);
    }

    @Override
    public String[] lockWorkflowProcess(String processId, String userId,int type)throws BPMException {
        return lockWorkflowProcess(processId, userId, type, null, false);
    }

    @Override
    public String[] lockWorkflowProcess(String processId, String userId, int processType, String URL) throws BPMException {
        return lockWorkflowProcess(processId, userId, processType, URL, false);
    }

    @Override
    public String[] lockWorkflowProcess(String processId, String userId, int processType, String URL, boolean force) throws BPMException {
        // processType is the lock action (LockAction), URL where the lock is taken from (e.g. "WXT")
        long resourceId = Long.parseLong(processId);
        long owner = Long.parseLong(userId);
        if (force) {
            lockManager.unlock(resourceId, processType);
        }
        Lock blocking = null;
        List<Lock> locks = lockManager.getLocks(resourceId);
        if (locks != null) {
            for (Lock lk : locks) {
                if (lk == null || lk.getOwner() == owner) {
                    continue;
                }
                if (!LockState.effective_lock.equals(lockManager.isValid(lk))) {
                    // an invalid lock is taken away, as the main process monitor does
                    lockManager.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
                } else if (lk.getAction() != LockAction.Content.getKey() && lk.getAction() != LockAction.Attachment.getKey()
                        && lk.getAction() != -1) {
                    blocking = lk;
                }
            }
        }
        if (blocking != null) {
            return new String[] { "false", lockMessage(blocking) };
        }
        boolean locked = lockManager.lock(owner, resourceId, processType, URL);
        if (!locked) {
            Lock other = lockManager.getLock(resourceId, processType);
            return new String[] { "false", other == null ? "" : lockMessage(other) };
        }
        return new String[] { "true", "" };
    }

    @Override
    public String[] releaseWorkFlowProcessLock(String processId, String userId)throws BPMException {
        return releaseWorkFlowProcessLock(processId, userId, (String) null);
    }

    @Override
    public String[] releaseWorkFlowProcessLock(String processId,String userId,String URL)throws BPMException {
        if (Strings.isBlank(processId) || Strings.isBlank(userId)) {
            return new String[] { "false", "" };
        }
        long resourceId = Long.parseLong(processId);
        long owner = Long.parseLong(userId);
        boolean released = false;
        List<Lock> locks = lockManager.getLocks(resourceId);
        if (locks != null) {
            for (Lock lk : locks) {
                if (lk != null && lk.getOwner() == owner && (URL == null || URL.equals(lk.getFrom()))) {
                    lockManager.unlock(owner, resourceId, lk.getAction());
                    released = true;
                }
            }
        }
        return new String[] { String.valueOf(released), "" };
    }

    @Override
    public String[] releaseWorkFlowProcessLock(String processId, String userId, int processType) throws BPMException {
        if (Strings.isBlank(processId) || Strings.isBlank(userId)) {
            return new String[] { "false", "" };
        }
        lockManager.unlock(Long.parseLong(userId), Long.parseLong(processId), processType);
        return new String[] { "true", "" };
    }

    @Override
    public String[] checkWorkFlowProcessLock(String processId,String userId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.checkWorkFlowProcessLock");
    }

    @Override
    public void updateSubProcessRunning(long id, String subProcessId, long subCaseId, String subStartUserId, String subStartUserName) throws BPMException {
        // as wapi.updateSubProcessRunning passes them: the running sub-process the case runner recorded, and the case
        // of the new flow the application sent for it, with its sender
        SubProcessRunning sub = subProcessManager.getSubProcessRunningById(id);
        sub.setSubProcessProcessId(subProcessId);
        sub.setSubProcessCaseId(subCaseId);
        sub.setSubProcessSenderId(Long.valueOf(subStartUserId));
        sub.setSubProcessSender(subStartUserName);
        sub.setUpdateTime(new Date());
        subProcessManager.updateSubProcessRunning(sub);
    }

    @Override
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(String processXml, String attr)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isHaveFormFieldNodeByAttrAndProcessXML");
    }

    @Override
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(long processId, String attr)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isHaveFormFieldNodeByAttrAndProcessXML");
    }

    @Override
    public boolean isHaveFormAttrByProcessTemplateIdsAndAttr(List<Long> templateIds, String orgAccountIdAndFormIds)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isHaveFormAttrByProcessTemplateIdsAndAttr");
    }

    @Override
    public String[] selectProcessTemplateXMLForClone(String processId, String nodeId, String changeType, String currentUserId, String startNodeId, String endNodeId, String componentRelateIds) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.selectProcessTemplateXMLForClone");
    }

    @Override
    public boolean isExchangeNode(String processTemplateId, String nodeId, String operationToken,long caseId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isExchangeNode");
    }

    @Override
    public String[] canWorkflowCurrentNodeSubmit(String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canWorkflowCurrentNodeSubmit");
    }

    @Override
    public List<String> isWorkflowTemplateHasOperationId(List<String> parameterList, Long templateId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isWorkflowTemplateHasOperationId");
    }

    @Override
    public boolean isInSpecialStepBackStatus(long caseId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isInSpecialStepBackStatus");
    }

    @Override
    public boolean isInSpecialStepBackStatus(long caseId,boolean checkWrongData)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isInSpecialStepBackStatus");
    }

    @Override
    public Long getMainProcessIdBySubProcessId(Long caseId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getMainProcessIdBySubProcessId");
    }

    @Override
    public List<Long> getSubProcessRunningIdsByMainProcessId(Long caseId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getSubProcessRunningIdsByMainProcessId");
    }

    @Override
    public int getHandSelectOptionsNumber(BPMProcess process, String processXML, String userId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getHandSelectOptionsNumber");
    }

    @Override
    public long insertWorkflowTemplate(String name, String description, String identifier, String createUser, String extra) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.insertWorkflowTemplate");
    }

    @Override
    public long updateWorkflowTemplate(long templateId, String name, String description, String identifier, String createUser, String extra)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.updateWorkflowTemplate");
    }

    @Override
    public boolean isNodeDelete(long processId, String nodeId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isNodeDelete");
    }

    @Override
    public boolean isNodeDelete(long processId, String nodeId, boolean needProcessXml)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isNodeDelete");
    }

    @Override
    public boolean transCheckBrachSelectedWorkFlow(WorkflowBpmContext context, String processXML, Set<String> pbranches, Set<String> nobranches, Set<String> unConditions, Set<String> checkLevel) throws BPMException {
        // as the REST presubmit passes them: the node the member checked, the nodes selected, not selected, informed, and
        // the informed nodes of this choice; the choice is done when each next human node of the context's node is
        // selected, left out or informed
        Set<String> next = transBeforeInvokeWorkFlow(context, new CPMatchResultVO()).getAllSelectNodes();
        if (Strings.isNotBlank(processXML) && !next.contains(processXML)) {
            throw new BPMException("the node " + processXML + " does not follow the node " + context.getCurrentActivityId());
        }
        Set<String> chosen = new HashSet<String>();
        chosen.add(processXML);
        for (Set<String> nodes : Arrays.asList(pbranches, nobranches, unConditions, checkLevel)) {
            if (nodes != null) {
                chosen.addAll(nodes);
            }
        }
        return chosen.containsAll(next);
    }

    @Override
    public String[] canWorkflowCurrentNodeSubmit(BPMProcess process, BPMCase bpmCase, WorkItem workItem) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canWorkflowCurrentNodeSubmit");
    }

    @Override
    public List<ValidateResultVO> validateWorkflowForBusinessGenerator(long templateId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.validateWorkflowForBusinessGenerator");
    }

    @Override
    public String getWorkflowProcessEventValue(Long templateId) {
        // the events of the template (its process property, type 0, as WorkflowEventExecute reads it), "" when none
        WFProcessProperty property = templateId == null ? null : wfProcessPropertyManager.getTemplateProcessPropertyByProcessId(templateId);
        return property == null || property.getValue() == null ? "" : property.getValue();
    }

    @Override
    public boolean hasWorkflowProcessEventValue(Long templateId, boolean containsNODE_RENAME) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.hasWorkflowProcessEventValue");
    }

    @Override
    public String[] validateProcessTemplateXMLForEgg(String newProcessXml, String orgId, String transactor , String transactorName, String transactName, String reason)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.validateProcessTemplateXMLForEgg");
    }

    @Override
    public boolean isProcessTemplateOk(String templateId, String newProcessXml, String isBusinessGenerator, String jsonStr)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isProcessTemplateOk");
    }

    @Override
    public String[] isProcessTemplatesOk(String newProcessXml, String userId, String reason, String[] templateIds)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isProcessTemplatesOk");
    }

    @Override
    public List<WFMoreSignSelectPerson> findMoreSignPersons(String processId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.findMoreSignPersons");
    }

    @Override
    public PopResult isPop(WorkflowBpmContext ctx) throws BPMException {
        // a person chooses when a next human node has nobody to handle it, or a link on the way to the next human nodes
        // is a branch (the case runner evaluates no condition: it takes the branches chosen)
        BPMProcess process = getBPMProcess(ctx.getProcessId());
        if (process == null) {
            throw new BPMException("no running process " + ctx.getProcessId());
        }
        CPMatchResultVO vo = runner().match(ctx, process, new CPMatchResultVO());
        PopResult result = new PopResult();
        result.setPopResult(String.valueOf(!vo.getInvalidateActivityMap().isEmpty() || CaseRunner.branches(ctx, process)));
        return result;
    }

    @Override
    public int getSuperNodeStatus( String superNodeId, String processSubject) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getSuperNodeStatus");
    }

    @Override
    public String getNodeFormOperationNameFromRunning(String processId, String nodeId, boolean formRole)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodeFormOperationNameFromRunning");
    }

    @Override
    public List<V3xOrgMember> getUserListForNodeReplace(String processId, String nodeId, Long itemId, Long userId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getUserListForNodeReplace");
    }

    @Override
    public Object[] replaceWorkItemMembers(boolean isReal, Long userId, String processXML, long workItemId, String nodeId, List<V3xOrgMember> members, boolean isTrans) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.replaceWorkItemMembers");
    }

    @Override
    public void moveWorkitemHistoryToRun(Long caseId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.moveWorkitemHistoryToRun");
    }

    @Override
    public String getWorkflowNodeRelationInfoJsonForSass(String processId, String processXml, String nodeId, String nodeName) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowNodeRelationInfoJsonForSass");
    }

    @Override
    public String getWorkflowJsonForMobile(boolean isTemplate, String processXml, String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowJsonForMobile");
    }

    @Override
    public String getWorkflowJsonForMobileNoMembers(boolean isTemplate, String processXml, String processId,String nodeId, String userId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowJsonForMobileNoMembers");
    }

    @Override
    public String getWorkflowJsonForMobile(String processId, List<String> additionalNodeIds, String processTemplateId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowJsonForMobile");
    }

    @Override
    public String getWorkflowXMLForMobile(boolean isTemplate, String processXml, String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowXMLForMobile");
    }

    @Override
    public String canTakeBack(String formData, String nodeId, String userId, String processLogAction) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canTakeBack");
    }

    @Override
    public String freeAddNode(String processId, String processXml, String currentNodeId, String currentUserId, String addNodeInformation, String nodeForm, String applyReason, String caseId, String workItemId, String processTemplateId, List<BPMHumenActivity> cancelNodeList) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.freeAddNode");
    }

    @Override
    public String freeDeleteNode(String processId, String deleteNodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.freeDeleteNode");
    }

    @Override
    public String[] freeReplaceNode(String processId, String currentNodeId, String replaceNodeIds, String currentUserId, String applyReason, Long currentSubProcessId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.freeReplaceNode");
    }

    @Override
    public String freeChangeNodeProperty(String processId, String deleteNodeIds, String notifyNodeIds, boolean isC2C3, List<String> nodeIds, Long caseId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.freeChangeNodeProperty");
    }

    @Override
    public List<BPMAbstractNode> getHumenNodeInOrderFromId(String processId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getHumenNodeInOrderFromId");
    }

    @Override
    public List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess process)throws BPMException {
        // the human nodes from the start along the transitions, each once, in the order they are reached
        List<BPMAbstractNode> result = new ArrayList<BPMAbstractNode>();
        if (process == null || process.getStart() == null) {
            return result;
        }
        Set<String> seen = new HashSet<String>();
        LinkedList<BPMAbstractNode> queue = new LinkedList<BPMAbstractNode>();
        queue.add(process.getStart());
        while (!queue.isEmpty()) {
            BPMAbstractNode node = queue.removeFirst();
            if (!seen.add(node.getId())) {
                continue;
            }
            if (node instanceof BPMHumenActivity) {
                result.add(node);
            }
            List down = node.getDownTransitions();
            if (down != null) {
                for (Object t : down) {
                    BPMAbstractNode to = ((BPMTransition) t).getTo();
                    if (to != null) {
                        queue.add(to);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<BPMAbstractNode> getHumenNodeInOrderFromXml(String processXml)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getHumenNodeInOrderFromXml");
    }

    @Override
    public String[] validateCurrentSelectedNode(String processId, String processXml, String CRNodeIds, String userId, String applyReason, String processTemplateId, String NPNameList, String currentNodeId, String currentWorkItemId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.validateCurrentSelectedNode");
    }

    @Override
    public boolean isNodeFormReadonly(String processId, String nodeId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isNodeFormReadonly");
    }

    @Override
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long orgId,boolean isInherit,Long userId,Long departmentId,List<String>roleNames,boolean isAlreadyLogin, ApplicationCategoryEnum... appEnums) throws BusinessException {
        return processTemplateManager.getCtpTemplateByOrgIdsAndCategory(orgId, isInherit, userId, departmentId, roleNames, isAlreadyLogin, appEnums);
    }

    @Override
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long userId, Long orgId,String type, ApplicationCategoryEnum... appEnums) throws BusinessException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getCtpTemplateByOrgIdsAndCategory");
    }

    @Override
    public String getBPMActivityDesc(Long processId, String activityId) {
        return processTemplateManager.getBPMActivityDesc(processId, activityId);
    }

    @Override
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache() {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getAllWorkflowMatchLogAndRemoveCache");
    }

    @Override
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String processId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getAllWorkflowMatchLogAndRemoveCache");
    }

    @Override
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String processId, String nodeId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getAllWorkflowMatchLogAndRemoveCache");
    }

    @Override
    public void putWorkflowMatchLogMatchStateToCache(String processId, String nodeId, String userId, int matchState) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogMatchStateToCache");
    }

    @Override
    public void putWorkflowMatchLogProcessModeToCache(String processId, String nodeId, String userId, List<String> processMode) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogProcessModeToCache");
    }

    @Override
    public void putWorkflowMatchLogNodeTypeToCache(String processId, String nodeId, String userId, String nodeType) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogNodeTypeToCache");
    }

    @Override
    public void putWorkflowMatchLogToCache(String processId, String nodeId, String userId, String logKey, List<String> logValueList) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogToCache");
    }

    @Override
    public void putWorkflowMatchLogMsgToCache(String processId, String nodeId, String userId, String logKey, String msg) {
        // as the callers pass them: the step, the request token, the node id, the node name, the message
        if (processId != null && nodeId != null && Strings.isNotBlank(msg)) {
            matchLog(nodeId, userId, processId).add(msg);
        }
    }

    @Override
    public void putWorkflowMatchLogToCacheHead(String processId, String nodeId, String userId, String logKey, List<String> logValueList) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogToCacheHead");
    }

    @Override
    public String getLockMsg(String processId, String nodeId, String userId, Long lockType) {
        // the callers pass the lock's action, the name of its owner, where it was taken and when
        String action = processId;
        String what = action;
        if (Strings.isNotBlank(action) && action.matches("-?\\d+")) {
            LockAction la = LockAction.valueOf(Integer.parseInt(action));
            if (la != null) {
                what = la.name();
            }
        }
        StringBuilder msg = new StringBuilder();
        msg.append(nodeId).append(" 正在处理此流程（").append(what).append("）");
        if (lockType != null && lockType.longValue() > 0) {
            msg.append("，锁定时间：").append(Datetimes.formatDatetime(new Date(lockType.longValue())));
        }
        if (Strings.isNotBlank(userId)) {
            msg.append("，来自：").append(userId);
        }
        return msg.toString();
    }

    @Override
    public void removeAllWorkflowMatchLogCache(String processId) {
        // as the callers pass it: the request token
        if (processId != null) {
            MATCH_LOGS.remove(processId);
        }
    }

    @Override
    public void putWorkflowMatchLogMatchNodeNameToCache(String processId, String nodeId, String name) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.putWorkflowMatchLogMatchNodeNameToCache");
    }

    @Override
    public String[] getNodeTypeName(BPMActivity activity, User user) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getNodeTypeName");
    }

    @Override
    public void saveMatchProcessLog(int type, String processId, String nodeId, BPMActivity activity, User user, String... logInfo) {
        // as the callers pass them: the match state, the request token, the process, the node matched, the member
        // matched for and the log's values; the node's state and its values go to the request's logs
        if (processId == null || activity == null) {
            return;
        }
        List<String> lines = matchLog(processId, activity.getId(), "matchState");
        lines.add(type + "|" + activity.getName() + "|" + (user == null ? "" : user.getName()) + "|" + nodeId);
        if (logInfo != null) {
            for (String info : logInfo) {
                lines.add(info);
            }
        }
    }

    /** the REST context of the member's act on a work item, with the branch conditions the request sends */
    private static WorkflowBpmContext restContext(RentedexBPMHandParam param, String workitemId) {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setAppName(param.getAppName());
        ctx.setCurrentWorkitemId(Strings.isBlank(workitemId) ? null : Long.valueOf(workitemId));
        V3xOrgMember member = param.getCurrentUser();
        if (member != null) {
            ctx.setCurrentUserId(String.valueOf(member.getId()));
            ctx.setCurrentUserName(member.getName());
            ctx.setCurrentAccountId(String.valueOf(member.getOrgAccountId()));
        }
        ctx.setConditionsOfNodes(param.getStringParam(RentedexBPMAppHandler.BPM_REQUEST_NODECONDITION));
        ctx.setBussinessId("-1"); // the hand-offs name no business document (-1: none), as super nodes need one
        return ctx;
    }

    /** the work item, when it is the current member's (as performer, or as finisher for a take back) */
    private WorkItem ownItem(WorkflowBpmContext ctx, RentedexBPMHandResult result) throws BPMException {
        WorkItem item = ctx.getCurrentWorkitemId() == null ? null : workItemManager.getWorkItemInfo(ctx.getCurrentWorkitemId());
        if (item == null || !(ctx.getCurrentUserId().equals(item.getPerformer()) || ctx.getCurrentUserId().equals(item.getFinisher()))) {
            result.setError("work item " + ctx.getCurrentWorkitemId() + " is not the member's");
            return null;
        }
        return item;
    }

    /** the case and its open work items after the act */
    private RentedexBPMHandResult caseResult(RentedexBPMHandResult result, long caseId, String processId) throws BPMException {
        result.addResultData(RentedexBPMAppHandler.BPM_RESPONSE_PROCESSID, processId);
        result.addResultData("caseId", String.valueOf(caseId));
        result.addResultData(RentedexBPMAppHandler.BPM_RESPONSE_WORKITEMS, runner().openItems(caseId));
        return result;
    }

    @Override
    public RentedexBPMHandResult transTakeBack(RentedexBPMHandParam4Tackback param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            if (takeBack(ctx) != 0) {
                result.setError("the work item cannot be taken back: the next node has acted or the flow is over");
            } else {
                caseResult(result, item.getCaseId(), item.getProcessId());
            }
        }
        return result;
    }

    /** steps the member's work item back to the node it names, as the designer's step back to a chosen node */
    @Override
    public RentedexBPMHandResult transSpecifyBack(RentedexBPMHandParam4SpecifyBack param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            ctx.setSelectTargetNodeId(param.getTargetNodeId());
            ctx.setSubmitStyleAfterStepBack(param.getStepbackStyle());
            try {
                result.addResultData("stepBackTo", stepBack(ctx)[1]);
                caseResult(result, item.getCaseId(), item.getProcessId());
            } catch (BPMException e) {
                result.setError(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public RentedexBPMHandResult transStepBack(RentedexBPMHandParam4StepBack param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            String[] back = stepBack(ctx);
            result.addResultData("stepBackTo", back[1]);
            caseResult(result, item.getCaseId(), item.getProcessId());
        }
        return result;
    }

    /** starts the flow of the template its number names (templateCode), sent by the current member */
    @Override
    public RentedexBPMHandResult transStartProcess(RentedexBPMHandParam4Start param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        String code = param.getStringParam(RentedexBPMAppHandler.BPM_REQUEST_TEMPLATECODE);
        CtpTemplate template = ((TemplateManager) AppContext.getBean("templateManager")).getTempleteByTemplateNumber(code);
        if (template == null || template.getWorkflowId() == null) {
            result.setError("no template with a flow numbered " + code);
            return result;
        }
        WorkflowBpmContext ctx = restContext(param, null);
        String masterId = param.getStringParam(RentedexBPMAppHandler.BPM_REQUEST_MASTERID);
        if (Strings.isNotBlank(masterId)) {
            // the record of the template's form saved as its body (capForm/saveOrUpdate): the collaboration sent with it
            ((com.rentedex.apps.collaboration.api.CollaborationApi) AppContext.getBean("collaborationApi")).transSendColl(null,
                    template.getId(), Long.valueOf(ctx.getCurrentUserId()), Long.valueOf(masterId), null, Long.valueOf(masterId));
            List<ColSummary> sent = DBAgent.find("from ColSummary where formRecordid = :m", Collections.singletonMap("m", (Object) Long.valueOf(masterId)));
            result.addResultData(RentedexBPMAppHandler.BPM_RESPONSE_SUBJECT, sent.get(0).getSubject());
            return caseResult(result, sent.get(0).getCaseId(), sent.get(0).getProcessId());
        }
        ctx.setStartUserId(ctx.getCurrentUserId());
        ctx.setStartUserName(ctx.getCurrentUserName());
        ctx.setStartAccountId(ctx.getCurrentAccountId());
        ctx.setCurrentActivityId("start");
        ctx.setCaseId(-1L);
        ctx.setProcessTemplateId(String.valueOf(template.getWorkflowId()));
        RunCaseResult run = transRunCaseFromTemplate(ctx);
        result.addResultData(RentedexBPMAppHandler.BPM_RESPONSE_SUBJECT, template.getSubject());
        return caseResult(result, Long.parseLong(run.getCaseId()), run.getProcessId());
    }

    /** finishes the member's work item */
    @Override
    public RentedexBPMHandResult transFinishOrZcdb(RentedexBPMHandParam4Deal param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            String[] next = finishWorkItem(ctx);
            result.addResultData("nextNodes", next[0]);
            caseResult(result, item.getCaseId(), item.getProcessId());
        }
        return result;
    }

    @Override
    public List<File> exportWorkflowDiagram(Long templateId, boolean isWPS) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.exportWorkflowDiagram");
    }

    @Override
    public List<File> generateWorkflowDiagramFiles(String processId, boolean isWPS) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.generateWorkflowDiagramFiles");
    }

    /** hands the member's open work item to the next member */
    @Override
    public RentedexBPMHandResult replaceItem(RentedexBPMHandParam4ReplaceItem param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            try {
                runner().replaceItem(ctx, param.getNextMemberId());
                caseResult(result, item.getCaseId(), item.getProcessId());
            } catch (BPMException e) {
                result.setError(e.getMessage());
            }
        }
        return result;
    }

    /** the people of the nodes a REST request sends (the designer's workflow_node_peoples_input) */
    private static Map<String, String[]> nodePeople(RentedexBPMHandParam param) throws BPMException {
        try {
            return com.rentedex.ctp.util.PopSelectParseUtil.getPopNodeSelectedValues(param.getStringParam("workflow_node_peoples_input"));
        } catch (Exception e) {
            throw new BPMException(e);
        }
    }

    /** the node of the case gets the people the request sends for it */
    @Override
    public RentedexBPMHandResult transReplaceNode(RentedexBPMHandParam4ReplaceNode param) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        try {
            runner().replaceNode(restContext(param, null), Long.parseLong(param.getCaseId()), param.getActivityId(), nodePeople(param).get(param.getActivityId()));
            caseResult(result, Long.parseLong(param.getCaseId()), param.getProcessId());
        } catch (BPMException e) {
            result.setError(e.getMessage());
        }
        return result;
    }

    /** deletes the nodes still to come of the member's case; submit type 0 only answers the changed process XML */
    @Override
    public RentedexBPMHandResult transDeleteNode(RentedexBPMHandParam4DeleteNode paramModel) throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(paramModel, paramModel.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            try {
                result.addResultData("processXml", runner().deleteNodes(ctx, paramModel.getActivityIdList(), !"0".equals(paramModel.getSubmitType())));
                caseResult(result, item.getCaseId(), item.getProcessId());
            } catch (BPMException e) {
                result.setError(e.getMessage());
            }
        }
        return result;
    }

    /** adds nodes for the people the request sends at the member's work item; submit type 0 only answers the XML */
    @Override
    public RentedexBPMHandResult transAddNode(RentedexBPMHandParam4AddNode param)throws BusinessException {
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        WorkflowBpmContext ctx = restContext(param, param.getWorkitemId());
        WorkItem item = ownItem(ctx, result);
        if (item != null) {
            try {
                result.addResultData("processXml", runner().addNodes(ctx, Integer.parseInt(param.getChangeType()), nodePeople(param), !"0".equals(param.getSubmitType())));
                caseResult(result, item.getCaseId(), item.getProcessId());
            } catch (BPMException e) {
                result.setError(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public RentedexBPMHandResult transCreateWorkflowImg(RentedexBPMHandParam4CreateImg param) throws BusinessException {
        // the diagram of a process template or of a running process (with its case's node states) as a PNG at the path,
        // which lies in the temp folder of the working directory (where the REST resource draws it)
        RentedexBPMHandResult result = new RentedexBPMHandResult();
        String xml = param.getProcessXml();
        CalculateProcessNodePosition calculate = new CalculateProcessNodePosition();
        if (Strings.isBlank(xml) && param.isRunning()) {
            xml = selectWrokFlowXml(param.getProcessId());
        } else if (Strings.isBlank(xml)) {
            xml = processTemplateManager.selectProcessTempateXml(param.getProcessId());
        }
        if (param.isRunning() && WorkflowUtil.isLong(param.getCaseId())) {
            calculate.setTheCase(caseManager.getCase(Long.valueOf(param.getCaseId())));
        }
        if (Strings.isBlank(xml)) {
            result.setError("no process " + param.getProcessId());
            return result;
        }
        try {
            if (param.getPath() == null || !new File(param.getPath()).getCanonicalPath().startsWith(new File("temp").getCanonicalPath() + File.separator)) {
                result.setError("the image path is outside the temp folder: " + param.getPath());
                return result;
            }
            GenerationProcessNodeGraph.generateGraph2D(calculate.analysisProcessData(xml), param.getPath(), new ArrayList<Object[]>());
        } catch (Exception e) {
            throw new BusinessException(e);
        }
        result.addResultData("imageFile", new File(param.getPath()));
        return result;
    }

    @Override
    public List<Long> getSubTemplateProcessIdByMainTempalteProcessId(Long mainTempalteProcessId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getSubTemplateProcessIdByMainTempalteProcessId");
    }

    @Override
    public List<Long> getMainTemplateProcessIdBySubTempalteProcessId(Long subTempalteProcessId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getMainTemplateProcessIdBySubTempalteProcessId");
    }

    @Override
    public List<NodeSimpleBO> getProcessNodeSimpleBOsByProcessId(Long processId)throws Exception {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getProcessNodeSimpleBOsByProcessId");
    }

    @Override
    public List<Long> getProcessTemplateIdBySuperNodeId(String superNodeId) throws BPMException {
        return processTemplateManager.getProcessTemplateIdBySuperNodeId(superNodeId);
    }

    @Override
    public Map<String, String> getTemplateProcessNodeIdAndName(Long templatId) {
        return processTemplateManager.getTemplateProcessNodeIdAndName(templatId);
    }

    @Override
    public Map<String, String> getRunningProcessNodeIdAndName(Long processId) {
        try {
            return nodeNames(processId == null ? null : getBPMProcess(String.valueOf(processId)));
        } catch (BPMException e) {
            LOG.error(e.getMessage(), e);
            return new LinkedHashMap<String, String>();
        }
    }

    @Override
    public void deleteSuperNodeInProcessTemplate(Long processTemplateId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteSuperNodeInProcessTemplate");
    }

    @Override
    public boolean getConditionValue(WorkflowBpmContext context, String type, String conditionVal) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getConditionValue");
    }

    @Override
    /** the before-event named (BeforeStart, BeforeFinishWorkitem, ...): the first alert of its handlers, or "" */
    public String executeWorkflowBeforeEvent(String event, WorkflowBpmContext context) {
        return WorkflowEventExecute.execute(event, context);
    }

    @Override
    public String[] canSpecialStepBack(String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canSpecialStepBack");
    }

    @Override
    public String[] lockWorkflowForStepBack(WorkflowBpmContext ctx, int lockType,String processId, String nodeId, String currentUserId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.lockWorkflowForStepBack");
    }

    @Override
    public String[] lockWorkflow(String wfInstanceId, String currentUserId, int lockType) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.lockWorkflow");
    }

    @Override
    public String[] lockWorkflow(String wfInstanceId, String currentUserId, int lock, String URL) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.lockWorkflow");
    }

    @Override
    public String[] changeCaseProcess(String oldXml, String[] nodeIds, String[] prevNodeNames, String[] prevNodeTypes, String[] prevUserIds, String[] prevOnePerformers, String[] moveIds, String[] movePerformerIds, String[] moveToNodeIds, String[] loopBackMoveIds, boolean dueCurrent, String[] filteredNodeIds, String needEdits, String formAppId, String formId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.changeCaseProcess");
    }

    @Override
    public String[] changeCaseProcess(String oldXml, String[] nodeIds, String[] prevNodeNames, String[] prevNodeTypes, String[] prevUserIds, String[] prevOnePerformers, String[] moveIds, String[] movePerformerIds, String[] moveToNodeIds, String[] loopBackMoveIds, boolean dueCurrent, String[] filteredNodeIds, String needEdits, String formAppId, String formId, String data, String currentNodeId, String currentUserId, String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.changeCaseProcess");
    }

    @Override
    public String[] saveModifyWorkflowData(String zdFieldLoopXML, String formData, String onlyProcessXml, String nodeId, String userId, String currentUserId, String shortXml) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveModifyWorkflowData");
    }

    @Override
    public String[] canChangeNode(String processId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canChangeNode");
    }

    @Override
    public String[] canStepBack(String processId, String formData, String currentUserId, String nodeId, String processLogAction, String workItemId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canStepBack");
    }

    @Override
    public String[] canStepBack(String processId, String formData, String currentUserId, String nodeId, String processLogAction, String workItemId, String isForward) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canStepBack");
    }

    @Override
    public void removeWorkflowMatchResultCache(String processId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.removeWorkflowMatchResultCache");
    }

    @Override
    public Map<String, Object> updateTemplateList(String onlyProcessXml, String oldProcessId, String formData, String loginUserId, String moveNodeIdsLog ) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.updateTemplateList");
    }

    @Override
    public Map<String, Object> updateTemplateList(String onlyProcessXml, String oldProcessId, String formData, String loginUserId, String moveNodeIdsLog, String docValues ) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.updateTemplateList");
    }

    @Override
    public Map<String, String> getExtendedClass(String identifier) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getExtendedClass");
    }

    @Override
    public String selectProcessTempateXml(String processTemplateId)throws BPMException {
        return processTemplateManager.selectProcessTempateXml(processTemplateId);
    }

    @Override
    public String[] getAcountExcludeElements(String processXml, String formData) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getAcountExcludeElements");
    }

    @Override
    public List<WorkflowDBSuperNode> getSuperNodeActionExtList() throws BusinessException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getSuperNodeActionExtList");
    }

    @Override
    public List<String> getWFProcessPropertyEventExtList(Long processId) throws BusinessException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWFProcessPropertyEventExtList");
    }

    @Override
    public WorkflowDBSuperNode getwoWorkflowDBSuperNodeById(Long snExtId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getwoWorkflowDBSuperNodeById");
    }

    @Override
    public void saveOrUpdateSuperNode(boolean need, WorkflowDBSuperNode setting) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveOrUpdateSuperNode");
    }

    @Override
    public void saveOrUpdateWFProcessProperty(Long processId,Long templeteId,String ext,String time,Integer latestSub,String latestNodeId,String preCaseWorkItemId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveOrUpdateWFProcessProperty");
    }

    @Override
    public List<WFProcessProperty> findProcessPropertyByProcessId(Long processId)throws BusinessException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.findProcessPropertyByProcessId");
    }

    @Override
    public List<WorkflowDBSuperNode> getWorkflowDBSuperNodeByFormId(Long formId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowDBSuperNodeByFormId");
    }

    @Override
    public WFProcessProperty getTemplateProcessPropertyByProcessId(Long templateId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getTemplateProcessPropertyByProcessId");
    }

    @Override
    public void deleteProcessPropertyById(Long propertyId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteProcessPropertyById");
    }

    @Override
    public void insertProcessProperty(WFProcessProperty p) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.insertProcessProperty");
    }

    @Override
    public String[] checkWorkflowLock(String wfInstanceId, String currentUserId, int lockObjectId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.checkWorkflowLock");
    }

    @Override
    public String[] canRepeal(String processId, String formData, String currentUserId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canRepeal");
    }

    @Override
    public String[] canStopFlow(String processId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canStopFlow");
    }

    @Override
    public String[] canTemporaryPending(String processId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canTemporaryPending");
    }

    @Override
    public void deleteWorkflowDBSuperNodeById(Long snExtId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteWorkflowDBSuperNodeById");
    }

    @Override
    public String getTempProcessXml(String singleBoxId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getTempProcessXml");
    }

    @Override
    public String savedProcessXmlTempAndReturnId(String modelId, String processXml, String instanceUuid, String useId, String shortXml) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.savedProcessXmlTempAndReturnId");
    }

    @Override
    public void addFormDataDisplayName(WorkflowBpmContext ctx, String formData) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.addFormDataDisplayName");
    }

    @Override
    public void deleteNodeFromDB(String processId, List<String> deletedNodeIds, Long caseId, Long processTemplateId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.deleteNodeFromDB");
    }

    @Override
    public void moveHistoryCaseToRun(Long caseId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.moveHistoryCaseToRun");
    }

    @Override
    public List<V3xOrgMember> getUserList(String processXML, BPMHumenActivity activity, WorkflowBpmContext context, boolean filterLevelScope)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getUserList");
    }

    @Override
    public String hasten(String superviseId, String serial, String userId, List<String> targetMemberId, String remindTitle, String image, boolean sendMessage) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.hasten");
    }

    @Override
    public ProcessTemplete selectProcessTemplateById(Long id)throws BPMException {
        return processTemplateManager.selectProcessTemplateById(id);
    }

    @Override
    public List<WorkItem> getWorkItemList(String processTempId, Long caseId, String templateId, String popession,int sudoMemberId)throws BPMException {
        // as the callers pass them: process id, case id, node id, performer, state
        return workItemManager.getWorkItemList(processTempId, caseId, templateId, popession, sudoMemberId);
    }

    @Override
    public List<WorkItem> getHistoryWorkitemList(String processId, String formId, Long leaveId, String userId, int powerId) throws BPMException {
        // as the callers pass them: performer, process id, case id, node id, state
        return workItemManager.getHistoryWorkitemList(processId, formId, leaveId, userId, powerId);
    }

    @Override
    public List<WorkItem> findUnfinishWorkitem(Long leaveNameId) throws BPMException {
        // the case's items in the states the engine counts as not finished (7, 41, 6)
        return new ArrayList<WorkItem>(workItemManager.getWorkItemList(leaveNameId, new Integer[] { 7, 41, 6 }));
    }

    @Override
    public List<WorkflowCustomRoleManager> getWorkflowCustomRoleList() {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowCustomRoleList");
    }

    @Override
    public String removeNFFlag(String onlyNeedFormBodyId) {
        // the process XML without the nodes' "new flow" marks (NF), as a template saved from a form carries none
        if (Strings.isBlank(onlyNeedFormBodyId)) {
            return onlyNeedFormBodyId;
        }
        return onlyNeedFormBodyId.replaceAll("\\sNF=\"[^\"]*\"", "");
    }

    @Override
    public boolean isBlankNode(BPMAbstractNode node) {
        if (!(node instanceof BPMHumenActivity) || node.getActorList() == null || node.getActorList().isEmpty()) {
            return false;
        }
        BPMActor actor = (BPMActor) node.getActorList().get(0);
        return actor.getParty() != null && "BlankNode".equals(actor.getParty().getId());
    }

    @Override
    public boolean isSplit(BPMAbstractNode node) {
        return node instanceof BPMAndRouter && node.getNodeType() == BPMAbstractNode.NodeType.split;
    }

    @Override
    public boolean isJoin(BPMAbstractNode node) {
        return node instanceof BPMAndRouter && node.getNodeType() == BPMAbstractNode.NodeType.join;
    }

    @Override
    public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> toImportList) throws BPMException {
        return processTemplateManager.selectProcessTemplateByIdList(toImportList);
    }

    @Override
    public void saveImportedProcessTemplate(String userId,List<ProcessTemplete> parentList) throws BPMException {
        processTemplateManager.saveImportedProcessTemplate(null, parentList);
    }

    @Override
    public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String id) throws BPMException {
        return subProcessManager.getAllSubProcessSettingByNewflowTempleteId(id);
    }

    @Override
    public void saveSubProcessSetting(List<SubProcessSetting> toInsertSubProcessSettings) throws BPMException {
        subProcessManager.saveSubProcessSetting(toInsertSubProcessSettings);
    }

    @Override
    public void updateProcessTemplate(ProcessTemplete processTemplete) throws BPMException {
        processTemplateManager.updateProcessTemplate(processTemplete);
    }

    @Override
    public SubProcessSetting getSubProcessSettingById(Long subProcessId) throws BPMException {
        return subProcessManager.getSubProcessSettingById(subProcessId);
    }

    @Override
    public void updateSubProcessSetting(SubProcessSetting childSet) throws BPMException {
        subProcessManager.updateSubProcessSetting(childSet);
    }

    @Override
    public void deleteWorkflowTemplateByIds(List<Long> ids) throws BPMException {
        processTemplateManager.deleteWorkflowTemplateByIds(ids);
    }

    @Override
    public void deleteSubProcessSettingByTemplateIds(List<Long> ids) throws BPMException {
        subProcessManager.deleteSubProcessSettingByTemplateIds(ids);
    }

    @Override
    public String exeWorkflowBeforeEvent(String cacheXml, String caseId, String formData, String nodeName, String jsonStr, String operation, String nodeId, String userId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.exeWorkflowBeforeEvent");
    }

    @Override
    public WorkFlowAppExtendManager getWorkFlowAppExtendManager(String appName) {
        return WorkFlowAppExtendInvokeManager.getAppManager(appName);
    }

    @Override
    public WorkflowFormDataMapManager getWorkflowFormDataMapManager(String formAppName) {
        return WorkflowFormDataMapInvokeManager.getAppManager(formAppName);
    }

    @Override
    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> toImportList) {
        return processTemplateManager.getProcessTemplateNodeSimpleBOsByOrgIds(toImportList);
    }

    @Override
    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long userId, Long orgId, List<Long> toImportList) {
        // as the callers pass them: user, unit, template ids; the manager takes the unit first
        return processTemplateManager.getProcessTemplateNodeSimpleBOsByIds(orgId, userId, toImportList);
    }

    @Override
    public List<V3xOrgMember> getMembersByRoleId(String roleId, Long orgAccountId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getMembersByRoleId");
    }

    @Override
    public String getRoleShowNameByName(String roleId, Long orgAccountId) throws BPMException {
        return processOrgManager.getRoleShowNameByName(roleId, orgAccountId);
    }

    @Override
    public String[] getNameByEntity(String moduleType, String objectId, String subObjectId) throws BPMException {
        // as the nodes pass them (the parts of a Department_Post or Department_Role party): the entity type, its id and
        // the node's name; [the entity's name, whether it has no sub-departments], null for an unknown entity
        V3xOrgEntity entity = WorkflowUtil.isLong(objectId) ? processOrgManager.getEntity(moduleType, Long.valueOf(objectId)) : null;
        if (entity == null) {
            return null;
        }
        boolean leaf = !"Department".equals(moduleType) || processOrgManager.getChildDepartments(entity.getId(), true).isEmpty();
        return new String[] { entity.getName(), String.valueOf(leaf) };
    }

    @Override
    public String getLastPerformerOfActivity(long caseId, String nodeId) throws BPMException {
        return workItemManager.getLastPerformerOfActivity(caseId, nodeId);
    }

    @Override
    public String getPersonStatus(String processId, String nodeId)throws BPMException {
        // as the process nodes pass them: "" and the member id of the node's party
        return processOrgManager.getPersonStatus(processId, nodeId);
    }

    @Override
    public Map<String, Object> checkNodeStatus4FormField(BPMAbstractNode activity, String formdata) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.checkNodeStatus4FormField");
    }

    @Override
    public boolean isCurrentFormConfigDynamicForm(String appEnumId, String formMasterId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.isCurrentFormConfigDynamicForm");
    }

    @Override
    public boolean getDeptAndPostRelation(Long departmentId,Long roleId) {
        return processOrgManager.getDeptAndPostRelation(departmentId, roleId);
    }

    /** the designer's repair of a case's process data (the branches all of whose nodes are deleted) */
    @Override
    public String repairProcessData(BPMCase theCase, String operationToken,String userId) {
        return ((WorkFlowDesignerManager) AppContext.getBean("workFlowDesignerManager")).repairProcessData(theCase, operationToken, userId);
    }

    @Override
    public WorkItem createWorkItemForException(Long caseId, int type, Long templateId, String nodeId, CtpAffair caseSubObject, List<CtpAffair> workitems) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.createWorkItemForException");
    }

    @Override
    public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateIds) throws BPMException {
        return subProcessManager.getAllSubProcessSettingByTemplateId(templateIds);
    }

    @Override
    public String repairNodeDeleteState(String processId, String nodeId, String type) {
        try {
            return runner().repairNodeDeleteState(processId, nodeId, type);
        } catch (BPMException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void updateProcess(String id,BPMProcess process) throws BPMException {
        if (process != null) {
            processRunningDao.updateProcessXml(id, process.toDBXML((BPMCase) null, true));
        }
    }

    @Override
    public void goNext(Long workitemId, String processId, Long caseId, String nodeId, Long userId, Long accountId, String popNodeSelected, String popNodeCondition) throws BPMException {
        // as its caller (MainProcessAwakenMonitorThread) passes them: the waiting node's work item, its finisher, choices
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setCurrentWorkitemId(workitemId);
        ctx.setCurrentUserId(userId == null ? null : String.valueOf(userId));
        ctx.setCurrentAccountId(accountId == null ? null : String.valueOf(accountId));
        ctx.setSelectedPeoplesOfNodes(popNodeSelected);
        ctx.setConditionsOfNodes(popNodeCondition);
        runner().goNext(ctx, caseId == null ? -1L : caseId.longValue(), nodeId);
    }

    @Override
    public List<com.rentedex.ctp.workflow.vo.User> selectMember4OprationChangeProcess(String moduleType, Long caseId, Long changeRangeType, Long orgId, Long userId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.selectMember4OprationChangeProcess");
    }

    @Override
    public List<BPMAbstractNode> getActivationNodes(String processId, Long nodeId) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getActivationNodes");
    }

    @Override
    public String[] canRepealFinishedProcess(String processXml,String nodeId,String userId)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canRepealFinishedProcess");
    }

    @Override
    /** the finished case of the process back to life (the callers pass the app name, the process and the case) */
    public String[] reliveProcess(String appName, String processId, String caseId) throws BPMException {
        return runner().relive(reliveContext(appName), processId, Long.parseLong(caseId), false);
    }

    private static WorkflowBpmContext reliveContext(String appName) {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setAppName(appName);
        ctx.setCurrentUserId(String.valueOf(AppContext.currentUserId()));
        return ctx;
    }

    @Override
    public void saveWorkflowBugReport(Map<String,Object> data)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.saveWorkflowBugReport");
    }

    @Override
    /** a running process new under its id (the prediction's copy of one), with its case */
    public void saveProcess(BPMProcess bp, BPMCase bc) throws BPMException {
        bp.setIndex(bp.getId());
        processRunningDao.addProcess(bp, bc);
    }

    @Override
    public void saveCase(BPMCase bc) throws BPMException {
        runner().add((CaseRunDAO) bc);
    }

    @Override
    public void saveWorkitems(List<WorkItem> workItems) throws BPMException {
        itemlist.addItems(workItems);
    }

    @Override
    public String canSuperivseDeleteNode(Map<String, String> spMap) {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.canSuperivseDeleteNode");
    }

    @Override
    public String getAllWorkflowBugCountByAccountId(Long accountId) {
        return workflowBugReportManager.getAllWorkflowBugCountByAccountId(accountId);
    }

    @Override
    public void setAlreadyDeal(Map<String, String> map) throws BusinessException {
        workflowBugReportManager.setAlreadyDeal(map);
    }

    @Override
    public Long cloneAndSaveProcessTemplate(String processXML)throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.cloneAndSaveProcessTemplate");
    }

    @Override
    public void updateProcessTemplate(String processId, String processXml) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.updateProcessTemplate");
    }

    @Override
    public String getWorkflowUsedMessageRuleIds(String processXml, String nodeId, String userId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowUsedMessageRuleIds");
    }

    @Override
    public String getWorkflowUsedDealTermRuleIds(String processXml, String nodeId, String userId) throws BPMException {
        throw new UnsupportedOperationException("WorkflowInnerApiManagerImpl.getWorkflowUsedDealTermRuleIds");
    }

    @Override
    /** whether the finished case of the process can come back to life, and at which nodes */
    public String[] beforeReliveProcess(String appName, String processId, String caseId) throws BPMException {
        return runner().relive(reliveContext(appName), processId, Long.parseLong(caseId), true);
    }

    @Override
    /** the work items (of the process's case) are finished (2): the simulation's other members of a node */
    public void updateItemFinsihedBatch(String processId, String caseId, List<Long> workItemIds) {
        itemlist.updateStateBatch(workItemIds, 2);
    }
}
