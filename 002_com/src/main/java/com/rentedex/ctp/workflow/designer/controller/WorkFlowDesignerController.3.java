package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.wapi.IWorkflowNodeFormSelectItems;
import com.rentedex.ctp.workflow.wapi.SelectItemVo;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

public class WorkFlowDesignerController extends WorkFlowBaseController {
    private static final Log        logger = LogFactory.getLog(WorkFlowDesignerController.class);

    private WorkFlowDesignerManager workFlowDesignerManager = null;

    private WorkflowApiManager      wapi                    = null;

    private FormManager             formManager;
    private FormCacheManager        formCacheManager;

    private ProcessManager          processManager          = null;

    /**
     * 审核态度说明
     */
    public ModelAndView showDealExplain(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String desc = request.getParameter("desc");
        if (Strings.isNotBlank(desc)) {
            desc = Strings.unescape(desc);
        }
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowDealExplain");

        if (desc != null) {
            desc = desc.trim();
        }
        else {
            desc = "";
        }
        mav.addObject("desc", desc);
        return mav;
    }

    public ModelAndView policyExplain(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowPolicyExplain");
        String type = ReqUtil.getString(request, "type", "1");

        if ("1".equals(type)) {
            boolean isGovVersion = false;
            try {
                isGovVersion = (Boolean) SysFlag.is_gov_only.getFlag();
            }
            catch (NullPointerException e) {
                logger.warn(e);
                isGovVersion = false;
            }
            mav.addObject("isGovVersion", isGovVersion);
        }
        else if ("2".equals(type)) {
            mav.addObject("type", type);
        }

        mav.addObject("type", type);
        return mav;
    }

    public ModelAndView showMatchScopeExplain(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowShowMatchScopeExplain");
        String isGroup = request.getParameter("isGroup");
        if (Strings.isBlank(isGroup)) {
            isGroup = "true";
        }

        if (!"true".equals(isGroup)) {
            isGroup = "false";
        }
        mav.addObject("isGroup", isGroup);
        return mav;
    }

    public ModelAndView addNodeToDiagram(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowPreAddNodeToDiagram");
        return mav;
    }

    public ModelAndView replaceNodeFromDiagram(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        System.out.println("Sample index----------------");
        return new ModelAndView("apps/samples/hello");
    }

    /**
     * 显示流程模板列表
     */
    public ModelAndView showProcessTemplateList(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String form = request.getParameter("form");
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowTemplateList");
        List<ProcessTemplete> list = null;
        boolean isForm = false;
        if ("true".equals(form)) {
            isForm = true;
            Long formId = null;
            list = workFlowDesignerManager.getProcessTemplateList(true, formId);
        }
        else {
            list = workFlowDesignerManager.getProcessTemplateList();
        }
        mav.addObject("list", list);
        mav.addObject("form", form);
        mav.addObject("isForm", isForm);
        return mav;
    }

    /**
     * 显示流程案例列表
     */
    public ModelAndView showProcessCaseList(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowCaseList");
        List<BPMCaseInfo> list = workFlowDesignerManager.getProcessCaseList();
        request.setAttribute("list", list);
        String isTemplateString = request.getParameter("isTemplate");
        boolean isTemplate = "true".equals(isTemplateString);
        mav.addObject("isTemplate", isTemplate);
        return mav;
    }

    /**
     * 显示流程模板定义页面
     */
    public ModelAndView showProcessTemplate(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/workflow/workflowTemplate");
    }

    /**
     * 显示流程新建页面
     */
    public ModelAndView showProcessCreatePage(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {

        String from = request.getParameter("from");
        request.setAttribute("from", from);

        FormBean currentEditFormBean = null;
        currentEditFormBean = formManager.getEditingForm();
        String formApp = String.valueOf("1");
        if (currentEditFormBean == null) {
            // 先按固定id查找表单,如果没有就查找另一个固定id的表单
            currentEditFormBean = FormService
                            .getForm(Long.parseLong("-1822038584408060332"));
            if (currentEditFormBean == null) {
                currentEditFormBean = FormService
                                .getForm(Long.parseLong("-5544393401580043902"));
            }
        }

        if (currentEditFormBean == null) {
            List<FormBean> formList = formCacheManager.getFormList();
            if (formList != null && formList.size() > 0) {
                currentEditFormBean = formList.get(0);
            }
        }

        if (currentEditFormBean != null) {
            formApp = String.valueOf(currentEditFormBean.getId());
            formCacheManager.addFormBean(AppContext.currentUserId(), currentEditFormBean);
        }

        ModelAndView mav = new ModelAndView("ctp/workflow/createTemplateWorkflow");
        mav.addObject("formApp", formApp);
        return mav;
    }

    /**
     * 流程模板定义-保存流程模板
     */
    public ModelAndView addProcessTemplate(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        Map map = ParamUtil.getJsonParams();
        String templateIdString = (String) map.get("templateId");
        String process_name = (String) map.get("process_name");
        String process_xml = (String) map.get("process_xml");
        String processDescBy = (String) map.get("process_desc_by");
        String processInfo = (String) map.get("process_info");
        String process_rulecontent = (String) map.get("process_rulecontent");
        String process_subsetting = (String) map.get("process_subsetting");
        String from = (String) map.get("from");
        long formId = 0L;
        if ("form".equals(from)) {
            formId = Long.valueOf(((String) map.get("formId")));
        }

        if (templateIdString == null || "".equals(templateIdString)) {
            // 直接保存

            workFlowDesignerManager.insertProcessTemplate(process_name, process_xml,
                            process_subsetting, "testUser", formId, process_rulecontent);
        }
        else {
            // 导入
            Long templateId = Long.parseLong(templateIdString);
            workFlowDesignerManager
                            .importProcessTemplate(process_name, templateId, process_xml,
                                            process_subsetting, "testUser", formId,
                                            process_rulecontent);
        }

        RedirectView rv = new RedirectView(request.getContextPath()
                        + "/workflow/designer.do");
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    /**
     * 查看流程案例-流程详细列表
     */
    public ModelAndView showWorkitemList(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String caseId = request.getParameter("caseId");
        String processId = request.getParameter("processId");
        List<WorkItem> pedingList = workFlowDesignerManager
                        .getWorkItemList(caseId, processId);
        List historyList = workFlowDesignerManager.getHistoryWorkItemList(caseId, processId);
        int state = processManager.getProcessState(processId, false);
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowWorkitemList");
        mav.addObject("pedingList", pedingList);
        mav.addObject("historyList", historyList);
        mav.addObject("state", state);
        mav.addObject("caseId", caseId);
        mav.addObject("processId", processId);
        return mav;
    }

    /**
     * 显示流程测试操作页面
     */
    public ModelAndView showTestOperation(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String caseId = request.getParameter("caseId");
        String processId = request.getParameter("processId");
        String workitemId = request.getParameter("workitemId");
        String nodeId = request.getParameter("nodeId");
        String performer = request.getParameter("performer");

        ModelAndView mav = new ModelAndView("ctp/workflow/workflowTestOperation");
        mav.addObject("caseId", caseId);
        mav.addObject("processId", processId);
        mav.addObject("workitemId", workitemId);
        mav.addObject("nodeId", nodeId);
        mav.addObject("performer", performer);
        return mav;
    }

    /**
     * 处理实际流程案例的事项
     */
    public ModelAndView doWorkItemFinish(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String workitemId = request.getParameter("workitemId");
        String caseId = request.getParameter("caseId");
        String processId = request.getParameter("processId");
        String currentUserId = request.getParameter("currentUserId");
        String currentAccountId = request.getParameter("currentAccountId");
        String appName = request.getParameter("appName");
        String workflow_newflow_input = request.getParameter("workflow_newflow_input");
        String workflow_node_peoples_input = request
                        .getParameter("workflow_node_peoples_input");
        String workflow_node_condition_input = request
                        .getParameter("workflow_node_condition_input");
        String processXml = request.getParameter("process_xml");
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setCurrentWorkitemId(Long.parseLong(workitemId));
        context.setCaseId(Long.parseLong(caseId));
        context.setProcessId(processId);
        context.setCurrentUserId(currentUserId);
        context.setCurrentAccountId(currentAccountId);
        context.setAppName(appName);

        context.setPopNodeSubProcessJson(workflow_newflow_input);
        context.setConditionsOfNodes(workflow_node_condition_input);
        context.setSelectedPeoplesOfNodes(workflow_node_peoples_input);
        context.setProcessXml(processXml);
        wapi.finishWorkItem(context);

        RedirectView rv = new RedirectView(
                        request.getContextPath()
                                        + "/workflow/designer.do?method=showWorkitemList&caseId="
                                        + caseId + "&processId=" + processId
                                        + "&isTemplate=false");
        ModelAndView mav = new ModelAndView(rv);
        return mav;
    }

    /**
     * 显示发送流程页面
     */
    public ModelAndView showSendWorkflowPage(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/sendWorkflow");
        List<ProcessTemplete> templates = workFlowDesignerManager.getProcessTemplateList();
        request.setAttribute("templates", templates);
        return mav;
    }

    /**
     * 流程发送处理
     */
    public ModelAndView sendWorkFlow(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        String process_xml = request.getParameter("process_xml");
        String processTemplateId = request.getParameter("processTemplateId");
        String processId = request.getParameter("processId");
        String caseId = request.getParameter("caseId");
        String popNodeSubProcessJson = request.getParameter("workflow_newflow_input");
        String selectedPeoplesOfNodes = request.getParameter("workflow_node_peoples_input");
        String conditionsOfNodes = request.getParameter("workflow_node_condition_input");
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setAppName("collaboration");
        context.setDebugMode(false);// 暂时都设置为FALSE
        context.setProcessXml(process_xml);
        context.setStartUserId(String.valueOf(AppContext.getCurrentUser().getId()));
        context.setStartUserName(AppContext.getCurrentUser().getName());
        context.setStartAccountId(String.valueOf(AppContext.getCurrentUser()
                        .getAccountId()));
        context.setStartAccountName("acme");
        context.setProcessId(processId);
        context.setPopNodeSubProcessJson(popNodeSubProcessJson);
        context.setSelectedPeoplesOfNodes(selectedPeoplesOfNodes);
        context.setConditionsOfNodes(conditionsOfNodes);

        context.setCurrentActivityId("start");
        context.setCaseId(caseId == null ? -1 : Long.parseLong(caseId));

        if (processTemplateId == null || "".equals(processTemplateId.trim())
                        || "-1".equals(processTemplateId.trim())) {
            // case模式创建,其上一节点一定是发起
            wapi.transRunCase(context);
        }
        else {
            // from template.
            context.setProcessTemplateId(processTemplateId);
            wapi.transRunCaseFromTemplate(context);
        }

        if (null != caseId && !"-1".equals(caseId.trim()) && !"0".equals(caseId.trim())
                        && "start".equals(context.getCurrentActivityId().trim())) {
            // 从流程工作项列表界面过来的。
            RedirectView rv = new RedirectView(
                            request.getContextPath()
                                            + "/workflow/designer.do?method=showWorkitemList&caseId="
                                            + caseId + "&processId=" + processId
                                            + "&isTemplate=false");
            ModelAndView mav = new ModelAndView(rv);
            return mav;
        }
        else {
            RedirectView rv = new RedirectView(request.getContextPath()
                            + "/workflow/designer.do");
            ModelAndView mav = new ModelAndView(rv);
            return mav;
        }
    }

    public ModelAndView propertyBind(HttpServletRequest request,HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/setWorkflowNodePropertyBind");
        String type = ReqUtil.getString(request, "type", "");
        Long formAppId = ReqUtil.getLong(request,"formApp", -1L);
        String selectedIds = ReqUtil.getString(request, "selectedIds", "");
        List<SelectItemVo> items = null;
        List<SelectItemVo> selectedItems = null;
        Map<Long, Boolean> selectedMap = new HashMap<Long, Boolean>();

        logger.info("表单查询统计绑定日志：formAppId" + formAppId);
        if(!"".equals(type) && formAppId != -1L){
            IWorkflowNodeFormSelectItems itemManager = WorkFlowAppExtendInvokeManager.getSelectItemManager(type);
            boolean isNewFormBean = Utils.isNewFormBean(formAppId, formManager);
            if (itemManager != null) {
                logger.info("表单查询统计绑定日志：itemManager,name="+itemManager.getType());
                if(isNewFormBean){
                    logger.info("表单查询统计绑定日志：formAppId传递的是空。");
                    items = itemManager.getDataList(null);
                }else{
                    logger.info("表单查询统计绑定日志：formAppId传递的是："+formAppId);
                    items = itemManager.getDataList(formAppId);
                }
            }
            else {
                logger.info("表单查询统计绑定日志：itemManager不存在");
            }
        }

        if(!"".equals(selectedIds) && items != null){
            logger.info("表单查询统计绑定日志：items的个数："+items.size());
            Map<Long, SelectItemVo> itemMap = new HashMap<Long, SelectItemVo>();
            for (SelectItemVo item  : items) {
                logger.info("表单查询统计绑定日志：item的name:" + item.getName());
                itemMap.put(item.getId(), item);
            }

            selectedItems = new ArrayList<SelectItemVo>();

            String[] ids = selectedIds.split(",");
            for (String id : ids) {
                try {
                    Long key = Long.parseLong(id);
                    Boolean value = Boolean.TRUE;
                    selectedMap.put(key, value);

                    SelectItemVo item = itemMap.get(key);
                    if (item != null) {
                        selectedItems.add(item);
                    }
                } catch (NumberFormatException e) {
                    logger.error("propertyBind错误，查询或统计id不是long类型，id："
                                    + id, e);
                }
            }
        }else{
            logger.info("表单查询统计绑定日志：items的个数为0.");
        }

        mav.addObject("items", items);
        mav.addObject("selectedItems", selectedItems);
        mav.addObject("selectedMap", selectedMap);
        mav.addObject("itemsJSON", JSONUtil.toJSONString(items));
        return mav;
    }

}
