/*
 * Stores workflow simulations, each a template id plus a JSON condition value holding the start
 * member, start account, form id and form field values, and runs them through the run manager.
 * Simulations run either queued under a shared task group id or immediately, which returns a
 * report. saveData writes the simulation, a draft report and the per-node match selections, and
 * runAndSave follows it with an immediate run whose last match tells the caller whether more
 * choices are needed. Every template is passed through trans2History first, so an approval history
 * copy replaces the live template when one exists. Form handling splits on isCAP4Form into two
 * form APIs with separate bean types.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormDataSubBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.cap.api.bean.CAPFormBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.template.manager.TemplateApproveManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.bo.NodeBindFormOperationBO;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.dynamicform.manager.WFDynamicFormManager;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.simulation.api.SimulationApi;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.dao.SimulationDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationMatchDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationReportDao;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.utils.SimulationUtil;
import com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO;
import com.rentedex.ctp.workflow.simulation.vo.ReportVO;
import com.rentedex.ctp.workflow.simulation.vo.SimulationFormFieldVO;
import com.rentedex.ctp.workflow.simulation.vo.SimulationVO;
import com.rentedex.ctp.workflow.simulation.vo.TemplateExecuteRatio;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ConditionMatchResultVO;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationManagerImpl implements SimulationManager, SimulationApi {
    private static final Log LOGGER = LogFactory.getLog(SimulationManagerImpl.class);

    /**
     * Workflow engine facade, used here for process XML, cases, work items, form value lookups and
     * sub-process settings.
     */
    private WorkflowApiManager wapi;

    private FormApi4Cap3 formApi4Cap3;

    private FormApi4Cap4 formApi4Cap4;

    private CAPFormManager capFormManager;

    private SimulationDao simulationDao;

    private OrgManager orgManager;

    private MainbodyManager ctpMainbodyManager;

    private TemplateManager templateManager;

    /**
     * Runs a simulation context immediately or queues it, reports per-simulation task status and
     * can stop every task.
     */
    private SimulationRunManager simulationRunManager = null;

    private SimulationMatchDao simulationMatchDao;

    private SimulationReportManager simulationReportManager;

    /**
     * Used directly for the failure report written when a template cannot be used, for report
     * counts, and for reports read in checkTaskStatus; other report reads go through
     * simulationReportManager.
     */
    private SimulationReportDao simulationReportDao = null;

    private TemplateApproveManager templateApproveManager;

    /**
     * Supplies the dynamic form configurations looked up for each pair of this form and another
     * form referenced from the process XML.
     */
    private WFDynamicFormManager wFDynamicFormManager;

    public void setTemplateApproveManager(TemplateApproveManager templateApproveManager) {
        this.templateApproveManager = templateApproveManager;
    }

    public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
        this.formApi4Cap4 = formApi4Cap4;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public void setSimulationReportDao(SimulationReportDao simulationReportDao) {
        this.simulationReportDao = simulationReportDao;
    }

    public WFDynamicFormManager getwFDynamicFormManager() {
        return wFDynamicFormManager;
    }

    public void setwFDynamicFormManager(WFDynamicFormManager wFDynamicFormManager) {
        this.wFDynamicFormManager = wFDynamicFormManager;
    }

    public void setSimulationRunManager(SimulationRunManager simulationRunManager) {
        this.simulationRunManager = simulationRunManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public void setCtpMainbodyManager(MainbodyManager ctpMainbodyManager) {
        this.ctpMainbodyManager = ctpMainbodyManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setSimulationDao(SimulationDao simulationDao) {
        this.simulationDao = simulationDao;
    }

    public void setSimulationMatchDao(SimulationMatchDao simulationMatchDao) {
        this.simulationMatchDao = simulationMatchDao;
    }

    public void setSimulationReportManager(SimulationReportManager simulationReportManager) {
        this.simulationReportManager = simulationReportManager;
    }

    /**
     * Replaces the template with a clone of the first approval history record returned for its id,
     * but keeps the live template's id so later lookups by id still line up. A null template, or
     * one with no history, is returned unchanged.
     */
    @Override
    public CtpTemplate trans2History(CtpTemplate template) throws BusinessException {
        if (template != null) {
            List<CtpTemplateHistory> historys = templateApproveManager
                    .getCtpTemplateHistoryByTemplateId(String.valueOf(template.getId()));
            if (Strings.isNotEmpty(historys)) {
                CtpTemplateHistory history = historys.get(0);
                CtpTemplate newTemplate = history.clone2Tempate();
                newTemplate.setId(template.getId());
                return newTemplate;
            }
        }
        return template;
    }

    /**
     * Before persisting, the JSON condition value is parsed, stamped with the form id resolved
     * from the template's collaboration body (-1 when none is found) and written back, so later
     * reads know the form without another lookup. Any exception, including unparseable JSON, is
     * logged and turned into a false return instead of propagating.
     */
    @Override
    public boolean save(Simulation simulation) throws BusinessException {
        boolean flag = false;
        try {
            // 查询表单id，保存至conditionvalue中
            Long formId = getFormIdByTemplateId(simulation.getTemplateId());
            ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(simulation.getConditionValue(),
                    ConditionValueVO.class);
            conditionValueVO.setFormId(formId);
            simulation.setConditionValue(JSONUtil.toJSONString(conditionValueVO));
            simulationDao.save(simulation);
            flag = true;
        } catch (Exception e) {
            LOGGER.error("保存流程仿真数据失败", e);
        }
        return flag;
    }

    /**
     * Removes the row outright, unlike deleteSim. A failure is logged and reported as false, never
     * thrown.
     */
    @Override
    public boolean deleteById(Long id) throws BusinessException {
        boolean flag = false;
        try {
            simulationDao.deleteById(id);
            flag = true;
        } catch (Exception e) {
            LOGGER.error("删除流程仿真数据失败", e);
        }
        return flag;
    }

    /**
     * Soft delete: the row is kept and only its isDelete flag is set and written back. Any
     * exception on the way is logged and reported as false.
     */
    @Override
    @AjaxAccess
    public boolean deleteSim(Long id) throws BusinessException {
        boolean flag = false;
        try {
            Simulation simulation = simulationDao.getSimulation(id);
            simulation.setIsDelete(true);
            simulationDao.update(simulation);
            flag = true;
        } catch (Exception e) {
            LOGGER.error("删除流程仿真数据失败", e);
        }
        return flag;
    }

    /**
     * Mirrors save: the form id is re-resolved from the current template id and stamped into the
     * condition value JSON before the row is updated, so a changed template also changes the
     * stored form id.
     */
    @Override
    public boolean update(Simulation simulation) throws BusinessException {
        boolean flag = false;
        try {
            // 查询表单id，保存至conditionvalue中
            Long formId = getFormIdByTemplateId(simulation.getTemplateId());
            ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(simulation.getConditionValue(),
                    ConditionValueVO.class);
            conditionValueVO.setFormId(formId);
            simulation.setConditionValue(JSONUtil.toJSONString(conditionValueVO));
            simulationDao.update(simulation);
            flag = true;
        } catch (Exception e) {
            LOGGER.error("更新流程仿真数据失败", e);
        }
        return flag;
    }

    /**
     * A null id yields a new empty Simulation rather than null; for a real id the DAO result is
     * returned as is.
     */
    @Override
    public Simulation get(Long id) throws BusinessException {
        Simulation simulation = new Simulation();
        if (null == id) {
            return simulation;
        }
        simulation = simulationDao.getSimulation(id);
        return simulation;
    }

    /**
     * Combines the stored row, its template (after trans2History) and the report named by reportId
     * into a view object. The condition value is rebuilt through getConditionValue, which adds
     * form fields and node-named matches, but that rebuild carries no starter, so the start
     * account and member are copied over from the stored JSON.
     */
    @Override
    public SimulationVO getSimulationVOById(Long id) throws BusinessException {
        SimulationVO emptySimulation = null;

        // A null id or an unknown row yields an empty SimulationVO, never null.
        if (null == id) {
            return new SimulationVO();
        }
        Simulation simulation = simulationDao.getSimulation(id);
        if (null == simulation) {
            return new SimulationVO();
        }
        CtpTemplate template = templateManager.getCtpTemplate(simulation.getTemplateId());
        template = trans2History(template);

        SimulationReport report = null;
        if (simulation.getReportId() != null) {
            report = this.simulationReportManager.getSimulationReport(simulation.getReportId());
        }
        emptySimulation = new SimulationVO(simulation, template, report);
        ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(simulation.getConditionValue(),
                ConditionValueVO.class);

        ConditionValueVO vo = this.getConditionValue(simulation.getTemplateId(), simulation.getId());
        vo.setStartAccountId(conditionValueVO.getStartAccountId());
        vo.setStartMemberId(conditionValueVO.getStartMemberId());
        emptySimulation.setConditionValueVO(vo);
        emptySimulation.setReportId(simulation.getReportId());
        return emptySimulation;
    }

    /**
     * Pages simulations matching the query map. Each row whose run task is not yet FINISH has its
     * recent state overwritten with the running key, so a report kept from an earlier run is not
     * shown as the current result.
     */
    @Override
    @AjaxAccess
    public FlipInfo getSimulationVOByCondtion(FlipInfo flipInfo, Map<String, Object> map) throws BusinessException {
        // A null query map returns null, not an empty page.
        if (null == map) {
            return null;
        }
        // The paging window is set on Pagination before the DAO query and the row total is read
        // from it right after, so these calls must stay together and in this order.
        Pagination.setFirstResult(flipInfo.getStartAt());
        Pagination.setMaxResults(flipInfo.getSize());

        List<Object[]> list = simulationDao.getSimulationByCondtion(map);
        flipInfo.setTotal(Pagination.getRowCount());
        List<SimulationVO> simulations = convertSelectSimulation2SimulationVO(list);
        if (Strings.isNotEmpty(simulations)) {
            for (SimulationVO v : simulations) {
                SimulationContstants.SimulationTaskStatus s = simulationRunManager.checkTaskStatus(v.getId().toString());
                if (s != SimulationContstants.SimulationTaskStatus.FINISH) {
                    v.setRecentState(SimulationContstants.SimulationReportStandardEnum.REPORT_RUNNING.getKey());
                }
            }
        }
        flipInfo.setData(simulations);
        return flipInfo;
    }

    /**
     * Builds the editable view of a simulation: the template's form fields filled with stored
     * values, the stored matches with node names, and the form name, form id and workflow id. With
     * a null simulation id only the template's fields appear, with no stored values and no
     * matches. A null template id returns null.
     */
    @Override
    @AjaxAccess
    public ConditionValueVO getConditionValue(Long templateId, Long id) throws BusinessException {
        if (null == templateId) {
            return null;
        }
        CtpTemplate ctpTemplate = templateManager.getCtpTemplate(templateId);
        ctpTemplate = trans2History(ctpTemplate);
        Map<String, Object> conditionValueMap = new HashMap<String, Object>();
        // -1 means no form id is known yet, the same value getFormIdByTemplateId returns when it
        // finds nothing; it is resolved from the template below.
        Long formId = -1L;
        String runningProcessId = "";
        if (null != id) {
            Simulation simulation = simulationDao.getSimulation(id);
            if (null != simulation) {
                String conditionValue = simulation.getConditionValue();
                ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(conditionValue,
                        ConditionValueVO.class);
                conditionValueMap = conditionValueVO.getConditionValue();
                formId = conditionValueVO.getFormId();
            }
            // The process id of the last report lets getAllNode name nodes from the process that
            // actually ran. It stays empty when there is no report or the report has no process
            // id, and getAllNode then falls back to the template's XML.
            ReportVO reportVO = simulationReportManager.getLastReportVOBySimulationId(id);
            if (null != reportVO) {
                if (reportVO.getProcessId() != null) {
                    runningProcessId = String.valueOf(reportVO.getProcessId());
                }
            }
        }

        // Covers simulations saved without a form id as well as a null stored one.
        if (Long.valueOf(-1L).equals(formId) || null == formId) {
            formId = this.getFormIdByTemplateId(templateId);
        }

        ConditionValueVO conditionValueVO = null;
        // For a deleted template no fields are built and an empty VO is used, but matches, form
        // name and ids are still filled in below.
        if (!ctpTemplate.isDelete()) {
            conditionValueVO = this.getFormFields(String.valueOf(ctpTemplate.getWorkflowId()), formId, conditionValueMap,
                    templateId);

        } else {
            conditionValueVO = new ConditionValueVO();
        }
        if (null != id) {
            // Matches come back in DAO order; each one's result JSON is decorated here in memory
            // only, since nothing below writes the matches back.
            List<SimulationMatch> simulationMatchs = simulationMatchDao.findMatchsBySimulationId(id);
            Map<String, String> nodeNameMap = getAllNode(templateId, runningProcessId);
            for (SimulationMatch match : simulationMatchs) {
                CPMatchResultVO cpMatchResultVO = match.getCpMatchResultVO();
                Map<String, ConditionMatchResultVO> conditionMatchs = cpMatchResultVO.getCondtionMatchMap();
                List<String> sortKeys = cpMatchResultVO.getSortPopIds();
                // When sortPopIds is present the condition map is rebuilt in that order in an
                // insertion-ordered LinkedHashMap and stored back on the result VO, so the JSON
                // written below keeps the order.
                if (Strings.isNotEmpty(sortKeys)) {
                    Map<String, ConditionMatchResultVO> sortedMap = new LinkedHashMap<>();
                    for (String s : sortKeys) {
                        sortedMap.put(s, conditionMatchs.get(s));
                    }
                    conditionMatchs = sortedMap;
                    cpMatchResultVO.setCondtionMatchMap(sortedMap);
                }
                if (conditionMatchs != null) {
                    Iterator<ConditionMatchResultVO> resultVOs = conditionMatchs.values().iterator();
                    while (resultVOs.hasNext()) {
                        ConditionMatchResultVO resultVO = resultVOs.next();
                        String toNodeId = resultVO.getToNodeId();
                        String toNodeName = nodeNameMap.get(toNodeId);
                        // A node name is only overwritten when the process knows the target node,
                        // otherwise the name already in the stored result stays.
                        if (Strings.isNotBlank(toNodeName)) {
                            resultVO.setToNodeName(toNodeName);
                        }
                    }
                }
                // Re-serialising puts the sorted, renamed results into matchResult, which is the
                // form the caller receives.
                String matchResultJSON = JSONUtil.toJSONString(cpMatchResultVO);
                match.setMatchResult(matchResultJSON);
            }
            conditionValueVO.setSimulationMatchs(simulationMatchs);
        }

        // The form name comes from the CAP form manager using the resolved form id, whichever of
        // the two form types it is.
        CAPFormBean formBean = this.capFormManager.getForm(formId);
        conditionValueVO.setFormName(formBean.getFormName());
        conditionValueVO.setFormId(formId);
        conditionValueVO.setProcessId(ctpTemplate.getWorkflowId());
        return conditionValueVO;
    }

    /**
     * Builds a group id of "TASK-" followed by a long UUID; every simulation queued by one execute
     * call shares it.
     */
    private String generateTaskGroupId() {
        StringBuilder ret = new StringBuilder();
        ret.append("TASK-").append(UUIDLong.longUUID());
        return ret.toString();
    }

    /**
     * 批量执行流程仿真
     */
    @Override
    public String execute(Long[] ids, User user) throws BusinessException {
        // One group id covers the whole batch. Ids with no stored row are skipped, and the rest
        // are queued rather than run (isRun false), so the call returns the group id without
        // waiting for results.
        String taskGroupId = generateTaskGroupId();
        for (Long id : ids) {
            Simulation s = simulationDao.getSimulation(id);
            if (s != null) {
                addOrRunTask(user, s, taskGroupId, false);
            }
        }
        return taskGroupId;
    }

    /**
     * 执行一条流程仿真，立即执行并返回报告
     */
    @Override
    public SimulationReport executeImmediately(Long id, User user) throws BusinessException {
        // Returns null when the id has no stored row; otherwise the report from addOrRunTask,
        // which is either the run result or a failure report for an unusable template.
        SimulationReport report = null;
        Simulation s = simulationDao.getSimulation(id);
        if (s != null) {
            report = addOrRunTask(user, s, null, true);
        }
        return report;
    }

    /**
     * Runs a one-off prediction under a fresh simulation id and task group with the prediction
     * flag set. When the current node is not "start", the live case and process are saved again
     * under new ids and their unfinished work items are cloned into them grouped by node, so the
     * simulation continues from where the real flow stands. From "start" the current user is the
     * starter. In both cases the form record's values and field definitions are loaded and the
     * context is run synchronously.
     */
    @Override
    public SimulationReport executePrediction(WorkflowPreditionParam data) throws BusinessException {
        SimulationReport report = null;
        long simulationId = UUIDLong.longUUID();
        SimulationContext context = new SimulationContext();
        context.setTaskGroupId(generateTaskGroupId());
        context.setPredition(true);
        context.setCurrentId(data.getCurrentId());
        User user = data.getUser();
        String currentNodeId = data.getCurrentId();
        final String startUserId, startUserName, startAccountId;
        // 当前节点不是开始节点时，复制案例和流程后从未完成的事项继续仿真
        if (!"start".equals(currentNodeId)) {

            // 生成新的caseId、processId，复制案例与流程
            String processId = data.getProcessId();
            // The case is looked up by the live process id, and its unfinished work items are read
            // before any ids change.
            BPMCase theCase = wapi.getBPMCaseByProcessId(processId);
            long caseId = theCase.getId();
            List<WorkItem> workItems = wapi.findUnfinishWorkitem(caseId);
            // A finished case with no open work items ends the prediction here and null is
            // returned.
            if (theCase.isFinished() && Strings.isEmpty(workItems)) {
                return report;
            }
            // The process is loaded with the old ids; the loaded process and case objects are then
            // given new ids in place and saved below under those ids, and the case data map gets
            // appName "simulation".
            BPMProcess process = wapi.getBPMProcess(processId, theCase.getId());
            String newProcessId = String.valueOf(UUIDLong.longUUID());
            process.setId(newProcessId);
            long newCaseId = UUIDLong.longUUID();
            theCase.setId(newCaseId);
            theCase.setName(String.valueOf(newCaseId));
            theCase.setProcessIndex(newProcessId);
            theCase.setProcessName(newProcessId);
            theCase.setProcessId(newProcessId);
            theCase.putDataMap("appName", "simulation");
            context.setCaseId(newCaseId);
            context.setProcessId(newProcessId);
            // The starter is the first actor of the process's start node; its party id must parse
            // as a Long for the member lookup.
            BPMActor startActor = (BPMActor) process.getStart().getActorList().get(0);
            startUserId = startActor.getParty().getId() + "";
            startAccountId = startActor.getParty().getAccountId();
            V3xOrgMember sender = orgManager.getMemberById(Long.valueOf(startUserId));
            startUserName = sender.getName();
            if (Strings.isNotEmpty(workItems)) {

                // Work items are grouped by activity id; nodeIds keeps each node once, in the
                // order its first item appears.
                final Map<String, List<WorkItem>> nodeItemMap = new HashMap<>(workItems.size());
                final Map<String, Integer> nodeStateMap = new HashMap<>(workItems.size());
                List<String> nodeIds = new ArrayList<>();
                for (WorkItem item : workItems) {
                    int state = item.getState();
                    String activityId = item.getActivityId();
                    List<WorkItem> tempItems = nodeItemMap.get(activityId);
                    if (tempItems == null) {
                        nodeIds.add(activityId);
                        tempItems = new ArrayList<>();
                    }
                    tempItems.add(item);
                    nodeItemMap.put(activityId, tempItems);
                    // The first item of a node fixes its state, and a later item replaces it only
                    // when its state is 41, 6 or 4. For example states 3 then 6 give 6, while 6
                    // then 3 keep 6.
                    Integer tempState = nodeStateMap.get(activityId);
                    if (tempState == null) {
                        tempState = state;
                    } else if (state == 41 || state == 6 || state == 4) {
                        // 同一节点有多个事项时，状态 41、6、4 覆盖已记录的状态
                        tempState = state;
                    }
                    nodeStateMap.put(activityId, tempState);
                }
                // 按节点状态排序：41 在前，其次 7，再次 4，其余保持原顺序
                Collections.sort(nodeIds, new Comparator<String>() {

                    @Override
                    public int compare(String o1, String o2) {
                        // Example: nodes A, B and C with states 4, 41 and 7 sort to B, C, A.
                        // Collections.sort is stable, so nodes of equal rank, or with states
                        // outside 41, 7 and 4, keep their first-seen order.
                        int state1 = nodeStateMap.get(o1);
                        int state2 = nodeStateMap.get(o2);
                        if (state1 == state2) {
                            return 0;
                        }
                        if (state1 == 41) {
                            return -1;
                        }
                        if (state2 == 41) {
                            return 1;
                        }
                        if (state1 == 7) {
                            return -1;
                        }
                        if (state2 == 7) {
                            return 1;
                        }
                        if (state1 == 4) {
                            return -1;
                        }
                        if (state2 == 4) {
                            return 1;
                        }
                        return 0;
                    }
                });
                List<WorkItem> newItems = new ArrayList<>();
                Map<String, String> nodeId2NodePolicy = new HashMap<>();
                // Node policies come from the caller's unfinished affairs keyed by activity id;
                // when two affairs share an activity, the later one wins.
                List<CtpAffair> unfinishAffairs = data.getUnfinishAffair();
                if (Strings.isNotEmpty(unfinishAffairs)) {
                    for (CtpAffair affair : unfinishAffairs) {
                        nodeId2NodePolicy.put(String.valueOf(affair.getActivityId()), affair.getNodePolicy());
                    }
                }
                // Each node gets its own new batch id and one EventDataContext, appended to the
                // context in the sorted order above, so the run sees nodes in state-ranked order.
                for (String nodeId : nodeIds) {
                    List<WorkItem> workitems = nodeItemMap.get(nodeId);
                    long newBatch = UUIDLong.longUUID();
                    EventDataContext dataContext = new EventDataContext();
                    dataContext.setPolicyId(nodeId2NodePolicy.get(nodeId));
                    context.addEventDataContext(dataContext);
                    List<WorkItem> workitemLists = new ArrayList<>();
                    dataContext.setWorkitemLists(workitemLists);
                    BPMActivity node = process.getActivityById(nodeId);
                    dataContext.setNodeName(node.getName());
                    // Without a policy from an affair, the node's own policy id from the process
                    // definition is used.
                    if (Strings.isBlank(nodeId2NodePolicy.get(nodeId))) {
                        dataContext.setPolicyId(node.getRentedexPolicy().getId());
                    }
                    for (WorkItem workitem : workitems) {
                        long newItemId = UUIDLong.longUUID();
                        // Every cloned item gets a new id, is bound to the new process and case,
                        // and shares its node's batch id.
                        WorkItem newWorkitem = workitem.cloneWithNewId(newItemId, newProcessId, newCaseId);
                        newWorkitem.setBatch(newBatch);
                        workitemLists.add(newWorkitem);
                        newItems.add(newWorkitem);
                    }
                }
                // Process, case and cloned items are saved and committed before the run starts, so
                // the copied records are written before runImmediately is called.
                wapi.saveProcess(process, theCase);
                wapi.saveCase(theCase);
                wapi.saveWorkitems(newItems);
                DBAgent.commit();
            }

        } else {
            // At the start node the current user is both starter and start account source.
            startUserId = String.valueOf(user.getId());
            startAccountId = SimulationUtil.toString(user.getLoginAccount());
            startUserName = user.getName();
        }
        context.setStartMemeberId(startUserId);
        context.setStartMemberName(startUserName);
        context.setStartAccountId(startAccountId);
        // The start account id must parse as a Long; its name comes from the organisation manager.
        V3xOrgAccount account = orgManager.getAccountById(Long.valueOf(startAccountId));
        context.setStartAccountName(account.getName());
        context.setFormId(String.valueOf(data.getFormId()));
        CtpTemplate template = data.getTemplate();
        context.setProcessTemplateId(SimulationUtil.toString(template.getWorkflowId()));

        // Form values come from the "form" extension manager for the given form record and form
        // id, alongside the field definitions keyed by field, and both go into the context.
        WorkFlowAppExtendManager formDataManager = wapi.getWorkFlowAppExtendManager("form");
        WorkflowBpmContext dataContext = new WorkflowBpmContext();
        dataContext.setMastrid(data.getFormDataId());
        dataContext.setFormData(data.getFormId());
        Map<String, Object> formData = formDataManager.getFormValueMap(dataContext, "");
        Map<String, WorkflowFormFieldBO> formFieldMap = formDataManager.getFormDefinitionMap(data.getFormId());
        context.setFormData(formData);
        context.setFormFieldDefMap(formFieldMap);
        context.setSimulationId(simulationId);
        context.setCurrentUserId(user.getId());
        context.setCurrentUserName(user.getName());

        // Runs synchronously and returns the report from the run manager.
        report = simulationRunManager.runImmediately(context);
        return report;

    }

    /**
     * Returns only the "conditionValue" part of the parsed simulation, after
     * getConditionFieldValue has converted decimals and added the form beans. A DAO exception is
     * logged, and it or a missing row yields an empty map.
     */
    @Override
    public Map<String, Object> getFormData(Long simulationId) {
        Simulation simulation = null;
        Map<String, Object> formData = new HashMap<>();
        try {
            simulation = simulationDao.getSimulation(simulationId);
        } catch (BusinessException e) {
            LOGGER.error("", e);
        }
        if (simulation != null) {
            Map<String, Object> formDatas = getConditionFieldValue(simulation);
            formData = (Map<String, Object>) formDatas.get("conditionValue");
        }
        return formData;
    }

    /**
     * Both arguments are parsed as Long, so a non-numeric value throws NumberFormatException
     * before the session data is removed.
     */
    @Override
    @AjaxAccess
    public void removeFormBeanCache(String formId, String formDataId) {
        Long formIdLong = Long.valueOf(formId);
        Long formDataIdLong = Long.valueOf(formDataId);
        this.capFormManager.removeSessionMasterData(formIdLong, formDataIdLong);
    }

    /**
     * Builds a run context from the stored condition values: starter, start account, form id, form
     * values and the template's workflow id. When the template cannot be used, a failure report is
     * saved and linked to the simulation instead of running. Otherwise the context runs now
     * (isRun) or is queued. The return value is the run report, the failure report, or null when
     * queued.
     */
    private SimulationReport addOrRunTask(User user, Simulation s, String taskGroupId, boolean isRun)
            throws BusinessException {
        SimulationContext context = new SimulationContext();
        // Immediate runs pass a null group id and leave the context's group unset.
        if (taskGroupId != null) {
            context.setTaskGroupId(taskGroupId);
        }
        SimulationReport report = null;
        Map<String, Object> formDatas = getConditionFieldValue(s);
        String memberId = SimulationUtil.toString(formDatas.get("startMemberId"));
        // startMemberId must be present and numeric, since Long.parseLong throws otherwise;
        // startAccountId below follows the same rule.
        V3xOrgMember member = orgManager.getMemberById(Long.parseLong(memberId));
        context.setStartMemeberId(memberId);
        context.setStartMemberName(member.getName());
        context.setFormId(ParamUtil.getString(formDatas, "formId"));
        String accountId = SimulationUtil.toString(formDatas.get("startAccountId"));
        context.setStartAccountId(accountId);
        V3xOrgAccount account = orgManager.getAccountById(Long.parseLong(accountId));
        // An unknown account leaves the start account name unset rather than failing.
        if (null != account) {
            context.setStartAccountName(account.getName());
        }
        Long templateId = s.getTemplateId();
        CtpTemplate template = templateManager.getCtpTemplate(templateId);
        template = this.trans2History(template);
        context.setProcessTemplateId(SimulationUtil.toString(template.getWorkflowId()));
        context.setFormData((Map<String, Object>) formDatas.get("conditionValue"));
        context.setSimulationId(s.getId());
        context.setCurrentUserId(user.getId());
        context.setCurrentUserName(user.getName());

        if (!templateManager.templateCanUse(templateId)) {
            Date now = new Date();
            report = new SimulationReport();
            report.setIdIfNew();
            report.setCreateTime(now);
            report.setCreatorId(context.getCurrentUserId());
            report.setCreatorName(context.getCurrentUserName());
            report.setStartTime(now);
            report.setEndTime(now);
            // Case id -2 marks a report written without a run; runAndSave checks for this value to
            // skip match inspection.
            report.setCaseId(-2L);
            report.setRunTime(0L);
            report.setSimulationId(s.getId());
            report.setStatus(SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_FAIL.getKey());
            report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_FAIL.getKey());
            this.simulationReportDao.save(report);

            s.setReportId(report.getId());
            // The count is read back after the failure report is saved, so it includes that
            // report.
            int reportCount = this.simulationReportDao.getSimulationReportCount(s.getId());
            s.setReportCount(reportCount);
            simulationDao.update(s);
        } else {
            if (isRun) {
                report = simulationRunManager.runImmediately(context);
            } else {
                simulationRunManager.appendSendTask(context);
            }
        }
        return report;
    }

    /**
     * 触发批量仿真执行
     */
    @Override
    @AjaxAccess
    public Map<String, String> execute4List(String ids) throws BusinessException {
        // Takes comma-separated simulation ids. A blank input returns result "false" with a
        // localised message. Otherwise every id is parsed, and one that is not numeric throws,
        // before the batch is queued through execute; the reply holds result "true" and the task
        // group id under "GROUP-ID".
        Map<String, String> ret = new HashMap<>();
        if (Strings.isBlank(ids)) {
            ret.put("result", "false");
            ret.put("msg", ResourceUtil.getString("simulation.error.msg.wrongRequest"));
        } else {
            String[] idArray = ids.split(",");
            User user = AppContext.getCurrentUser();
            Long[] tempIds = new Long[idArray.length];
            for (int i = 0; i < idArray.length; i++) {
                tempIds[i] = Long.parseLong(idArray[i]);
            }
            String exeResult = this.execute(tempIds, user);
            ret.put("result", "true");
            ret.put("GROUP-ID", exeResult);
        }
        return ret;
    }

    /**
     * Collects the form fields that the process XML refers to, filled with the stored values. For
     * a CAP4 form no fields are listed: the non-readonly operation ids of views bound at "start"
     * and "end" whose value appears in the XML are joined into a rights id and registered. For
     * other forms the XML is scanned several ways for field names, and each field found becomes a
     * master-field VO or a per-row entry in the repeat map.
     */
    private ConditionValueVO getFormFields(String processId, Long formAppId, Map<String, Object> conditionValueMap,
                                                       Long templateId) throws BusinessException {
        ConditionValueVO conditionValueVO = new ConditionValueVO();
        String xml = this.wapi.getWorkflowXMLForMobile(false, processId, null);
        if (capFormManager.isCAP4Form(formAppId)) {
            conditionValueVO.setCap4(true);

            WorkflowFormDataMapManager formDataManager = wapi.getWorkflowFormDataMapManager("form");
            List<NodeBindFormViewBO> views = new ArrayList<>();
            List<NodeBindFormViewBO> startViews = formDataManager.getNodeBindFormViewBOs(String.valueOf(formAppId), "start");
            List<NodeBindFormViewBO> otherViews = formDataManager.getNodeBindFormViewBOs(String.valueOf(formAppId), "end");
            if (startViews != null) {
                views.addAll(startViews);
            }
            if (otherViews != null) {
                views.addAll(otherViews);
            }

            List<String> pcRights = new ArrayList<>();
            List<String> mobileRights = new ArrayList<>();
            for (NodeBindFormViewBO view : views) {
                String category = view.getCategory();
                // A view with no category counts as a PC view.
                if (category == null) {
                    category = "CATEGORY_PC";
                }
                List<String> rightList = null;
                if ("CATEGORY_PC".equals(category)) {
                    rightList = pcRights;
                } else {
                    rightList = mobileRights;
                }
                Collection<NodeBindFormOperationBO> tempViews = view.getOperations().values();
                Iterator<NodeBindFormOperationBO> itor = tempViews.iterator();
                while (itor.hasNext()) {
                    NodeBindFormOperationBO bo = itor.next();
                    if (!"readonly".equals(bo.getType())) {
                        // An operation counts only when its value occurs somewhere in the XML
                        // text, by plain substring search.
                        if (xml.indexOf(bo.getValue()) != -1) {
                            rightList.add(bo.getValue());
                        }

                    }
                }
            }
            // PC rights come first, then mobile rights, joined with "_": lists [a, b] and [c] give
            // "a_b_c".
            pcRights.addAll(mobileRights);
            String rights = Strings.join(pcRights, "_");
            capFormManager.addRight(rights);
            conditionValueVO.setRightId(rights);

        } else {
            FormBean formBean = this.formApi4Cap3.getForm(formAppId);
            Set<String> flowFormfields = new HashSet<String>();

            Set<String> baseFormAppIds = new HashSet<String>();

            // Matches an f attribute value up to a field name. A value split on "@" into three
            // parts references another form, and dropping the three leading characters (f=")
            // leaves that form's id: f="A@B@field0001 gives A. Any other match adds the field name
            // directly.
            Pattern p = Pattern.compile("(f)=\\\"[^\\\"]*?(field\\d{4})");
            Matcher m = p.matcher(xml);

            while (m.find()) {
                String group = m.group();
                String fieldName = m.group(2);
                String[] arr = group.split("[@]");
                if (arr.length == 3) {
                    String dyFormAppId = arr[0].substring(3);
                    baseFormAppIds.add(dyFormAppId);
                } else {
                    flowFormfields.add(fieldName);
                }

            }

            // Catches field names anywhere in the XML that do not follow "@", including ones
            // already found above; the set keeps each name once.
            Pattern lp = Pattern.compile("[^@](field\\d{4})");
            Matcher lm = lp.matcher(xml);
            while (lm.find()) {
                String fieldName = lm.group(1);
                flowFormfields.add(fieldName);
            }

            // 找出以显示名引用表单字段的旧格式条件节点，如 <a ... g="FormField" f="字段显示名" ...>
            List<String> oldFieldName = new ArrayList<>();
            Pattern oldPatt = Pattern.compile("<(a|actor) [^>]*?(g|partyType)=\"FormField\"[^>]*?>");
            Matcher oldFields = oldPatt.matcher(xml);
            while (oldFields.find()) {
                String fieldName = oldFields.group();
                // In each matched tag the first f or partyId attribute holds the display name.
                Pattern fieldPatt = Pattern.compile(" (f|partyId)=\"(.*?)\"");
                Matcher fieldMatch = fieldPatt.matcher(fieldName);
                if (fieldMatch.find()) {
                    String filed = fieldMatch.group(2);
                    if (filed.indexOf("@") == -1) {// 跳过其他表单的字段
                        oldFieldName.add(filed);
                    }
                }
            }
            // Display names are mapped back to field names, and names the form does not know are
            // ignored.
            for (String field : oldFieldName) {
                FormFieldBean fBean = formBean.getFieldBeanByDisplay(field);
                if (fBean != null) {
                    flowFormfields.add(fBean.getName());
                }
            }

            // The trigger conditions of every sub-process setting for this workflow are
            // concatenated and scanned for field names too.
            List<Long> templateProcessIdList = new ArrayList<Long>();
            templateProcessIdList.add(Long.valueOf(processId));
            List<SubProcessSetting> allSubProcessSetting = wapi
                    .getAllSubProcessSettingByTemplateId(templateProcessIdList);
            if (null != allSubProcessSetting && !allSubProcessSetting.isEmpty()) {
                StringBuilder triggerCondition = new StringBuilder();
                for (SubProcessSetting subProcessRunning : allSubProcessSetting) {
                    triggerCondition.append(subProcessRunning.getTriggerCondition());
                }
                Pattern subPattern = Pattern.compile("(field\\d{4})");
                Matcher subProcessMatcher = subPattern.matcher(triggerCondition.toString());
                while (subProcessMatcher.find()) {
                    String group = subProcessMatcher.group();
                    flowFormfields.add(group);
                }
            }

            Set<String> filter = new HashSet<>();
            if (Strings.isNotEmpty(flowFormfields)) {
                // The repeat map orders keys by plain string comparison, so "t_10" sorts before
                // "t_2".
                Map<String, List<SimulationFormFieldVO>> repeatFieldMap = new TreeMap<String, List<SimulationFormFieldVO>>(
                        new Comparator<String>() {
                            @Override
                            public int compare(String obj1, String obj2) {
                                return obj1.compareTo(obj2);
                            }
                        });
                List<SimulationFormFieldVO> formFieldVOs = new ArrayList<SimulationFormFieldVO>();
                // Fields are handled in the HashSet's iteration order; filter records each name so
                // dynamic form configs below do not add it twice.
                for (String fieldName : flowFormfields) {
                    parseFlowFormToVOs(formBean, formFieldVOs, repeatFieldMap, fieldName, conditionValueMap);
                    filter.add(fieldName);
                }
                conditionValueVO.setRepeatRecoder(repeatFieldMap);
                conditionValueVO.setBrancher(formFieldVOs);
            }

            // For each other form id found in the XML, the dynamic configs linking it to this form
            // are JSON lists of maps; each "cf" entry becomes a field VO looked up in this form.
            if (Strings.isNotEmpty(baseFormAppIds)) {
                List<SimulationFormFieldVO> dyFormFieldVOs = new ArrayList<SimulationFormFieldVO>();
                for (String key : baseFormAppIds) {
                    List<WFDynamicFormPO> pos = wFDynamicFormManager.findWFDynamicConifgs(formAppId, Long.valueOf(key));
                    if (pos != null) {
                        for (WFDynamicFormPO po : pos) {
                            List list = JSONUtil.parseJSONString(po.getConfigs(), List.class);
                            if (Strings.isNotEmpty(list)) {
                                for (Object o : list) {
                                    Map configMap = (Map)o;
                                    String cf = (String) configMap.get("cf");
                                    // Entries starting with "getVar" are skipped, and filter keeps
                                    // a field listed only once across the main and dynamic lists.
                                    if (!cf.startsWith("getVar") && !filter.contains(cf)) {
                                        parseFlowFormToVOs(formBean, dyFormFieldVOs, null, cf, conditionValueMap);
                                        filter.add(cf);

                                    }
                                }
                            }
                        }
                    }
                }
                conditionValueVO.setDynamicFormFields(dyFormFieldVOs);
            }
        }
        return conditionValueVO;
    }

    /**
     * Turns one field name into a VO with its stored value. Master fields go to formFields.
     * Sub-table fields go to repeatFieldMap under "<table>_<row>", one VO per row, each cloned
     * from the first so rows get separate values; a value that is not a list is placed once at row
     * 0.
     */
    private void parseFlowFormToVOs(FormBean formBean, List<SimulationFormFieldVO> formFields,
                                    Map<String, List<SimulationFormFieldVO>> repeatFieldMap, String fieldName, Map<String, Object> conditionValueMap)
            throws BusinessException {
        FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName,false);
        SimulationFormFieldVO simulationFormFieldVO = formFieldBean2SimulationFormBeanVO(fieldBean);
        Object fieldValue = conditionValueMap.get(fieldBean.getName());

        if (fieldValue != null && fieldValue instanceof String) {
            String fieldValueStr = (String) fieldValue;
            // Values holding "|" are comma-separated type|id pairs and keep only the ids:
            // "Member|1,Member|2" becomes "1,2".
            if (fieldValueStr.contains("|")) {
                List<String> ids = new ArrayList<String>();
                String[] arr = fieldValueStr.split(",");
                for (String str : arr) {
                    String[] member = str.split("\\|");
                    ids.add(member[1]);
                }
                fieldValue = Strings.join(ids, ",");
            }
        }

        // A master field keeps its default VO value when nothing is stored.
        if (fieldBean.isMasterField()) {
            if (null != fieldValue) {
                simulationFormFieldVO.setValue(fieldValue);
            }
            formFields.add(simulationFormFieldVO);
        } else {
            // A sub-table value is expected as a list of strings, one per row.
            if (null != fieldValue && fieldValue instanceof List) {
                // 重复行的值也需要进行一次clone
                List list = (List) fieldValue;
                for (int i = 0; i < list.size(); i++) {
                    List<SimulationFormFieldVO> repeateField = repeatFieldMap
                            .get(fieldBean.getOwnerTableName() + "_" + i);
                    if (null == repeateField) {
                        repeateField = new ArrayList<SimulationFormFieldVO>();
                    }
                    try {
                        // Cloning per row keeps each row's value separate from the template VO.
                        SimulationFormFieldVO fieldVO = simulationFormFieldVO.clone();
                        String fieldValueStr = (String) list.get(i);
                        if (fieldValueStr.contains("|")) {
                            List<String> ids = new ArrayList<String>();
                            String[] arr = fieldValueStr.split(",");
                            for (String str : arr) {
                                String[] member = str.split("\\|");
                                ids.add(member[1]);
                            }
                            fieldValueStr = Strings.join(ids, ",");
                        }
                        fieldVO.setValue(fieldValueStr);
                        repeateField.add(fieldVO);
                        repeatFieldMap.put(fieldBean.getOwnerTableName() + "_" + i, repeateField);
                    } catch (CloneNotSupportedException e) {
                        LOGGER.error("clone流程仿真数据出错", e);
                    }
                }

            } else {
                // A null or non-list sub-table value produces a single row 0 entry whose value may
                // be null.
                List<SimulationFormFieldVO> repeateField = repeatFieldMap.get(fieldBean.getOwnerTableName() + "_0");
                if (null == repeateField) {
                    repeateField = new ArrayList<SimulationFormFieldVO>();
                }
                simulationFormFieldVO.setValue(fieldValue);
                repeateField.add(simulationFormFieldVO);
                repeatFieldMap.put(fieldBean.getOwnerTableName() + "_" + 0, repeateField);
            }
        }
    }

    /**
     * A null user id yields an empty list instead of calling the organisation manager.
     */
    @Override
    @AjaxAccess
    public List<V3xOrgAccount> concurrentAccount(Long userId) throws BusinessException {
        List<V3xOrgAccount> accounts = new ArrayList<>();
        if (null != userId) {
            accounts = orgManager.concurrentAccount(userId);
        }
        return accounts;
    }

    /**
     * A null id passes null on, which yields an empty map.
     */
    @Override
    public Map<String, Object> getConditionFieldValueById(Long id) throws BusinessException {
        Simulation vo = null;
        if (null != id) {
            vo = simulationDao.getSimulation(id);
        }
        return this.getConditionFieldValue(vo);
    }

    /**
     * Parses the stored JSON (after getCondition strips type prefixes) and enriches its
     * "conditionValue" map in place, then returns the whole parsed map, so formId, startMemberId
     * and startAccountId come back beside the values. Decimal fields become BigDecimal, every
     * known field is copied under its display name, and a master data bean with sub-table rows is
     * added as "formDataBean" with "formBean". A null simulation yields an empty map.
     */
    private Map<String, Object> getConditionFieldValue(Simulation vo) {
        Map<String, Object> map = new HashMap<>();
        if (null == vo) {
            return map;
        }
        Map<String, Object> fieldValue = getCondition(vo);
        Long formId = ParamUtil.getLong(fieldValue, "formId");
        Map<String, Object> fieldValueMap = (Map<String, Object>) fieldValue.get("conditionValue");

        // Keys are copied to a list first because the loops below put display-name and bean
        // entries into the same map; iterating the live key set while putting would fail.
        Set<String> keys = fieldValueMap.keySet();
        List<String> keyList = new ArrayList<String>(keys.size());
        for (String key : keys) {
            keyList.add(key);
        }
        if (null != formId) {
            // CAP4 and other forms use separate form APIs and bean classes, but the steps below
            // are the same in both branches.
            boolean isCAP4 = this.capFormManager.isCAP4Form(formId);
            if (isCAP4) {
                com.rentedex.cap4.form.bean.FormBean formBean = null;
                Map<String, com.rentedex.cap4.form.bean.FormFieldBean> fieldNameType = new HashMap<String, com.rentedex.cap4.form.bean.FormFieldBean>();
                formBean = this.formApi4Cap4.getForm(formId);
                if (null != formBean) {
                    List<com.rentedex.cap4.form.bean.FormFieldBean> filedBeans = formBean.getAllFieldBeans();
                    for (com.rentedex.cap4.form.bean.FormFieldBean bean : filedBeans) {
                        fieldNameType.put(bean.getName(), bean);
                    }
                }

                for (String key : keyList) {
                    Object value = fieldValueMap.get(key);
                    com.rentedex.cap4.form.bean.FormFieldBean bean = fieldNameType.get(key);
                    if (null != bean) {
                        boolean isDecimal = false;
                        // Only decimal fields that are not select, radio or checkbox inputs are
                        // converted; choice inputs keep their stored value.
                        isDecimal = Enums.FieldType.DECIMAL.getKey().equals(bean.getFieldType())
                                && !FormFieldComEnum.SELECT.getKey().equals(bean.getInputType())
                                && !FormFieldComEnum.RADIO.getKey().equals(bean.getInputType())
                                && !FormFieldComEnum.CHECKBOX.getKey().equals(bean.getInputType());

                        if (isDecimal) {
                            if (bean.isMasterField()) {
                                if (null != value && Strings.isNotBlank(value.toString())) {
                                    // Master values go through Double then BigDecimal, so "12.5"
                                    // becomes 12.5; a null or blank value becomes 0.
                                    value = BigDecimal.valueOf(Double.valueOf(value.toString()));
                                } else {
                                    value = new BigDecimal(0);
                                }
                            } else {
                                // Sub-table values are lists, converted element by element, with
                                // null or blank elements becoming 0.
                                if (null != value) {
                                    List<Object> valueList = (List<Object>) value;
                                    List<BigDecimal> valueLongList = new ArrayList<BigDecimal>();
                                    for (Object st : valueList) {
                                        if (st != null && Strings.isNotBlank(st.toString())) {
                                            valueLongList.add(BigDecimal.valueOf(Double.valueOf(st.toString())));
                                        } else {
                                            valueLongList.add(new BigDecimal(0));
                                        }
                                    }
                                    value = valueLongList;
                                }
                            }
                        }
                        fieldValueMap.put(key, value);
                        // Each value is stored under both its field name and its display name, so
                        // conditions can find it either way.
                        fieldValueMap.put(bean.getDisplay(), value);
                    }

                }
                if (formBean != null) {
                    Map<String, Object> masterMap = new HashMap<String, Object>();
                    Map<String, Map<String, Object>> sonMap = new HashMap<String, Map<String, Object>>();

                    if (fieldValueMap != null) {
                        for (String key : keyList) {
                            // Only field-name keys are used here, which leaves out the
                            // display-name copies added above.
                            if (key.matches("field\\d+")) {
                                com.rentedex.cap4.form.bean.FormFieldBean formFieldBean = formBean.getFieldBeanByName(key);
                                if (formFieldBean == null) {
                                    continue;
                                }
                                if (formFieldBean.isMasterField()) {
                                    masterMap.put(key, fieldValueMap.get(key));
                                } else {
                                    String tableName = formFieldBean.getOwnerTableName();
                                    Map<String, Object> subDataList = sonMap.get(tableName);
                                    if (subDataList == null) {
                                        subDataList = new HashMap<String, Object>();
                                    }
                                    subDataList.put(key, fieldValueMap.get(key));
                                    sonMap.put(tableName, subDataList);
                                }
                            }
                        }
                        // The master bean is built from master-field values only; sub-table rows
                        // are attached below.
                        FormDataMasterBean masterDataBean = new FormDataMasterBean(masterMap,
                                formBean.getMasterTableBean(), new boolean[] { true });

                        // 解析子表数据，按顺序组合起来
                        if (sonMap.size() > 0) {
                            for (String tbName : sonMap.keySet()) {
                                Map<String, Object> sonData = sonMap.get(tbName);
                                List<Map<String, Object>> dataList = null;
                                // Each sub-table field holds a list indexed by row, and the first
                                // field seen sets the row count. For example field0005 = [a, b]
                                // and field0006 = [c, d] give rows {field0005: a, field0006: c}
                                // and {field0005: b, field0006: d}.
                                for (String key : sonData.keySet()) {
                                    List<Object> oneList = (List<Object>) sonData.get(key);
                                    if (dataList == null) {
                                        dataList = new ArrayList<Map<String, Object>>(oneList.size());
                                        for (int j = 0; j < oneList.size(); j++)
                                            dataList.add(new HashMap<String, Object>());
                                    }
                                    for (int i = 0; i < oneList.size(); i++) {
                                        Map<String, Object> fieldMap = dataList.get(i);
                                        fieldMap.put(key, oneList.get(i));
                                        dataList.set(i, fieldMap);
                                    }
                                }

                                FormTableBean subTableBean = formBean.getTableByTableName(tbName);

                                // The size only sets the list's starting capacity.
                                int dataListSize = 1;
                                if (null != dataList) {
                                    dataListSize = dataList.size();
                                }
                                List<FormDataSubBean> subBeanList = new ArrayList<FormDataSubBean>(dataListSize);
                                for (Map<String, Object> rowData : dataList) {
                                    FormDataSubBean subBean = new FormDataSubBean(rowData, subTableBean,
                                            masterDataBean, new boolean[] { true });
                                    subBeanList.add(subBean);
                                }

                                masterDataBean.setSubData(tbName, subBeanList);
                            }
                        }

                        // The bean objects go into the same map beside the plain values; saveData
                        // removes these two keys when it loads live form values.
                        fieldValueMap.put("formDataBean", masterDataBean);
                        fieldValueMap.put("formBean", formBean);
                    }
                }
            } else {
                // Same steps as the CAP4 branch with the older form beans; the decimal check uses
                // the field's real field bean, and sub-table elements are read as strings.
                FormBean formBean = null;
                Map<String, FormFieldBean> fieldNameType = new HashMap<String, FormFieldBean>();
                formBean = this.formApi4Cap3.getForm(formId);
                if (null != formBean) {
                    List<FormFieldBean> filedBeans = formBean.getAllFieldBeans();
                    for (FormFieldBean bean : filedBeans) {
                        fieldNameType.put(bean.getName(), bean);
                    }
                }

                for (String key : keyList) {

                    Object value = fieldValueMap.get(key);
                    FormFieldBean bean = fieldNameType.get(key);
                    if (null != bean) {
                        boolean isDecimal = false;
                        try {
                            // If the real field bean cannot be found, the error is logged and the
                            // field is treated as not decimal, so its value stays as stored.
                            FormFieldBean fieldBean = bean.findRealFieldBean();
                            isDecimal = null != fieldBean && com.rentedex.ctp.form.util.Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType())
                                    && !FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(fieldBean.getInputType())
                                    && !FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(fieldBean.getInputType())
                                    && !FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(fieldBean.getInputType());
                        } catch (BusinessException e) {
                            LOGGER.error("判断是否是数字出错", e);
                        }

                        if (isDecimal) {
                            if (bean.isMasterField()) {
                                if (null != value && Strings.isNotBlank(value.toString())) {
                                    value = BigDecimal.valueOf(Double.valueOf(value.toString()));
                                } else {
                                    value = new BigDecimal(0);
                                }
                            } else {
                                if (null != value) {
                                    List<String> valueList = (List<String>) value;
                                    List<BigDecimal> valueLongList = new ArrayList<BigDecimal>();
                                    for (String st : valueList) {
                                        if (Strings.isNotBlank(st)) {
                                            valueLongList.add(BigDecimal.valueOf(Double.valueOf(st.toString())));
                                        } else {
                                            valueLongList.add(new BigDecimal(0));
                                        }
                                    }
                                    value = valueLongList;
                                }
                            }
                        }
                        fieldValueMap.put(key, value);
                        fieldValueMap.put(bean.getDisplay(), value);
                    }

                }
                if (formBean != null) {
                    Map<String, Object> masterMap = new HashMap<String, Object>();
                    Map<String, Map<String, Object>> sonMap = new HashMap<String, Map<String, Object>>();

                    if (fieldValueMap != null) {
                        for (String key : keyList) {
                            if (key.matches("field\\d+")) {
                                FormFieldBean formFieldBean = formBean
                                        .getFieldBeanByName(key);
                                if (formFieldBean == null) {
                                    continue;
                                }
                                if (formFieldBean.isMasterField()) {
                                    masterMap.put(key, fieldValueMap.get(key));
                                } else {
                                    String tableName = formFieldBean.getOwnerTableName();
                                    Map<String, Object> subDataList = sonMap.get(tableName);
                                    if (subDataList == null) {
                                        subDataList = new HashMap<String, Object>();
                                    }
                                    subDataList.put(key, fieldValueMap.get(key));
                                    sonMap.put(tableName, subDataList);
                                }
                            }
                        }
                        com.rentedex.ctp.form.bean.FormDataMasterBean masterDataBean = new com.rentedex.ctp.form.bean.FormDataMasterBean(
                                masterMap, formBean.getMasterTableBean(),
                                new boolean[] { true });

                        // 解析子表数据，按顺序组合起来
                        if (sonMap.size() > 0) {
                            for (String tbName : sonMap.keySet()) {
                                Map<String, Object> sonData = sonMap.get(tbName);
                                List<Map<String, Object>> dataList = null;
                                for (String key : sonData.keySet()) {
                                    List<Object> oneList = (List<Object>) sonData.get(key);
                                    if (dataList == null) {
                                        dataList = new ArrayList<Map<String, Object>>(
                                                oneList.size());
                                        for (int j = 0; j < oneList.size(); j++)
                                            dataList.add(new HashMap<String, Object>());
                                    }
                                    for (int i = 0; i < oneList.size(); i++) {
                                        Map<String, Object> fieldMap = dataList.get(i);
                                        fieldMap.put(key, oneList.get(i));
                                        dataList.set(i, fieldMap);
                                    }
                                }

                                com.rentedex.ctp.form.bean.FormTableBean subTableBean = formBean.getTableByTableName(tbName);

                                int dataListSize = 1;
                                if (null != dataList) {
                                    dataListSize = dataList.size();
                                }
                                List<com.rentedex.ctp.form.bean.FormDataSubBean> subBeanList = new ArrayList<com.rentedex.ctp.form.bean.FormDataSubBean>(
                                        dataListSize);
                                for (Map<String, Object> rowData : dataList) {
                                    com.rentedex.ctp.form.bean.FormDataSubBean subBean = new com.rentedex.ctp.form.bean.FormDataSubBean(
                                            rowData, subTableBean, masterDataBean, new boolean[] { true });
                                    subBeanList.add(subBean);
                                }

                                masterDataBean.setSubData(tbName, subBeanList);
                            }
                        }

                        fieldValueMap.put("formDataBean", masterDataBean);
                        fieldValueMap.put("formBean", formBean);
                    }
                }
            }
        }
        return fieldValue;
    }

    /**
     * Returns the stored condition JSON parsed into a map.
     */
    private Map<String, Object> getCondition(Simulation vo) {
        String conditionValue = vo.getConditionValue();
        // Stripping is skipped whenever the text contains "hiddenValue"; otherwise it applies to
        // the whole JSON text, so "Member|5" becomes "5" wherever it appears.
        if (Strings.isNotBlank(conditionValue) && !conditionValue.contains("hiddenValue")) {
            // 去掉前端选人控件传值中的类型前缀
            conditionValue = conditionValue.replace("Account|", "").replace("Department|", "").replace("Member|", "")
                    .replace("Role|", "").replace("Post|", "").replace("DutyLevel|", "").replace("Level|", "")
                    .replace("Team|", "").replace("Department_Role|", "").replace("Account_Role|", "")
                    .replace("Department_Post|", "");

        }
        return (Map<String, Object>) JSONUtil.parseJSONString(conditionValue, Map.class);
    }

    /**
     * Applies new per-match selections, keyed by match id, to the stored matches in DAO order;
     * matches with no new selection are left alone.
     */
    @Override
    public void updateAllSimulationMatch(Map<Long, SimulationData> param, Long simulationId) throws BusinessException {
        List<SimulationMatch> simulationMatchs = simulationMatchDao.findMatchsBySimulationId(simulationId);
        boolean needDeleteMatch = false;
        Integer needDeleteSortId = -1;
        List<SimulationMatch> saveSimulationMatchs = new ArrayList<>();
        for (SimulationMatch match : simulationMatchs) {
            if (null == match) {
                continue;
            }
            SimulationData selectData = param.get(match.getId());
            if (null == selectData) {
                continue;
            }

            // A match that already had a selection and now gets a different one marks the point of
            // change: its new selection is still saved, its sortId is kept for the deletion below,
            // and the loop stops.
            if (Strings.isNotBlank(match.getSelectData()) && !selectData.equals(match.getSimulationData())) {
                // 以前被选择过，但是这次选择的和之前的不一样
                needDeleteSortId = match.getSortId();
                needDeleteMatch = true;
            }
            match.setSelectData(JSONUtil.toJSONString(selectData));
            saveSimulationMatchs.add(match);
            if (needDeleteMatch) {
                // 之后的匹配会被删除，无需继续处理
                break;
            }
        }
        // Updated matches are written before the deletion, so the changed match keeps its new
        // selection.
        if (saveSimulationMatchs.size() > 0) {
            simulationMatchDao.updateAll(saveSimulationMatchs);
        }
        // deleteMatchByIds is called with the sortId of the changed match, only when such a match
        // was found.
        if (needDeleteMatch) {
            simulationMatchDao.deleteMatchByIds(simulationId, needDeleteSortId);
        }
    }

    /**
     * Stops every task held by the run manager, not only the current user's, logs who asked, and
     * returns a localised notice.
     */
    @Override
    @AjaxAccess
    public String stopSimulationTask() throws BusinessException {
        String ret = "";
        User user = AppContext.getCurrentUser();
        LOGGER.info(user.getName() + "停止线程仿真任务.");
        this.simulationRunManager.stopAllTask();
        ret = ResourceUtil.getString("simulation.code.inform.stopAllTasks");
        return ret;
    }

    /**
     * Tags the request with from = "saveOrUpdate" in the caller's map, which makes an update in
     * saveData create a new draft report; returns the save flag only.
     */
    @Override
    public Boolean simulationSaveOrUpdate(Map<String, Object> param) throws BusinessException {
        param.put("from", "saveOrUpdate");
        Map<String, Object> map = saveData(param);
        return (Boolean) map.get("saveSucess");
    }

    /**
     * 保存流程仿真数据，并且执行流程仿真
     * 
     * @param param
     * @return
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public Map<String, Object> runAndSave(Map<String, Object> param) throws BusinessException {
        // 先保存流程仿真数据
        Map<String, Object> map = saveData(param);
        // After saving, an immediate run follows only when the save succeeded. An exception from
        // the run or the match inspection is logged, and the flags keep whatever values they had
        // reached, so the caller still gets the map.
        Boolean saveSucess = (Boolean) map.get("saveSucess");
        Long id = ParamUtil.getLong(map, "id");
        SimulationReport report = null;
        Boolean workflowExecuteSucess = false;
        Boolean needSelectPeople = false;
        Boolean needSelectBranchOrSubProcess = false;

        try {
            if (saveSucess) {
                report = executeImmediately(id, AppContext.getCurrentUser());
            }
            if (null != report) {
                if (null != report.getStatus()
                        && report.getStatus().equals(SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_SUCCESS.getKey())) {
                    workflowExecuteSucess = true;
                }

                // Reports with case id -2 were written without a run, so there are no new matches
                // to inspect.
                if (!Long.valueOf(-2L).equals(report.getCaseId())) {
                    List<SimulationMatch> matchs = simulationMatchDao.findMatchsBySimulationId(id);

                    if (null != matchs && !matchs.isEmpty()) {

                        // Only the last match in the DAO's list is checked.
                        SimulationMatch match = matchs.get(matchs.size() - 1);

                        CPMatchResultVO vo = match.getCpMatchResultVO();
                        // A match that already has a selection needs nothing more from the user.
                        if (!(Strings.isNotBlank(match.getSelectData()))) {

                            boolean hasSubProcess = vo.isHasSubProcess();
                            boolean needSelectBranch = vo.isNeedSelectBranch();
                            Map<String, ConditionMatchResultVO> conditionMatchMap = vo.getCondtionMatchMap();
                            if (null != conditionMatchMap) {
                                // The scan stops at the first condition result that matched.
                                for (Iterator<String> iterator = conditionMatchMap.keySet().iterator();;) {
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    String key = iterator.next();
                                    ConditionMatchResultVO conditionMatchResultVO = conditionMatchMap.get(key);
                                    if (null != conditionMatchResultVO) {
                                        if (conditionMatchResultVO.isMatchResult()) {
                                            needSelectPeople = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (hasSubProcess || needSelectBranch || needSelectPeople) {
                                needSelectBranchOrSubProcess = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("流程仿真立即执行出错:", e);
        }

        // The caller gets the save flag, run success, whether branch, sub-process or people
        // selection is still needed, the simulation id and the report, which is null when no run
        // happened.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("saveSucess", saveSucess);
        returnMap.put("workflowExecuteSucess", workflowExecuteSucess);
        returnMap.put("needSelectBranchOrSubProcess", needSelectBranchOrSubProcess);
        returnMap.put("id", id);
        returnMap.put("report", report);
        return returnMap;
    }

    /**
     * Maps every activity id to its name from the process XML.
     */
    @Override
    @AjaxAccess
    public Map<String, String> getAllNode(Long templateId, String processId) throws BusinessException {
        Map<String, String> allNodeMap = new HashMap<>();
        if (null == templateId && Strings.isBlank(processId)) {
            return allNodeMap;
        }
        // The XML is read by process id first; when blank, the template's workflow XML is used
        // instead.
        String xml = wapi.selectWrokFlowXml(processId);
        CtpTemplate ctpTemplate = templateManager.getCtpTemplate(templateId);
        ctpTemplate = this.trans2History(ctpTemplate);
        // A missing or deleted template yields an empty map, as do a null template id and a blank
        // process id together.
        if (null != ctpTemplate && !ctpTemplate.isDelete()) {
            if (Strings.isBlank(xml)) {
                xml = wapi.selectWrokFlowTemplateXml(String.valueOf(ctpTemplate.getWorkflowId()));
            }
            BPMProcess process = BPMProcess.fromXML(xml);
            List<BPMAbstractNode> allNodes = process.getActivitiesList();
            for (BPMAbstractNode node : allNodes) {
                allNodeMap.put(node.getId(), node.getName());
            }
            return allNodeMap;
        } else {
            return allNodeMap;
        }
    }

    /**
     * Looks up the collaboration body contents of the template. A single entry is used as is;
     * among several, the last one whose content type is FORM wins, so types X, FORM, FORM give the
     * third. No content, or no FORM entry among several, gives -1.
     */
    private Long getFormIdByTemplateId(Long templateId) {
        List<CtpContentAll> contentAll = ctpMainbodyManager
                .getContentListByModuleIdAndModuleType(ModuleType.collaboration, templateId, false);
        Long formId = -1L;
        if (null != contentAll && !contentAll.isEmpty()) {
            CtpContentAll content = null;
            if (contentAll.size() > 1) {
                for (int i = 0; i < contentAll.size(); i++) {
                    CtpContentAll c = contentAll.get(i);
                    if (null != c.getContentType() && c.getContentType() == MainbodyType.FORM.getKey()) {
                        content = c;
                    }
                }
            } else {
                content = contentAll.get(0);
            }
            if (content != null) {
                formId = content.getContentTemplateId();
            }
        }
        return formId;
    }

    /**
     * Copies field metadata into a view object; fieldName takes the bean's class name value, name
     * takes its name, and realType its real input type.
     */
    private SimulationFormFieldVO formFieldBean2SimulationFormBeanVO(FormFieldBean bean) throws BusinessException {
        SimulationFormFieldVO vo = new SimulationFormFieldVO();
        vo.setDisplay(bean.getDisplay());
        vo.setEnumId(bean.getEnumId());
        vo.setFieldName(bean.getClassName());
        vo.setFieldType(bean.getFieldType());
        vo.setInputType(bean.getInputType());
        vo.setMasterField(bean.isMasterField());
        vo.setName(bean.getName());
        vo.setOwnerTableName(bean.getOwnerTableName());
        vo.setRealType(bean.getRealInputType());
        return vo;
    }

    /**
     * Reads the 15 query columns in a fixed order, which must match the DAO's select: index 0 is
     * the simulation id and index 10 the report id. The recent run fields come from the latest
     * report and referReportId from the reference report, and either may be absent.
     */
    private static SimulationVO make(Object[] object, SimulationReport report, SimulationReport referReport) {
        int n = 0;
        SimulationVO simulation = new SimulationVO();
        simulation.setId((Long) object[n++]);
        simulation.setCode((String) object[n++]);
        simulation.setTemplateId((Long) object[n++]);
        simulation.setConditionValue((String) object[n++]);
        simulation.setIsDelete((Boolean) object[n++]);
        simulation.setCreateDate((Date) object[n++]);
        simulation.setModifyDate((Date) object[n++]);
        simulation.setCreateMember((Long) object[n++]);
        simulation.setModifyMember((Long) object[n++]);
        simulation.setReportCount((Integer) object[n++]);
        simulation.setReportId((Long) object[n++]);
        simulation.setTemplateSubject((String) object[n++]);
        simulation.setModuleType((Integer) object[n++]);
        simulation.setBodyType((String) object[n++]);
        simulation.setTemplateModifyDate((Date) object[n++]);
        if (null != report) {
            simulation.setRecentStartDate(report.getStartTime());
            simulation.setRecentEndDate(report.getEndTime());
            simulation.setRecentRunTime(report.getRunTime());
            simulation.setRecentState(report.getReferState());
        }
        if (null != referReport) {
            simulation.setReferReportId(referReport.getId());
        }
        return simulation;
    }

    /**
     * Works in two passes: the first gathers report and simulation ids so both report lookups
     * happen once in bulk, the second builds each view object from its row and the two maps.
     */
    private List<SimulationVO> convertSelectSimulation2SimulationVO(List result) throws BusinessException {
        List<SimulationVO> list = new ArrayList<SimulationVO>();
        if (Strings.isEmpty(result)) {
            return list;
        }
        List<Long> reportIds = new ArrayList<>();
        List<Long> simulationIds = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Object[] object = (Object[]) result.get(i);
            if (null != object[10]) {
                reportIds.add((Long) object[10]);
            }
            if (null != object[0]) {
                simulationIds.add((Long) object[0]);
            }
        }
        Map<Long, SimulationReport> reportMap = simulationReportManager.findReportsByIds(reportIds);

        Map<Long, SimulationReport> referReportMap = simulationReportManager.getReferSimulationReports(simulationIds);
        for (int i = 0; i < result.size(); i++) {
            Object[] object = (Object[]) result.get(i);
            Long id = (Long) object[10];
            Long simulationId = (Long) object[0];
            list.add(make(object, reportMap.get(id), referReportMap.get(simulationId)));
        }
        return list;
    }

    /**
     * Parses the page's form object and match list from JSON, builds the simulation, then saves it
     * as new, as a copy, or as an update according to openFrom. Updates keep the creation data and
     * either drop all matches when the template changed or carry the report and update match
     * selections. New records get a draft report and, for copies, new match rows. Save failures
     * are logged and reported through saveSucess.
     */
    private Map<String, Object> saveData(Map<String, Object> param) throws BusinessException {
        Map<String, Object> formObj = (Map<String, Object>) JSONUtil.parseJSONString((String) param.get("formObj"),
                Map.class);
        List<Map> workflowMatchResult = (List<Map>) JSONUtil
                .parseJSONString((String) param.get("workflowMatchResultObj"), List.class);

        // Only a numeric form data id triggers loading that record's live values.
        String formDataId = (String) param.get("formDataId");
        Map<String, Object> formData = null;
        if (Strings.isDigits(formDataId)) {
            WorkFlowAppExtendManager formDataManager = wapi.getWorkFlowAppExtendManager("form");
            WorkflowBpmContext context = new WorkflowBpmContext();
            context.setMastrid(formDataId);
            // The form id is read from the form object when present, otherwise from the request
            // map.
            String formId = formObj == null ? (String) param.get("formId") : (String) formObj.get("formId");
            context.setFormData(formId);
            formData = formDataManager.getFormValueMap(context, "");
            // Bean objects and every key not starting with "field" are removed, so only plain
            // field values reach the simulation.
            formData.remove("formDataBean");
            formData.remove("formBean");
            Iterator<String> keys = formData.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.startsWith("field")) {
                    keys.remove();
                }
            }

        }

        Simulation simulation = SimulationUtil.transJsonMap2Simulation(param, formData);

        // openFrom is null when no form object was sent, which takes the create path.
        String openFrom = formObj == null ? null : (String) formObj.get("openFrom");
        Map<Long, SimulationData> matchMap = new HashMap<>();
        List<SimulationMatch> matchs = new ArrayList<>();
        // Except for an update, setIdIfNew is called so the record has an id before copied matches
        // and the draft report reference it.
        if (!"update".equals(openFrom)) {
            simulation.setIdIfNew();
        }
        if (null != workflowMatchResult) {
            for (Map<String, String> map : workflowMatchResult) {

                Long simulationMatchId = ParamUtil.getLong(map, "id");
                String popNodeSubProcessJson = map.get("workflow_newflow_input");
                String selectedPeoplesOfNodes = map.get("workflow_node_peoples_input");
                String conditionsOfNodes = map.get("workflow_node_condition_input");
                String selectedPeoplesOfNodesNames = map.get("workflow_node_peoples_name_input");
                String canExcute = map.get("canExcute");
                SimulationData data = null;
                // Selection data is recorded only when at least one of the four inputs is
                // non-blank; matchMap is read only on the update path.
                if (Strings.isNotBlank(conditionsOfNodes) || Strings.isNotBlank(popNodeSubProcessJson)
                        || Strings.isNotBlank(selectedPeoplesOfNodes)
                        || Strings.isNotBlank(selectedPeoplesOfNodesNames)) {
                    data = new SimulationData();
                    data.setConditionsOfNodes(conditionsOfNodes);
                    data.setPopNodeSubProcessJson(popNodeSubProcessJson);
                    data.setSelectedPeoplesOfNodes(selectedPeoplesOfNodes);
                    data.setSelectedPeoplesOfNodesNames(selectedPeoplesOfNodesNames);
                    // Boolean.valueOf accepts only "true", ignoring case, so "TRUE" gives true and
                    // "yes" gives false; blank also gives false.
                    data.setCanExcute(Strings.isNotBlank(canExcute) ? Boolean.valueOf(canExcute) : false);
                    matchMap.put(simulationMatchId, data);
                }
                // Copying creates new match rows under the new simulation id, carrying the
                // description, result JSON and any selection.
                if ("copy".equals(openFrom)) {
                    SimulationMatch match = new SimulationMatch();
                    match.setNewId();
                    match.setCreateTime(new Date());
                    match.setActivityId(map.get("currentNodeId"));
                    match.setMatchDesc(map.get("matchDesc"));
                    match.setMatchResult(map.get("cpMatchResultVO"));
                    if (data != null) {
                        match.setSelectData(JSONUtil.toJSONString(data));
                    }
                    match.setSimulationId(simulation.getId());
                    Integer sortId = null;
                    String sortIdStr = map.get("sortId");
                    // A blank sortId stays null; a non-numeric one throws here, outside the try
                    // block below, so it propagates to the caller.
                    if (Strings.isNotBlank(sortIdStr)) {
                        sortId = Integer.valueOf(sortIdStr);
                    }
                    match.setSortId(sortId);
                    matchs.add(match);
                }
            }
        }
        boolean saveSucess = false;
        Long id = simulation.getId();
        try {
            // On update the creation date and creator are taken from the stored row, so the
            // incoming values for them are ignored.
            if ("update".equals(openFrom)) {
                simulation.setModifyDate(new Date());
                simulation.setModifyMember(AppContext.currentUserId());
                Simulation oldSimulation = simulationDao.getSimulation(id);
                simulation.setCreateDate(oldSimulation.getCreateDate());
                simulation.setCreateMember(oldSimulation.getCreateMember());
                // Changing the template deletes every stored match; keeping it carries the report
                // id and count and applies the new selections.
                if (!oldSimulation.getTemplateId().equals(simulation.getTemplateId())) {
                    // 模板更换，删除相关匹配
                    simulationMatchDao.deleteBySimulationId(id);
                } else {
                    // 模板未变，沿用原仿真的 ReportId 和 ReportCount
                    simulation.setReportId(oldSimulation.getReportId());
                    simulation.setReportCount(oldSimulation.getReportCount());
                    updateAllSimulationMatch(matchMap, simulation.getId());
                }
                // Only simulationSaveOrUpdate sets this marker; runAndSave updates keep the report
                // id carried above.
                String from = (String) param.get("from");
                if (Strings.isNotBlank(from) && "saveOrUpdate".equals(from)) {
                    // 新建一份草稿报告，沿用原报告的开始时间
                    SimulationReport report = new SimulationReport();
                    // The new draft report copies the start time of the report it replaces, when
                    // there is one.
                    if (null != simulation.getReportId()) {
                        SimulationReport newReport = simulationReportManager
                                .getSimulationReport(simulation.getReportId());
                        if (null != newReport) {
                            report.setStartTime(newReport.getStartTime());
                        }
                    }
                    report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_DRAFT.getKey());
                    report.setNewId();
                    report.setSimulationId(simulation.getId());
                    simulationReportManager.save(report);
                    simulation.setReportId(report.getId());
                }
                // update re-stamps the form id from the template before writing.
                saveSucess = update(simulation);
            } else {
                // New and copied simulations start with a draft report linked through reportId.
                simulation.setCreateDate(new Date());
                simulation.setCreateMember(AppContext.currentUserId());
                SimulationReport report = new SimulationReport();
                report.setNewId();
                // 补充创建一份草稿记录
                report.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_DRAFT.getKey());
                report.setSimulationId(simulation.getId());
                // The report id is assigned before the simulation is saved so the stored row
                // already points at the draft; the report itself is saved right after.
                simulation.setReportId(report.getId());
                id = simulation.getId();
                saveSucess = save(simulation);
                simulationReportManager.save(report);
                if (Strings.isNotEmpty(matchs)) {
                    simulationMatchDao.saveAll(matchs);
                }
            }
        } catch (Exception e) {
            LOGGER.error("保存流程仿真数据失败：", e);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("saveSucess", saveSucess);
        params.put("openFrom", openFrom);
        params.put("id", id);

        return params;
    }

    /**
     * Takes comma-separated simulation ids, each of which must be numeric. An unfinished task
     * reports the running state. A finished one returns its linked report as a VO; when the linked
     * report is missing, the running state is reported and an error is logged. The simulation's
     * report count is copied in either finished case.
     */
    @Override
    @AjaxAccess
    public List<ReportVO> checkTaskStatus(String sIds) throws BusinessException {
        List<ReportVO> vos = new ArrayList<ReportVO>();
        if (Strings.isNotBlank(sIds)) {
            String[] ids = sIds.split(",");
            for (String id : ids) {
                SimulationContstants.SimulationTaskStatus s = simulationRunManager.checkTaskStatus(id);
                ReportVO vo = new ReportVO();
                Long simId = Long.valueOf(id);
                vo.setSimulationId(simId);
                // Task status comes from the run manager, not from stored rows.
                if (s == SimulationContstants.SimulationTaskStatus.FINISH) {
                    Simulation sim = simulationDao.getSimulation(simId);
                    if (sim != null) {
                        Long reportId = sim.getReportId();
                        if (reportId != null) {
                            SimulationReport report = simulationReportDao.getSimulationReport(reportId);
                            if (report != null) {
                                vo = ReportVO.valueOf(report);
                            } else {
                                vo.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_RUNNING.getKey());
                                LOGGER.error(AppContext.currentUserLoginName() + ",checkTaskStatus [ simulationId:"
                                        + simId + ",reportId:" + reportId + ",report is null : true]");
                            }
                        }
                        vo.setReportCount(sim.getReportCount());
                    }
                } else {
                    vo.setReferState(SimulationContstants.SimulationReportStandardEnum.REPORT_RUNNING.getKey());
                }
                vos.add(vo);
            }
        }
        return vos;
    }

    /**
     * Lists form-body collaboration templates of the user's account, limited to the user's own
     * templates for non-admins, optionally filtered by category ids and subject. For each template
     * it pairs the count of simulations whose result matches the REPORT_SUNNY key with the total
     * count; either count may be null when a template has no simulations.
     */
    @Override
    @AjaxAccess
    public FlipInfo getTemplateExecuteRatios(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {

        Map<String, Object> queryParam = new HashMap<String, Object>();
        User user = AppContext.getCurrentUser();

        String categoryIdStr = ParamUtil.getString(params, "categoryIds", null);

        List<Long> categoryIds = new ArrayList<Long>();

        // A categoryIds value of "1" adds no category filter; blank entries in the list are
        // skipped.
        if (null != categoryIdStr && !String.valueOf(1).equals(categoryIdStr)) {
            List<String> categroyId = Strings.newArrayList(categoryIdStr.split(","));

            for (String str : categroyId) {
                if (Strings.isNotBlank(str)) {
                    categoryIds.add(Long.valueOf(str));
                }
            }
            queryParam.put("categoryId", categoryIds);
        }
        List<String> bodyType = new ArrayList<String>();
        bodyType.add(String.valueOf(MainbodyType.FORM.getKey()));
        queryParam.put("bodyType", bodyType);

        queryParam.put("orgAccountId", user.getAccountId());
        if (!user.isAdmin()) {
            queryParam.put("memberId", user.getId());
        }
        queryParam.put("isDelete", false);

        List<Integer> moduleTypes = new ArrayList<Integer>();
        moduleTypes.add(ModuleType.collaboration.getKey());
        queryParam.put("moduleType", moduleTypes);

        String subject = (String) params.get("subject");
        if (Strings.isNotBlank(subject)) {
            queryParam.put("subject", subject);
        }
        flipInfo = templateManager.getAllSystemTempletesByAccountAndSpecialAuthID(flipInfo, queryParam);

        List<CtpTemplate> templates = flipInfo.getData();

        List<Long> templateIds = new ArrayList<>();
        for (CtpTemplate template : templates) {
            templateIds.add(template.getId());
        }

        // A null state asks for all simulations per template; each row is [template id, count].
        List<Object[]> total = simulationDao.getSimulationCountByTemplateId(templateIds, null);

        Map<Long, Long> totalMap = new HashMap<Long, Long>();
        if (null != total) {
            for (Object[] object : total) {
                totalMap.put((Long) object[0], (Long) object[1]);
            }
        }
        List<Object[]> sucess = simulationDao.getSimulationCountByTemplateId(templateIds,
                SimulationContstants.SimulationReportStandardEnum.REPORT_SUNNY.getKey());

        Map<Long, Long> sucessMap = new HashMap<Long, Long>();
        if (null != sucess) {
            for (Object[] object : sucess) {
                sucessMap.put((Long) object[0], (Long) object[1]);
            }
        }
        // Templates keep the order of the page returned by the template manager.
        List<TemplateExecuteRatio> ratios = new ArrayList<TemplateExecuteRatio>();
        for (CtpTemplate template : templates) {
            ratios.add(
                    new TemplateExecuteRatio(template, sucessMap.get(template.getId()), totalMap.get(template.getId())));
        }
        flipInfo.setData(ratios);
        return flipInfo;
    }

    /**
     * Returns -2 for a null id, a missing simulation or no linked report; otherwise the linked
     * report's status, which may itself be null.
     */
    @Override
    @AjaxAccess
    public Integer getSimulationStatus(Long id) throws BusinessException {
        Integer defaultStatus = -2;
        if (null == id) {
            return defaultStatus;
        }

        Simulation simulation = simulationDao.getSimulation(id);
        if (null == simulation) {
            return defaultStatus;
        }

        SimulationReport report = null;
        if (simulation.getReportId() != null) {
            report = this.simulationReportManager.getSimulationReport(simulation.getReportId());
        }
        Integer status = defaultStatus;
        if (null != report) {
            status = report.getStatus();
        }
        return status;
    }

    /**
     * Returns the DAO's count for the account as is.
     */
    @Override
    public Integer getAllSimulationCountByAccountId(Long accountId) {
        return simulationDao.getAllSimulationCountByAccountId(accountId);
    }

    public FormApi4Cap3 getFormApi4Cap3() {
        return formApi4Cap3;
    }

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    /**
     * Returns the formBeanDatas entry of the stored condition JSON for a numeric id, and "" for a
     * non-numeric id or a missing row.
     */
    public String getFormBeanData(String simulationId) throws BusinessException {
        String ret = "";
        if (Strings.isDigits(simulationId)) {
            Simulation simulation = get(Long.valueOf(simulationId));
            if (simulation != null) {
                String conditionValue = simulation.getConditionValue();
                ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(conditionValue, ConditionValueVO.class);
                return conditionValueVO.getFormBeanDatas();
            }
        }

        return ret;
    }

}
