/*
 * Runs workflow simulations on one background thread: callers queue SimulationContext objects with
 * appendTask (or run one directly with runTaskImmediately), and the run loop polls them and drives
 * each through the workflow engine performer by performer, starting a case and then finishing work
 * items until the queue of pending items empties or a step needs user input or hits an error. Each
 * run keeps its pending items in runMap under a generated task name, and the status of queued runs
 * sits in taskStatusCache. Both the task queue and the waiting flag are coordinated by
 * synchronizing on this object. All build overloads must be called before the thread starts or a
 * run is requested. When a run finishes, the path it took is compared with a reference report, and
 * the result and any stored match records are persisted unless the run is a prediction.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.dao.SimulationDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationMatchDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationReportDao;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ConditionMatchResultVO;
import com.rentedex.ctp.workflow.vo.SubProcessMatchResultVO;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;

/**
 * Extends Thread so one instance is both the worker and the holder of its queues; the
 * collaborators are injected through the chained build overloads rather than a constructor.
 */
public class SimulationTask extends Thread {

    private static final Log LOGGER = CtpLogFactory.getLog(SimulationTask.class);
    
    /**
     * Engine gateway used for pre-matching branches, starting cases, finishing work items in batch
     * or singly, stopping cases and loading process templates.
     */
    private WorkflowApiManager wapi;
    
    /**
     * Stores per-activity match results for a simulation, looked up by simulation id plus activity
     * id, and also by the literal key EXECUTEORDER when order-execution selections are passed to
     * the engine.
     */
    private SimulationMatchDao simulationMatchDao = null;
    
    private SimulationReportDao simulationReportDao = null;
    
    private SimulationDao simulationDao = null;
    
    /**
     * Only used by joinNames to turn a node policy code into a display name for the report.
     */
    private PermissionManager permissionManager;
    
    private OrgManager orgManager;
    
    /**
     * Only used by createReport to find the module type of the workflow, which selects the
     * permission category in joinNames.
     */
    private TemplateManager templateManager;
    /**
     * 是否手动停止排队中的任务
     */
    private boolean stop = false;
    
    /**
     * Set to true by the worker just before it waits and back to false by appendTask just before
     * notify, so a notify is issued only when the worker has parked; volatile so the flag written
     * under the monitor is also seen by unsynchronized readers.
     */
    private volatile boolean isWaiting = false;
    
    /**
     * 异步正在运行的任务的项目
     */
    private Map<String, Queue<SimulationItem>> runMap = new ConcurrentHashMap<String, Queue<SimulationItem>>();
    
    /**
     * 任务列表
     */
    private Queue<SimulationContext> taskList= new ConcurrentLinkedQueue<SimulationContext>();    
    
    /**
     * 任务状态缓存，中断的需要清除掉
     */
    private Map<String, SimulationContstants.SimulationTaskStatus> taskStatusCache = new ConcurrentHashMap<String, SimulationContstants.SimulationTaskStatus>();
    
    /**
     * Each build overload stores one collaborator and returns this, so the seven calls can be
     * chained; none of them checks for null, and the run methods dereference every collaborator
     * without checks.
     */
    public SimulationTask build(WorkflowApiManager wapi) {
        this.wapi = wapi;
        return this;
    }
    
    public SimulationTask build(SimulationMatchDao simulationMatchDao) {
        this.simulationMatchDao = simulationMatchDao;
        return this;
    }
    public SimulationTask build(SimulationReportDao simulationReportDao) {
        this.simulationReportDao = simulationReportDao;
        return this;
    }
    
    public SimulationTask build(SimulationDao simulationDao) {
        this.simulationDao = simulationDao;
        return this;
    }
    
    public SimulationTask build(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
        return this;
    }
    
    public SimulationTask build(OrgManager orgManager) {
    	this.orgManager = orgManager;
    	return this;
    }
    
    public SimulationTask build(TemplateManager templateManager) {
    	this.templateManager = templateManager;
    	return this;
    }
    /**
     * 把任务加入待执行任务列表中， 
     * 如果任务执行线程处于wait状态，则notify唤醒
     * @param context 数据上下文
     */
    public void appendTask(SimulationContext context) {
        // A null context is ignored and gets no status entry, so checkTaskStatus would report it
        // as FINISH.
        if (context != null) {
            // Holding the same monitor the worker holds while it re-checks the queue and waits
            // means an append cannot slip in between that check and the wait, so a new task is
            // never left sitting while the worker sleeps.
            synchronized (this) {
                taskList.add(context);
                // Status is keyed by the simulation id as a string; appending the same simulation
                // twice overwrites the single entry with WAIT.
                taskStatusCache.put(context.getSimulationId().toString(), SimulationContstants.SimulationTaskStatus.WAIT);
                if (isWaiting) {
                    // Flips the flag back to false so the notify below is sent once per park;
                    // later appends see false and skip notifying.
                    isWaiting = !isWaiting;
                    notify();
                }
            }
        }
    }
    
    /**
     * 取出一个任务
     * @return
     */
    private SimulationContext pollTask() {
        SimulationContext data = null;
        // The poll itself is already thread-safe on the concurrent queue; taking the monitor also
        // orders it against appendTask and the worker's wait logic.
        synchronized (this) {
            data = taskList.poll();
        }
        return data;
    }
    
    /**
     * 把待运行列表中的所有内容清除掉
     */
    private void clearTask() {
        // Clears the queue and every cached status together, so every simulation that was waiting
        // now reads as FINISH through checkTaskStatus.
        synchronized (this) {
            taskList.clear();
            taskStatusCache.clear();
        }
    }
    
    /**
     * 把一个正在运行的任务项放进去集合中
     */
    public void appendRunningItem(SimulationItem item) {
        // Items are grouped per task name in FIFO order; exeSimulation polls the very same queue
        // object, so any item appended under a task name while its run is looping is processed by
        // that run.
        if (item != null) {
            Queue<SimulationItem> runningTasks = runMap.get(item.getTaskName());
            if (runningTasks == null) {
                runningTasks = new ConcurrentLinkedQueue<SimulationItem>();
            }
            runningTasks.add(item);
            // Storing the queue back makes a newly created queue visible in the map; for an
            // existing queue it re-puts the same object.
            runMap.put(item.getTaskName(), runningTasks);
        }
    }
    
    /**
     * Returns FINISH for any id without an entry, which covers finished runs (their entry is
     * removed in exeSimulation's cleanup), cleared queues, unknown ids, and runs started through
     * runTaskImmediately that never had an entry.
     */
    public SimulationContstants.SimulationTaskStatus checkTaskStatus(String simulationId) {
        SimulationContstants.SimulationTaskStatus ret = this.taskStatusCache.get(simulationId);
        if(ret == null) {
            ret = SimulationContstants.SimulationTaskStatus.FINISH;
        }
        return ret;
    }
    
    /**
     * 根据taskName： 获取队列中的一个item并移除
     * @param taskName
     * @param activityId 回退到的节点id， 此次任务生成的所有待运行项都在此节点之后
     * 因为顺序执行的缘故， 如果一个任务处于运行前的待运行项，那么taskList中第一个出现的就是此节点
     * @return
     */
    public List<SimulationItem> removeRunningItem(String taskName, String activityId) {
        // Blank task name or activity id, or an unknown task name, yields an empty list and leaves
        // every queue untouched.
        List<SimulationItem> list = new ArrayList<SimulationItem>();
        if (Strings.isNotBlank(taskName) && Strings.isNotBlank(activityId)) {
            Queue<SimulationItem> runningTasks = runMap.get(taskName);
            if (runningTasks != null) {
                // Takes items from the head only while they belong to the given activity and stops
                // at the first other one; with queue [A/m1, A/m2, B/m3] and activity A it returns
                // [m1, m2] and leaves [B/m3].
                while (!runningTasks.isEmpty()) {
                    SimulationItem item = runningTasks.element();
                    if (!activityId.equals(item.getActivityId())) {
                        break;
                    }
                    list.add(runningTasks.poll());
                }
            }
        }
        return list;
    }
    
    /**
     * 手动停止过程中的待执行任务， 已提交的不能停止
     * @return  返回剩余待执行(包括正在执行中)任务的条数
     */
    public int stopTask() {
        // The count is taken before the flag is set; nothing in this class sets the flag back to
        // false, so after this call the run loop ends and every later exeSimulation aborts at its
        // first polled item.
        int ret = taskList.size();
        LOGGER.warn("手动停止仿真线程.");
        this.stop = true;
        return ret;
    }
    
    /**
     * 立即执行仿真任务， 此方法不会进入队列
     * @param context
     * @return
     */
    public SimulationReport runTaskImmediately(SimulationContext context) throws BusinessException {
        // Runs on the caller's thread and bypasses the queue, so no WAIT or RUNNING status is ever
        // recorded for it.
        SimulationReport report = null;
        try {
            report = exeSimulation(context);
        } catch (Exception e) {
            // Any exception is logged and swallowed here; exeSimulation itself also returns null
            // when it catches an error before building the report.
            LOGGER.error("流程仿真报错了", e);
        }
        // The caller always receives a report object, empty when the simulation failed before a
        // report was built.
        if (report == null) {
            report = new SimulationReport();
        }
        return report;
    }
    
    @Override
    public void run() {
        // Thread.interrupted clears the interrupt flag as it reads it; the loop also ends once
        // stopTask has set the stop flag.
        while (!this.stop && !Thread.interrupted()) {
            SimulationContext context = pollTask();
            if (context != null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("获取到仿真任务，开始执行任务");
                }
                try {
                    // The returned report is discarded here; a queued run's results are only
                    // observable through the database writes it makes when it is not a prediction.
                    exeSimulation(context);
                } catch (BusinessException e) {
                    // When a BusinessException arrives while stop is set, every remaining queued
                    // task and its status are dropped instead of being run.
                    if (this.stop) {
                        LOGGER.warn("手动停止任务， 当前执行任务中断，并且还有"+ taskList.size() + "个任务没有执行，被清空.");
                        this.clearTask();
                    }
                } catch (Exception e) {
                    LOGGER.error("仿真任务执行异常", e);
                }
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.info("当前没有任务，进入等待期.");
                }
                // Re-checking under the monitor catches a task appended after pollTask returned
                // null; continue sends the loop straight back to polling instead of waiting.
                synchronized (this) {
                    if (!taskList.isEmpty()) {
                        continue;
                    }
                    // isWaiting is false at this point, because appendTask resets it before
                    // notifying, so the toggle marks the worker as parked for the next appendTask.
                    isWaiting = !isWaiting;
                    try {
                        // wait releases the monitor so appendTask can add a task and notify; when
                        // InterruptedException is thrown, Java clears the interrupt status, so the
                        // loop condition does not see it.
                        this.wait();
                    } catch (InterruptedException e) {
                        LOGGER.error("启动等待失败.", e);
                    }
                }
            }
        }
    }
    /**
     * 随机生成一个任务名
     * @param context 当前仿真任务上下文
     * @return String
     */
    private String randTaskName(SimulationContext context) {
        // Combines the simulation id with a fresh unique long, so two runs of the same simulation,
        // such as a queued one and an immediate one, never share a runMap queue.
        return "TASK-" + context.getSimulationId() + "-" + UUIDLong.longUUID();
    }
    
    /**
     * 执行仿真过程， 需要注意的是
     *  1、如果仿真任务在某一节点停止，则在taskName.第一个移除的节点data，后续所有处于此仿真任务的节点的data都已被移除
     *  2、即使包含同一成员,在不同分支中data没有交叉
     * @param simulationContext 当前仿真任务上下文
     * @return 此次仿真生成的报告
     * @throws BusinessException 
     */
    private SimulationReport exeSimulation(SimulationContext simulationContext) throws BusinessException, Exception{
    	// Kept in a local so the context's template id can be written back just before the report
    	// is built.
    	String processTemplateId = simulationContext.getProcessTemplateId();
    	String simulationId = simulationContext.getSimulationId().toString();
    	// Only runs that came through appendTask have a cache entry, so only they are switched to
    	// RUNNING; immediate runs never create one.
    	SimulationContstants.SimulationTaskStatus tastStat = this.taskStatusCache.get(simulationId);
        if (tastStat != null) {
            this.taskStatusCache.put(simulationId, SimulationContstants.SimulationTaskStatus.RUNNING);
        }
        SimulationReport report = null;
        // 执行过程包装类
        String taskName = randTaskName(simulationContext);
        boolean addStartItem = true;
        // A prediction that starts from a node other than start continues an existing case: the
        // queue is seeded from the pending work items in the context list instead of from a start
        // item.
        if (simulationContext.isPredition() && !"start".equals(simulationContext.getCurrentId())) {
            addStartItem = false;
            
            // 把传进来待运行列表中的内容转换到queue上
            String branch = UUID.randomUUID().toString();
            List<EventDataContext> dataContextList = simulationContext.getContextList();
            for (EventDataContext context : dataContextList) {
                List<WorkItem> workitems = context.getWorkitemLists();
                int index = 0;
                String _policyId = context.getPolicyId();
                if (_policyId != null && _policyId.indexOf(160) != -1) {
                    _policyId = _policyId.replaceAll(new String(new char[]{}), " ");
                }
                // Items of an inform policy are flagged as not pre-invokable below, so the main
                // loop skips the engine's pre-match for them and treats them as matching nothing.
                boolean isInform = "inform".equals(_policyId)|| "".equals(_policyId);
                int len = workitems.size();
                for (WorkItem workitem : workitems) {
                    index ++;
                    SimulationItem item = new SimulationItem();
                    String memberId = workitem.getPerformer();
                    // The performer string must parse as a Long and name an existing member with
                    // an existing account; otherwise this throws before the try block, so the
                    // finally cleanup does not run for this task name.
                    V3xOrgMember member = orgManager.getMemberById(Long.valueOf(memberId));
                    item.setNodePolicy(_policyId);
                    item.setNodeName(context.getNodeName());
                    item.setMemberName(member.getName());
                    Long accountId = member.getOrgAccountId();
                    V3xOrgAccount account = orgManager.getAccountById(accountId);
                    item.setAccountId(account.getId().toString());
                    item.setAccountName(account.getName());
                    item.setActivityId(workitem.getActivityId());
                    item.setMemberId(memberId);
                    item.setStart(false);
                    item.setWorkItemId(workitem.getId());
                    item.setTaskName(taskName);
                    item.setBranch(branch);
                    item.setCanPreInvokeWorkFlow(!isInform);
                    // Only the last work item of each node context is marked as the node's last
                    // user; later, only that item may delete the stored match for the node.
                    if(index == len) {
                        item.setNodeLastUser(true);
                    }
                    this.appendRunningItem(item);
                }
            }
        }
        if (addStartItem) {
            // 先把开始节点插进队列中
            SimulationItem startItem = new SimulationItem();
            startItem.setAccountId(simulationContext.getStartAccountId());
            startItem.setMemberId(simulationContext.getStartMemeberId());
            startItem.setActivityId("-1");
            startItem.setWorkItemId(-1L);
            startItem.setStart(true);
            startItem.setTaskName(taskName);
            startItem.setNodeLastUser(true);
            this.appendRunningItem(startItem);
        }
        // Fetched once; because appendRunningItem reuses the existing queue for the same task
        // name, items added under this name later still arrive here.
        Queue<SimulationItem> runningItems = runMap.get(taskName);
        try {
            LOGGER.info("开始执行仿真:" + taskName);
            // Predictions persist nothing: no matches are saved, no report is stored and the
            // simulation record is not updated.
            boolean saveDB = !simulationContext.isPredition();
            if (addStartItem) {
                // 流程尚未发起，caseId先置为-1
                simulationContext.setCaseId(-1L);
            }
            boolean isBreak = false;
            long startTime = System.currentTimeMillis();
            // Accumulators for the report: desc gathers message lines, nodeIds builds the
            // traversed path, nodeInfos maps each activity id to name, policy and branch, and the
            // two lists collect invalid members and nodes.
            SimulationReportDesc desc = new SimulationReportDesc();
            StringBuilder nodeIds = new StringBuilder();
            String lastNode = null;
            Map<String, String[]> nodeInfos = new HashMap<String, String[]>();
            List<String> invalidMembers = new ArrayList<String>();
            List<String> invalidNodes = new ArrayList<String>();
            // The loop ends when no pending items remain, which means the simulated process
            // completed, or when a step sets isBreak.
            while (!isBreak && !runningItems.isEmpty()) {
                SimulationItem item = runningItems.poll();
                // Checked once per polled item: a started case is stopped through the engine, and
                // the exception is caught by this method's own handler, so the result is a null
                // report.
                if (this.stop) {
                    if (!item.isStart()) {
                        stopProcess(item, simulationContext);
                    }
                    throw new BusinessException("手动停止任务，线程终止.");
                }
                
                List<SimulationItem> otherNodeItemlist = new ArrayList<SimulationItem>();
                // 处理各种其他人是否完成的情况
                if(!"competition".equals(item.getProcessMode())) {
                    // The current item has already been polled, so this collects only the other
                    // performers queued consecutively for the same activity.
                    otherNodeItemlist = this.removeRunningItem(taskName, item.getActivityId());
                    if(Strings.isNotEmpty(otherNodeItemlist)){
                        String finishedType = item.getFinishedType();
                        String finishedValue = item.getFinishedValue();
                        // Finish rule: type 0 is a percentage and type 1 a fixed count; with 3
                        // siblings (total 4), type 0 with 50 gives ceil(0.5 × 4) = 2, and type 1
                        // with 3 gives min(4, 3) = 3; without a rule all 4 are required.
                        int totalItemSize = otherNodeItemlist.size() + 1;
                        int needFinishNum = totalItemSize;
                        //配置了完成方式
                        if(Strings.isNotBlank(finishedType)
                                && Strings.isNotBlank(finishedValue)
                                && Strings.isDigits(finishedType)
                                && Strings.isDigits(finishedValue)){
                            //百分比
                            if("0".equals(finishedType)){
                                float v2 = Float.parseFloat(finishedValue) / 100.0f;
                                needFinishNum = (int)Math.ceil(v2 * totalItemSize);
                            } else if("1".equals(finishedType)){
                                //固定数值
                                int v2 =  Integer.parseInt(finishedValue);
                                //不可能超过总数
                                needFinishNum = Math.min(needFinishNum, v2);
                            }
                        }
                        // Subtracting one accounts for the current item, which is submitted
                        // through finishItem rather than the batch below; in the 50 percent
                        // example 1 sibling is marked finished, and without a rule all 3 are.
                        needFinishNum = needFinishNum - 1;
                        if(Strings.isNotEmpty(otherNodeItemlist)){
                            List<Long> otherNodeItemIds = new ArrayList<Long>();
                            // The first needed siblings in queue order are marked finished; the
                            // remainder are no longer in the queue or in the list, so they are
                            // never submitted and do not appear in the path.
                            otherNodeItemlist = otherNodeItemlist.subList(0, needFinishNum);
                            for (SimulationItem simulationItem : otherNodeItemlist) {
                                otherNodeItemIds.add(simulationItem.getWorkItemId());
                            }
                            // Marks the chosen siblings finished in one engine call, addressed by
                            // the run's process id and current case id.
                            wapi.updateItemFinsihedBatch(simulationContext.getProcessId(), String.valueOf(simulationContext.getCaseId()), otherNodeItemIds);
                        }
                    }
                }
                // The list is the sibling list itself, possibly a subList view, with the current
                // item appended last, so the path records siblings before the current performer.
                List<SimulationItem> nodeItemList = otherNodeItemlist;
                nodeItemList.add(item);
                
                for (SimulationItem oneItem : nodeItemList) {
                    Long memberId = Long.parseLong(oneItem.getMemberId());
                    V3xOrgMember member = orgManager.getMemberById(memberId);
                    // A member that is deleted, not loginable, not assigned, disabled or resigned
                    // is recorded as Member|id, and the description line is added only once; the
                    // step still goes on with that member.
                    if(member.getIsDeleted() || !member.getIsLoginable() || !member.getIsAssigned() || !member.getEnabled() || member.getState() == OrgConstants.MEMBER_STATE.RESIGN.ordinal()){
                        invalidMembers.add("Member|"+oneItem.getMemberId());
                        if(!desc.isHasIvalidMemberItem()) {
                            desc.addItem(ResourceUtil.getString("simulation.code.match.15"), ReportItem.ReportItemType.INVALID_MEMBER);
                        }
                    }
                    // The session user is replaced for each performer in turn, so the engine calls
                    // below run as the last one set, which is the current item's member.
                    User currentUser = this.createUser(member); 
                    AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", currentUser);
                    String cNodeId = oneItem.getActivityId();
                    // Path format: segments separated by commas, each an activity id followed by #
                    // and every member id ending in |; start, then A with m1 and m2, then B with
                    // m3, gives -1,A#m1|m2|,B#m3|.
                    if (lastNode == null) {
                        lastNode = cNodeId;
                        //0 name, 1 policy, 2 branch
                        String[] info = new String[3];
                        // The first segment is always labelled with the start-node text and given
                        // a fresh random branch, even when a prediction begins at a node other
                        // than the start.
                        info[0] = ResourceUtil.getString("simulation.page.label.startNode");
                        info[1] = "";
                        info[2] = UUID.randomUUID().toString();
                        nodeInfos.put(lastNode, info);
                        nodeIds.append(lastNode);
                        // The start segment carries no members, while a first node seeded from an
                        // existing case records its performer.
                        if (!"-1".equals(cNodeId)) {
                            nodeIds.append("#").append(oneItem.getMemberId()).append("|");
                        }
                    } else {
                        // Consecutive items of the same activity only append their member;
                        // revisiting an activity after another one opens a new segment and
                        // overwrites that activity's nodeInfos entry.
                        if (lastNode.equals(cNodeId)) {
                            nodeIds.append(oneItem.getMemberId()).append("|");
                        } else {
                            nodeIds.append(",").append(cNodeId).append("#");
                            nodeIds.append(oneItem.getMemberId()).append("|");
                            lastNode = cNodeId;
                            //0 name, 1 policy, 2 branch
                            String[] info = new String[3];
                            info[0] = oneItem.getNodeName();
                            info[1] = oneItem.getNodePolicy();
                            info[2] = oneItem.getBranch();
                            nodeInfos.put(lastNode, info);
                        }
                    }
                }
                
                // Stored result of an earlier run that paused at this activity, possibly carrying
                // the user's saved selection data.
                SimulationMatch match = simulationMatchDao.getMatch(simulationContext.getSimulationId(), item.getActivityId()); 
                // Pre-match context describing the current item's performer, activity and form
                // data, addressed by the current process and case ids.
                WorkflowBpmContext context = new WorkflowBpmContext();
                context.setAppName("simulation");
                context.setProcessXml("");
                context.setProcessId(simulationContext.getProcessId());
                context.setCaseId(simulationContext.getCaseId());
                context.setBusinessData("CTP_FORM_DATA", simulationContext.getFormData());
                context.setBusinessData("", this.getFormDataDef(simulationContext));
                context.setCurrentActivityId(item.getActivityId());
                context.setCurrentWorkitemId(item.getWorkItemId());
                context.setCurrentUserId(item.getMemberId());
                context.setCurrentAccountId(item.getAccountId());
                context.setDebugMode(false);
                context.setIsValidate(false);
                context.setSimulationId(simulationId);
                // A fresh token per step, unless the stored match carries one; reusing it links
                // this engine call to the match recorded earlier.
                String matchRequestToken = String.valueOf(UUIDLong.longUUID());
                //cpMatchResult 不为空并且 wapi.transBeforeInvokeWorkFlow 没有记录到match 表里面，需要用界面传递有 matchRequestToken 
                if(null != match && null != match.getCpMatchResultVO() && 
                   Strings.isNotBlank(match.getCpMatchResultVO().getMatchRequestToken())){
                    matchRequestToken = match.getCpMatchResultVO().getMatchRequestToken();
                }
                context.setMatchRequestToken(matchRequestToken);
                context.setStartAccountId(simulationContext.getStartAccountId());
                // Kept on the simulation context so startWorkFlow, finishWorkItem and stopProcess
                // send the same token for this step.
                simulationContext.setMatchRequestToken(matchRequestToken);
                // An empty result object is handed to the pre-match call; analysisMatchResult
                // later reads this object, not the returned vo, when building the failure
                // description.
                CPMatchResultVO cpMatchResult = new CPMatchResultVO();
                cpMatchResult.setAllNotSelectNodes(new HashSet<String>());
                cpMatchResult.setAllSelectNodes(new HashSet<String>());
                cpMatchResult.setAllSelectInformNodes(new HashSet<String>());
                cpMatchResult.setPop(false);
                cpMatchResult.setToken("");
                cpMatchResult.setLast("false");
                cpMatchResult.setAlreadyChecked("false");
                // The template id is sent only while the context has no process id, that is before
                // the start item's finish has stored the case's process id.
                if(Strings.isNotBlank(context.getProcessId())){
                    context.setProcessTemplateId("");
                } else {
                    context.setProcessTemplateId(simulationContext.getProcessTemplateId());
                }
                CPMatchResultVO vo = null;
                // Items that may not pre-invoke the workflow get an empty result, which skips
                // every break branch below and falls through to plain submission.
                if (item.isCanPreInvokeWorkFlow()) {
                    vo = wapi.transBeforeInvokeWorkFlow(context,cpMatchResult);
                } else {
                    vo = new CPMatchResultVO();
                }
                vo.setToken("WORKFLOW");
                // Dynamic form master ids from the pre-match are carried on the context to the
                // following start or finish call.
                simulationContext.setDynamicFormMasterIds(vo.getDynamicFormMasterIds());
                String[] msg = {"0",  "", "false"};
                msg[2] = vo.getLast();
                //判断环节
                SimulationData sData = null;
                // Checks run in order and the first hit wins: loops, alert messages, invalid
                // activities, then a pop needing user input; only a pop with matching saved data
                // marked executable can avoid breaking.
                if (Strings.isNotEmpty(vo.getCircleNodes()) && vo.getCircleNodes().size() > 0) {
                    msg[0] = "26";
                    desc.addItem(ResourceUtil.getString("simulation.code.match.7"), ReportItem.ReportItemType.MATCH_CIRCLE_LINK);
                    isBreak = true;
                } else if (Strings.isNotEmpty(vo.getHumenNodeMatchAlertMsg())) {
                    msg[0] = "27";
                    // The alert is a JSON object whose values are concatenated into one
                    // description line; the stored match is deleted so a later run evaluates this
                    // activity afresh.
                    Map<String, String> humenNodeMatchAlertMsg = (Map<String, String>)JSONUtil.parseJSONString(vo.getHumenNodeMatchAlertMsg(), Map.class);
                    StringBuilder matchAlertMsg = new StringBuilder();
                    for (String alertMsg : humenNodeMatchAlertMsg.values()) {
                        matchAlertMsg.append(alertMsg);
                    }
                    desc.addItem(matchAlertMsg.toString(), ReportItem.ReportItemType.CANNOT_SUBMIT_MESSAGE);
                    if(match != null) {
                        simulationMatchDao.delete(match);
                    }
                    isBreak = true;
                } else if (null != vo.getInvalidateActivityMap() && vo.getInvalidateActivityMap().size() > 0) {
                    msg[0] = "18";
                    Map<String, String> invalidActivity = vo.getInvalidateActivityMap();
                    // Invalid activity ids are collected so createReport can resolve them to their
                    // participants in setInvalidMembers.
                    for (String nodeId : invalidActivity.keySet()) {
                        invalidNodes.add(nodeId);
                    }
                    if(!desc.isHasIvalidMemberItem()) {
                        desc.addItem(ResourceUtil.getString("simulation.code.match.15"), ReportItem.ReportItemType.INVALID_MEMBER);
                    }
                    isBreak = true;
                } else if (vo.isPop()) {
                    isBreak = true;
                    if(vo.isHasSubProcess()){
                        msg[0] = "15";
                    } else {
                        msg[0] = "17";
                    }
                    if (match != null) {
                        CPMatchResultVO matchVO = match.getCpMatchResultVO();
                        // An identical stored result means the user has already answered this
                        // prompt: its saved data is reused, and the run continues only when that
                        // data is marked executable.
                        if (vo.equals(matchVO)) {
                            sData = match.getSimulationData();
                            if (sData != null && sData.getCanExcute() != null && sData.getCanExcute()) {
                                isBreak = false;
                            }
                        } else {
                            // A changed result replaces the stored one with the new JSON and
                            // clears the saved selection, then deleteMatchByIds is called with
                            // this match's sort id and a result-changed line is added; the run
                            // stays broken.
                            vo.setMatchRequestToken(matchRequestToken);
                            match.setMatchResult(JSONUtil.toJSONString(vo));
                            match.setSelectData("");
                            simulationMatchDao.update(match);
                            simulationMatchDao.deleteMatchByIds(simulationContext.getSimulationId(), match.getSortId());
                            desc.addItem(ResourceUtil.getString("simulation.code.match.9"),ReportItem.ReportItemType.MATCH_RESULT_CHANGE);
                        }
                    } else {
                        // The keys of the condition-match map become the pop order stored with the
                        // new match.
                        List<String> list = new ArrayList<String>();
                        if(vo.getCondtionMatchMap() != null){
                            Set<String> keys = vo.getCondtionMatchMap().keySet();
                            if(Strings.isNotEmpty(keys)){
                                for (String key : keys) {
                                    list.add(key);
                                }
                            }
                        }
                        vo.setSortPopIds(list);
                        vo.setMatchRequestToken(matchRequestToken);
                        if (saveDB) {
                            SimulationMatch newMatch = new SimulationMatch();
                            newMatch.setIdIfNew();
                            newMatch.setActivityId(item.getActivityId());
                            newMatch.setCreateTime(new Date());
                            newMatch.setMatchDesc("");
                            newMatch.setMatchResult(JSONUtil.toJSONString(vo));
                            newMatch.setSelectData("");
                            newMatch.setSimulationId(simulationContext.getSimulationId());
                            // Sort ids follow insertion order: with 2 matches already stored for
                            // the simulation the new one gets sort id 3. In a prediction nothing
                            // is stored and the run simply breaks.
                            int index = simulationMatchDao.getMatchsCountBySimulationId(simulationContext.getSimulationId());
                            newMatch.setSortId(index + 1);
                            simulationMatchDao.save(newMatch);
                        }
                    }
                } else {
                    //如果匹配上了，删除
                    if (item.isNodeLastUser() && match != null) {
                        simulationMatchDao.delete(match);
                    }
                    // The branch conditions chosen by the engine are serialized and later
                    // submitted with the work item.
                    String conditon_Str = WorkflowApiUtil.parseConditionsOfNodes(vo);
                    sData = new SimulationData();
                    sData.setConditionsOfNodes(conditon_Str);
                }
                // Guarantees non-null data so the start and finish calls can read its fields.
                if(sData == null) {
                    sData = new SimulationData();
                }
                if (!isBreak) {
                    //提交
                    SimulationContstants.ActionEnum action = SimulationContstants.ActionEnum.ACTION_FINISH;
                    // The start item creates the case and every other item submits its work item;
                    // submitting may queue new items under this task name for later iterations.
                    if (item.isStart()) {
                        action = SimulationContstants.ActionEnum.ACTION_START;
                    }
                    finishItem(action, item, simulationContext, sData);
                } else {
                    //分析结果，给描述
                    analysisMatchResult(desc,cpMatchResult);
                    if (!item.isStart()) {
                        stopProcess(item, simulationContext);
                    }
                }
                //删除线程中的Member信息
                AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
                AppContext.clearThreadContext();
            }
            long endTime = System.currentTimeMillis();
            simulationContext.setProcessTemplateId(processTemplateId);
            // A report is built for both finished and broken runs; the simulation record is
            // updated only when persisting.
            report = createReport(startTime, endTime, simulationContext, isBreak, desc, nodeIds.toString(), nodeInfos, invalidMembers, invalidNodes, saveDB);
            if (saveDB) {
                writeBackSimulation(startTime, endTime, isBreak, simulationContext, report.getId());
            }
        } catch (BusinessException e) {
            LOGGER.error("流程仿真执行报错了", e);
            return report;
        } catch (Exception e) {
            LOGGER.error("流程仿真执行报错了", e);
            return report;
        } finally {
            // Always drops this run's queue and map entry and its status, so checkTaskStatus then
            // reports FINISH, and clears the thread context whatever the outcome.
            runningItems.clear();
            this.runMap.remove(taskName);
            this.taskStatusCache.remove(simulationContext.getSimulationId().toString());
            AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
            if (Strings.isNotBlank(simulationContext.getMatchRequestToken())){
            }
            AppContext.clearThreadContext();
        }
        return report;
    }
    
    
    
    
    /**
     * Builds description lines from the engine's match result: a refusal to submit yields one
     * message; otherwise, if no selected node is invalid, per-condition and subprocess lines are
     * added.
     */
    public void analysisMatchResult(SimulationReportDesc desc,CPMatchResultVO cpMatchResult){
        String canSubmit = cpMatchResult.getCanSubmit();
        // Only the literal string false counts as a refusal; a null or other value goes to the
        // detailed analysis.
        if("false".equals(canSubmit)){
            desc.addItem(ResourceUtil.getString("simulation.code.match.10",cpMatchResult.getCannotSubmitMsg()), ReportItem.ReportItemType.CANNOT_SUBMIT_MESSAGE);
        } else {
            boolean isPass = true;
            StringBuilder nodeNameStr = new StringBuilder();
            //失效节点  nodeId:nodeName
            Map<String,String> invalidateActivityMap = cpMatchResult.getInvalidateActivityMap();
            Set<String> allSelectNodes = cpMatchResult.getAllSelectNodes();
            if(Strings.isNotEmpty(allSelectNodes)){
                //遍历选择的节点ID,如果在失效节点中， 则提示失效
                for (String nodeId : allSelectNodes) {
                    // The invalid-activity map must be non-null whenever selected nodes exist; a
                    // selected node found in it sets isPass to false, which suppresses every
                    // per-condition and subprocess line.
                    String nodeNameStr1 = invalidateActivityMap.get(nodeId);
                    if (Strings.isNotBlank(nodeNameStr1)) {
                        isPass = false;
                        if(nodeNameStr.length() > 0){
                            nodeNameStr.append("");
                        }
                        nodeNameStr.append(nodeNameStr1);
                    }
                }
            }
            if(isPass){
                //从条件描述看，值有3种(1- 分支、2-手动、3-只选人员)
                Map<String, ConditionMatchResultVO> condtionMatchMap = cpMatchResult.getCondtionMatchMap();
                if(condtionMatchMap != null){
                    Set<String> keys = condtionMatchMap.keySet();
                    // Each condition entry adds up to three lines, for an invalid target node, a
                    // branch result and a people selection; entries with none of the flags add
                    // nothing.
                    for (String key : keys) {
                        ConditionMatchResultVO valueObject = condtionMatchMap.get(key);
                        boolean hasBranch = valueObject.isHasBranch();
                        boolean needSelectPeople = valueObject.isNeedSelectPeople();
                        List<com.rentedex.ctp.workflow.vo.User> peoples = valueObject.getPeoples();
                        boolean hand = valueObject.isHand();
                        String toNodeId = valueObject.getToNodeId();
                        String toNodeName = valueObject.getToNodeName();
                        String nodePolicy = valueObject.getNodePolicy();
                        String invalidateActivityMapStr = invalidateActivityMap.get(toNodeId);
                        String processModeName = valueObject.getProcessModeName();
                        String matchResultName = valueObject.getMatchResultName();
                        String conditionTitle = valueObject.getConditionTitle();
                        // True when the target node has an entry in the invalid-activity map.
                        boolean isNodeValidate = Strings.isNotEmpty(invalidateActivityMapStr);
                        if(hasBranch || hand || needSelectPeople){  
                            if(isNodeValidate){
                               StringBuilder descStr = new StringBuilder(toNodeName).append(formatPolicyName(nodePolicy)).append(",").append(ResourceUtil.getString("simulation.code.match.6"));
                               desc.addItem(descStr.toString(), ReportItem.ReportItemType.INVALID_NODE);
                            }
                            if(hasBranch){
                                StringBuilder descStr = new StringBuilder(toNodeName).append(formatPolicyName(nodePolicy)).append(",").append(matchResultName);
                                if(Strings.isNotBlank(conditionTitle)){
                                    conditionTitle = conditionTitle.replaceAll("", "");
                                    descStr.append("(").append(conditionTitle).append(")");
                                }
                                desc.addItem(descStr.toString(), ReportItem.ReportItemType.BRANCH_MATCH_DESC);
                            }
                            if(needSelectPeople){
                                StringBuilder descStr = new StringBuilder(toNodeName).append(formatPolicyName(nodePolicy)).append(",").append(processModeName).append(",");
                                // A null or empty people list picks one message and a non-empty
                                // list picks the other.
                                if(null == peoples || peoples.size() ==0){
                                    descStr.append(ResourceUtil.getString("simulation.code.match.5"));
                                } else{
                                    descStr.append(ResourceUtil.getString("simulation.code.match.4"));
                                }
                                desc.addItem(descStr.toString(), ReportItem.ReportItemType.NEED_SELECT_PEOPLE);
                            }
                        }
                    }
                }
                boolean hasSubProcess = cpMatchResult.isHasSubProcess();//如果有子流程
                // Subprocess lines are only added when the result says a subprocess is involved
                // and its map is present.
                if(hasSubProcess){
                    //子流程的描述
                    Map<String,SubProcessMatchResultVO> subProcessMatchMap = cpMatchResult.getSubProcessMatchMap();
                    if(subProcessMatchMap != null){
                        Set<String> keys = subProcessMatchMap.keySet();
                        for (String key : keys) {
                            SubProcessMatchResultVO valueObject = subProcessMatchMap.get(key);
                            valueObject.isForce();
                            List<com.rentedex.ctp.workflow.vo.User> peoples = valueObject.getPeoples();
                            String subProcessTempleteName = valueObject.getSubProcessTempleteName();
                            valueObject.isTriggerResult();
                            String triggerResultName = valueObject.getTriggerResultName();
                            String conditionTitle = valueObject.getTriggerConditionTitle();
                            if(Strings.isNotBlank(conditionTitle)){
                                conditionTitle = conditionTitle.replaceAll("", "");
                            }
                            
                            // Each subprocess line is the label, the template name, the bracketed
                            // trigger result name and the condition title in parentheses.
                            StringBuilder descStr = new StringBuilder(ResourceUtil.getString("simulation.code.match.3")).append(subProcessTempleteName).append(",").append(this.formatPolicyName(triggerResultName)).append("(").append(conditionTitle).append(")");
                            desc.addItem(descStr.toString(), ReportItem.ReportItemType.SUBPROCESS_MATCH_DESC);
                            // A null or empty people list picks one message and a non-empty list
                            // picks the other.
                            if(Strings.isEmpty(peoples)){
                                desc.addItem(ResourceUtil.getString("simulation.code.match.2"), ReportItem.ReportItemType.NEED_SELECT_PEOPLE);
                            }else{
                                desc.addItem(ResourceUtil.getString("simulation.code.match.1"), ReportItem.ReportItemType.NEED_SELECT_PEOPLE);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 创建和保存仿真报告
     * @param startTime
     * @param endTime
     * @param context
     * @param isBreak
     * @param desc
     * @param nodeIds
     * @param nodeInfos
     * @param invalidMembers
     * @param invalidNodes
     * @param saveDB
     * @return
     * @throws BusinessException
     */
    private SimulationReport createReport(Long startTime, Long endTime,
            SimulationContext context, boolean isBreak,
            SimulationReportDesc desc, String nodeIds, Map<String, String[]> nodeInfos, List<String> invalidMembers, List<String> invalidNodes, boolean saveDB)
            throws BusinessException {
        // Timing fields come from the loop's start and end times, and run time is their difference
        // in milliseconds.
        Date now = new Date();
        SimulationReport report = new SimulationReport();
        report.setIdIfNew();
        report.setCaseId(context.getCaseId());
        report.setProcessId(context.getProcessId());
        report.setCreateTime(now);
        report.setCreatorId(context.getCurrentUserId());
        report.setCreatorName(context.getCurrentUserName());
        report.setStartTime(new Date(startTime));
        report.setEndTime(new Date(endTime));
        report.setRunTime(endTime - startTime);
        report.setSimulationId(context.getSimulationId());
        
        int modeleType = -1;
        // The module type is looked up by workflow id, first among the current templates and then
        // among template history; when neither is present it stays -1.
        if(context.getProcessTemplateId() != null && !"".equals(context.getProcessTemplateId())){
        	CtpTemplate template = templateManager.getTemplateByWorkflowId(Long.valueOf(context.getProcessTemplateId()));
			if(template != null){
				modeleType = template.getModuleType();
			}else{
				// When no current template matches, a history record must exist, because its
				// module type is read without a null check.
				CtpTemplateHistory historyTemplate = templateManager.getTemplateHistoryByWorkflowId(Long.valueOf(context.getProcessTemplateId()));
				modeleType = historyTemplate.getModuleType();
			}
        }
        
        // A broken run is marked failed; its path is stored only in a prediction, so a persisted
        // failure keeps no path.
        if (isBreak) {
            report.setStatus(SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_FAIL.getKey());  // 状态 失败
            report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_FAIL.getKey());     // 失败流程 
            if(!saveDB) {
                String currentPath = nodeIds;
                report.setActivityPath(currentPath);     
            }
        } else {
            String currentPath = nodeIds;
            report.setActivityPath(currentPath);           
            report.setStatus(SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_SUCCESS.getKey());
            if(saveDB){
                // A successful persisted run is compared with the simulation's reference report;
                // when there is none the report is left for confirmation.
                SimulationReport referReport = simulationReportDao.getReferSimulationReport(context.getSimulationId());
                if(referReport != null) {
                    String referPath = referReport.getActivityPath();
                    boolean oldMath = false;
                    if(referPath.indexOf("#") == -1) {
                        String trans2Old = currentPath.replaceAll("", "$1");
                        oldMath = trans2Old.equals(referPath);
                    }
                    // A differing path is diffed node by node, marked cloudy and given the changed
                    // nodes; an equal path is marked sunny.
                    if(!oldMath && !currentPath.equals(referPath)) {
                        String signNodes = this.deffRefer(desc, referReport, report, nodeInfos,Long.parseLong(context.getStartAccountId()), modeleType);
                        report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_CLOUDY.getKey());
                        report.setSignNodes(signNodes);   
                    } else {
                        report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_SUNNY.getKey());
                        if(oldMath) {
                            // When the match came through the converted comparison, the reference
                            // report's stored path is replaced with the current path so later runs
                            // compare in the same format.
                            referReport.setActivityPath(currentPath);
                            simulationReportDao.update(referReport);
                        }
                    }
                    report.setReferTo(referReport.getId());
                } else {
                    report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_TO_CONFIRM.getKey());      // 待确认
                }
                
            }
            
        }
        
        report.setResult(desc.toString());
        report.setReportDesc(desc);
        boolean hasInvalid = Strings.isNotEmpty(invalidNodes)||Strings.isNotEmpty(invalidMembers);
        // The identifier is a five-character flag string padded with '0'; the invalid-member
        // position is set to '1' or '0' on every report.
        String identifier = IdentifierUtil.newIdentifier(report.getIdentifier(), 5, '0');
        identifier = IdentifierUtil.update(identifier, SimulationContstants.IdentifierIndex.HAS_INVALID_MEMBER.getIndex(), hasInvalid?'1':'0');
        if(hasInvalid) {
            // Invalid entries are only resolved when some were found, and the text is stored only
            // when non-blank.
            String invalidStr = this.setInvalidMembers(context,invalidMembers, invalidNodes);
            if(Strings.isNotBlank(invalidStr)){
                report.setInvalidMembers(invalidStr);
            }
        }
        report.setIdentifier(identifier);
        if (saveDB) {
        	// Before saving, deleteReportNotContainRefer is called for the simulation, and the new
        	// report is then stored.
        	simulationReportDao.deleteReportNotContainRefer(context.getSimulationId());
            simulationReportDao.save(report);
        }
        return report;
    }
    
    /**
     * 获取用户和非法节点列表
     * @param context
     * @param invalidMembers
     * @param invalidNodes
     * @return
     */
    private String setInvalidMembers(SimulationContext context,List<String> invalidMembers, List<String> invalidNodes) {
        // Collects at most 10 distinct entries, members first; with 12 distinct invalid members
        // only the first 10 are kept and nodes are not examined.
        int maxSize = 10;
        int size = 0;
        List<String> invalids = new ArrayList<String>();
        if (Strings.isNotEmpty(invalidMembers)) {
            for (String invalid : invalidMembers) {
                if (invalids.contains(invalid)) {
                    continue;
                }
                invalids.add(invalid);
                size ++;
                if (size >= maxSize) {
                    break;
                }
            }
        }
        if (size < maxSize && Strings.isNotEmpty(invalidNodes) && Strings.isNotBlank(context.getProcessTemplateId())) {
            // The variable holds the process template id, used to load the template whose XML
            // defines the invalid nodes.
            String processId = context.getProcessTemplateId();
            try {
                ProcessTemplete processTemplate = wapi.selectProcessTemplateById(Long.parseLong(processId));
                String processXml = processTemplate.getWorkflow();
                BPMProcess process = BPMProcess.fromXML(processXml);
                for (String nodeId : invalidNodes) {
                    // Start and end nodes have no participant to report and are skipped.
                    if ("start".equals(nodeId) || "end".equals(nodeId)) {
                        continue;
                    } else {
                        BPMActivity activity = process.getActivityById(nodeId);
                        if(null != activity && activity instanceof BPMHumenActivity){
                            // A human activity's first actor's party identifies who the node is
                            // assigned to; the user type is renamed Member so entries match the
                            // Member|id format used for members.
                            BPMActor actor = (BPMActor)activity.getActorList().get(0);
                            BPMParticipant party = actor.getParty();
                            String entityId = party.getId();
                            String partyTypeId = party.getType().id;
                            if("user".equals(partyTypeId)) {
                                partyTypeId = "Member";
                            }
                            String invalid = partyTypeId + "|"+entityId;
                            // Duplicates are skipped, so a member already reported through its own
                            // membership is not repeated for a node.
                            if (invalids.contains(invalid)) {
                                continue;
                            }
                            invalids.add(invalid);
                            size ++;
                            if (size >= maxSize) {
                                break;
                            }
                        } 
                    }
                }
            } catch (BPMException e) {
                LOGGER.error("", e);
            }
        }
        
        // Entries are joined with commas, for example Member|1,Member|2; an empty list gives the
        // join of nothing.
        return Strings.join(invalids, ",");
    }
    
    /**
     * 与历史报告对比， 找到差异， 然后更新历史报告 
     * @param desc
     * @param referReport
     * @param newReport
     * @param nodeInfos
     * @param accountId
     * @param modeleType
     * @return
     */
    private String deffRefer(SimulationReportDesc desc,SimulationReport referReport, SimulationReport newReport, Map<String, String[]> nodeInfos, Long accountId, int modeleType){
        // Walks the reference path and the new path together, classifies each segment as same,
        // changed, added or deleted, adds description lines for each class, and returns the
        // changed node ids as a comma list.
        StringBuilder deffNode = new StringBuilder();
        String NODE_SAME = "0";
        String NODE_CHANGE = "1";
        String NODE_ADD = "2";
        String NODE_DELETE = "3";
        
        String referPath = referReport.getActivityPath();
        String newPath = newReport.getActivityPath();
        
        // Each element is a segment such as A#m1|m2|; the part before # is the activity id and the
        // rest is its performers.
        String[] referNodes = referPath.split(",");
        String[] newPathNodes = newPath.split(",");
        
        //0 状态码, 1 节点id
        String[][] deffStatus = new String[referNodes.length + newPathNodes.length][];
        
        int newIndex = 0;
        int deffIndex = 0;
        for (int referIndex = 0; referIndex < referNodes.length; referIndex ++) {
            // When the new path is used up while reference segments remain, its last node is
            // recorded as deleted and the walk stops.
            if(newIndex == newPathNodes.length) {
                // 新路径已结束，最后一个节点记为删除
                String[] info = new String[2];
                info[0] = NODE_DELETE;
                info[1] = newPathNodes[newPathNodes.length - 1].split("#")[0];
                deffStatus[deffIndex] = info;
                deffIndex ++;
                break;
            }
            // Identical segments, same node and same performers, are the same; both indices
            // advance.
            if(referNodes[referIndex].equals(newPathNodes[newIndex])) {
                String[] info = new String[2];
                info[0] = NODE_SAME;
                info[1] = newPathNodes[newIndex].split("#")[0];  //为什么要用new的节点, 最后用路径也是要更新到refer上的
                deffStatus[deffIndex] = info;
                deffIndex ++;
                newIndex ++;
            } else {
                String[] rNode = referNodes[referIndex].split("#");
                String[] nNode = newPathNodes[newIndex].split("#");
                // Same node with different performers counts as changed, for example A#1| against
                // A#2|.
                if(rNode[0].equals(nNode[0])) {
                    String[] info = new String[2];
                    info[0] = NODE_CHANGE;
                    info[1] = nNode[0];
                    deffStatus[deffIndex] = info;
                    deffIndex ++;
                    newIndex ++;
                } else {
                    // 在新线路中找到了同一节点
                    boolean isDelete = true;
                    // Searches the rest of the new path for the reference node; finding it means
                    // the new nodes before it were inserted.
                    int j = newIndex + 1;
                    if(j != newPathNodes.length) {
                        for (; j < newPathNodes.length; j++) {
                            String[] tNode = newPathNodes[j].split("#");
                            if(rNode[0].equals(tNode[0])) {
                                isDelete = false;
                                break;
                            }
                        }
                    } else {
                        isDelete = true;
                    }
                    if(isDelete) {
                        // The deleted entry is attributed to a node of the new path: the current
                        // new node, or else the nearest earlier new node whose branch differs from
                        // the current node's, found by walking backwards.
                        String branch = nodeInfos.get(nNode[0])[2];
                        String delNode = nNode[0];
                        // 直接开始搜索分支的第一个节点
                        for (int t = newIndex - 1; t >= 0; t--) {
                            String[] preNode = newPathNodes[t].split("#");
                            if(!branch.equals(nodeInfos.get(preNode[0])[2])) {
                                delNode = preNode[0];
                                break;
                            }
                        }
                        String[] info = new String[2];
                        info[0] = NODE_DELETE;
                        info[1] = delNode;
                        deffStatus[deffIndex] = info;
                        deffIndex ++;
                    } else {
                        //从当前节点到j去掉之间的是新增的
                        for (; newIndex < j; newIndex ++) {
                            String[] info = new String[2];
                            info[0] = NODE_ADD;
                            info[1] = newPathNodes[newIndex].split("#")[0];
                            deffStatus[deffIndex] = info;
                            deffIndex ++;
                        }
                        //这是个循环， 继续
                        referIndex --;
                    }
                }
            }
        }
        
        // New segments left after the reference is exhausted are all additions.
        for (; newIndex < newPathNodes.length; newIndex ++) {
            String[] info = new String[2];
            info[0] = NODE_ADD;
            info[1] = newPathNodes[newIndex].split("#")[0];
            deffStatus[deffIndex] = info;
            deffIndex ++;
        }
        
        List<String> deleteNodes = new ArrayList<String>();
        List<String> addNodes = new ArrayList<String>();
        List<String> changeNodes = new ArrayList<String>();
        Set<String> signNodeSet = new HashSet<String>();
        // The first null slot marks the end of the recorded statuses; same-node entries are
        // ignored because only differences are reported.
        for (int k = 0; k < deffStatus.length; k ++) {
            String[] status = deffStatus[k];
            if(status == null) {
                break;
            }
            if (NODE_CHANGE.equals(status[0])) {
                signNodeSet.add(status[1]);
                changeNodes.add(status[1]);
            } else if (NODE_ADD.equals(status[0])) {
                signNodeSet.add(status[1]);
                addNodes.add(status[1]);
            } else if (NODE_DELETE.equals(status[0])) {
                signNodeSet.add(status[1]);
                deleteNodes.add(status[1]);
            } 
        }
        
        // Each non-empty class adds one process-change line listing node names with their policy
        // names.
        if(Strings.isNotEmpty(deleteNodes)) {
            desc.addItem(ResourceUtil.getString("simulation.page.label.nodeChange1", joinNames(deleteNodes, accountId, nodeInfos, modeleType)), ReportItem.ReportItemType.PROCESS_CHANGE);
        }
        if(Strings.isNotEmpty(addNodes)) {
            desc.addItem(ResourceUtil.getString("simulation.page.label.nodeChange2",  joinNames(addNodes, accountId, nodeInfos, modeleType)), ReportItem.ReportItemType.PROCESS_CHANGE);
        }
        if(Strings.isNotEmpty(changeNodes)) {
            desc.addItem(ResourceUtil.getString("simulation.page.label.nodeChange3",  joinNames(changeNodes, accountId, nodeInfos, modeleType)), ReportItem.ReportItemType.PROCESS_CHANGE);
        }
        
        if(Strings.isNotEmpty(signNodeSet)) {
            boolean addDot = false;
            for (String sign : signNodeSet) {
                if(addDot) {
                    deffNode.append(",");
                }
                // The start node's id -1 is reported as start; the set is a HashSet, so the order
                // of the returned ids is unspecified.
                if("-1".equals(sign)) {
                    sign = "start";
                }
                deffNode.append(sign);
                addDot = true;
            }
        }
        
        return deffNode.toString();
    }
    
    /**
     * 根据节点ID获取名称，并拼凑起来
     * @param nodes
     * @param accountId
     * @param nodeInfos
     * @param modeleType
     * @return
     */
    private String joinNames(List<String> nodes, Long accountId, Map<String, String[]> nodeInfos, int modeleType) {
        StringBuilder d = new StringBuilder();  
        boolean dot = false;
        // Used as a seen-set so each node id is named once, even if it appears several times in
        // the list.
        Map<String,String> cache = new HashMap<String,String>();
        for (String s : nodes) {
        	if(cache.get(s)!=null){
        		continue;
        	}
        	cache.put(s, "");
            String[] info = nodeInfos.get(s); //0 name, 1 policy
            // Ids without an entry in nodeInfos are skipped and add no name.
            if (info != null) {
                String nName = info[0];
                String nPolicy = info[1];
                String policyName = "";
                if(Strings.isNotBlank(nPolicy)){
                    try {
                        // The permission category follows the module type: the four govdoc types
                        // each have their own policy category, and every other type, including -1,
                        // uses the collaboration flow policy.
                        String configCategory = EnumNameEnum.col_flow_perm_policy.name();
                        if (modeleType == ModuleType.govdocSend.getKey()) {
                            configCategory = EnumNameEnum.edoc_new_send_permission_policy.name();
                        } else if (modeleType == ModuleType.govdocRec.getKey()) {
                            configCategory = EnumNameEnum.edoc_new_rec_permission_policy.name();
                        } else if (modeleType == ModuleType.govdocExchange.getKey()) {
                            configCategory = EnumNameEnum.edoc_new_change_permission_policy.name();
                        } else if (modeleType == ModuleType.govdocSign.getKey()) {
                            configCategory = EnumNameEnum.edoc_new_qianbao_permission_policy.name();
                        }
                        policyName = permissionManager.getPermissionName(configCategory, nPolicy , accountId);
                    } catch (BusinessException e) {
                        LOGGER.error("", e);
                    }
                }
                
                if(dot){
                    d.append("");
                }
                d.append(nName);
                d.append(formatPolicyName(policyName));
                dot = true;
            }
        }
        return d.toString();
    }
    
    /**
     * Wraps a non-blank name in square brackets and turns a blank or null name into an empty
     * string.
     */
    private String formatPolicyName(String policyName){
        if(Strings.isNotBlank(policyName)){
            return "["+policyName+"]";
        }
        return "";
    }
    /**
     * 手动停止流程仿真的流程
     * @param item
     * @param simulationContext
     * @return
     * @throws BPMException
     */
    private boolean stopProcess(SimulationItem item, SimulationContext simulationContext) throws BPMException {
        // Always returns true; an engine failure surfaces as BPMException instead.
        boolean ret = true;
        // No case exists while the id is still -1, which is the case before the start item has
        // been submitted, so nothing needs stopping.
        if (!simulationContext.getCaseId().equals(-1L)) {
            WorkflowBpmContext context = new WorkflowBpmContext();
            context.setCurrentWorkitemId(item.getWorkItemId());
            context.setAppName("simulation");
            context.setBusinessData("operationType", 8);
            context.setCurrentUserId(item.getMemberId());
            context.setMatchRequestToken(simulationContext.getMatchRequestToken());
            context.setStartAccountId(simulationContext.getStartAccountId());
            wapi.stopCase(context);
        }
        return ret;
    }
    
    /**
     * 根据传入的仿真任务主数据，自身数据等内容提交item
     * @param action
     * @param item
     * @param context
     * @param data
     * @return
     * @throws BPMException
     */
    private boolean finishItem(SimulationContstants.ActionEnum action, SimulationItem item, SimulationContext context, SimulationData data) throws BPMException{
        // Starting stores the new case id, parsed from the result, and the process id on the
        // context, so every later item addresses that case.
        if (action == SimulationContstants.ActionEnum.ACTION_START) {
            RunCaseResult runCaseResult = startWorkFlow(context, data, item);
            context.setCaseId(Long.valueOf(runCaseResult.getCaseId()));
            context.setProcessId(runCaseResult.getProcessId());
        } else {
            //提交待办事宜
            finishWorkItem(context, data, item);
        }
        return true;
    }
    
    /**
     * 开始流程抽取
     * @return
     * @throws BPMException 
     */
    private RunCaseResult startWorkFlow(SimulationContext simulationContext, SimulationData sData, SimulationItem item) throws BPMException {
        // Reads the start member, the account and the data prepared by the pre-match step from the
        // context and sends them with the start request.
        String process_id = simulationContext.getProcessId();
        String process_xml = "";
        String userId = simulationContext.getStartMemeberId();
        String userName = simulationContext.getStartMemberName();
        String accountId = simulationContext.getStartAccountId();  
        String accountName = simulationContext.getStartAccountName();
        String popNodeSubProcessJson = sData.getPopNodeSubProcessJson();
        String selectedPeoplesOfNodes = sData.getSelectedPeoplesOfNodes();
        String conditionsOfNodes = sData.getConditionsOfNodes();
        long caseId = simulationContext.getCaseId();
        String processTemplateId = simulationContext.getProcessTemplateId();
        String mastrId = "";
        String formData = ""; 
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setAppName("simulation");
        context.setDebugMode(false);
        // A blank process id, or the placeholder -1, is not sent, so the engine starts from the
        // template or from the XML instead.
        if(Strings.isNotBlank(process_id) && !"-1".equals(process_id)){
            context.setProcessId(process_id);
        }
        context.setProcessXml(process_xml);
        context.setStartUserId(userId);
        context.setStartUserName(userName);
        context.setStartAccountId(accountId);
        context.setStartAccountName(accountName);
        context.setBusinessData("CTP_FORM_DATA", simulationContext.getFormData());
        context.setBusinessData("", this.getFormDataDef(simulationContext));
        context.setBusinessData("SIMULATION_TAKS_NAME", item.getTaskName());
        context.setBusinessData("SimulationId", String.valueOf(simulationContext.getSimulationId()));
        // Selections saved under the EXECUTEORDER key are parsed as JSON and passed to the engine
        // with the case start.
        SimulationMatch match = simulationMatchDao.getMatch(simulationContext.getSimulationId(),"EXECUTEORDER");
        if(null!=match&&Strings.isNotBlank(match.getSelectData())){
            context.setBusinessData("ORDEREXECUTE_MEMBER_NODE",JSONUtil.parseJSONString(match.getSelectData()));
        }
        context.setDynamicFormMasterIds(simulationContext.getDynamicFormMasterIds());
        context.setPopNodeSubProcessJson(popNodeSubProcessJson);
        context.setSelectedPeoplesOfNodes(selectedPeoplesOfNodes);
        context.setConditionsOfNodes(conditionsOfNodes);
        context.setMastrid(mastrId);
        context.setFormData(formData);
        context.setAppObject(null);
        context.setVersion("2.0");
        context.setMatchRequestToken(simulationContext.getMatchRequestToken());
        context.setCurrentAccountId(accountId);
        // The current user id is sent only when the context has one; otherwise null is passed.
        context.setCurrentUserId(simulationContext.getCurrentUserId() == null ? null : String.valueOf(simulationContext.getCurrentUserId()));
        context.setSimulationId(String.valueOf(simulationContext.getSimulationId()));
        context.setCurrentActivityId("start");
        context.setCaseId(caseId);
        RunCaseResult runCaseResult = null;
        // With a template id the case is run from the template; without one it is run from the
        // context alone.
        if (Strings.isNotBlank(processTemplateId)) {
            context.setProcessTemplateId(processTemplateId); 
            runCaseResult = wapi.transRunCaseFromTemplate(context);
        } else {
            runCaseResult = wapi.transRunCase(context);
        }
        return runCaseResult;
    }
    
    /**
     * 提交流程抽取
     * @param simulationContext
     * @param sData
     * @param item
     * @return
     * @throws BPMException 
     */
    private String[] finishWorkItem(SimulationContext simulationContext, SimulationData sData, SimulationItem item) throws BPMException {
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setDebugMode(false);
        context.setCurrentWorkitemId(item.getWorkItemId());
        context.setCurrentUserId(item.getMemberId());
        context.setCurrentUserName(item.getMemberName());
        context.setCurrentAccountId(item.getAccountId());
        context.setCurrentAccountName(item.getAccountName());
        context.setProcessXml("");
        context.setReadyObjectJson(sData.getReadyObjectJSON());
        context.setSimulationId(String.valueOf(simulationContext.getSimulationId()));
        context.setPopNodeSubProcessJson(sData.getPopNodeSubProcessJson());
        context.setSelectedPeoplesOfNodes(sData.getSelectedPeoplesOfNodes());
        
        // The engine receives conditions that always carry the step's token: when blank, a default
        // that routes to the end node is built, and when present but lacking the token, the token
        // field is spliced in after the opening brace.
        String conditionsOfNodes = sData.getConditionsOfNodes();
        if (Strings.isBlank(conditionsOfNodes)) {
            conditionsOfNodes = "{\"matchRequestToken\":\""+simulationContext.getMatchRequestToken()+"\",\"condition\":[{\"nodeId\":\"end\",\"isDelete\":\"false\"}]}";
        } else {
            if (conditionsOfNodes.indexOf("matchRequestToken") == -1) {
                conditionsOfNodes = conditionsOfNodes.trim();
                // Assumes the JSON starts with a brace after trimming: {"condition":[...]} becomes
                // {"matchRequestToken":"123","condition":[...]} for token 123.
                conditionsOfNodes = "{\"matchRequestToken\":\""+simulationContext.getMatchRequestToken()+"\"," + conditionsOfNodes.substring(1);
            }
        }
        context.setConditionsOfNodes(conditionsOfNodes);
        context.setChangeMessageJSON(sData.getProcessChangeMessage());
        context.setBusinessData("CTP_FORM_DATA", simulationContext.getFormData());
        context.setBusinessData("", this.getFormDataDef(simulationContext));
        context.setBusinessData("SIMULATION_TAKS_NAME",item.getTaskName());
        context.setBusinessData("ActivityId", item.getActivityId());
        context.setBusinessData("SimulationId", String.valueOf(simulationContext.getSimulationId()));
        // Selections saved under the EXECUTEORDER key are parsed as JSON and passed to the engine
        // with the submission.
        SimulationMatch match = simulationMatchDao.getMatch(simulationContext.getSimulationId(),"EXECUTEORDER");
        if(null!=match && Strings.isNotBlank(match.getSelectData())){
            context.setBusinessData("ORDEREXECUTE_MEMBER_NODE",JSONUtil.parseJSONString(match.getSelectData()));
        }
        
        context.setMatchRequestToken(simulationContext.getMatchRequestToken());
        context.setStartAccountId(simulationContext.getStartAccountId());
        context.setDynamicFormMasterIds(simulationContext.getDynamicFormMasterIds());
        context.setAppName("simulation");
        context.setVersion("2.0");
        return wapi.transFinishWorkItem(context);
    }
    
    /**
     * 获取表单定义数据
     * @return
     */
    private Map<String, WorkflowFormFieldBO> getFormDataDef(SimulationContext context) {
        // Cached on the context after the first lookup, so each later engine call in the same run
        // reuses the map.
        Map<String, WorkflowFormFieldBO> formFieldDefMap = context.getFormFieldDefMap();
        if (formFieldDefMap == null) {
            String formAppId = context.getFormId();
            // Without a form id nothing is fetched and null is returned.
            if(formAppId!=null){
                WorkflowFormDataMapManager workflowFormDataMapManager = wapi.getWorkflowFormDataMapManager("form");
                formFieldDefMap = workflowFormDataMapManager.getFormFieldMap(formAppId);
                context.setFormFieldDefMap(formFieldDefMap);
            }
        }
        return formFieldDefMap;
    }
    
    /**
     * 回写仿真过程中的一些数据参数到仿真时的更改
     * @param startTime
     * @param endTime
     * @param isBreak
     * @param context
     * @param reportId
     * @throws BusinessException
     */
    private void writeBackSimulation(Long startTime, Long endTime, 
            boolean isBreak, SimulationContext context, Long reportId) throws BusinessException {
        Long simulationId = context.getSimulationId();
        // A missing simulation record is skipped; otherwise it gets the latest report id and the
        // current report count for the simulation.
        Simulation simulation = simulationDao.getSimulation(simulationId);
        if (simulation != null) {
            // 回写最后仿真报告、报告数量
            simulation.setReportId(reportId);
            int reportCount = simulationReportDao.getSimulationReportCount(simulationId);
            simulation.setReportCount(reportCount);
            simulationDao.update(simulation);
        }
    }
    
    /**
     * 创建User
     * @param member
     * @return
     * @throws BusinessException 
     */
    private User createUser(V3xOrgMember member) throws BusinessException{
        // Builds a session user from the member's organisation fields and its account's id, name
        // and short name; the account must exist, because its fields are read without a null
        // check.
        User user = new User();
        user.setId(member.getId());
        user.setName(member.getName());
        user.setAccountId(member.getOrgAccountId());
        user.setDepartmentId(member.getOrgDepartmentId());
        user.setLoginName(member.getLoginName());
        user.setLevelId(member.getOrgLevelId());
        user.setPostId(member.getOrgPostId());
        AppContext.currentUserId();
        //简单处理。只赋值id和name和要用到的属性
        V3xOrgAccount account = this.orgManager.getAccountById(member.getOrgAccountId());
        user.setLoginAccount(account.getId());
        user.setLoginAccountName(account.getName());
        user.setLoginAccountShortName(account.getShortName());
        user.setRemoteAddr("");
        return user;
    }
}
