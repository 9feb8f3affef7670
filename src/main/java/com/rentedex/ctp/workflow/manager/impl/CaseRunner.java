package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.util.PopSelectParseUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.dao.IProcessRunningDao;
import com.rentedex.ctp.workflow.engine.enums.ProcessStateEnum;
import com.rentedex.ctp.workflow.event.Event;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMCircleTransition;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipantType;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.ReadyNode;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;
import net.brirozo.bpm.task.WorkitemInfo;
import net.brirozo.bpm.task.log.Recorder;

/**
 * The running of cases for the workflow's inner API, over the running processes (IProcessRunningDao), the cases
 * (ICaseRunDao) and the work items (BPMWorkItemList, WorkItemManager). A case keeps its ready human nodes
 * (readyActivityList, ReadyNode state 2; its start in readyStatusList while it waits for its sender after a step back)
 * and its node data: the branch conditions ("isDelete") the callers send and each node's people ("addition": chosen
 * by the callers, or else its actors' members), in the JSON PopSelectParseUtil reads. From a node the case goes along
 * its links through routers to the next human nodes, leaving out the nodes the conditions delete; an and-join is
 * passed once no other ready node can still reach it. Each of a human node's people (ProcessOrgManager) gets a work
 * item (state 7), one batch a node; the node is done when, per its policy, its batch has no open item left
 * (WorkItemManager.isAllExcuteFinished, which also reads the finish ratio or count), or at its first finish in
 * competition mode. A case with no ready node left is finished (state 3: the case store moves it to the history).
 * A finished node's sub-processes (the settings of the case's template, kept by the case) are recorded as running and
 * handed to the application to send (SUB_PROCESS_STARTED: the collaboration's listener); a node with a forced one
 * waits until they end, and goes on when the main process monitor wakes its case (goNext). The callers'
 * workflow_newflow_input is not read (its form is not in the code).
 * Form conditions of links are not evaluated here: the callers send the chosen branches, as the super nodes do after
 * isPop. A running case's process changes in place (wf_process_run): nodes added at a work item's node (in a row, side
 * by side or beside it through an and-join, or before it), nodes not yet reached deleted (their links bridged), a
 * node's people replaced. Node deadlines are not timed here: the engine's timer jobs (CreateDeadlineEventJob,
 * StartActivityJob, StartProcessJob) are plain Quartz jobs that QuartzHolder (bean jobs only) cannot schedule and whose
 * bodies only look up the case; overtime is the affairs' (IsOvertopTimeJob), which the applications make. Its
 * moments (nodes ready with their work items, a node finishing, the case finished, stopped or repealed, a take back,
 * a step back, the start) go to the engine listeners and events through CaseListeners; a super node's work item is
 * made by its listener (superNodeDispatcher), which may refuse its finish.
 */
class CaseRunner {

    static final String DOMAIN = "Engine_1";
    private static final int CASE_RUNNING = 1;
    private static final int CASE_FINISHED = 3;
    private static final int CASE_STOPPED = 6;
    private static final int NODE_READY = 2;
    private static final int ITEM_CANCELLED = 1;
    private static final Integer[] OPEN = { 7, 41, 6 };

    private final IProcessRunningDao processRunningDao;
    private final ICaseRunDao caseRunDao;
    private final BPMWorkItemList itemlist;
    private final WorkItemManager workItemManager;
    private final ProcessOrgManager processOrgManager;
    /** the listeners of the act (CaseListeners), told of the nodes made ready */
    private CaseListeners on;

    CaseRunner(IProcessRunningDao processRunningDao, ICaseRunDao caseRunDao, BPMWorkItemList itemlist,
            WorkItemManager workItemManager, ProcessOrgManager processOrgManager) {
        this.processRunningDao = processRunningDao;
        this.caseRunDao = caseRunDao;
        this.itemlist = itemlist;
        this.workItemManager = workItemManager;
        this.processOrgManager = processOrgManager;
    }

    /**
     * Starts a case of the process (null: the running process of an existing case sent again from its start, as after
     * a step back to the sender) and activates the first human nodes.
     */
    RunCaseResult run(WorkflowBpmContext ctx, BPMProcess process) throws BPMException {
        Long caseId = ctx.getCaseId();
        CaseRunDAO theCase = isCase(caseId) ? caseRunDao.getCasebyId(caseId.longValue()) : null;
        String processId = theCase != null ? theCase.getProcessId() : ctx.getProcessId();
        if (Strings.isBlank(processId) || "-1".equals(processId)) {
            processId = String.valueOf(WorkflowUtil.getTableKey());
        }
        boolean stored = processRunningDao.getProcessInRunningDAO(processId) != null;
        if (process == null) {
            process = stored ? processRunningDao.getProcess(processId) : null;
        }
        if (process == null || process.getStart() == null) {
            throw new BPMException("no process to run: " + processId);
        }
        process.setId(processId);
        process.setIndex(processId);
        boolean isNew = theCase == null;
        if (isNew) {
            theCase = new CaseRunDAO();
            theCase.setId(WorkflowUtil.getTableKey());
            theCase.setName(process.getName());
            theCase.setProcessId(processId);
            theCase.setProcessIndex(processId);
            theCase.setProcessName(process.getName());
            theCase.setStartUser(ctx.getStartUserId());
            theCase.setStartDate(new Date());
            // the running process names its sender on the start node (a template's is cleared), where the prediction
            // (SimulationManagerImpl.executePrediction) and the super nodes read the sender and his unit
            List<User> sender = Strings.isBlank(ctx.getStartUserId()) || Strings.isEmpty(process.getStart().getActorList()) ? null
                    : processOrgManager.getMembersByTypeAndIds("Member|" + ctx.getStartUserId());
            if (sender != null && !sender.isEmpty()) {
                net.brirozo.bpm.definition.BPMParticipant party = ((BPMActor) process.getStart().getActorList().get(0)).getParty();
                party.setId(ctx.getStartUserId());
                party.setName(sender.get(0).getName());
                party.setAccountId(String.valueOf(sender.get(0).getAccountId()));
            }
        } else if (theCase.getReadyStatusList().isEmpty()) {
            throw new BPMException("case " + caseId + " does not wait at its start");
        }
        theCase.getReadyStatusList().clear();
        theCase.setLastPerformer(ctx.getStartUserId());
        takeChoices(ctx, theCase);
        on = new CaseListeners(ctx, process, theCase);
        List<BPMHumenActivity> reached = new ArrayList<BPMHumenActivity>();
        goOn(process, theCase, process.getStart(), reached);
        if (theCase.getReadyActivityList().isEmpty()) {
            throw new BPMException("process " + processId + " has no node to handle after its start");
        }
        if (stored) {
            processRunningDao.updateProcess(process, theCase);
        } else {
            processRunningDao.addProcess(process, theCase);
        }
        if (isNew) {
            theCase.setState(CASE_RUNNING);
            add(theCase);
        } else {
            save(theCase);
        }
        RunCaseResult result = new RunCaseResult();
        result.setCaseId(String.valueOf(theCase.getId()));
        result.setProcessId(processId);
        result.setNextMembers(names(reached, true));
        result.setNextMembersWithoutPolicyInfo(names(reached, false));
        result.setStartFinished(true);
        ctx.setCaseId(theCase.getId());
        ctx.setProcessId(processId);
        if (isNew) {
            on.event("Start");
        }
        on.assigned();
        return result;
    }

    /**
     * Finishes the work item; when its node is done the case goes on. [0] the next nodes "name(policy)", [1] their
     * names, [2] empty (no one to remind instead).
     */
    String[] finish(WorkflowBpmContext ctx) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        CaseRunDAO theCase = runningCase(item.getCaseId());
        BPMProcess process = processRunningDao.getProcess(item.getProcessId());
        BPMHumenActivity node = (BPMHumenActivity) process.getActivityById(item.getActivityId());
        takeChoices(ctx, theCase);
        boolean done = node.isCompetitionProcessMode()
                || workItemManager.isAllExcuteFinished(item, process, theCase, node, ctx, item.getState() == 41)[1];
        on = new CaseListeners(ctx, process, theCase);
        on.finishing(node, done);
        String user = Strings.isBlank(ctx.getCurrentUserId()) ? item.getPerformer() : ctx.getCurrentUserId();
        item.setFinisher(user);
        Recorder.finishItem(user, item);
        itemlist.finishItem(item);
        on.item(Event.WORKITEM_FINISHED, item);
        theCase.setLastPerformer(user);
        List<BPMHumenActivity> reached = new ArrayList<BPMHumenActivity>();
        List<SubProcessRunning> subs = done ? subProcesses(ctx, theCase, node, item) : Collections.<SubProcessRunning>emptyList();
        if (done) {
            cancel(itemlist.getWorkItemList(item.getProcessId(), item.getCaseId(), node.getId(), null, OPEN));
            if (forced(subs) == 0) {
                setReady(theCase, node.getId(), false);
                goOn(process, theCase, node, reached);
            }
        }
        save(theCase);
        on.assigned();
        if (theCase.getState() == CASE_FINISHED) {
            on.ended(CASE_FINISHED);
            subProcessEnded(theCase);
        }
        for (SubProcessRunning sub : subs) {
            on.subProcessStarted(node, sub.getId());
        }
        return new String[] { names(reached, true), names(reached, false), "" };
    }

    /**
     * The case goes on from its node (goNext: the main process monitor wakes the main case once the node's
     * sub-processes are done): the node's open items are cancelled and the next nodes reached, with the choices given.
     */
    void goNext(WorkflowBpmContext ctx, long caseId, String nodeId) throws BPMException {
        CaseRunDAO theCase = runningCase(caseId);
        BPMProcess process = processRunningDao.getProcess(theCase.getProcessId());
        BPMAbstractNode node = process.getActivityById(nodeId);
        if (node == null || !isReady(theCase, nodeId)) {
            throw new BPMException("node " + nodeId + " of case " + caseId + " does not wait to go on");
        }
        takeChoices(ctx, theCase);
        on = new CaseListeners(ctx, process, theCase);
        cancel(itemlist.getWorkItemList(theCase.getProcessId(), caseId, nodeId, null, OPEN));
        setReady(theCase, nodeId, false);
        goOn(process, theCase, node, new ArrayList<BPMHumenActivity>());
        save(theCase);
        on.assigned();
        if (theCase.getState() == CASE_FINISHED) {
            on.ended(CASE_FINISHED);
            subProcessEnded(theCase);
        }
    }

    /**
     * The sub-processes of the finished node (its settings in the case's template, wf_sub_process_setting) are recorded
     * as running (wf_sub_process_running), for the application to send (SUB_PROCESS_STARTED) and report back
     * (updateSubProcessRunning). A setting with a trigger condition is left out: conditions are not evaluated here (see
     * above). When one is forced, the node waits: its wake request counts the forced ones, which wake it as they end.
     */
    private List<SubProcessRunning> subProcesses(WorkflowBpmContext ctx, CaseRunDAO theCase, BPMAbstractNode node, WorkitemInfo item) throws BPMException {
        List<SubProcessRunning> subs = new ArrayList<SubProcessRunning>();
        if (Strings.isBlank(ctx.getProcessTemplateId())) {
            return subs;
        }
        SubProcessManager subProcessManager = (SubProcessManager) AppContext.getBean("subProcessManager");
        for (SubProcessSetting setting : subProcessManager.getAllSubProcessSettingByTemplateId(ctx.getProcessTemplateId(), Collections.singletonList(node.getId()))) {
            if (Strings.isNotBlank(setting.getTriggerCondition())) {
                continue;
            }
            SubProcessRunning sub = new SubProcessRunning();
            sub.setId(WorkflowUtil.getTableKey());
            sub.setSubject(setting.getSubject());
            sub.setSubProcessSettingId(setting.getId());
            sub.setMainTempleteId(setting.getTempleteId());
            sub.setMainNodeId(node.getId());
            sub.setMainCaseId(theCase.getId());
            sub.setMainProcessId(theCase.getProcessId());
            sub.setConditionTitle(setting.getConditionTitle());
            sub.setConditionBase(setting.getConditionBase());
            sub.setIsForce(setting.getIsForce());
            sub.setFlowRelateType(setting.getFlowRelateType() == null ? 0 : setting.getFlowRelateType().intValue());
            sub.setIsCanViewMainFlow(setting.getIsCanViewMainFlow());
            sub.setIsCanViewByMainFlow(setting.getIsCanViewByMainFlow());
            sub.setSubProcessSender(setting.getNewflowSender());
            sub.setSubProcessTempleteId(setting.getNewflowTempleteId());
            sub.setCreateTime(new Date());
            sub.setUpdateTime(sub.getCreateTime());
            sub.setIsActivate(true);
            subs.add(sub);
        }
        if (!subs.isEmpty()) {
            subProcessManager.saveSubProcessRunning(subs);
        }
        int forced = forced(subs);
        if (forced > 0) {
            String user = Strings.isBlank(ctx.getCurrentUserId()) ? item.getPerformer() : ctx.getCurrentUserId();
            ((MainProcessAwakenManager) AppContext.getBean("mainProcessAwakenManager")).saveMainProcessAwakenRequest(theCase.getProcessId(),
                    theCase.getId(), item.getId(), Long.valueOf(user), Strings.isBlank(ctx.getCurrentAccountId()) ? null : Long.valueOf(ctx.getCurrentAccountId()),
                    node.getId(), ctx.getSelectedPeoplesOfNodes(), ctx.getConditionsOfNodes(), "", forced);
        }
        return subs;
    }

    private static int forced(List<SubProcessRunning> subs) {
        int forced = 0;
        for (SubProcessRunning sub : subs) {
            forced += sub.getIsForce() ? 1 : 0;
        }
        return forced;
    }

    /** the finished case is a sub-process: it is marked finished, and a forced one counts for its waiting main node */
    private static void subProcessEnded(CaseRunDAO theCase) throws BPMException {
        SubProcessManager subProcessManager = (SubProcessManager) AppContext.getBean("subProcessManager");
        List<SubProcessRunning> mains = subProcessManager.getSubProcessRunningListBySubProcessId(theCase.getProcessId(), true, false);
        if (mains == null || mains.isEmpty()) {
            return;
        }
        subProcessManager.updateSubprocessRunningFinished(theCase.getProcessId(), 1);
        for (SubProcessRunning main : mains) {
            if (main.getIsForce()) {
                ((MainProcessAwakenManager) AppContext.getBean("mainProcessAwakenManager")).saveMainProcessAwakenRequest(main.getMainProcessId(),
                        main.getMainCaseId(), null, main.getSubProcessSenderId(), null, main.getMainNodeId(), null, null, theCase.getProcessId(), 0);
            }
        }
    }

    /** keeps the open work item pending (暂存待办): the act is recorded on the item */
    void temporaryPending(WorkflowBpmContext ctx) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        Recorder.zcdbItem(Strings.isBlank(ctx.getCurrentUserId()) ? item.getPerformer() : ctx.getCurrentUserId(), item);
        itemlist.updateItem(item);
    }

    /**
     * The node of the process's running case is marked deleted ("true" as the type) or not deleted again (any other
     * type) in the case's node data, where the branch conditions mark it and goOn reads it; the process XML, empty
     * when no case of the process runs.
     */
    String repairNodeDeleteState(String processId, String nodeId, String type) throws BPMException {
        CaseRunDAO theCase = Strings.isBlank(processId) ? null : caseRunDao.getCaseByProcessId(processId);
        if (theCase == null) {
            return "";
        }
        BPMProcess process = processRunningDao.getProcess(processId);
        if (Strings.isNotBlank(nodeId) && process.getActivityById(nodeId) != null) {
            nodeData(theCase, nodeId).put("isDelete", "true".equals(type) ? "true" : "false");
            save(theCase);
        }
        return process.toXML();
    }

    /**
     * Brings the finished case of the process back to life (流程复活): it runs again at the human nodes before its end,
     * whose finished items are open again, with its process running; with check only, what it would do. [0] "true" or
     * "false", [1] the names of those nodes or why it cannot.
     */
    String[] relive(WorkflowBpmContext ctx, String processId, long caseId, boolean check) throws BPMException {
        BPMCase his = caseRunDao.getHistoryCasebyId(caseId);
        if (his == null || his.getState() != CASE_FINISHED || !String.valueOf(processId).equals(his.getProcessId())) {
            return new String[] { "false", "case " + caseId + " of process " + processId + " is no finished case" };
        }
        BPMProcess process = processRunningDao.getProcess(processId);
        List<BPMAbstractNode> last = new ArrayList<BPMAbstractNode>();
        for (BPMAbstractNode end : ends(process.getStart(), new ArrayList<BPMAbstractNode>(), new HashSet<BPMAbstractNode>())) {
            previous(end, last, new HashSet<BPMAbstractNode>());
        }
        StringBuilder names = new StringBuilder();
        for (Iterator<BPMAbstractNode> i = last.iterator(); i.hasNext();) {
            BPMAbstractNode n = i.next();
            if (n instanceof BPMStart) {
                i.remove();
            } else {
                names.append(names.length() > 0 ? "," : "").append(n.getName());
            }
        }
        if (last.isEmpty() || check) {
            return new String[] { String.valueOf(!last.isEmpty()), last.isEmpty() ? "no node before the end to go back to" : names.toString() };
        }
        caseRunDao.saveHistoryToRun(his);
        CaseRunDAO theCase = runningCase(caseId);
        theCase.setState(CASE_RUNNING);
        on = new CaseListeners(ctx, process, theCase);
        List<WorkitemInfo> reopened = new ArrayList<WorkitemInfo>();
        for (BPMAbstractNode n : last) {
            List<WorkitemInfo> back = itemlist.changeItemsFromFinishToReady(DOMAIN, processId, n.getId(), n.getId(), true);
            if (!back.isEmpty()) {
                reopened.addAll(back);
                setReady(theCase, n.getId(), true);
            }
        }
        processRunningDao.updateProcessState(processId, ProcessStateEnum.processState.running.ordinal());
        save(theCase);
        for (WorkitemInfo i : reopened) {
            on.item(Event.WORKITEM_DONE_TO_READY, i);
        }
        return new String[] { "true", names.toString() };
    }

    /** the end nodes the node leads to */
    private static List<BPMAbstractNode> ends(BPMAbstractNode node, List<BPMAbstractNode> found, Set<BPMAbstractNode> seen) {
        for (BPMAbstractNode n : WorkflowUtil.getChildren(node)) {
            if (seen.add(n)) {
                if (n instanceof BPMEnd) {
                    found.add(n);
                } else {
                    ends(n, found, seen);
                }
            }
        }
        return found;
    }

    /** the member has read his open work item (已读): the act is recorded on the item */
    void read(Long workItemId) throws BPMException {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setCurrentWorkitemId(workItemId);
        WorkitemInfo item = openItem(ctx);
        Recorder.readItem(item.getPerformer(), item);
        itemlist.updateItem(item);
    }

    /**
     * Sends the open work item's node back: its open items are cancelled and the finished items of the previous human
     * nodes (or of the chosen node, selectTargetNodeId) are ready again. [0] "0", or "1" when it went back to the
     * sender (the start: the case waits to be sent again); [1] the names of the nodes gone back to.
     */
    @SuppressWarnings("unchecked")
    String[] stepBack(WorkflowBpmContext ctx) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        CaseRunDAO theCase = runningCase(item.getCaseId());
        BPMProcess process = processRunningDao.getProcess(item.getProcessId());
        BPMAbstractNode node = process.getActivityById(item.getActivityId());
        List<BPMAbstractNode> targets = new ArrayList<BPMAbstractNode>();
        if (Strings.isNotBlank(ctx.getSelectTargetNodeId())) {
            BPMAbstractNode target = "start".equals(ctx.getSelectTargetNodeId()) ? process.getStart() : process.getActivityById(ctx.getSelectTargetNodeId());
            if (target == null) {
                throw new BPMException("no node " + ctx.getSelectTargetNodeId() + " to step back to");
            }
            targets.add(target);
        } else {
            previous(node, targets, new HashSet<BPMAbstractNode>());
        }
        on = new CaseListeners(ctx, process, theCase);
        cancel(itemlist.getWorkItemList(item.getProcessId(), item.getCaseId(), node.getId(), null, OPEN));
        setReady(theCase, node.getId(), false);
        boolean toStart = false;
        List<WorkitemInfo> reopened = new ArrayList<WorkitemInfo>();
        StringBuilder names = new StringBuilder();
        for (BPMAbstractNode target : targets) {
            if (target instanceof BPMStart) {
                toStart = true;
                if (!theCase.getReadyStatusList().contains(target.getId())) {
                    theCase.getReadyStatusList().add(target.getId());
                }
            } else {
                List<WorkitemInfo> back = itemlist.changeItemsFromFinishToReady(DOMAIN, item.getProcessId(), target.getId(), node.getId(), true);
                if (!back.isEmpty()) {
                    reopened.addAll(back);
                    setReady(theCase, target.getId(), true);
                }
            }
            names.append(names.length() > 0 ? "," : "").append(target.getName());
        }
        save(theCase);
        for (WorkitemInfo i : reopened) {
            on.item(Event.WORKITEM_DONE_TO_READY, i);
        }
        on.event("StepBack");
        return new String[] { toStart ? "1" : "0", names.toString() };
    }

    /**
     * The finisher takes the finished work item back while the next human nodes have not acted: their open items are
     * cancelled and the item is open again. 0 taken back; 1 not (the next nodes acted or the case is over).
     */
    int takeBack(WorkflowBpmContext ctx) throws BPMException {
        WorkitemInfo item = (WorkitemInfo) workItemManager.getWorkItemInfo(ctx.getCurrentWorkitemId());
        CaseRunDAO theCase = item == null || item.getState() != 2 ? null : caseRunDao.getCasebyId(item.getCaseId());
        if (theCase == null) {
            return 1;
        }
        on = listeners(ctx, theCase);
        if (!isReady(theCase, item.getActivityId())) {
            BPMProcess process = processRunningDao.getProcess(item.getProcessId());
            List<BPMHumenActivity> next = new ArrayList<BPMHumenActivity>();
            nextHumans(process.getActivityById(item.getActivityId()), next, new HashSet<BPMAbstractNode>());
            List<List<WorkitemDAO>> open = new ArrayList<List<WorkitemDAO>>();
            for (BPMHumenActivity n : next) {
                List<WorkitemDAO> items = itemlist.getWorkItemList(item.getProcessId(), item.getCaseId(), n.getId(), null, OPEN);
                if (isReady(theCase, n.getId())) {
                    if (items == null || items.isEmpty() || itemlist.getWorkItemNumberByBatch(items.get(0).getBatch(), new Integer[] { 2 }, false) > 0) {
                        return 1;
                    }
                    open.add(items);
                }
            }
            if (open.isEmpty()) {
                return 1;
            }
            for (int i = 0; i < open.size(); i++) {
                cancel(open.get(i));
                setReady(theCase, open.get(i).get(0).getActivityId(), false);
            }
            setReady(theCase, item.getActivityId(), true);
            save(theCase);
        }
        on.takenBack();
        Recorder.takeBackItem(ctx.getCurrentUserId(), item);
        itemlist.takeBackItem(item);
        on.item(Event.WORKITEM_TAKEBACK, item);
        return 0;
    }

    /** stops the case (终止): its open work items are stopped and the case ends */
    void stop(WorkflowBpmContext ctx) throws BPMException {
        CaseRunDAO theCase = caseOf(ctx);
        CaseListeners listeners = listeners(ctx, theCase);
        itemlist.stopItem(ctx.getCurrentWorkitemId() == null ? -1L : ctx.getCurrentWorkitemId().longValue(), theCase.getId());
        theCase.getReadyActivityList().clear();
        theCase.setState(CASE_STOPPED);
        save(theCase);
        listeners.ended(CASE_STOPPED);
    }

    /** repeals the case (撤销): its work items, the case and its running process are removed; 0 */
    int cancel(WorkflowBpmContext ctx) throws BPMException {
        CaseRunDAO theCase = caseOf(ctx);
        listeners(ctx, theCase).cancelled();
        itemlist.cancelItemByCase(DOMAIN, theCase.getId());
        caseRunDao.deleteCase(theCase.getId());
        processRunningDao.deleteProcess(theCase.getProcessId());
        return 0;
    }

    /** hands the open work item to another member (改派): the item and its node's people name him instead */
    void replaceItem(WorkflowBpmContext ctx, String memberId) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        if (processOrgManager.getMembersByTypeAndIds("Member|" + memberId).isEmpty()) {
            throw new BPMException("no member " + memberId);
        }
        CaseRunDAO theCase = runningCase(item.getCaseId());
        Map<String, Object> data = nodeData(theCase, item.getActivityId());
        List<String> people = new ArrayList<String>();
        for (String id : String.valueOf(data.get("addition")).split(",")) {
            people.add(id.equals(item.getPerformer()) ? memberId : id);
        }
        data.put("addition", String.join(",", people));
        item.setPerformer(memberId);
        itemlist.updateItem(item);
        save(theCase);
        listeners(ctx, theCase).item(Event.WORKITEM_ASSIGNED, item);
    }

    /**
     * Deletes nodes of the running case (减签) that it has not reached: their links go on from the nodes before them
     * to the nodes after them. Saved when submitted; the process XML.
     */
    String deleteNodes(WorkflowBpmContext ctx, List<String> nodeIds, boolean submit) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        CaseRunDAO theCase = runningCase(item.getCaseId());
        BPMProcess process = processRunningDao.getProcess(item.getProcessId());
        BPMAbstractNode current = process.getActivityById(item.getActivityId());
        for (String id : nodeIds) {
            BPMAbstractNode node = process.getActivityById(id.trim());
            if (!(node instanceof BPMHumenActivity) || isReady(theCase, node.getId()) || reaches(node, current, new HashSet<BPMAbstractNode>())) {
                throw new BPMException("node " + id + " is no node of the flow still to come");
            }
            List<BPMAbstractNode> from = WorkflowUtil.getParent(node), to = WorkflowUtil.getChildren(node);
            unlink(process, from, Collections.singletonList(node));
            unlink(process, Collections.singletonList(node), to);
            process.removeChild(node);
            link(process, from, to);
        }
        if (submit) {
            processRunningDao.updateProcess(process, theCase);
        }
        return process.toXML();
    }

    /**
     * Adds human nodes for the people given by node id (加签) at the open work item's node: 0 after it side by side
     * (joined before its next nodes), 1 after it in a row, 2 before it in a row (its open items wait for them), 3
     * beside it (joined with it). Saved and the nodes reached activated when submitted; the process XML.
     */
    String addNodes(WorkflowBpmContext ctx, int changeType, Map<String, String[]> people, boolean submit) throws BPMException {
        WorkitemInfo item = openItem(ctx);
        CaseRunDAO theCase = runningCase(item.getCaseId());
        BPMProcess process = processRunningDao.getProcess(item.getProcessId());
        on = new CaseListeners(ctx, process, theCase);
        BPMHumenActivity current = (BPMHumenActivity) process.getActivityById(item.getActivityId());
        if (people.isEmpty() || changeType < 0 || changeType > 3) {
            throw new BPMException("no node to add, or no way " + changeType + " to add it");
        }
        List<BPMAbstractNode> from = changeType >= 2 ? WorkflowUtil.getParent(current) : new ArrayList<BPMAbstractNode>(Collections.singletonList(current));
        List<BPMAbstractNode> to = changeType == 2 ? new ArrayList<BPMAbstractNode>(Collections.singletonList(current)) : WorkflowUtil.getChildren(current);
        unlink(process, changeType == 3 ? Collections.<BPMAbstractNode>singletonList(current) : from, to);
        boolean row = changeType == 1 || changeType == 2;
        List<BPMHumenActivity> added = new ArrayList<BPMHumenActivity>();
        List<BPMAbstractNode> ends = new ArrayList<BPMAbstractNode>();
        for (Map.Entry<String, String[]> e : people.entrySet()) {
            BPMHumenActivity node = newNode(process, current, e.getKey(), e.getValue());
            link(process, row && !added.isEmpty() ? Collections.<BPMAbstractNode>singletonList(added.get(added.size() - 1)) : from, Collections.<BPMAbstractNode>singletonList(node));
            added.add(node);
            if (!row) {
                ends.add(node);
            }
        }
        if (row) {
            ends.add(added.get(added.size() - 1));
        } else if (changeType == 3) {
            ends.add(current);
        }
        if (ends.size() > 1) {
            BPMAndRouter join = new BPMAndRouter(String.valueOf(WorkflowUtil.getTableKey()), "join");
            join.setStartAnd(false);
            process.addChild(join);
            link(process, ends, Collections.<BPMAbstractNode>singletonList(join));
            ends = Collections.<BPMAbstractNode>singletonList(join);
        }
        link(process, ends, to);
        if (submit) {
            if (changeType >= 2 && isReady(theCase, current.getId())) {
                if (changeType == 2) {
                    cancel(itemlist.getWorkItemList(item.getProcessId(), item.getCaseId(), current.getId(), null, OPEN));
                    setReady(theCase, current.getId(), false);
                }
                for (BPMHumenActivity node : changeType == 2 ? added.subList(0, 1) : added) {
                    activate(process, theCase, node);
                }
            }
            processRunningDao.updateProcess(process, theCase);
            save(theCase);
            on.assigned();
        }
        return process.toXML();
    }

    /** the node's people are the members given (替换节点); a reached node's open items go to them */
    void replaceNode(WorkflowBpmContext ctx, long caseId, String nodeId, String[] memberIds) throws BPMException {
        CaseRunDAO theCase = runningCase(caseId);
        BPMProcess process = processRunningDao.getProcess(theCase.getProcessId());
        on = new CaseListeners(ctx, process, theCase);
        BPMAbstractNode node = process.getActivityById(nodeId);
        if (!(node instanceof BPMHumenActivity) || memberIds == null || memberIds.length == 0) {
            throw new BPMException("no human node " + nodeId + " or no people for it");
        }
        BPMHumenActivity replacement = newNode(null, (BPMHumenActivity) node, nodeId, memberIds);
        if (node.getActorList() != null) {
            node.getActorList().clear();
        }
        for (Object actor : replacement.getActorList()) {
            node.addActor((BPMActor) actor);
        }
        nodeData(theCase, nodeId).remove("addition");
        if (isReady(theCase, nodeId)) {
            cancel(itemlist.getWorkItemList(theCase.getProcessId(), caseId, nodeId, null, OPEN));
            activate(process, theCase, (BPMHumenActivity) node);
        }
        processRunningDao.updateProcess(process, theCase);
        save(theCase);
        on.assigned();
    }

    /** a human node of the members, with the policy of the node beside it, added to the process (if given) */
    private BPMHumenActivity newNode(BPMProcess process, BPMHumenActivity beside, String id, String[] memberIds) throws BPMException {
        if (process != null && process.getActivityById(id) != null) {
            throw new BPMException("node " + id + " is in the flow already");
        }
        List<User> users = processOrgManager.getMembersByTypeAndIds("Member|" + String.join(",Member|", memberIds));
        if (users.isEmpty()) {
            throw new BPMException("node " + id + " has no member to handle it");
        }
        List<String> names = new ArrayList<String>();
        for (User u : users) {
            names.add(u.getName());
        }
        BPMHumenActivity node = new BPMHumenActivity(id, String.join(",", names));
        if (beside.getRentedexPolicy() != null) {
            node.setRentedexPolicy(new BPMRentedexPolicy(beside.getRentedexPolicy()));
        }
        for (User u : users) {
            node.addActor(new BPMActor(String.valueOf(u.getId()), u.getName(), new BPMParticipantType("Member"), "", 0, false, String.valueOf(u.getAccountId())));
        }
        if (process != null) {
            process.addChildAfter(node, beside);
        }
        return node;
    }

    /** removes the links from the ones nodes to the others */
    private static void unlink(BPMProcess process, List<BPMAbstractNode> from, List<BPMAbstractNode> to) {
        for (BPMAbstractNode f : from) {
            for (Object o : f.getDownTransitions() == null ? Collections.emptyList() : new ArrayList<Object>(f.getDownTransitions())) {
                if (to.contains(((BPMTransition) o).getTo())) {
                    if (o instanceof BPMCircleTransition) {
                        process.removeClink((BPMCircleTransition) o);
                    } else {
                        process.removeLink((BPMTransition) o);
                    }
                }
            }
        }
    }

    private static void link(BPMProcess process, List<BPMAbstractNode> from, List<BPMAbstractNode> to) {
        for (BPMAbstractNode f : from) {
            for (BPMAbstractNode t : to) {
                process.addLink(new BPMTransition(f, t));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> nodeData(BPMCase theCase, String nodeId) {
        Map<String, Object> data = (Map<String, Object>) theCase.getNodeDataMap().get(nodeId);
        if (data == null) {
            data = new HashMap<String, Object>();
            theCase.getNodeDataMap().put(nodeId, data);
        }
        return data;
    }

    /** the open work items of the case, as the callers of the REST hand-offs read them */
    List<Map<String, Object>> openItems(long caseId) throws BPMException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<WorkitemDAO> items = itemlist.getWorkItemList(null, Long.valueOf(caseId), null, null, OPEN);
        if (items != null) {
            for (WorkitemDAO i : items) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("workitemId", String.valueOf(i.getId()));
                m.put("nodeId", i.getActivityId());
                m.put("memberId", i.getPerformer());
                list.add(m);
            }
        }
        return list;
    }

    /** the listeners of the case's moments, over its running process */
    private CaseListeners listeners(WorkflowBpmContext ctx, CaseRunDAO theCase) throws BPMException {
        return new CaseListeners(ctx, processRunningDao.getProcess(theCase.getProcessId()), theCase);
    }

    private WorkitemInfo openItem(WorkflowBpmContext ctx) throws BPMException {
        WorkitemInfo item = ctx.getCurrentWorkitemId() == null ? null : (WorkitemInfo) workItemManager.getWorkItemInfo(ctx.getCurrentWorkitemId());
        if (item == null || (item.getState() != 7 && item.getState() != 41 && item.getState() != 6)) {
            throw new BPMException("work item " + ctx.getCurrentWorkitemId() + " is not open");
        }
        return item;
    }

    /** a case id given: ids are any long but -1 and 0, which callers send for none */
    private static boolean isCase(Long caseId) {
        return caseId != null && caseId.longValue() != -1L && caseId.longValue() != 0L;
    }

    private CaseRunDAO runningCase(long caseId) throws BPMException {
        CaseRunDAO theCase = caseRunDao.getCasebyId(caseId);
        if (theCase == null) {
            throw new BPMException("case " + caseId + " is not running");
        }
        return theCase;
    }

    private CaseRunDAO caseOf(WorkflowBpmContext ctx) throws BPMException {
        Long caseId = ctx.getCaseId();
        if (!isCase(caseId) && ctx.getCurrentWorkitemId() != null) {
            WorkitemInfo item = (WorkitemInfo) workItemManager.getWorkItemInfo(ctx.getCurrentWorkitemId());
            caseId = item == null ? null : Long.valueOf(item.getCaseId());
        }
        return runningCase(caseId == null ? -1L : caseId.longValue());
    }

    /** the branch conditions and chosen people of the context, kept in the case's node data */
    private static void takeChoices(WorkflowBpmContext ctx, BPMCase theCase) throws BPMException {
        try {
            for (Map.Entry<String, String> e : PopSelectParseUtil.getPopNodeConditionValues(ctx.getConditionsOfNodes(), new HashMap<String, String[]>()).entrySet()) {
                WorkflowUtil.putNodeAdditionToContext(ctx, e.getKey(), "isDelete", e.getValue());
            }
            for (Map.Entry<String, String[]> e : PopSelectParseUtil.getPopNodeSelectedValues(ctx.getSelectedPeoplesOfNodes()).entrySet()) {
                WorkflowUtil.putNodeAdditionToContext(ctx, e.getKey(), "addition", String.join(",", e.getValue()));
            }
        } catch (Exception e) {
            throw new BPMException(e);
        }
        WorkflowUtil.putWorkflowBPMContextToCase(ctx, theCase);
    }

    /** from the node along its links to the next human nodes, which are activated */
    private void goOn(BPMProcess process, CaseRunDAO theCase, BPMAbstractNode from, List<BPMHumenActivity> reached) throws BPMException {
        for (BPMAbstractNode to : WorkflowUtil.getChildren(from)) {
            boolean deleted = "true".equalsIgnoreCase(WorkflowApiUtil.getNodeConditionFromCase(theCase, to, "isDelete"))
                    || (to.getRentedexPolicy() != null && "true".equalsIgnoreCase(to.getRentedexPolicy().getIsDelete()));
            if (deleted || to instanceof BPMEnd) {
                continue;
            }
            if (to instanceof BPMHumenActivity) {
                if (!isReady(theCase, to.getId())) {
                    activate(process, theCase, (BPMHumenActivity) to);
                    reached.add((BPMHumenActivity) to);
                }
            } else if (!(to instanceof BPMAndRouter) || ((BPMAndRouter) to).isStartAnd() || !awaited(process, theCase, to)) {
                goOn(process, theCase, to, reached);
            }
        }
    }

    /** whether a ready node of the case can still reach the join */
    private static boolean awaited(BPMProcess process, BPMCase theCase, BPMAbstractNode join) {
        for (Object o : theCase.getReadyActivityList()) {
            BPMAbstractNode ready = process.getActivityById(((ReadyNode) o).getId());
            if (reaches(ready, join, new HashSet<BPMAbstractNode>())) {
                return true;
            }
        }
        return false;
    }

    private static boolean reaches(BPMAbstractNode from, BPMAbstractNode to, Set<BPMAbstractNode> seen) {
        if (from == null || !seen.add(from)) {
            return false;
        }
        for (BPMAbstractNode next : WorkflowUtil.getChildren(from)) {
            if (next == to || reaches(next, to, seen)) {
                return true;
            }
        }
        return false;
    }

    /** one work item for each member of the node: its chosen people, else the members of its actors */
    private void activate(BPMProcess process, CaseRunDAO theCase, BPMHumenActivity node) throws BPMException {
        if (ObjectName.isSuperNode(node)) { // its listener makes its work item, control and task
            setReady(theCase, node.getId(), true);
            on.ready(node, null);
            return;
        }
        List<User> users = people(theCase, node);
        if (users.isEmpty()) {
            throw new BPMException("node " + node.getName() + " has no member to handle it");
        }
        // the node's people are its addition, which the finish check counts (one person: the first finish is enough)
        StringBuilder ids = new StringBuilder();
        for (User user : users) {
            ids.append(ids.length() > 0 ? "," : "").append(user.getId());
        }
        nodeData(theCase, node.getId()).put("addition", ids.toString());
        Object[] made = itemlist.addWorkItems(users, node, process.getId(), Long.valueOf(theCase.getId()), DOMAIN);
        setReady(theCase, node.getId(), true);
        on.ready(node, (List<WorkitemDAO>) made[1]);
    }

    /** the node's people: those chosen for it in the case (if any), else the members of its actors */
    private List<User> people(BPMCase theCase, BPMHumenActivity node) throws BPMException {
        StringBuilder typeAndIds = new StringBuilder();
        String addition = theCase == null ? null : WorkflowApiUtil.getNodeAdditionFromCase(theCase, node.getId(), null, "addition");
        if (Strings.isNotBlank(addition)) {
            for (String id : addition.split(",")) {
                typeAndIds.append(typeAndIds.length() > 0 ? "," : "").append(id.contains("|") ? id : "Member|" + id);
            }
        } else if (node.getActorList() != null) {
            for (Object o : node.getActorList()) {
                BPMActor actor = (BPMActor) o;
                String type = actor.getParty().getType().id;
                typeAndIds.append(typeAndIds.length() > 0 ? "," : "").append("user".equals(type) ? "Member" : type)
                        .append('|').append(actor.getParty().getId());
            }
        }
        return processOrgManager.getMembersByTypeAndIds(typeAndIds.toString());
    }

    /**
     * The check before the context's node (the start when none is named) is sent on: the human nodes the case goes to
     * next are selected, and those that no member can handle are named as invalid. Form conditions are not evaluated
     * (see above), so no branch waits for a choice.
     */
    CPMatchResultVO match(WorkflowBpmContext ctx, BPMProcess process, CPMatchResultVO vo) throws BPMException {
        String nodeId = ctx.getCurrentActivityId();
        BPMAbstractNode from = Strings.isBlank(nodeId) || "-1".equals(nodeId) || "start".equals(nodeId) ? process.getStart() : process.getActivityById(nodeId);
        if (from == null) {
            throw new BPMException("no node " + nodeId + " in process " + process.getId());
        }
        CaseRunDAO theCase = isCase(ctx.getCaseId()) ? caseRunDao.getCasebyId(ctx.getCaseId().longValue()) : null;
        List<BPMHumenActivity> next = new ArrayList<BPMHumenActivity>();
        nextHumans(from, next, new HashSet<BPMAbstractNode>());
        Set<String> selected = vo.getAllSelectNodes() == null ? new HashSet<String>() : vo.getAllSelectNodes();
        for (BPMHumenActivity n : next) {
            selected.add(n.getId());
            if (!ObjectName.isSuperNode(n) && people(theCase, n).isEmpty()) {
                vo.getInvalidateActivityMap().put(n.getId(), n.getName());
            }
        }
        vo.setAllSelectNodes(selected);
        vo.setProcessId(process.getId());
        vo.setCaseId(theCase == null ? null : String.valueOf(theCase.getId()));
        return vo;
    }

    /** the nearest human nodes (or the start) before the node */
    private static void previous(BPMAbstractNode node, List<BPMAbstractNode> found, Set<BPMAbstractNode> seen) {
        for (BPMAbstractNode p : WorkflowUtil.getParent(node)) {
            if (seen.add(p)) {
                if (p instanceof BPMHumenActivity || p instanceof BPMStart) {
                    found.add(p);
                } else {
                    previous(p, found, seen);
                }
            }
        }
    }

    /** whether a link between the context's node and the next human nodes is a branch (condition type 1 or 4) */
    static boolean branches(WorkflowBpmContext ctx, BPMProcess process) {
        String nodeId = ctx.getCurrentActivityId();
        BPMAbstractNode from = Strings.isBlank(nodeId) || "start".equals(nodeId) ? process.getStart() : process.getActivityById(nodeId);
        return from != null && branches(from, new HashSet<BPMAbstractNode>());
    }

    private static boolean branches(BPMAbstractNode node, Set<BPMAbstractNode> seen) {
        List<?> links = node.getDownTransitions();
        for (Object o : links == null ? Collections.emptyList() : links) {
            BPMTransition link = (BPMTransition) o;
            if (link.getConditionType() == 1 || link.getConditionType() == 4) {
                return true;
            }
            if (!(link.getTo() instanceof BPMHumenActivity) && seen.add(link.getTo()) && branches(link.getTo(), seen)) {
                return true;
            }
        }
        return false;
    }

    /** the nearest human nodes after the node */
    private static void nextHumans(BPMAbstractNode node, List<BPMHumenActivity> found, Set<BPMAbstractNode> seen) {
        for (BPMAbstractNode n : WorkflowUtil.getChildren(node)) {
            if (seen.add(n)) {
                if (n instanceof BPMHumenActivity) {
                    found.add((BPMHumenActivity) n);
                } else {
                    nextHumans(n, found, seen);
                }
            }
        }
    }

    private void cancel(List<WorkitemDAO> items) throws BPMException {
        if (items != null && !items.isEmpty()) {
            List<Long> ids = new ArrayList<Long>();
            for (WorkitemDAO i : items) {
                ids.add(i.getId());
            }
            itemlist.updateStateBatch(ids, ITEM_CANCELLED);
            for (WorkitemDAO i : items) {
                on.item(Event.WORKITEM_CANCELED, i);
            }
        }
    }

    private static boolean isReady(BPMCase theCase, String nodeId) {
        for (Object o : theCase.getReadyActivityList()) {
            if (nodeId.equals(((ReadyNode) o).getId())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void setReady(BPMCase theCase, String nodeId, boolean ready) {
        for (Iterator<?> i = theCase.getReadyActivityList().iterator(); i.hasNext();) {
            if (nodeId.equals(((ReadyNode) i.next()).getId())) {
                i.remove();
            }
        }
        if (ready) {
            theCase.getReadyActivityList().add(new ReadyNode(nodeId, NODE_READY));
        }
    }

    /**
     * saves the case; a running case with no ready node left, nor its start (stepped back to its sender), is finished,
     * and with it its running process
     */
    private void save(CaseRunDAO theCase) throws BPMException {
        if (theCase.getState() == CASE_RUNNING && theCase.getReadyActivityList().isEmpty() && theCase.getReadyStatusList().isEmpty()) {
            theCase.setState(CASE_FINISHED);
        }
        if (theCase.getState() != CASE_RUNNING) {
            processRunningDao.updateProcessState(theCase.getProcessId(), ProcessStateEnum.processState.finished.ordinal());
        }
        theCase.setUpdateDate(new Date());
        theCase.setCaseObject(content(theCase));
        caseRunDao.save(theCase);
    }

    /** stores a new running case (also a copy of one, which the prediction runs on) */
    void add(CaseRunDAO theCase) throws BPMException {
        theCase.setUpdateDate(new Date());
        theCase.setCaseObject(content(theCase));
        caseRunDao.addCase(theCase);
    }

    private static Map<String, Object> content(BPMCase theCase) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("status", theCase.getReadyStatusList());
        content.put("datamap", theCase.getDataMap());
        content.put("subdatamap", theCase.getNodeDataMap());
        content.put("activity", theCase.getReadyActivityList());
        content.put("readyInformActivityList", theCase.getReadyInformActivityList());
        content.put("subCase", theCase.getSubCaseList());
        content.put("caseLog", theCase.getCaseLogList());
        return content;
    }

    /** the nodes "name(policy)" or their names, comma-separated (the next members the callers log) */
    private static String names(List<BPMHumenActivity> nodes, boolean withPolicy) {
        StringBuilder s = new StringBuilder();
        for (BPMHumenActivity n : nodes) {
            s.append(s.length() > 0 ? "," : "").append(n.getName());
            BPMRentedexPolicy policy = n.getRentedexPolicy();
            if (withPolicy && policy != null) {
                // a policy named by its id has its name shown from the id, as the super nodes show it
                s.append('(').append(policy.getName().equals(policy.getId()) ? BPMRentedexPolicy.getShowName(policy.getId()) : policy.getName()).append(')');
            }
        }
        return s.toString();
    }
}
