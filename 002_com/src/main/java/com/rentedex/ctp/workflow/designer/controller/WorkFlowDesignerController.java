package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.designer.util.WorkflowDesignerUtil;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class WorkFlowDesignerController extends WorkFlowBaseController {
    private static final Log logger = LogFactory.getLog(WorkFlowDesignerController.class);
    private WorkFlowDesignerManager workFlowDesignerManager = null;
    private WorkflowApiManager wapi = null;

    
    private FormManager formManager;
    private FormCacheManager formCacheManager;

    private ProcessManager processManager = null;

    private SystemConfig systemConfig = null;
    
    private CaseManager caseManager;
    
    private WorkTimeManager workTimeManager;
    private EnumManager enumManagerNew = null;
	public EnumManager getEnumManagerNew() {
		return enumManagerNew;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(SystemConfig systemConfig) {
        this.systemConfig = systemConfig;
    }

    public ProcessManager getProcessManager() {
		return processManager;
	}

	public void setProcessManager(ProcessManager processManager) {
		this.processManager = processManager;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }
    
    public WorkFlowDesignerManager getWorkFlowDesignerManager() {
        return workFlowDesignerManager;
    }

    public void setWorkFlowDesignerManager(WorkFlowDesignerManager workFlowDesignerManager) {
        this.workFlowDesignerManager = workFlowDesignerManager;
    }
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return showProcessTemplate(request, response);
    }
    
    public ModelAndView showDiagram(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowDesigner");
        
        boolean isHistoryFlag = ReqUtil.getBoolean(request, "isHistoryFlag", false);
        mav.addObject("isHistoryFlag",String.valueOf(isHistoryFlag));
        /**
         * isCanViewSubFlow为true,表示流程监控查看子流程权限
         */
        String formMutilOprationIds = request.getParameter("formMutilOprationIds");
        mav.addObject("formMutilOprationIds",formMutilOprationIds);
        boolean isCanViewSubFlow = false;
        if(Strings.isBlank(formMutilOprationIds) || "null".equals(formMutilOprationIds) || "undefined".equals(formMutilOprationIds)){
        	isCanViewSubFlow = false;
        } else{
        	isCanViewSubFlow = true;
        }
      
        long wendanId = ReqUtil.getLong(request, "wendanId", -1);
        mav.addObject("wendanId", wendanId);
        
        String oldProcessTemplateId = ReqUtil.getString(request, "oldPTId", "");
        mav.addObject("oldProcessTemplateId", oldProcessTemplateId);
        
        String isTemplateString = request.getParameter("isTemplate");
        boolean isTemplate = "true".equals(isTemplateString);
        mav.addObject("isTemplate", isTemplate);
        
        String processId = request.getParameter("processId"); // templateId
        mav.addObject("processId", processId);
        
        request.getSession().setAttribute("currentFormTempleteId", processId);
        
        String superviseId = request.getParameter("superviseId");
        mav.addObject("superviseId", superviseId);
        
        String scene = request.getParameter("scene");
        String showPeopleTip = request.getParameter("showPeopleTip");
        boolean canAddSubProcess = ReqUtil.getBoolean(request, "canAddSubProcess", true);
        mav.addObject("canAddSubProcess", canAddSubProcess);
        
        if (Strings.isBlank(showPeopleTip)) {
            showPeopleTip = "true";
        }
        String isvalidate = request.getParameter("isvalidate");
        if (Strings.isBlank(isvalidate)) {
            isvalidate = "false";
        }

        String isShowSubTag = request.getParameter("isst");
        if (Strings.isBlank(isShowSubTag)) {
            isShowSubTag = "true";
        }
        
        String isDebugger = request.getParameter("isDebugger");
        if (isDebugger != null && "true".equals(isDebugger)) {
            isDebugger = "true";
        } else {
            isDebugger = "false";
        }
        
        String isModalDialog = request.getParameter("isModalDialog");
        if (isModalDialog != null && "true".equals(isModalDialog)) {
            isModalDialog = "true";
        } else {
            isModalDialog = "false";
        }
        String appName = request.getParameter("appName");
        if("timeout".equals(appName)) {
        	isShowSubTag = "false";
        }
        String subAppName = request.getParameter("san");
        String urlParams = request.getParameter("urlParams");
        String formApp = request.getParameter("formApp");
        String formName = request.getParameter("formName");
        String operationName = request.getParameter("operationName");
        String startOperationName = request.getParameter("startOperationName");
        String showToMe = request.getParameter("showToMe");
        String showReGo = request.getParameter("showReGo");
        String defaultPolicyId = request.getParameter("defaultPolicyId");
        String defaultPolicyName = request.getParameter("defaultPolicyName");
        if(defaultPolicyName == null || "".equals(defaultPolicyName.trim()) || "null".equals(defaultPolicyName.trim()) || "undefined".equals(defaultPolicyName.trim())) {
            defaultPolicyName = ResourceUtil.getString("collaboration.newColl.collaboration");
            defaultPolicyId = "collaboration";
        }
        String key = new StringBuilder("node.policy.").append(defaultPolicyId).toString();
        String defaultPolicyNameI18n = ResourceUtil.getString(key);
        if(!defaultPolicyNameI18n.equals(key)) {
          defaultPolicyName = defaultPolicyNameI18n;
        }
        String currentUserId = request.getParameter("currentUserId");
        String currentUserName = request.getParameter("currentUserName");
        if (currentUserName == null) {
            currentUserName = "";
        }
        String currentUserAccountName = AppContext.getCurrentUser().getLoginAccountShortName();
        if (currentUserAccountName == null) {
            currentUserAccountName = "";
        }
        
        String currentNodeId = request.getParameter("currentNodeId");
        String flowPermAccountId = request.getParameter("flowPermAccountId");
        String showHastenButton = request.getParameter("showHastenButton");
        
        if(isHistoryFlag){
            showHastenButton = "false";
        }
        
        String isPublicReadState = systemConfig.get("read_state_enable");
        isPublicReadState = (isPublicReadState == null ? "enable" : isPublicReadState);
        isPublicReadState = (isPublicReadState.equals("enable") ? "true" : "false");

        String processXml = request.getParameter("processXml");
        
        String caseId = request.getParameter("caseId");
        String endFlag = "false";

        String workflowRule = "";
        String verifyResultXml = "";
        
        BPMCase theCase = null;
        if(("3".equals(scene) || "6".equals(scene) || "4".equals(scene) || "5".equals(scene)) && Strings.isNotBlank(caseId)) {
        	theCase = caseManager.getCase(Long.parseLong(caseId), isHistoryFlag);
        	if(theCase==null) {
        		theCase = caseManager.getHisCase(Long.parseLong(caseId), isHistoryFlag);
        	}
        }

        if("3".equals(scene) && theCase != null) {
        	currentUserId = "";
        	currentUserName = "";
        	currentUserAccountName = "";
        }
        
        if (Strings.isBlank(processXml)) {
            try {
                String[] result = workFlowDesignerManager.getProcessXml(processId, scene, isvalidate, formApp, theCase, isHistoryFlag);
                processXml = result[0];
                endFlag = result[1];   
                workflowRule = Strings.escapeJavascript(result[2]);
                verifyResultXml = Strings.escapeJavascript(result[3]);
                if(isTemplate && (formApp==null || !"".equals(formApp.trim()) || !"-1".equals(formApp.trim()) || !"null".equals(formApp.trim()) || !"undefined".equals(formApp.trim()))) {
                    formApp = result[4];
                    formName = result[5];
                    operationName = result[6];
                }
            }
            catch (Throwable e) {
                logger.warn(e.getMessage(), e);
            }
        }

        String[] caseResult = workFlowDesignerManager.getCaseLogXml(theCase);
        String case_log_xml = Strings.escapeJavascript(caseResult[0]);
        int stepBackCount = Integer.parseInt(caseResult[1]);
        String case_workitem_log_xml = workFlowDesignerManager.getCaseWorkItemLogXml(caseId, isHistoryFlag);
        
        
        
        String newflowNodeIdsStr = "";
        if ("true".equals(isShowSubTag)) {
            String[] subProcessArray = workFlowDesignerManager.getSubProcessNodeIds(processId, caseId, isCanViewSubFlow);
            newflowNodeIdsStr = subProcessArray[0];
            mav.addObject("subProcessJson", subProcessArray[1]);
        } else {
            mav.addObject("subProcessJson", "{}");
        }
        
        String language = AppContext.getLocale().getLanguage();
        String country = AppContext.getLocale().getCountry();
        String currentLocale = language;
        if (Strings.isNotBlank(country)) {
            currentLocale = language + "_" + country;
        }
        
        int processState = workFlowDesignerManager.getProcessState(processId, scene, isHistoryFlag);
        
        String flash_args_xml = WorkflowDesignerUtil.createArgsForFlashDefaultByScene(scene, isDebugger, appName, formApp, formName, operationName, startOperationName, defaultPolicyId, defaultPolicyName, currentUserId,
                currentUserName, currentUserAccountName, currentLocale, currentNodeId, showHastenButton, newflowNodeIdsStr, isPublicReadState, processState);
        flash_args_xml = Strings.escapeJavascript(flash_args_xml);
        
        String[] selectPeopleParamerterValues = workFlowDesignerManager.getSelectPeopleParamerterValues(appName,  subAppName,  scene,  formApp,  formName);
        String selectPeoplePanels = selectPeopleParamerterValues[0];
        String selectPeopleTypes = selectPeopleParamerterValues[1];
        boolean isFormAdvanced = AppContext.hasPlugin("formAdvanced");
        // without the formAdvanced plugin the form field panel is not offered
        if(!isFormAdvanced) {
        	if(Strings.isNotBlank(selectPeoplePanels)) {
        		selectPeoplePanels = selectPeoplePanels.replaceAll(",FormField" , "");
        	}
        	if(Strings.isNotBlank(selectPeopleTypes)) {
        		selectPeopleTypes = selectPeopleTypes.replaceAll(",FormField" , "");
        	}
        }
        
        //加载单位的数据隔离属性设置
        String accountExcludeElements = "";
        if(Strings.isNotBlank(scene) && !"0".equals(scene)) {
            String[] acountExcludeElements = workFlowDesignerManager.getAcountExcludeElements();
            accountExcludeElements = acountExcludeElements[0];
        }
        
        if(Strings.isNotBlank(processId)) {
            String processEventJson = wapi.getWorkflowProcessEventValue(Long.parseLong(processId));
            mav.addObject("process_event", processEventJson );
        }
        
        String editHelp = ResourceUtil.getString("workflow.designer.editHelp");
        if("0".equals(scene)){
            editHelp = ResourceUtil.getString("workflow.designer.editHelp.0");
        }
        String isvalidateSub = ReqUtil.getString(request, "isvalidateSub","false");
        String subProcessJson = workFlowDesignerManager.getSubProcessSettingJson(processId, scene, isvalidateSub, formApp);
        mav.addObject("subProcessSettingJson", subProcessJson);
        
        mav.addObject("appName", appName);
        mav.addObject("subAppName", subAppName);
        mav.addObject("urlParams", urlParams);
        mav.addObject("formApp", formApp);
        mav.addObject("scene",scene);
        mav.addObject("endFlag", endFlag);
        mav.addObject("editHelp", editHelp);
        
        mav.addObject("isModalDialog", isModalDialog);
        
        mav.addObject("process_xml", processXml);
        mav.addObject("case_log_xml", case_log_xml);
        mav.addObject("case_workitem_log_xml", case_workitem_log_xml);
        mav.addObject("flash_args_xml", flash_args_xml);
        mav.addObject("selectPeoplePanels", selectPeoplePanels);
        mav.addObject("selectPeopleTypes", selectPeopleTypes);
        mav.addObject("workflowRule", workflowRule);
        
        mav.addObject("flowPermAccountId",flowPermAccountId);
        mav.addObject("processState", processState);
        mav.addObject("stepBackCount", stepBackCount);
        Long caseIdValue = -1L;
        if(caseId!=null && !"".equals(caseId.trim())) {
            try {
                caseIdValue = Long.parseLong(caseId.trim());
            }catch(Throwable e) {
                caseIdValue = -1L;
            }
        }else {
            caseIdValue = -1L;
        }
        mav.addObject("caseId", caseIdValue);
        mav.addObject("defaultPolicyId", defaultPolicyId);
        mav.addObject("defaultPolicyName", defaultPolicyName);
        mav.addObject("verifyResultXml", verifyResultXml);
        mav.addObject("showToMe", showToMe);
        mav.addObject("showReGo", showReGo);
        mav.addObject("showPeopleTip", showPeopleTip);
        
        mav.addObject("accountExcludeElements", accountExcludeElements);
        
        // fall back to the default designer title when none is passed
        String dialogTitle = request.getParameter("dialogTitle");
        if(Strings.isBlank(dialogTitle)) {
        	dialogTitle = ResourceUtil.getString("workflow.designer.title");        	
        }
        mav.addObject("dialogTitle" , dialogTitle);
        
        // 是否存在流程事件
        mav.addObject("isShowAdvancedSetting", !WorkflowEventManager.isEmptyEventMangerMap());

        return mav;
    }

}
