/*
 * Reacts to workflow engine callbacks for human activities that are super nodes; the other
 * callbacks just return true so the engine goes on. When such a node becomes ready, it adds the
 * node's label to the context's next-member lists and creates work items, using one synthetic
 * member if the node has no candidates. It then saves or updates a SuperNodeControl keyed by
 * process and node, saves a SuperNodeTask and queues it for background execution. When the node
 * finishes, the result of executeSuperNode decides whether the engine may move on. Removing the
 * node or cancelling the case cancels super node work through WorkflowSuperNodeManager, and the
 * three setters must be called before any callback arrives.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.engine.listener.ActionRunner;
import com.rentedex.ctp.workflow.engine.listener.ExecuteListener;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkFlowMatchUserManager;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeExecutorManager;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskExecutor;
import com.rentedex.ctp.workflow.supernode.event.SuperNodeTaskResult;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeTask;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;
import net.brirozo.bpm.task.WorkitemInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Engine listener; apart from onCaseCancel, any callback that does real work first filters the
 * activity through check, and simulation runs skip every persistence step.
 */
public class SuperNodeDispatcher implements ExecuteListener {
    private static Log log = CtpLogFactory.getLog(SuperNodeDispatcher.class);
    /**
     * Work item store used to create, look up and cancel the node's work items; it stays null
     * until setItemlist is called.
     */
    private BPMWorkItemList itemlist = null;
    private WorkFlowMatchUserManager workflowMatchUserManager = null; //格式人工判断检查临时缓存管理器;
    private WorkflowSuperNodeManager workflowSuperNodeManager;

    public void setWorkflowMatchUserManager(WorkFlowMatchUserManager workflowMatchUserManager) {
        this.workflowMatchUserManager = workflowMatchUserManager;
    }

    public void setWorkflowSuperNodeManager(WorkflowSuperNodeManager workflowSuperNodeManager) {
        this.workflowSuperNodeManager = workflowSuperNodeManager;
    }

    public void setItemlist(BPMWorkItemList itemlist) {
        this.itemlist = itemlist;
    }

    /**
     * Returns the activity cast to BPMHumenActivity only when both the type test and
     * ObjectName.isSuperNode pass; a null result tells every caller to leave the activity alone
     * and return true.
     */
    private BPMHumenActivity check(BPMActivity activity) {
        // 6: 人工节点类型
        if (activity.getBPMObjectType() != 6) {
            return null;
        }
        if (!ObjectName.isSuperNode(activity)) {
            return null;
        }
        return (BPMHumenActivity) activity;
    }

    /**
     * Reuses the control already stored for this process and node when there is one, otherwise
     * starts a new one, then refreshes its case, work item, routing and form fields from the
     * current context so a node that runs again points at its newest work item.
     */
    private SuperNodeControl getSuperNodeControl(Long workItemId, WorkflowBpmContext context,
                                                 BPMHumenActivity humenActivity) {

        Long processId = Long.valueOf(context.getProcessId());
        Long nodeId = Long.valueOf(humenActivity.getId());
        SuperNodeControl control = workflowSuperNodeManager.getControl(processId, nodeId);
        if (control == null) {
            control = new SuperNodeControl();
        }
        control.setProcessId(processId);
        control.setCaseId(context.getCaseId());
        control.setNodeId(nodeId);
        control.setWorkitemId(workItemId);
        // The super node id comes from the party of the first actor; onActivityReady has already
        // returned false when the actor list is empty.
        BPMActor actor = (BPMActor) humenActivity.getActorList().get(0);
        String superNodeId = actor.getParty().getId();
        control.setSuperNodeId(superNodeId);
        control.setSuperNodeName(humenActivity.getName());

        String designatedMemberId = humenActivity.getRentedexPolicy().getDealTermUserId();
        // A deal-term user that is not a number, or is "-1", falls back to the case starter; for
        // example "-1" with starter "123" stores "123".
        if (!WorkflowUtil.isLong(designatedMemberId) || "-1".equals(designatedMemberId)) {
            designatedMemberId = context.getStartUserId();
        }
        control.setDesignatedMemberId(designatedMemberId);
        control.setSenderId(Long.valueOf(context.getStartUserId()));
        String tolerantModel = humenActivity.getRentedexPolicy().getTolerantModel();
        // The tolerant model and process mode strings must be numeric, because Integer.valueOf and
        // parseInt throw NumberFormatException otherwise.
        control.setTolerantModel(Integer.valueOf(tolerantModel));
        String processMode = humenActivity.getRentedexPolicy().getProcessMode();
        int pmMode = Integer.parseInt(processMode);
        control.setProcessMode(pmMode);
        Long summaryId = Long.parseLong(context.getBussinessId());
        control.setSummaryId(summaryId);
        control.setAppName(context.getAppName());
        Long formAppId = null;
        // Form app id and master id stay null when the context strings are blank; otherwise they
        // must parse as longs.
        if (Strings.isNotBlank(context.getFormData())) {
            formAppId = Long.parseLong(context.getFormData());
        }
        control.setFormAppId(formAppId);
        Long masterId = null;
        if (Strings.isNotBlank(context.getMastrid())) {
            masterId = Long.parseLong(context.getMastrid());
        }
        control.setMasterId(masterId);
        // Every control built here gets the EXCEPTION pending type, whether it is new or reused.
        control.setPendingType(SuperNodeEnums.PendingType.EXCEPTION.key());
        return control;
    }

    /**
     * Builds a new task bound to controlId, with its check code taken from
     * WorkflowUtil.getTableKey, action 0, state 1 and not manual; onActivityReady may still change
     * the action on this object before it is queued.
     */
    private SuperNodeTask createSuperNodeTask(Long controlId) {
        SuperNodeTask task = new SuperNodeTask();
        task.setIdIfNew();
        task.setUpdateTime(System.currentTimeMillis());
        task.setControlId(controlId);
        task.setCheckCode(WorkflowUtil.getTableKey());
        task.setTaskAction(0);
        task.setTaskState(1);
        task.setManual(false);
        return task;
    }

    @Override
    public boolean onActivityReady(String engineDomain, WorkflowBpmContext context, boolean isUseAdditonUserId) throws BPMException {
        // Only super node human activities are handled; any other activity returns true so other
        // listeners and the engine carry on.
        BPMHumenActivity humenActivity = check((BPMActivity) context.getActivateNode());
        if (humenActivity == null) {
            return true;
        }
        boolean isSimulation = "simulation".equals(context.getAppName());
        BPMRentedexPolicy policy = humenActivity.getRentedexPolicy();
        String rentedexPolicyName = policy.getName();
        // A policy whose name equals its id has no readable name, so the shown name is looked up
        // instead, giving a label such as "Approve(ShowName)".
        if (policy.getName().equals(policy.getId())) {
            rentedexPolicyName = BPMRentedexPolicy.getShowName(policy.getId());
        }
        String name = humenActivity.getName() + "(" + rentedexPolicyName + ")";
        StringBuffer nextMembers = context.getNextMembers();
        StringBuffer nextMembers1 = context.getNextMembersWithoutPolicyInfo();
        // The first node to be added starts new buffers, and later nodes are joined with a comma;
        // for example "A(p)" becomes "A(p),B(q)". The second buffer holds the node name without
        // the policy part.
        if (nextMembers == null) {
            nextMembers = new StringBuffer();
            nextMembers1 = new StringBuffer();
        } else {
            nextMembers.append(",");
            nextMembers1.append(",");
        }
        nextMembers.append(name);
        context.setNextMembers(nextMembers);
        nextMembers1.append(humenActivity.getName());
        context.setNextMembersWithoutPolicyInfo(nextMembers1);
        BPMCase theCase = context.getTheCase();
        BPMProcess process = context.getProcess();
        List<BPMActor> actors = humenActivity.getActorList();
        // Without actors or a case no work item can be created, so the method logs the ids and
        // returns false to the engine.
        if (actors == null || actors.size() == 0 || theCase == null) {
            log.warn("没有Actor!!" + process.getId() + "," + humenActivity.getId() + ",caseId:" + ((theCase == null) ? null : Long.valueOf(theCase.getId())));
            return false;
        }
        // A case id of -1 means the context is not yet bound to a case, so the id is copied from
        // the case before work items and the control use it.
        if (context.getCaseId() == -1 && theCase != null) {
            context.setCaseId(theCase.getId());
        }
        BPMActor actor = actors.get(0);
        actor.getParty();
        List<User> usersList = humenActivity.getCandidateList();
        // With no candidates, one synthetic member named after the node, with a fresh key as its
        // id, makes sure a work item exists; in simulation its id is replaced by the designated
        // member, or the starter when that member is unset or "-1".
        if ((usersList == null || usersList.isEmpty())) {
            V3xOrgMember newMember = new V3xOrgMember();
            newMember.setId(WorkflowUtil.getTableKey());
            newMember.setName(humenActivity.getName());
            newMember.setSortId(0L);
            newMember.setIsValid(true);
            newMember.setOrgAccountId(-1L);
            if (isSimulation && ObjectName.isSuperNode(humenActivity)) {
                String designatedMemberId = policy.getDealTermUserId();
                if (!WorkflowUtil.isLong(designatedMemberId) || "-1".equals(designatedMemberId)) {
                    designatedMemberId = context.getStartUserId();
                }
                newMember.setId(Long.valueOf(designatedMemberId));
            }
            List<V3xOrgMember> members = new ArrayList<V3xOrgMember>(1);
            members.add(newMember);
            usersList = WorkflowUtil.v3xOrgMemberToWorkflowUser(members, true, false);
        }

        //缓存手动选人节点的授权过滤检查信息
        String cacheKey = context.getMatchRequestToken();
        Map<String, Map<String, Object>> selectPeopleParams = context.getNeedSelectPeopleNodeMap();
        try {
            // BusinessException is wrapped in BPMException so the failure leaves through the
            // listener's declared exception type.
            this.workflowMatchUserManager.cacheManualSelectLog(cacheKey, process, selectPeopleParams);
        } catch (BusinessException e1) {
            throw new BPMException(e1);
        }
        Object[] result = null;
        boolean fireIt = true;
        // For version "2.0" contexts, work items come from generateWorkItems and the ReadyWork
        // event is not fired now; the event context is instead added to the context's list with
        // the work items so it can be handled later. Other versions use addWorkItems and fire the
        // event at once.
        if ("2.0".equals(context.getVersion())) {
            result = itemlist.generateWorkItems(7, usersList, humenActivity, process.getId(), theCase.getId(), engineDomain);
            //不产生ReadyWork事件
            fireIt = false;
        } else {
            result = itemlist.addWorkItems(usersList, humenActivity, process.getId(), theCase.getId(), engineDomain);
            //产生ReadyWork事件
            fireIt = true;
        }
        // result[0] holds the actor strings, saved with commas as both the "addition" and
        // "raddition" values for this node; result[1] holds the work items, and the first one is
        // the event source and gives the control its work item id.
        List<String> actorStr = (List<String>) result[0];
        List<WorkitemDAO> workitems = (List<WorkitemDAO>) result[1];
        WorkflowUtil.putNodeAdditionToContext(context, humenActivity.getId(), "addition", StringUtils.join(actorStr, ","));
        WorkflowUtil.putNodeAdditionToContext(context, humenActivity.getId(), "raddition", StringUtils.join(actorStr, ","));

        WorkitemDAO workitem0 = workitems.get(0);
        EventDataContext edCtx = ActionRunner.RunItemEvent(17, context, workitem0, workitems, fireIt);
        if (!fireIt) {
            edCtx.setWorkitemDaoList(workitems);
            context.getEventDataContextList().add(edCtx);
        }
        // Simulation stops here, so no control or task is stored or run for a simulated flow.
        if (!isSimulation) {
            SuperNodeControl control = getSuperNodeControl(workitem0.getId(), context, humenActivity);
            // A control not yet stored gets an id and is saved; a reused one is updated where it
            // is.
            if (control.isNew()) {
                control.setIdIfNew();
                workflowSuperNodeManager.saveSuperNodeControl(control);
            } else {
                workflowSuperNodeManager.updateSuperNodeControl(control);
            }

            // The task is saved with its default action first; if onActivityRemove put this node
            // in the will-delete set during a batch cancel, action 3 and readyToHuman are then set
            // on the same object that is handed to the executor.
            SuperNodeTask task = createSuperNodeTask(control.getId());
            workflowSuperNodeManager.saveSuperNodeTask(task);
            // 节点即将被删除时,任务改为撤销动作
            Set<String> removeNodes = context.getWillDeleteNodes();
            if (removeNodes != null && removeNodes.contains(humenActivity.getId())) {
                task.setTaskAction(3);
                task.setReadyToHuman(true);
            }
            // The task runs through the SuperNodeExecutorManager singleton instead of inside this
            // callback, so onActivityReady returns without waiting for the super node.
            SuperNodeTaskExecutor executor = new SuperNodeTaskExecutor(1, task);
            SuperNodeExecutorManager.getInstance().addTask(executor);
        }
        return true;
    }

    @Override
    public boolean onActivityRemove(String engineDomain, WorkflowBpmContext context) throws BPMException {
        BPMHumenActivity humenActivity = check((BPMActivity) context.getActivateNode());
        if (humenActivity == null) {
            return true;
        }
        BPMCase theCase = context.getTheCase();
        // Cancels the super node for this process and node; a null result is accepted, but a
        // result that reports failure aborts the removal with BPMException.
        SuperNodeTaskResult result = workflowSuperNodeManager.executeCancleSuperNode(Long.valueOf(theCase.getProcessId()), Long.valueOf(humenActivity.getId()));
        if (result != null && !result.isSuccess()) {
            throw new BPMException("fail cancle Super Node");
        }
        humenActivity.setCandidateList(null);
        // During a batch cancel, the node and its work items are only recorded in the context's
        // will-delete collections for later handling, and onActivityReady reads that node set;
        // otherwise the node's items are cancelled at once.
        if (context.isBatchCancel()) {
            context.getWillDeleteNodes().add(humenActivity.getId());
            List list = itemlist.getItemsByActivity(engineDomain, theCase.getId(), humenActivity);
            context.getWillDeleteWorkItems().addAll(list);
        } else {
            List list = itemlist.cancelItemByActivity(engineDomain, theCase.getId(), humenActivity);
            if (list != null && !list.isEmpty()) {
                WorkitemInfo info = (WorkitemInfo) list.get(0);
            }
        }
        return true;
    }

    /**
     * Like the other empty callbacks, returning true lets the engine go on with no super node
     * handling.
     */
    @Override
    public boolean onCaseFinish(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onCaseCancel(String engineDomain, WorkflowBpmContext context, boolean isDeleteItem)
            throws BPMException {
        // Not filtered by check: every case cancel asks the manager to cancel all super nodes of
        // the process.
        workflowSuperNodeManager.executeCancleProcessSuperNodes(context.getProcessId());
        return true;
    }

    @Override
    public boolean onCaseResume(String engineDomain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onCaseSuspend(String engineDomain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onActivityWaitingToReady(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onActivityReadyToWaiting(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onActivityDoneToReady(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onActivityAwakeToReady(String domain, WorkflowBpmContext context, List<WorkitemInfo> items)
            throws BPMException {
        return true;
    }

    @Override
    public boolean onCaseInitialized(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    @Override
    public boolean onActivityFinished(String domain, WorkflowBpmContext context) throws BPMException {
        //executeTask
        BPMHumenActivity myNode = check((BPMActivity) context.getActivateNode());
        if (myNode == null) {
            return true;
        }
        String processId = context.getProcessId();
        boolean isSimulation = "simulation".equals(context.getAppName());
        if (!isSimulation && myNode != null && ObjectName.isSuperNode(myNode)) {
            SuperNodeTaskResult taskResult = workflowSuperNodeManager.executeSuperNode(Long.valueOf(processId), Long.valueOf(myNode.getId()));
            if (taskResult != null) {
                SuperNodeEnums.RunAction action = SuperNodeEnums.RunAction.valueOf(taskResult.getAction());
                // The engine is stopped unless the action is FORWARD, or the result succeeded with
                // an action other than WAIT. For example, success with WAIT throws, failure with
                // FORWARD passes, and failure with any other action throws.
                if ((!taskResult.isSuccess() || action == SuperNodeEnums.RunAction.WAIT) && action != SuperNodeEnums.RunAction.FORWARD) {
                    String msg = taskResult.getMsg();
                    // A WAIT result with a blank message gets a default message saying the super
                    // node is still running in the background, so the thrown exception is never
                    // without text.
                    if (Strings.isBlank(msg) && action == SuperNodeEnums.RunAction.WAIT) {
                        msg = "超级节点正在后台执行.";
                    }
                    throw new BPMException(msg);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onActivityTackBack(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }

    /**
     * Stopping a case needs no super node handling, so it returns true.
     */
    @Override
    public boolean onCaseStop(String domain, WorkflowBpmContext context) throws BPMException {
        return true;
    }


}
