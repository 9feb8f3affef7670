/*
 * Predicts the remaining course and finish time of a collaboration workflow for one request.
 * doPrediction gathers facts from real affairs and comments into per-node view objects keyed by
 * node id. When the flow has not started yet, or still has pending work, it asks the simulation
 * manager to replay the rest of the flow. It then folds in historical average handling times from
 * workflow analysis. calculateNodeExecutionTime walks the process definition from its start node,
 * sharing one CalculateRecorder across the whole walk so that each join starts only after its
 * latest branch. The filled views are then sorted and summarized into a localized, HTML-escaped
 * description.
 */
package com.rentedex.ctp.workflow.prediction.manager;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.wfanalysis.api.WfAnalysisApi;
import com.rentedex.apps.wfanalysis.bo.WfAnalysisNodeBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.comment.CommentManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.prediction.vo.WorkflowPredictionNodeVO;
import com.rentedex.ctp.workflow.prediction.vo.WorkflowPredictionProcessVO;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.manager.SimulationManager;
import com.rentedex.ctp.workflow.simulation.manager.SimulationReportDesc;
import com.rentedex.ctp.workflow.simulation.manager.WorkflowPreditionParam;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.v3x.worktimeset.exception.WorkTimeSetExecption;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;

import org.apache.commons.logging.Log;

public class WorkflowPredictionManagerImpl implements WorkflowPredictionManager {

    private static final Log LOG = CtpLogFactory.getLog(WorkflowPredictionManagerImpl.class);

    private SimulationManager simulationManager;

    private WorkflowApiManager wapi;

    private AffairManager affairManager;

    private OrgManager orgManager;

    private WorkTimeManager workTimeManager;

    private TemplateManager templateManager;

    /**
     * May be left unset; doPrediction then skips historical analysis but still clears the
     * predicted completion dates of simulated nodes.
     */
    private WfAnalysisApi wfAnalysisApi;

    private CollaborationApi collaborationApi = null;

	/**
	 * Supplies the opinion comments whose first extension attribute holds the attitude shown for
	 * each finished node.
	 */
	private CommentManager ctpCommentManager = null;

	public void setCtpCommentManager(CommentManager ctpCommentManager) {
		this.ctpCommentManager = ctpCommentManager;
	}

    public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }


    public void setWfAnalysisApi(WfAnalysisApi wfAnalysisApi) {
        this.wfAnalysisApi = wfAnalysisApi;
    }


    public void setSimulationManager(SimulationManager simulationManager) {
        this.simulationManager = simulationManager;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setWorkTimeManager(WorkTimeManager workTimeManager) {
        this.workTimeManager = workTimeManager;
    }

    // 查询人员名称
    private String getMemberName(Long memberId) throws BusinessException {
        // Returns an empty string, not null, when the id is null or no member has that id, so
        // callers can store the name directly.
        V3xOrgMember member = null;
        if (memberId != null && (member = orgManager.getMemberById(memberId)) != null) {
            return member.getName();
        }

        return "";
    }

    /**
     * Every id is read from params as a string. A currentNodeId of "start" means the flow has not
     * been sent, so only the template and form data are simulated. Otherwise the summary is looked
     * up by summaryId first, and by processId only when summaryId is blank. The restart-as-start
     * fallback below writes into the caller's params map.
     */
    @Override
    @AjaxAccess
    public WorkflowPredictionProcessVO doPrediction(Map<String, Object> params) throws BusinessException {
        String summaryId = (String) params.get("summaryId");
        String formId = (String) params.get("formId");
        String formDataId = (String) params.get("formDataId");
        String templateId = (String) params.get("templateId");
        String currentNodeId = (String) params.get("currentNodeId");
        String processId = (String) params.get("processId");

        User user = AppContext.getCurrentUser();
        WorkflowPredictionProcessVO processVO = new WorkflowPredictionProcessVO();
        String terminateMessage = null;
        Map<String, WorkflowPredictionNodeVO> nodePredictionMap = new HashMap<String, WorkflowPredictionNodeVO>();

        boolean isStart = "start".equals(currentNodeId);

        // Set once any node has a pending affair; only then, or for a start prediction, is the
        // simulation run.
        boolean hasPendingAffair = false;
        List<CtpAffair> unfinishAffair = new ArrayList<CtpAffair>();
        // Creation date of the sender's affair, the one with no activity id; it becomes the base
        // time for walking a running flow.
        Date runningProcessStartTime = null;

        ColSummary summary = null;

        if (!isStart) {
            Long longSummaryId = null;
            if (Strings.isNotBlank(summaryId)) {
                longSummaryId = Long.valueOf(summaryId);
                summary = collaborationApi.getColSummary(longSummaryId);
            }
            else if (Strings.isNotBlank(processId)) {
                summary = collaborationApi.getColSummaryByProcessId(processId);
                longSummaryId = summary.getId();
            }

            // 流程中无数据，则执行start节点的预测
            if (summary.getProcessId() == null || summary.getCaseId() == null) {
                params.put("currentNodeId", "start");
                if (Strings.isBlank(templateId))
                    params.put("templateId", String.valueOf(summary.getTempleteId()));
                return doPrediction(params);
            }

            // #region 流程中的节点数据查询
            templateId = String.valueOf(summary.getTempleteId());
            processId = summary.getProcessId();
            processVO.setProcessState(summary.getState());
            List<CtpAffair> affairs = affairManager.getValidAffairs(ApplicationCategoryEnum.collaboration, longSummaryId);
            if (affairs == null)
                affairs = Collections.emptyList();

            // 取所有的comment
            List<Comment> commentList = ctpCommentManager.findComments(ModuleType.collaboration, summary.getId(), Comment.CommentType.comment, null, null, false, false);
            if (commentList == null)
                commentList = Collections.emptyList();

            Map<Long, String> affairId2NodeId = new HashMap<Long, String>();

            // Affairs without an activity id belong to the sender. They give the start time and,
            // unless both formId and formDataId were passed, both form ids for the simulation.
            for (CtpAffair affair : affairs) {
                if (affair.getActivityId() == null) {
                    runningProcessStartTime = affair.getCreateDate();

                    if (!Strings.isBlank(formId) && !Strings.isBlank(formDataId)) {
                        continue;
                    }
                    formId = String.valueOf(affair.getFormAppId());
                    formDataId = String.valueOf(affair.getFormRecordid());

                    continue;
                }

                String nodeId = String.valueOf(affair.getActivityId());
                Date receiveTime = affair.getReceiveTime();
                Date completeTime = affair.getCompleteTime();
                int state = affair.getState();

                // Remembers each affair's node so that comments, which carry only an affair id,
                // can be attached to a node below.
                affairId2NodeId.put(affair.getId(), nodeId);

	            // Several affairs of one node, such as several handlers, merge into a single view;
	            // state, earliest receive time and latest complete time are combined by its merge
	            // methods.
	            WorkflowPredictionNodeVO vo = nodePredictionMap.get(nodeId);
	            if (vo == null) {
	                vo = new WorkflowPredictionNodeVO();
	            }

                vo.mergeState(state);

                // 每个节点的 receiveTime 和 completeTime 件中的最小和最大值
                vo.mergeReceiveTime(receiveTime);
                vo.mergeCompleteTime(completeTime);

                // Done affairs add their handler as a node member; pending ones are kept so the
                // simulation can continue from them.
                if (affair.getState().intValue() == StateEnum.col_done.getKey()) {
                    String memberName = getMemberName(affair.getMemberId());
                    vo.addNodeMember(String.valueOf(affair.getMemberId()), memberName);
                }
                else if (affair.getState().intValue() == StateEnum.col_pending.getKey()) {
                    unfinishAffair.add(affair);
                    hasPendingAffair = true;
                }

                nodePredictionMap.put(nodeId, vo);
            }

            // init attitude
            for (Comment comment : commentList) {
                String attitude = comment.getExtAtt1();
                if (Strings.isNotBlank(attitude)) {
                    Long affairId = comment.getAffairId();
                    String nodeId = affairId2NodeId.get(affairId);
                    WorkflowPredictionNodeVO vo = null;
                    // Comments whose affair is not a valid affair, or whose node has no view, are
                    // ignored.
                    if (nodeId == null || (vo = nodePredictionMap.get(nodeId)) == null) {
                        continue;
                    }

                    if (vo.isHasAttitude() && vo.getState() == StateEnum.col_done.getKey()) {
                        String newAttitude = ResourceUtil.getString(comment.getExtAtt1());
                        String oldAttitude = vo.getAttitudeLabel();
                        if (Strings.isBlank(oldAttitude) || oldAttitude.equals(newAttitude)) {
                            vo.setAttitudeLabel(newAttitude);
                        }
                        else {
                            vo.setHasAttitude(false);
                        }
                    }
                }
            }

        }

        SimulationReport report = null;
        // The simulation replays the template from currentNodeId with the collected form data and
        // unfinished affairs; templateId must then parse as a long. Running flows with no pending
        // affair skip it, so report stays null and only real data is used.
        if (isStart || hasPendingAffair) {
            CtpTemplate template = templateManager.getCtpTemplate(Long.valueOf(templateId));
            WorkflowPreditionParam preditionParam = new WorkflowPreditionParam();
            preditionParam.setTemplate(template);
            preditionParam.setUser(user);
            preditionParam.setFormId(formId);
            preditionParam.setFormDataId(formDataId);
            preditionParam.setCurrentId(currentNodeId);
            preditionParam.setProcessId(processId);
            preditionParam.setUnfinishAffair(unfinishAffair);
            report = simulationManager.executePrediction(preditionParam);
        }

        BPMProcess baseProcess = null;
        int leftNodeSize = 0;

        List<String> nodeId4Analysis = new ArrayList<String>();
        if (report != null) {
            String sprocessId = report.getProcessId();

            // The simulation may run on its own process id; when the report has none, the real
            // process definition is loaded instead.
            if (sprocessId == null) {
                sprocessId = processId;
            }

            baseProcess = wapi.getBPMProcess(sprocessId, null);

            // activityPath is a comma list of "nodeId#member|member" entries. For
            // "n1#100|200,-1,n2", n1 gets members 100 and 200, the -1 entry is skipped, and n2
            // gets no members.
            String activityPath = report.getActivityPath();
            if (Strings.isNotBlank(activityPath)) {

                String[] pathNodes = activityPath.split(",");
                for (String path : pathNodes) {
                    if ("-1".equals(path))
                        continue;

                    // Every entry other than -1 is queued for analysis and counted in
                    // leftNodeSize, so the count equals the number of such entries.
                    String[] nodeInfo = path.split("#");
                    // 节点ID
                    String nodeId = nodeInfo[0];
                    // 人ID
                    String[] members = null;
                    if (nodeInfo.length > 1)
                        members = nodeInfo[1].split("[|]");

                    // Nodes reached only by the simulation get state -1, which is not the done
                    // state, so the time walk treats them as unfinished and predicts them.
                    WorkflowPredictionNodeVO vo = nodePredictionMap.get(nodeId);
                    if (vo == null) {
                        vo = new WorkflowPredictionNodeVO();
                        nodePredictionMap.put(nodeId, vo);
                        vo.setState(-1);
                    }

                    if (members != null) {
                        // 添加执行人的名字
                        for (String memberId : members) {
                            String memberName = getMemberName(Long.valueOf(memberId));
                            vo.addNodeMember(String.valueOf(memberId), memberName);
                        }
                    }

                    // 需要取分析数据的节点
                    nodeId4Analysis.add(nodeId);

                    // 加入流程计算之后 剩余的 节点数
                    ++leftNodeSize;
                }
            }

            // A successful report marks the predicted flow as finishing. Any other status,
            // including null, marks it terminated and keeps the report's termination text for the
            // description.
            if (report.getStatus() != null
                    && report.getStatus().intValue() == SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_SUCCESS.getKey()) {
                processVO.setProcessState(CollaborationEnum.flowState.finish.ordinal());
            }
            else {
                processVO.setProcessState(CollaborationEnum.flowState.terminate.ordinal());
                SimulationReportDesc desc = report.getReportDesc();
                terminateMessage = desc.getTerminateDesc();
            }

            // 删除仿真流程
            if (baseProcess != null && report.getProcessId() != null) {
                // The simulated run's data is removed once its path and status have been read; the
                // time walk uses the definition already held in baseProcess.
                wapi.deleteWorkflowRunningDatasByProcessId(Long.valueOf(report.getProcessId()), report.getCaseId());
            }
        }
        else {
            // Without a simulation the real process definition is walked, and nodeId4Analysis
            // stays empty, so no history is fetched.
            baseProcess = wapi.getBPMProcess(processId, null);
        }

        boolean hasAnalysisData = false;

        if (Strings.isNotEmpty(nodeId4Analysis)) {

            Map<String, List<Long>> analysisTime = new HashMap<String, List<Long>>();
            // Even without the analysis API, the loop below still clears the completion dates of
            // the queued nodes.
            if (wfAnalysisApi != null) {
                // History covers this template and the queued nodes for the three previous
                // calendar months. Each record with a non-zero finished count yields an integer
                // average, and records for the same node are collected in one list.
                List<WfAnalysisNodeBO> datas = wfAnalysisApi.findNodeData(Long.valueOf(templateId), nodeId4Analysis, this.getLatestMonths());

                if (Strings.isNotEmpty(datas)) {
                    for (WfAnalysisNodeBO bo : datas) {
                        String nodeId = bo.getNodeActivityId();

                        Integer dealCount = bo.getFinishCaseCount();
                        Long sumRunTime = bo.getSumRunTime();

                        // 判断null
                        if (dealCount != null && sumRunTime != null && dealCount != 0) {
                            // Integer division, e.g. 900 over 3 cases gives 300 and 10 over 3
                            // gives 3.
                            long averageTime = sumRunTime / dealCount;

                            List<Long> analysisList = analysisTime.get(nodeId);

                            if (analysisList == null) {
                                analysisList = new ArrayList<Long>(3);
                            }

                            analysisTime.put(nodeId, analysisList);

                            hasAnalysisData = true;
                            analysisList.add(averageTime);
                        }
                    }
                }
            }

            // Each queued node loses its completeDate so the walk must recompute it. A node with
            // history gets the mean of its averages, e.g. 300 and 120 give 210; a node without
            // history keeps its processingTime.
            for (String nodeId : nodeId4Analysis) {
                List<Long> analysisList = analysisTime.get(nodeId);
                WorkflowPredictionNodeVO vo = nodePredictionMap.get(nodeId);
                // 设置Date为null，后面有逻辑根据Date是否为null进行是否需要重新计算。

                vo.setCompleteDate(null);

                if (analysisList == null)
                    continue;

                long sum = 0;
                for (int i = 0, size = analysisList.size(); i < size; i++) {
                    sum += analysisList.get(i);
                }
                vo.setProcessingTime(sum / analysisList.size());
            }

        }

        Date startTime = null;
        Long accountId = null;

        // A start prediction begins at the simulation's start time and a running flow at the
        // sender affair's creation; when neither is known, now is used.
        if (isStart && report != null) {
            startTime = report.getStartTime();
        }
        else {
            startTime = runningProcessStartTime;
        }

        // For a running flow, work time is computed for the account of the first actor on the
        // definition's start node; otherwise the current user's login account is used.
        if (!isStart && baseProcess != null) {
            BPMActor startActor = (BPMActor) baseProcess.getStart().getActorList().get(0);
            accountId = Long.valueOf(startActor.getParty().getAccountId());
        }
        else {
            accountId = user.getLoginAccount();
        }

        if (startTime == null) {
            startTime = new Date();
        }

        if (baseProcess != null) {
            // Created for each walk, so split/join pairing and join times do not carry over
            // between requests.
            CalculateRecorder recorder = new CalculateRecorder();
            this.calculateNodeExecutionTime(baseProcess.getStart(), startTime, nodePredictionMap, accountId, recorder, processVO, 0);
        }

        processVO.setLeftNodeSize(leftNodeSize);

        // 排序
        Set<String> nodeIds = nodePredictionMap.keySet();
        // Nodes whose view reports itself empty are left out of the result.
        List<WorkflowPredictionNodeVO> sortVOs = new ArrayList<WorkflowPredictionNodeVO>(nodeIds.size());

        for (String nodeId : nodeIds) {
            WorkflowPredictionNodeVO vo = nodePredictionMap.get(nodeId);

            if (vo.isEmptyNode())
                continue;

            sortVOs.add(vo);
        }

        // Orders nodes by predicted or actual completion date. When either date is missing, it
        // falls back to the depth index set by calculateNodeExecutionTime.
        Collections.sort(sortVOs, new Comparator<WorkflowPredictionNodeVO>() {
            @Override
            public int compare(WorkflowPredictionNodeVO o1, WorkflowPredictionNodeVO o2) {
                Date time1 = o1.getCompleteDate();
                Date time2 = o2.getCompleteDate();

                if (time1 == null || time2 == null) {
                    int index1 = o1.getIndex();
                    int index2 = o2.getIndex();
                    if (index1 == index2) {
                        return 0;
                    }
                    else if (index1 > index2) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }

                if (time1.getTime() == time2.getTime())
                    return 0;

                return time1.before(time2) ? -1 : 1;
            }
        });

        // processingTime is cast to int and formatted as a working-time duration for display.
        for (WorkflowPredictionNodeVO vo : sortVOs) {
            long processTime = vo.getProcessingTime();
            vo.setHandlerDuration(Functions.showDateByWork((int) processTime));
            processVO.appendPredictionNode(vo);
        }

        int pendingNodeCnt = processVO.getLeftNodeSize();

        // An unfinished node that got no prediction leaves the overall finish time unknown, so it
        // is cleared.
        if (processVO.isHasUnfinishNode() && !processVO.isHasPredictedNode()) {
            processVO.setFinishTime(null);
        }

        String desc = null;

        // Termination clears the finish time. The fixed message is used when the collaboration
        // itself is terminated, and the simulation's termination text otherwise.
        if (processVO.getProcessState() == CollaborationEnum.flowState.terminate.ordinal()) {
            processVO.setFinishTime(null);
            // 协同本身已终止时使用固定提示
            if (summary != null && (new Integer(CollaborationEnum.flowState.terminate.ordinal())).equals(summary.getState())) {
                desc = ResourceUtil.getString("workflow.prediction.process.desc2");
            }
            else {
                desc = terminateMessage;
            }
        }
        else {
            // 流程的处理时长
            String timeConsuming = Functions.showDateByWork((int) processVO.getProcessTime());
            processVO.setProcessTimeDesc(timeConsuming);
            // descFlag is 1 when any analysis record was used and 2 otherwise; the resource text
            // receives it with the pending count, total duration and completion time.
            int descFlag = hasAnalysisData ? 1 : 2;

            String completionTime = Datetimes.formatDatetimeWithoutSecond(processVO.getFinishTime());
            desc = ResourceUtil.getString("workflow.prediction.process.desc.js", pendingNodeCnt, timeConsuming, completionTime, descFlag);
        }

        // 转义为HTML
        desc = Strings.toHTML(desc);

        processVO.setDesc(desc);

        return processVO;
    }

    /**
     * 根据Join Split的模型递归计算各节点的预计完成时间。
     * <pre>
     *  从当前节点沿流程向下遍历：
     *  遇到JOIN：记录Join的开始时间和index，待对应的SPLIT遍历完各分支后再从Join继续向下计算
     *  遇到end节点：结束当前分支
     * </pre>
     *
     * @param node 节点
     * @param startTime 节点的开始时间
     * @param nodeInfos 预测的信息
     * @throws WorkTimeSetExecption
     */
    private void calculateNodeExecutionTime(BPMAbstractNode node, Date startTime, Map<String, WorkflowPredictionNodeVO> nodeInfos, Long accountId,
                                            CalculateRecorder recorder, WorkflowPredictionProcessVO processVO, int index) throws WorkTimeSetExecption {
        // Depth-first walk in which index is the distance from the start node. startTime is when
        // this node may begin, and nextDate, the time its successors may begin, becomes this
        // node's completion.
        String nodeId = node.getId();

        // "end" ends the branch without touching any view.
        if ("end".equals(nodeId))
            return;

        boolean isSplit = wapi.isSplit(node);
        BPMAbstractNode joinNode = null;

        // Splits are stacked so the first join reached below them can be paired with the innermost
        // open split.
        if (isSplit) {
            recorder.pushSplit(nodeId);
        }

        Date nextDate = startTime;
        WorkflowPredictionNodeVO vo = nodeInfos.get(nodeId);
        // Nodes with no view pass startTime unchanged to their successors.
        if (vo != null) {
            // Any state other than done, including the simulation's -1, is predicted.
            if (vo.getState() != StateEnum.col_done.getKey()) {
                // 判断流程中是否存在未处理的节点，检查是否可以显示completeTime
                // 信息不处理
                if (!ObjectName.isInformObject(node)) {
                    processVO.setHasUnfinishNode(true);
                }

                //预测未结束的节点
                long processTime = vo.getProcessingTime();
                // With no processing time, an unfinished node neither moves nextDate nor gets a
                // completion date. With one, work starts at the later of startTime and its receive
                // time, and getCompleteDate4Worktime adds processTime in the account's working
                // time.
                if (processTime > 0) {
                    processVO.setHasPredictedNode(true);
                    Date receiveTime = vo.getReceiveTime();
                    if (receiveTime != null && receiveTime.after(startTime)) {
                        // 接收时间为开始时间
                        startTime = receiveTime;
                    }

                    // 根据开始时间获取预测结束时间
                    nextDate = workTimeManager.getCompleteDate4Worktime(startTime, processTime, accountId);
                    // The predicted end is never earlier than now, since a node still open cannot
                    // finish in the past.
                    Date nowTime = new Date();
                    if (nextDate.before(nowTime))
                        nextDate = nowTime;
                    // 设置结束时间
                    vo.setCompleteDate(nextDate);
                }
            }
            else {
                //通过结束时间，设置 Processing的值
                long processTime = workTimeManager.getDealWithTimeValue(vo.getReceiveTime(), vo.getCompleteDate(), accountId);
                // The working-time value between receive and completion is divided by 60000 and
                // floored to at least 1, e.g. 90000 becomes 1, and 30000 becomes 0 and then 1.
                processTime = processTime / 60000;
                if (processTime == 0)
                    processTime = 1;

                vo.setProcessingTime(processTime);
                // A finished node's successors start at its actual completion.
                nextDate = vo.getCompleteDate();
            }
            String nodeName = null;

            // Display name is "custom(name)" when a custom name is set, e.g. "Review(Approver)".
            String customName = node.getCustomName();
            if (Strings.isNotBlank(customName)) {
                nodeName = customName + "(" + node.getName() + ")";
            }
            else {
                nodeName = node.getName();
            }
            // 设置INDEX，按流程中的前后关系排序
            vo.setIndex(index);

            vo.setNodeName(nodeName);
            // 合并完成时间
            processVO.mergeFinishTime(vo.getCompleteDate());
            // 处理时长
            processVO.plusProcessTime(vo.getProcessingTime());
        }

        // Join targets are not entered here. Each branch instead records, for the join, the latest
        // start time and the largest index, so the join later starts after its slowest branch.
        List<BPMTransition> downTransitions = node.getDownTransitions();

        if (Strings.isNotEmpty(downTransitions)) {
            for (BPMTransition transition : downTransitions) {
                BPMAbstractNode nextNode = transition.getTo();

                if (wapi.isJoin(nextNode)) {
                    // 设置JOIN信息。
                    String splitId = recorder.getSplitByJoin(nextNode.getId());
                    // The first branch to reach a join pairs it with the most recently pushed
                    // split still on the stack and removes that split; later branches find the
                    // pair by join id.
                    if (splitId == null) {
                        splitId = recorder.popSplit();
                        recorder.makeRouterPair(splitId, nextNode.getId(), nextNode);
                    }
                    // E.g. split S at index 1 with branch A done at 10:00 (index 2) and branch B
                    // predicted for 12:00 (index 2) gives join J a start of 12:00 and index 3.
                    recorder.mergeJoinIndex(nextNode.getId(), index + 1);
                    recorder.mergeJoinNodeStartTime(nextNode.getId(), nextDate);
                }
                else {
                    calculateNodeExecutionTime(nextNode, nextDate, nodeInfos, accountId, recorder, processVO, index + 1);
                }
            }
        }

        // The join is continued only after every branch has run, from its recorded start time and
        // index; a split with no paired join simply ends here.
        if (isSplit) {
            String joinId = recorder.getJoinBySplit(nodeId);

            if (joinId != null) {
                joinNode = recorder.getJoinNode(joinId);
                if (joinNode == null)
                    return;

                int newIndex = recorder.getJoinIndex(joinId);
                calculateNodeExecutionTime(joinNode, recorder.getJoinNodeStartTime(joinId), nodeInfos, accountId, recorder, processVO, newIndex);
            }
        }

    }

    /**
     * Bookkeeping for one walk. splits is a stack of splits awaiting their join, the two maps pair
     * splits and joins both ways, and the join maps keep the largest index and latest start time
     * reported by any branch.
     */
    private class CalculateRecorder {
        private LinkedList<String> splits = new LinkedList<String>();
        private Map<String, String> split2Join = new HashMap<String, String>();
        private Map<String, String> join2Split = new HashMap<String, String>();
        private Map<String, BPMAbstractNode> id2NodeMap = new HashMap<String, BPMAbstractNode>();
        private Map<String, Date> joinStartTimeMap = new HashMap<String, Date>();
        private Map<String, Integer> joinIndex = new HashMap<String, Integer>();

        /**
         * Pushes at the tail; popSplit takes from the tail, returning the newest split or null
         * when the stack is empty.
         */
        void pushSplit(String nodeId) {
            splits.add(nodeId);
        }

        String popSplit() {
            return splits.pollLast();
        }

        void makeRouterPair(String split, String join, BPMAbstractNode joinNode) {
            split2Join.put(split, join);
            join2Split.put(join, split);
            id2NodeMap.put(join, joinNode);
        }

        String getJoinBySplit(String split) {
            return split2Join.get(split);
        }

        String getSplitByJoin(String join) {
            return join2Split.get(join);
        }

        BPMAbstractNode getJoinNode(String join) {
            return id2NodeMap.get(join);
        }

        Integer getJoinIndex(String joinId) {
            return joinIndex.get(joinId);
        }

        /**
         * Keeps the largest index, e.g. branches reporting 3, then 5, then 4 leave 5.
         */
        void mergeJoinIndex(String joinId, Integer index) {
            Integer oldIndex = joinIndex.get(joinId);

            if (oldIndex == null || oldIndex < index) {
                joinIndex.put(joinId, index);
            }
        }

        Date getJoinNodeStartTime(String joinId) {
            return joinStartTimeMap.get(joinId);
        }

        /**
         * Keeps the latest start time; an equal time does not replace the stored one.
         */
        void mergeJoinNodeStartTime(String joinId, Date startTime) {
            Date oldStartTime = joinStartTimeMap.get(joinId);

            if (oldStartTime == null || oldStartTime.before(startTime)) {
                joinStartTimeMap.put(joinId, startTime);
            }
        }

    }

    /**
     * 获取最近三个月
     */
    private String[] getLatestMonths() {
        // Returns the three calendar months before the current one, oldest first, as "yyyy-MM".
        // The current month is excluded, and Calendar rolls the year back, so a call in January
        // yields the previous year's October to December.
        String[] months = new String[3];

        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        c1.add(Calendar.MONTH, -1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        c2.add(Calendar.MONTH, -2);

        Calendar c3 = Calendar.getInstance();
        c3.setTime(new Date());
        c3.add(Calendar.MONTH, -3);

        months[0] = DateUtil.format(c3.getTime(), "yyyy-MM");
        months[1] = DateUtil.format(c2.getTime(), "yyyy-MM");
        months[2] = DateUtil.format(c1.getTime(), "yyyy-MM");

        return months;
    }

}
