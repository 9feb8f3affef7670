/*
 * Serves the workflow designer's pages: each public method reads request parameters, asks the
 * injected managers for data and returns a ModelAndView that names a view and the values it
 * renders, or a redirect back into the designer. showDiagram builds the editor for a process or
 * case. showNodeProperty and setWorkflowNodeProperty build the read-only and editable node
 * dialogs, and the branch-setting, getMod/getDate and formula* methods list the form fields a
 * branch condition may compare with. sendWorkFlow, doWorkItemFinish, stepBack and readWorkItem
 * drive a case through the engine's API, then redirect to showWorkitemList via the
 * designer.do?method= URL. The managers arrive through setters and must all be set before requests
 * are served; sendWorkFlow aside, the engine-driving methods run checkActing before they touch a
 * work item.
 */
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
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.util.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMActor;
import org.springframework.web.util.HtmlUtils;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.wapi.IWorkflowNodeFormSelectItems;
import com.rentedex.ctp.workflow.wapi.SelectItemVo;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import org.springframework.web.servlet.view.RedirectView;
import com.rentedex.ctp.workflow.vo.NodeAuthorityVO;
import com.rentedex.ctp.workflow.bo.DiagramParamBO;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.workflow.vo.NodeDeadlineTimeVO;
import com.rentedex.ctp.workflow.vo.NodeRemindTimeVO;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.workflow.util.FormFieldDisplayUtil;
import com.rentedex.ctp.workflow.util.functions.UserDefinedFunctionUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;

/**
 * Stateless between requests apart from the injected managers, so one instance can serve all
 * threads; per-request data lives only in locals, the model, the session attribute set by
 * showDiagram and the form cache entry added by showProcessCreatePage.
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {
    private static final Log logger = LogFactory.getLog(WorkFlowDesignerController.class);
    /**
     * Source of most designer data: process XML, case and work item logs, subprocess node ids,
     * template lists, node option lists and deadline texts; it stays null until its setter runs,
     * and almost every action dereferences it.
     */
    private WorkFlowDesignerManager workFlowDesignerManager = null;
    /**
     * Engine API used to finish, step back and read work items, run cases and read process event
     * settings; checkActing also loads work items through it.
     */
    private WorkflowApiManager wapi = null;

    
    /**
     * Gives the form currently open in the form editor; many branch pages prefer it over the saved
     * form named by the formApp parameter.
     */
    private FormManager formManager;
    /**
     * Resolves saved forms, maps an old operation id to its newest id and returns the authority
     * bean that ties an operation to a form view.
     */
    private FormCacheManager formCacheManager;

    /**
     * Used for the running-process record in the deadline calculation and for the process state on
     * the work item list.
     */
    private ProcessManager processManager = null;

    /**
     * Read only for the read_state_enable switch in showDiagram.
     */
    private SystemConfig systemConfig = null;
    
    /**
     * Loads cases for showDiagram and for the starter check in checkActing.
     */
    private CaseManager caseManager;
    
    /**
     * Turns a receive time plus a numeric deal time into a concrete deadline for the node property
     * view.
     */
    private WorkTimeManager workTimeManager;
    /**
     * Enum lookups for branch condition pages: first-level items, last-level items, items by root
     * id and the fixed HR enums.
     */
    private EnumManager enumManagerNew = null;
	/**
	 * The getters and setters below exist for injection; none of them checks its argument.
	 */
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
    /**
     * Renders the same view as showProcessTemplate, by calling it directly.
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return showProcessTemplate(request, response);
    }
    
    /**
     * Builds the model for the diagram editor: it resolves the process XML and case logs, the
     * arguments handed to the diagram client, the people-selection panels and the subprocess data,
     * and turns request flags into "true"/"false" strings that the view can embed in script as
     * they are.
     */
    public ModelAndView showDiagram(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowDesigner");
        
        // Read first because it is passed into every case, log and state lookup below and also
        // forces the hasten button off.
        boolean isHistoryFlag = ReqUtil.getBoolean(request, "isHistoryFlag", false);
        mav.addObject("isHistoryFlag",String.valueOf(isHistoryFlag));
        /**
         * isCanViewSubFlow为true,表示流程监控查看子流程权限
         */
        String formMutilOprationIds = request.getParameter("formMutilOprationIds");
        mav.addObject("formMutilOprationIds",formMutilOprationIds);
        // True only when the operation id list is non-blank and not the literal "null" or
        // "undefined" that script sends for unset values; for example "123" gives true and
        // "undefined" gives false.
        boolean isCanViewSubFlow = false;
        if(Strings.isBlank(formMutilOprationIds) || "null".equals(formMutilOprationIds) || "undefined".equals(formMutilOprationIds)){
        	isCanViewSubFlow = false;
        } else{
        	isCanViewSubFlow = true;
        }
      
        // Missing or unparsable values leave -1, which the view reads as no document form.
        long wendanId = ReqUtil.getLong(request, "wendanId", -1);
        mav.addObject("wendanId", wendanId);
        
        String oldProcessTemplateId = ReqUtil.getString(request, "oldPTId", "");
        mav.addObject("oldProcessTemplateId", oldProcessTemplateId);
        
        String isTemplateString = request.getParameter("isTemplate");
        // Only the exact string "true" counts; "TRUE" or a missing parameter gives false.
        boolean isTemplate = "true".equals(isTemplateString);
        mav.addObject("isTemplate", isTemplate);
        
        String processId = request.getParameter("processId"); // templateId
        mav.addObject("processId", processId);
        
        // Stored in the session so later requests of the same session can read the template id;
        // each call overwrites it, and per the servlet API a null processId removes the attribute.
        request.getSession().setAttribute("currentFormTempleteId", processId);
        
        String superviseId = request.getParameter("superviseId");
        mav.addObject("superviseId", superviseId);
        
        String scene = request.getParameter("scene");
        String showPeopleTip = request.getParameter("showPeopleTip");
        // Defaults to true, so subprocesses can be added unless the caller passes false.
        boolean canAddSubProcess = ReqUtil.getBoolean(request, "canAddSubProcess", true);
        mav.addObject("canAddSubProcess", canAddSubProcess);
        
        // Missing flags get their defaults here: people tips on, validation off and subprocess
        // tags on.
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
        
        // Normalised to exactly "true" or "false"; any other value, including null, becomes
        // "false".
        String isDebugger = request.getParameter("isDebugger");
        if (isDebugger != null && "true".equals(isDebugger)) {
            isDebugger = "true";
        } else {
            isDebugger = "false";
        }
        
        // Same normalisation as isDebugger: only "true" survives, everything else becomes "false".
        String isModalDialog = request.getParameter("isModalDialog");
        if (isModalDialog != null && "true".equals(isModalDialog)) {
            isModalDialog = "true";
        } else {
            isModalDialog = "false";
        }
        String appName = request.getParameter("appName");
        // The timeout app never shows subprocess tags, so the subprocess JSON further down becomes
        // "{}" for it.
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
        // When no usable policy name arrives, both the name and the id are reset to the
        // collaboration defaults, even if the caller supplied an id.
        if(defaultPolicyName == null || "".equals(defaultPolicyName.trim()) || "null".equals(defaultPolicyName.trim()) || "undefined".equals(defaultPolicyName.trim())) {
            defaultPolicyName = ResourceUtil.getString("collaboration.newColl.collaboration");
            defaultPolicyId = "collaboration";
        }
        // Looks up "node.policy." plus the id, e.g. "node.policy.collaboration"; a result equal to
        // the key counts as no translation and leaves the name unchanged, while any other result
        // replaces it.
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
        // Taken from the logged-in user rather than from the request, unlike the user id and name
        // above; null becomes "" so the diagram arguments never hold null.
        String currentUserAccountName = AppContext.getCurrentUser().getLoginAccountShortName();
        if (currentUserAccountName == null) {
            currentUserAccountName = "";
        }
        
        String currentNodeId = request.getParameter("currentNodeId");
        String flowPermAccountId = request.getParameter("flowPermAccountId");
        String showHastenButton = request.getParameter("showHastenButton");
        
        // A history view never offers hastening, whatever the caller asked.
        if(isHistoryFlag){
            showHastenButton = "false";
        }
        
        // Missing config counts as "enable"; the result is "true" only for the exact value
        // "enable", so "disable" or any other value gives "false".
        String isPublicReadState = systemConfig.get("read_state_enable");
        isPublicReadState = (isPublicReadState == null ? "enable" : isPublicReadState);
        isPublicReadState = (isPublicReadState.equals("enable") ? "true" : "false");

        String processXml = request.getParameter("processXml");
        
        String caseId = request.getParameter("caseId");
        // Stays "false" unless the process XML lookup below succeeds and reports otherwise.
        String endFlag = "false";

        String workflowRule = "";
        String verifyResultXml = "";
        
        BPMCase theCase = null;
        // A case is loaded only for scenes 3, 4, 5 and 6 with a caseId; when the live lookup
        // returns null the history lookup is tried. A non-numeric caseId throws
        // NumberFormatException here, before the guarded parse further down.
        if(("3".equals(scene) || "6".equals(scene) || "4".equals(scene) || "5".equals(scene)) && Strings.isNotBlank(caseId)) {
        	theCase = caseManager.getCase(Long.parseLong(caseId), isHistoryFlag);
        	if(theCase==null) {
        		theCase = caseManager.getHisCase(Long.parseLong(caseId), isHistoryFlag);
        	}
        }

        // In scene 3 with a loaded case the user fields are blanked, so the diagram arguments
        // carry no current user.
        if("3".equals(scene) && theCase != null) {
        	currentUserId = "";
        	currentUserName = "";
        	currentUserAccountName = "";
        }
        
        // XML posted by the client wins; only when none is posted is it loaded. The result holds,
        // in order, XML, end flag, rule, verify result and, from the fifth slot on, form app, form
        // name and operation name.
        if (Strings.isBlank(processXml)) {
            try {
                String[] result = workFlowDesignerManager.getProcessXml(appName, subAppName, processId, scene, isvalidate, formApp, theCase, isHistoryFlag);
                processXml = result[0];
                endFlag = result[1];   
                workflowRule = Strings.escapeJavascript(result[2]);
                verifyResultXml = Strings.escapeJavascript(result[3]);
                // Template form fields are taken from the result only when the caller gave no
                // usable formApp (blank, "-1", "null" or "undefined"); a caller-supplied formApp
                // is kept.
                if(isTemplate && (formApp==null || "".equals(formApp.trim()) || "-1".equals(formApp.trim()) || "null".equals(formApp.trim()) || "undefined".equals(formApp.trim()))) {
                    formApp = result[4];
                    formName = result[5];
                    operationName = result[6];
                }
            }
            catch (Throwable e) {
                logger.warn(e.getMessage(), e);
            }
        }

        // Asked for even when theCase is null; the second slot must hold an integer string,
        // because it is parsed without a guard into the step-back count.
        String[] caseResult = workFlowDesignerManager.getCaseLogXml(theCase);
        String case_log_xml = Strings.escapeJavascript(caseResult[0]);
        int stepBackCount = Integer.parseInt(caseResult[1]);
        // Keyed by the raw caseId string, so it works for the unparsed or empty value too.
        String case_workitem_log_xml = workFlowDesignerManager.getCaseWorkItemLogXml(caseId, isHistoryFlag);
        
        
        
        String newflowNodeIdsStr = "";
        // The first slot feeds the diagram arguments as node ids, the second goes to the view as
        // JSON; with tags off the JSON is an empty object and the node id string stays "".
        if ("true".equals(isShowSubTag)) {
            String[] subProcessArray = workFlowDesignerManager.getSubProcessNodeIds(processId, caseId, isCanViewSubFlow);
            newflowNodeIdsStr = subProcessArray[0];
            mav.addObject("subProcessJson", subProcessArray[1]);
        } else {
            mav.addObject("subProcessJson", "{}");
        }
        
        // Builds "language" or "language_country", e.g. "zh" or "zh_CN", for the diagram
        // arguments.
        String language = AppContext.getLocale().getLanguage();
        String country = AppContext.getLocale().getCountry();
        String currentLocale = language;
        if (Strings.isNotBlank(country)) {
            currentLocale = language + "_" + country;
        }
        
        // Used twice: inside the diagram arguments and as a model value of its own.
        int processState = workFlowDesignerManager.getProcessState(processId, scene, isHistoryFlag);
        
        // Gathers the resolved values into one bean that createArgsForFlashDefaultByScene turns
        // into the argument XML; the XML is then escaped for embedding in script like the other
        // XML strings.
        DiagramParamBO diagramParam = new DiagramParamBO();
        diagramParam.setScene(scene);
        diagramParam.setIsDebugger(isDebugger);
        diagramParam.setAppName(appName);
        diagramParam.setFormApp(formApp);
        diagramParam.setStartFormViewOperation(startOperationName);
        diagramParam.setNodeFormViewOperation(operationName);
        diagramParam.setDefaultPolicyId(defaultPolicyId);
        diagramParam.setDefaultPolicyName(defaultPolicyName);
        diagramParam.setCurrentUserId(currentUserId);
        diagramParam.setCurrentUserName(currentUserName);
        diagramParam.setCurrentUserAccountName(currentUserAccountName);
        diagramParam.setCurrentLocale(currentLocale);
        diagramParam.setCurrentNodeId(currentNodeId);
        diagramParam.setShowHastenButton(showHastenButton);
        diagramParam.setNewflowNodeIdsStr(newflowNodeIdsStr);
        diagramParam.setIsPublicReadState(isPublicReadState);
        diagramParam.setProcessState(processState);
        diagramParam.setProcessId(processId);
        String flash_args_xml = WorkflowDesignerUtil.createArgsForFlashDefaultByScene(diagramParam);
        flash_args_xml = Strings.escapeJavascript(flash_args_xml);
        
        // Returns panels in the first slot and types in the second, both comma-separated lists.
        String[] selectPeopleParamerterValues = workFlowDesignerManager.getSelectPeopleParamerterValues(appName,  subAppName,  scene,  formApp,  formName);
        String selectPeoplePanels = selectPeopleParamerterValues[0];
        String selectPeopleTypes = selectPeopleParamerterValues[1];
        boolean isFormAdvanced = AppContext.hasPlugin("formAdvanced");
        // without the formAdvanced plugin the form field panel is not offered
        if(!isFormAdvanced) {
        	// replaceAll takes a regex, but this pattern holds no special characters; only an
        	// entry preceded by a comma is removed, so "Department,FormField,Post" becomes
        	// "Department,Post" while a leading "FormField" stays.
        	if(Strings.isNotBlank(selectPeoplePanels)) {
        		selectPeoplePanels = selectPeoplePanels.replaceAll(",FormField" , "");
        	}
        	if(Strings.isNotBlank(selectPeopleTypes)) {
        		selectPeopleTypes = selectPeopleTypes.replaceAll(",FormField" , "");
        	}
        }
        
        //加载单位的数据隔离属性设置
        String accountExcludeElements = "";
        // Account exclusion data applies only to a non-blank scene other than "0"; only the first
        // slot of the returned array is used.
        if(Strings.isNotBlank(scene) && !"0".equals(scene)) {
            String[] acountExcludeElements = workFlowDesignerManager.getAcountExcludeElements();
            accountExcludeElements = acountExcludeElements[0];
        }
        
        // Event settings exist only for a known process; a non-numeric processId throws here.
        if(Strings.isNotBlank(processId)) {
            String processEventJson = wapi.getWorkflowProcessEventValue(Long.parseLong(processId));
            mav.addObject("process_event", processEventJson );
        }
        
        // Scene "0" gets its own help text; every other scene shares the general one.
        String editHelp = ResourceUtil.getString("workflow.designer.editHelp");
        if("0".equals(scene)){
            editHelp = ResourceUtil.getString("workflow.designer.editHelp.0");
        }
        // Defaults to "false"; with formApp it decides what subprocess settings JSON the manager
        // returns.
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
        // The view always gets a number: " 123 " becomes 123, while a missing, blank or unparsable
        // id such as "abc" becomes -1.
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

	/**
	 * Builds the read-only node property view: party and role flags, match scope suffix, receive,
	 * complete and deadline times, the formatted note, form view and operation labels and bound
	 * query/statistics texts. Super nodes switch to their own view that also shows the action's
	 * configuration URL and call times.
	 */
	public ModelAndView showNodeProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isHistoryFlag = ReqUtil.getBoolean(request, "isHistoryFlag", false);
		String partyId = request.getParameter("partyId");
		String processId = ReqUtil.getString(request, "processId", null);
		String nodeId = request.getParameter("nodeId");
		String partyType=request.getParameter("partyType");
		ModelAndView mav = null;
		// The party type alone decides between the super node view and the ordinary node view.
		boolean isSuperNode="WF_SUPER_NODE".equals(partyType);

		if(isSuperNode){
			String token = "";
			// The control may be null; then both times stay "" and the token passed to the action
			// stays "".
			WorkflowSuperNodeControl control = workFlowDesignerManager.getWorkflowSuperNodeControl(processId,nodeId);
			mav = new ModelAndView("ctp/workflow/workflowShowSuperNodeProperty");

			String invokeTime = "";
			String returnTime = "";
			if(control != null && control.getInvokeTime() != null){
				invokeTime = DateUtil.getDate(control.getInvokeTime(), "yyyy-MM-dd HH:mm:ss");
			}
			if(control != null && control.getReturnTime() != null){
				returnTime = DateUtil.getDate(control.getReturnTime(), "yyyy-MM-dd HH:mm:ss");
			}
			mav.addObject("invokeTime",invokeTime);
			mav.addObject("returnTime",returnTime);
			mav.addObject("control",control);
			if(control != null){
				token = String.valueOf(control.getId());
			}
			// partyId must name a registered super node action, because the lookup result is used
			// without a null check.
			ISuperNodeAction action = WorkflowSuperNodeManager.getSuperNodeMap().get(partyId);
			SuperNodeActionUrl actionConfigDispalyUrl = action.getActionConfigDisplayUrl(token,nodeId);
			// Added first as the URL object; when it has a non-blank URL the same key is
			// overwritten with the plain URL string below.
			mav.addObject("actionConfigUrl", actionConfigDispalyUrl);
			boolean isShowActionConfigUrl = false;
			if(actionConfigDispalyUrl != null && Strings.isNotBlank(actionConfigDispalyUrl.getUrl())){
				isShowActionConfigUrl = true;
				int actionConfigUrlWidth = actionConfigDispalyUrl.getWidth();
				int actionConfigUrlHeight = actionConfigDispalyUrl.getHeight();
				// A width or height of zero means unset and becomes 300; width 0 with height 450
				// gives a 300 by 450 frame.
				if(actionConfigUrlWidth == 0){
					actionConfigUrlWidth = 300;
				}
				if(actionConfigUrlHeight == 0){
					actionConfigUrlHeight = 300;
				}
				mav.addObject("actionConfigUrlWidth", actionConfigUrlWidth);
				mav.addObject("actionConfigUrlHeight", actionConfigUrlHeight);
				mav.addObject("actionConfigUrl", actionConfigDispalyUrl.getUrl());
				mav.addObject("actionConfigTitle", actionConfigDispalyUrl.getTitle()==null ? "" : actionConfigDispalyUrl.getTitle());
				mav.addObject("isOutsideUrl", actionConfigDispalyUrl.isOutsideUrl());
			}
			mav.addObject("isShowActionConfigUrl", isShowActionConfigUrl);

		}else{
			mav = new ModelAndView("ctp/workflow/workflowShowNodeProperty");

		}




		boolean isSNRole = false;
		// True when the party id contains any of the four sender or node-user department
		// manager/leader markers.
		if (partyId != null && (partyId.indexOf("SenderManageDep") > -1 || partyId.indexOf("SenderLeaderDep") > -1 || partyId.indexOf("NodeUserManageDep") > -1 || partyId.indexOf("NodeUserLeaderDep") > -1)) {
			isSNRole = true;
		}
		mav.addObject("isSNRole", isSNRole);

		// Defaults to "0" when the caller sends nothing.
		String tolerantModel = ReqUtil.getString(request, "tolerantModel", "0");
		mav.addObject("tolerantModel", tolerantModel);
		String nodeName = request.getParameter("nodeName");
		// Names arrive escaped from the client and are unescaped before display.
		nodeName = Strings.unescape(nodeName);
		String nodePolicy = request.getParameter("nodePolicy");
		nodePolicy = Strings.unescape(nodePolicy);
		mav.addObject("nodeName", nodeName);
		mav.addObject("nodePolicy", nodePolicy);

		String matchScope = request.getParameter("matchScope");
		mav.addObject("matchScope", matchScope);
		String v3xSuffix = Functions.suffix();
		String matchScopeSuffix = "";
		// Non-group versions always get ".A"; group versions get it unless the party is a root
		// post at account level; an exception is logged and leaves "".
		try {
			if (workFlowDesignerManager.isGroupVersion("")) {
				if (!workFlowDesignerManager.isRootPost("Account", partyType, partyId)) {
					matchScopeSuffix = ".A";
				}
			} else {
				matchScopeSuffix = ".A";
			}
		} catch (Exception e) {
			logger.error(e);
		}
		mav.addObject("nodeId", nodeId);
		mav.addObject("matchScopeSuffix", matchScopeSuffix);
		mav.addObject("v3xSuffix", v3xSuffix);

		String processMode = request.getParameter("processMode");
		mav.addObject("processMode", processMode);
		String state = request.getParameter("stateStr");
		mav.addObject("state", state);
		String receiveTime = request.getParameter("receiveTime");
		String completeTime = request.getParameter("completeTime");
		// A null policyId simply fails the "inform" check below.
		String policyId = ReqUtil.getString(request, "policyId", null);
		String hst = ReqUtil.getString(request, "hst", "0");
		String hstv = ReqUtil.getString(request, "hstv", "0");

		// Inform nodes force hst to "-1" whatever the request said.
		if ("inform".equals(policyId)) {
			hst = "-1";
		}

		mav.addObject("hst", hst);
		mav.addObject("hstv", hstv);
		boolean isEdoc = false;
		String appName = request.getParameter("appName");
		String subAppName = request.getParameter("subAppName");
		// Case-insensitive: sendEdoc, recEdoc and signReport pick the document description text,
		// everything else the general one.
		if ("sendEdoc".equalsIgnoreCase(appName)) {
			isEdoc = true;
		} else if ("recEdoc".equalsIgnoreCase(appName)) {
			isEdoc = true;
		} else if ("signReport".equalsIgnoreCase(appName)) {
			isEdoc = true;
		}
		String des = "";
		if (isEdoc) {
			des = ResourceUtil.getString("node.description.all.edoc");
		} else {
			des = ResourceUtil.getString("node.description.all");
		}
		mav.addObject("des", des);
		String dealTime = request.getParameter("dealTime");
		// A missing, empty or "undefined" deal time becomes "0", which the deadline logic below
		// treats as no limit set.
		if (dealTime == null || "".equals(dealTime) || "undefined".equalsIgnoreCase(dealTime)) {
			dealTime = "0";
		}
		String remindTime = request.getParameter("remindTime");
		// Both the raw value and the manager's readable text go to the view.
		String remindTimeString = workFlowDesignerManager.getRemindTime(remindTime);
		mav.addObject("remindTime", remindTime);
		mav.addObject("remindTimeString", remindTimeString);

		String dealTermType = request.getParameter("dealTermType");
		String dealTermUserId = request.getParameter("dealTermUserId");
		String dealTermUserName = request.getParameter("dealTermUserName");

		// A missing name, or the literal "null", shows the start user label instead.
		if (dealTermUserName == null || "null".equals(dealTermUserName.trim())) {
			dealTermUserName = ResourceUtil.getString("workflow.designer.startuser");
		}
		mav.addObject("dealTermType", dealTermType);
		mav.addObject("dealTermUserId", dealTermUserId);
		mav.addObject("dealTermUserName", dealTermUserName);

		boolean isOverTime = false;
		String isOvertopTime = "workflow.nodeProperty.time.isovertoptime.false";
		isOverTime = workFlowDesignerManager.isOverTime(appName, processId, nodeId);
		// The first slot is the receive time, the second the dealt time; the receive time always
		// comes from here and replaces the request's value.
		String[] nodeReceiveAndDealTime = workFlowDesignerManager.getNodeReceiveAndDealedTime(appName, processId, nodeId, isHistoryFlag);
		receiveTime = nodeReceiveAndDealTime[0];

		// The completion time is shown only when the request already carried one or the node is a
		// super node; otherwise it is blanked.
		if ((Strings.isNotBlank(completeTime) && !"null".equals(completeTime) && !"undefined".equals(completeTime)) || isSuperNode) {
			completeTime = nodeReceiveAndDealTime[1];
		} else {
			completeTime = "";
		}

		// A competition node in state "3" always shows its completion time, overriding the
		// blanking above.
		if ("competition".equals(processMode) && "3".equals(state)) {
			completeTime = nodeReceiveAndDealTime[1];
		}

		String deadLine = "";
		// An absolute "yyyy-MM-dd HH:mm" value is the deadline itself; a signed integer is a
		// duration resolved below; any other shape leaves the deadline "".
		if (dealTime.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$")) {
			deadLine = dealTime;
		} else if (dealTime.matches("^-?\\d+$")) {
			if (dealTime == null || "".equals(dealTime) || "undefined".equalsIgnoreCase(dealTime)) {
				dealTime = "0";
			}
			// A zero duration or an unknown receive time has no anchor, so the manager's text for
			// the raw value is used instead of a computed date.
			if ("0".equals(dealTime) || "".equals(receiveTime.trim())) {
				deadLine = workFlowDesignerManager.getDealTime(dealTime);
			} else {
				try {
					int deadlineNum = Integer.parseInt(dealTime);
					ProcessInRunningDAO processInRunningDao = processManager.getProcessInRunningDAO(processId);
					// When no running record is found, the lookup is retried with the extra flag
					// set to true.
					if (processInRunningDao == null) {
						processInRunningDao = processManager.getProcessInRunningDAO(processId, true);
					}
					// The deadline is counted from the receive time using the work time rules of
					// the account of the first actor on the process start node, and is formatted
					// to seconds.
					Date receiveTimeDate = DateUtil.parse(receiveTime, "yyyy-MM-dd HH:mm:ss");
					BPMActor actor = (BPMActor) processInRunningDao.getProcess().getStart().getActorList().get(0);
					Long accountId = Long.parseLong(actor.getParty().getAccountId());
					Date detailDeadLine = workTimeManager.getCompleteDate4Nature(receiveTimeDate, deadlineNum, accountId);
					deadLine = DateUtil.getDate(detailDeadLine, "yyyy-MM-dd HH:mm:ss");
				} catch (Exception e) {
					logger.error("\u8f6c\u6362\u8282\u70b9\u5904\u7406\u671f\u9650\u51fa\u9519\uff01", e);
					deadLine = workFlowDesignerManager.getDealTime(dealTime);
				}
			}
		}
		mav.addObject("dealTime", dealTime);
        mav.addObject("deadLine", deadLine);
		mav.addObject("receiveTime", receiveTime);
		mav.addObject("completeTime", completeTime);
		// The message key is chosen first and translated once after the overtime check.
		if (isOverTime) {
			isOvertopTime = "workflow.nodeProperty.time.isovertoptime.true";
		}
		isOvertopTime = ResourceUtil.getString(isOvertopTime);
		mav.addObject("isOvertopTime", isOvertopTime);

		String isTemplete = request.getParameter("isTemplete");
		String desc = request.getParameter("desc");
		String templeteId = request.getParameter("templeteId");

		// Escaping runs first, so the <br> added next is not escaped; CRLF is replaced before the
		// whitespace pass so line breaks survive; a lone "\n" is whitespace and becomes &nbsp;.
		// For example "a b\r\nc" becomes "a&nbsp;b<br>c".
		if (desc != null) {
			desc = HtmlUtils.htmlEscape(desc);
			desc = desc.replaceAll("\r\n", "<br>");
			desc = desc.replaceAll("\\s", "&nbsp;");
		} else {
			desc = "";
		}
		mav.addObject("desc", desc);
		String display = "";
		String formApp = request.getParameter("formApp");
		String formId = request.getParameter("formId");
		String operationId = request.getParameter("operationId");
		String operationm = request.getParameter("operationm");
		Map<Long,String[]> mutilDisplayMap=new HashMap<Long,String[]>();
		List<String[]> mutilDisplayList=new ArrayList<String[]>();
		// The form section runs only when formApp, formId and operationId are all non-blank and
		// none is "null", "-1" or "undefined"; entering it marks the node as a template.
		if (Strings.isNotBlank(formApp) && Strings.isNotBlank(formId) && Strings.isNotBlank(operationId) && !"null".equals(formApp) && !"null".equals(formId) && !"null".equals(operationId) && !"-1".equals(formApp) && !"-1".equals(formId) && !"-1".equals(operationId) && !"undefined".equals(formApp) && !"undefined".equals(formId) && !"undefined".equals(operationId)) {
			isTemplete = "true";
			FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
			if (fbBean != null) {
				long operationIdLong = Long.parseLong(operationId);

				// The stored operation id is mapped to its newest id first; its authority bean
				// gives the form view, and the label becomes "ViewName.OperationName".
				long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), operationIdLong);
				FormAuthViewBean favb = formCacheManager.getAuth(operationIdNew);
				FormViewBean formViewBean = null;
				if (favb != null) {
					long formViewId = favb.getFormViewId();
					formViewBean = fbBean.getFormView(formViewId);
				}
				if (formViewBean != null) {
					List<FormAuthViewBean> operationList = formViewBean.getOperations();
					if (operationList != null && operationList.size() > 0) {
						Iterator<FormAuthViewBean> rIterator = operationList.iterator();

						// The loop does not stop at the first match; every match carries the same
						// id, so the label is the same either way.
						while (rIterator.hasNext()) {
							final FormAuthViewBean operation = rIterator.next();
							if (operationIdNew == operation.getId().longValue()) {
								display = new StringBuilder(String.valueOf(formViewBean.getFormViewName())).append(".").append(operation.getName()).toString();
							}
						}
					}
				}
			}
			// operationm holds entries like "11|22,33|44" (view id, pipe, operation id); each
			// entry needs a pipe, because the second part is read without a length check.
			if (fbBean != null && Strings.isNotBlank(operationm) && !"null".equals(operationm) && !"undefined".equals(operationm)) {
				String[] operations = operationm.split(",");
				if (operations != null) {
					for (int i = 0; i < operations.length; i++) {
						String formViewOperation = operations[i];
						if (Strings.isNotBlank(formViewOperation)) {
							String[] viewAndOperation = formViewOperation.split("[|]");
							if (viewAndOperation != null) {
								String s = viewAndOperation[0];
								String myoperationId = viewAndOperation[1];
								// Unlike the single operation above, these ids are used without
								// mapping to the newest operation id.
								FormAuthViewBean favb = formCacheManager.getAuth(Long.parseLong(myoperationId));
								FormViewBean formViewBean = null;
								if (favb != null) {
									long formViewId = favb.getFormViewId();
									formViewBean = fbBean.getFormView(formViewId);
								}
								if (formViewBean != null) {
									List<FormAuthViewBean> operationList = formViewBean.getOperations();
									if (operationList != null && operationList.size() > 0) {
										Iterator<FormAuthViewBean> rIterator = operationList.iterator();

										while (rIterator.hasNext()) {
											final FormAuthViewBean operation = rIterator.next();
											if (myoperationId.equals(operation.getId().toString())) {
												String display1 = new StringBuilder(String.valueOf(formViewBean.getFormViewName())).append(".").append(operation.getName()).toString();
												String[] infos={formViewBean.getFormViewName(),display1};
												// Keyed by view id, so a later entry for the same
												// view replaces an earlier one.
												mutilDisplayMap.put(formViewBean.getId(), infos);
											}
										}
									}
								}
							}
						}
					}
					// Copies the collected labels in the form's own view order; views with no
					// selected operation are skipped.
					List<FormViewBean> views=fbBean.getFormViewList();
					for(FormViewBean formViewBean:views){
						if(mutilDisplayMap.get(formViewBean.getId())!=null){
							mutilDisplayList.add(mutilDisplayMap.get(formViewBean.getId()));
						}
					}
				}

			}
			mav.addObject("queryType", "query");
			mav.addObject("statisticsType", "statistics");
			String queryIds = ReqUtil.getString(request, "queryIds", "");
			String statisticsIds = ReqUtil.getString(request, "statisticsIds", "");
			mav.addObject("queryIds", queryIds);
			mav.addObject("statisticsIds", statisticsIds);
			// formApp was already parsed above in this branch, so this parse succeeds whenever the
			// code gets here; the -1 default would skip both text lookups.
			Long formAppId = -1L;
			try {
				formAppId = Long.parseLong(formApp);
			} catch (NumberFormatException e) {
				logger.info("\u8868\u5355id\u4e0d\u5b58\u5728\u6216\u4e0d\u6b63\u786e\uff0cid=" + formApp, e);
			}
			String queryIdsText = "";
			String statisticsIdsText = "";
			if (formAppId.longValue() != -1L) {
				if (queryIds != null && !"".equals(queryIds.trim())) {
					// Comma-separated ids become a Long array, and the extension manager turns
					// them into display text for the bound queries.
					Long[] ids = Utils.stringToLongArray(queryIds, ",");
					queryIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("query", formAppId, ids);
				}
				if (statisticsIds != null && !"".equals(statisticsIds.trim())) {
					Long[] ids = Utils.stringToLongArray(statisticsIds, ",");
					statisticsIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("statistics", formAppId, ids);
				}
			}
			// Texts that came back null are replaced by the "nothing" label, as
			// Utils.stringIfNullToDefault does.
			String nullText = ResourceUtil.getString("collaboration.project.nothing.label");
			queryIdsText = Utils.stringIfNullToDefault(queryIdsText, nullText);
			statisticsIdsText = Utils.stringIfNullToDefault(statisticsIdsText, nullText);
			mav.addObject("queryIdsText", queryIdsText);
			mav.addObject("statisticsIdsText", statisticsIdsText);
		}
		mav.addObject("mutilDisplayList", mutilDisplayList);
		mav.addObject("display", display);
		boolean isTempleteBool = false;
		// Counts as a template when isTemplete is exactly "true" (also set by the form section) or
		// any templeteId is given.
		if ((isTemplete != null && "true".equals(isTemplete) && !"undefined".equals(isTemplete)) || (templeteId != null && !"".equals(templeteId))) {
			isTempleteBool = true;
		}
		mav.addObject("isTemplete", isTempleteBool);

		// Whether the policy explanation is shown, and its URL, depend only on the app and sub-app
		// names.
		boolean disable2 = workFlowDesignerManager.isShowNodePolicyExplain(appName, subAppName);
		String nodePolicyExplainUrl = workFlowDesignerManager.getNodePolicyExplainUrl(appName, subAppName);
		mav.addObject("disable2", disable2);
		mav.addObject("nodePolicyExplainUrl", nodePolicyExplainUrl);
		String na = request.getParameter("na");

		String rup = request.getParameter("rup");
		String pup = request.getParameter("pup");
		mav.addObject("na", na);
		mav.addObject("rup", rup);
		mav.addObject("pup", pup);
		mav.addObject("partyId", partyId);
		mav.addObject("partyType", partyType);

		return mav;
	}

    /**
     * 审核态度说明
     */
    public ModelAndView showDealExplain(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        // Unescaped only when non-blank, then trimmed; a missing value becomes "".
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
        // Defaults to "1"; type "1" adds the government-edition flag, and every type is echoed to
        // the view.
        String type = ReqUtil.getString(request, "type", "1");

        if ("1".equals(type)) {
            boolean isGovVersion = false;
            try {
                // A missing flag value surfaces as NullPointerException from the unboxing cast and
                // is treated as not the government edition.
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
        // Normalised to "true" or "false": blank counts as "true", and any value other than "true"
        // becomes "false".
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
        // Only the exact value "true" lists form templates, with a null form id; any other value
        // uses the no-argument list.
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
        // The list goes in as a request attribute rather than a model entry; both reach the view.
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

        // Prefers the form open in the editor, then two fixed form ids in turn, then the first
        // cached form; with none found formApp stays "1".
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
            // The chosen form is registered in the cache under the current user, which the later
            // designer pages can then find.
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
        // Reads the posted JSON parameters; every value is cast to String, so a non-string value
        // throws ClassCastException.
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
        // Only a save from a form carries a form id, and it must be numeric there; other saves use
        // 0.
        if ("form".equals(from)) {
            formId = Long.valueOf(((String) map.get("formId")));
        }

        // A missing or empty template id inserts a new template; any other value imports the XML
        // under that template id.
        if (templateIdString == null || "".equals(templateIdString)) {
            // 直接保存

            workFlowDesignerManager.insertProcessTemplate(process_name, process_xml,
                            process_subsetting, String.valueOf(AppContext.currentUserId()), formId, process_rulecontent);
        }
        else {
            // 导入
            Long templateId = Long.parseLong(templateIdString);
            workFlowDesignerManager
                            .importProcessTemplate(process_name, templateId, process_xml,
                                            process_subsetting, String.valueOf(AppContext.currentUserId()), formId,
                                            process_rulecontent);
        }

        // Always ends with a redirect to the designer's entry action.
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
        // Pending and history items of the case are listed together with the live process state.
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
        // Echoes the identifying parameters to the test operation form without any lookups.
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
        // The case and process ids are reused in the redirect after the engine call.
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
        // Runs before the context is built, so a refused user never reaches the engine; workitemId
        // and caseId must be numeric, or parsing throws.
        checkActing(appName, workitemId, currentUserId);
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setCurrentWorkitemId(Long.parseLong(workitemId));
        context.setCaseId(Long.parseLong(caseId));
        context.setProcessId(processId);
        context.setCurrentUserId(currentUserId);
        context.setCurrentAccountId(currentAccountId);
        context.setAppName(appName);
        context.setBussinessId("-1"); // as at its send: the designer's case has no business document

        context.setPopNodeSubProcessJson(workflow_newflow_input);
        context.setConditionsOfNodes(workflow_node_condition_input);
        context.setSelectedPeoplesOfNodes(workflow_node_peoples_input);
        context.setProcessXml(processXml);
        // The engine finishes the item with the posted XML, people selections, conditions and
        // subprocess JSON.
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
     * The designer's test page acts as any member of a case the current user sent; elsewhere only on the current
     * user's own work item, as himself.
     */
    private void checkActing(String appName, String workitemId, String currentUserId) throws BusinessException {
        // Compared as strings, because the work item performer and the case start user are
        // strings.
        String me = String.valueOf(AppContext.currentUserId());
        WorkItem item = wapi.getWorkItemById(appName, Long.parseLong(workitemId));
        // Acting as oneself needs the current user to be the performer and the posted user id to
        // be blank or the same user.
        boolean own = item != null && me.equals(item.getPerformer()) && (Strings.isBlank(currentUserId) || me.equals(currentUserId));
        // The case is loaded only for a known item, so the starter check has something to read.
        BPMCase theCase = item == null ? null : caseManager.getCase(item.getCaseId());
        // an unknown work item is left to the engine, which answers that it is not open
        if (item != null && !own && (theCase == null || !me.equals(theCase.getStartUser()))) {
            throw new BusinessException("work item " + workitemId + " is neither the current user's nor of a case he sent");
        }
    }

    /**
     * 显示发送流程页面
     */
    public ModelAndView showSendWorkflowPage(HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        // Puts the template list into the request for the send form.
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
        // Builds an engine context for a new run started by the current user at the "start"
        // activity.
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
        context.setBussinessId("-1"); // the designer's case has no business document (-1: none), as super nodes need one
        context.setProcessId(processId);
        context.setPopNodeSubProcessJson(popNodeSubProcessJson);
        context.setSelectedPeoplesOfNodes(selectedPeoplesOfNodes);
        context.setConditionsOfNodes(conditionsOfNodes);

        context.setCurrentActivityId("start");
        // A missing caseId becomes -1; a non-numeric one throws.
        context.setCaseId(caseId == null ? -1 : Long.parseLong(caseId));

        // No template id, blank or "-1" runs a case built from the posted XML; any other id runs
        // it from that template.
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

        // The activity id set to "start" above is read back after the engine call; a real caseId
        // (not "-1" or "0") with "start" still there goes to the work item list, every other case
        // returns to the designer home.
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

    /**
     * Builds the selection list for binding form queries or statistics to a node, given a type and
     * a form app id.
     */
    public ModelAndView propertyBind(HttpServletRequest request,HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/setWorkflowNodePropertyBind");
        String type = ReqUtil.getString(request, "type", "");
        Long formAppId = ReqUtil.getLong(request,"formApp", -1L);
        String selectedIds = ReqUtil.getString(request, "selectedIds", "");
        List<SelectItemVo> items = null;
        List<SelectItemVo> selectedItems = null;
        Map<Long, Boolean> selectedMap = new HashMap<Long, Boolean>();

        logger.info("表单查询统计绑定日志：formAppId" + formAppId);
        // Nothing is loaded unless both a type and a form app id arrive; items then stays null.
        if(!"".equals(type) && formAppId != -1L){
            IWorkflowNodeFormSelectItems itemManager = WorkFlowAppExtendInvokeManager.getSelectItemManager(type);
            // New-style forms pass null to the item manager, old ones pass their form id.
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

        // Pre-selection needs both a selected id list and loaded items.
        if(!"".equals(selectedIds) && items != null){
            logger.info("表单查询统计绑定日志：items的个数："+items.size());
            Map<Long, SelectItemVo> itemMap = new HashMap<Long, SelectItemVo>();
            for (SelectItemVo item  : items) {
                logger.info("表单查询统计绑定日志：item的name:" + item.getName());
                itemMap.put(item.getId(), item);
            }

            selectedItems = new ArrayList<SelectItemVo>();

            // For "5,x,7": 5 and 7 are marked selected, "x" is logged and skipped; an id with no
            // loaded item is still marked in selectedMap but not added to selectedItems.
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
        // A null item list is serialised as JSONUtil renders null.
        mav.addObject("itemsJSON", JSONUtil.toJSONString(items));
        return mav;
    }

	/**
	 * Builds the editable node property dialog: it checks the form view and operation choices,
	 * loads the authority, deadline and remind option lists, sets enabling flags for the edit
	 * controls, check states for the radio buttons, and the bound query and statistics texts.
	 * Super nodes also get their action's configuration URL.
	 */
	public ModelAndView setWorkflowNodeProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReqUtil.getString(request, "processId", null);
		String nodeId = request.getParameter("nodeId");
		String partyId = request.getParameter("partyId");
		String partyType = request.getParameter("partyType");
		
		//跳转页面
		ModelAndView mav = null;
		// Same super node handling as the read-only view: partyId must name a registered action,
		// and a zero width or height becomes 300.
		if("WF_SUPER_NODE".equals(partyType)){
			ISuperNodeAction action = WorkflowSuperNodeManager.getSuperNodeMap().get(partyId);
			SuperNodeActionUrl actionConfigUrl = action.getActionConfigUrl(nodeId);
			mav = new ModelAndView("ctp/workflow/setWorkflowSuperNodeProperty");
			mav.addObject("actionConfigUrl",actionConfigUrl);
			boolean isShowActionConfigUrl =false;
			if(actionConfigUrl!=null&&Strings.isNotBlank(actionConfigUrl.getUrl())){
				isShowActionConfigUrl = true;
				int actionConfigUrlWidth = actionConfigUrl.getWidth();
				int actionConfigUrlHeight = actionConfigUrl.getHeight();
				if(actionConfigUrlWidth==0)
					actionConfigUrlWidth = 300;
				if(actionConfigUrlHeight==0)
					actionConfigUrlHeight = 300;
				mav.addObject("actionConfigUrlWidth",actionConfigUrlWidth);
				mav.addObject("actionConfigUrlHeight",actionConfigUrlHeight);
				mav.addObject("actionConfigUrl",actionConfigUrl.getUrl());
				mav.addObject("actionConfigTitle",actionConfigUrl.getTitle()==null?"":actionConfigUrl.getTitle());
				mav.addObject("isOutsideUrl",actionConfigUrl.isOutsideUrl());
			}
			mav.addObject("isShowActionConfigUrl",isShowActionConfigUrl);
		}
		else{
			mav = new ModelAndView("ctp/workflow/setWorkflowNodeProperty");
		}

		// A missing note becomes "" and is trimmed, but unlike the read-only view it is not
		// HTML-escaped here.
		String desc = request.getParameter("desc");	//备注
		if (desc == null) {
			desc = "";
		}
		desc = desc.trim();
		
		String nodeName = request.getParameter("nodeName");
		if (nodeName == null)
			nodeName = "";
		nodeName = Strings.unescape(nodeName);

		// A node named "split" gets its own view at once, with an empty model.
		if ("split".equals(nodeName)) {
			return new ModelAndView("ctp/workflow/setWorkflowNodePropertySplit");
		}
		String subAppName = request.getParameter("subAppName");
		String dealTerm = request.getParameter("dealTerm");//处理期限
		// A valid "yyyy-MM-dd HH:mm" term is the default; otherwise the default is now plus 300000
		// ms, five minutes, in the same format.
		if (dealTerm != null && dealTerm.matches("^\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d$")) {
			mav.addObject("defaultDealTerm", dealTerm);
		} else {
			Date d = new Date(System.currentTimeMillis() + 5 * 60 * 1000);
			mav.addObject("defaultDealTerm", DateUtil.getDate(d, "yyyy-MM-dd HH:mm"));
		}

		String remindTime = request.getParameter("remindTime");//提醒时间
		
		String processMode = request.getParameter("processMode");
		String isTemplete = request.getParameter("isTemplete");
		
		String appName = request.getParameter("appName");//模块名
		String isProIncludeChild = request.getParameter("isProIncludeChild");
		String nodeType = request.getParameter("nodeType");//节点类型
		String nodeState = request.getParameter("nodeState");
		String matchScope = request.getParameter("matchScope");
		String isShowApplyToAll = request.getParameter("isShowApplyToAll");
		String isEditor = request.getParameter("isEditor");
		String hasNewflow = request.getParameter("hasNewflow");
		String scene = request.getParameter("scene");

		// The escaped value is kept as policyId_es for the view, and the unescaped one is used for
		// lookups.
		String policyId = request.getParameter("policyName");
		mav.addObject("policyId_es", policyId);
		if(Strings.isNotBlank(policyId)){
			policyId = Strings.unescape(policyId);
		}
		String nodePolicyName = request.getParameter("nodePolicyName");
		request.getParameter("defaultPolicyId");
		request.getParameter("showSenderName");
		String flowPermAccountId = request.getParameter("flowPermAccountId");
		String formField = request.getParameter("formfiled");//表单字段
		String caseIdStr = request.getParameter("caseId");
		mav.addObject("nodeId", nodeId);

		String dealTermType = request.getParameter("dealTermType");
		String dealTermUserId = request.getParameter("dealTermUserId");
		String dealTermUserName = request.getParameter("dealTermUserName");
		if (dealTermUserName == null) {
			dealTermUserName = "";
		}

		String templeteId = request.getParameter("templeteId");
		String formApp = request.getParameter("formApp");

		String formName = request.getParameter("form");
		String operationName = request.getParameter("operationName");
		String operationm = request.getParameter("operationm");

		Map<Long, String> selectedFormViewMap = new HashMap<Long, String>();
		Map<String, String> selectedFormViewOperationMap = new HashMap<String, String>();
		// Each "viewId|operationId" entry is stored whole in one map and by numeric view id in the
		// other; a non-numeric view id throws.
		if (Strings.isNotBlank(operationm) && !"null".equals(operationm) && !"undefined".equals(operationm)) {
			String[] operations = operationm.split(",");
			if (operations != null) {
				String[] viewAndOperation;
				for (int i = 0; i < operations.length; i++) {
					String formViewOperation = operations[i];
					if (Strings.isNotBlank(formViewOperation)) {
						selectedFormViewOperationMap.put(formViewOperation, formViewOperation);
						viewAndOperation = formViewOperation.split("[|]");
						if (viewAndOperation != null) {
							String viewId = viewAndOperation[0];
							selectedFormViewMap.put(Long.parseLong(viewId), viewId);
							String operationId = viewAndOperation[1];
						}
					}
				}
			}
		}
		mav.addObject("selectedFormViewMap", selectedFormViewMap);
		mav.addObject("selectedFormViewOperationMap", selectedFormViewOperationMap);
		// The operation is mapped to its newest id, and when its authority bean exists the form
		// name is replaced by that view's id, so both describe the current form view.
		if (Strings.isNotBlank(operationName) && Strings.isNotBlank(formApp) 
				&& !"null".equals(operationName) && !"null".equals(formApp)) {
			long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), Long.parseLong(operationName));
			operationName = String.valueOf(operationIdNew);
			FormAuthViewBean favb = formCacheManager.getAuth(operationIdNew);
			if (favb != null) {

				long formViewId = favb.getFormViewId();
				formName = String.valueOf(formViewId);
			}
		}

		// A usable form app id is anything other than null, "", "null", "undefined", "-1" and "0";
		// such a node is always handled as app "form".
		boolean isFormTemplate = formApp != null && !"".equals(formApp) && !"null".equals(formApp) && !"undefined".equals(formApp)
				&& !"-1".equals(formApp) && !"0".equals(formApp);
		
		if(isFormTemplate){
			appName="form";
		}
		
		boolean isFromTemplete = false;
		if(Strings.isNotBlank(templeteId)){
			isFromTemplete = true;
		}
		Boolean _isTemplete=false;
		if("true".equals(isTemplete)){
			_isTemplete = true;
		}
		
		// A blank or unparsable case id becomes -1.
		Long caseId=-1L;
		if(caseIdStr!=null && !"".equals(caseIdStr.trim())){
			try{
				caseId = Long.parseLong(caseIdStr);
			}catch(Throwable e){
				caseId = -1l;
			}
		}else{
			caseId = -1l;
		}
		
		// The node counts as template-related when it is a template or was opened from one.
		boolean isTempleteFlag = _isTemplete||isFromTemplete;		
		
		//流程权限列表
		List<NodeAuthorityVO> nodeAuthorityList = workFlowDesignerManager.getNodeAuthorityList(appName,subAppName,policyId,flowPermAccountId,nodeId,false,isTempleteFlag,
				isFormTemplate && Utils.isLong(formApp) ? Long.valueOf(formApp) : null);
		//限期
		List<NodeDeadlineTimeVO> nodeDeadlineTimeList = workFlowDesignerManager.getNodeDeadlineTimeList(appName, caseId);
		//提醒时长获取
		String defaultTolerantModel = ReqUtil.getString(request, "tolerantModel");
		List<NodeRemindTimeVO> nodeRemindTimeList = workFlowDesignerManager.getNodeRemindTimeList(appName, caseId);

		//表单
		List<NodeBindFormViewBO> nodeBindFormViewList = null;
		String formFieldString ="";
		Map<Long, NodeBindFormViewBO> nodeBindMutiFormViewMap = new HashMap<Long, NodeBindFormViewBO>();
		List<FormViewBean> views = new ArrayList<FormViewBean>();
		// The empty map and list are handed to the manager, then put into the model as they stand
		// after the call.
		if(isFormTemplate){//如果是普通表单，则设置节点绑定表单下拉列表框的值；如果不是表单则不处理
		
			nodeBindFormViewList = workFlowDesignerManager.getNodeBindFormViewList(appName, caseId, formName,nodeId, formApp,nodeBindMutiFormViewMap,views);	
			//表单字段获取
			formFieldString = workFlowDesignerManager.getFormFieldOptionString(formField, formApp, false);
		}
		boolean isShowMatchScope=false;
		boolean isRootPost=false;
		boolean isGroupVersion=false;
		// The match scope block is shown only for a template node in state "1" whose party is a
		// post.
		if(_isTemplete&& "1".equals(nodeState)&&"Post".equals(partyType)){
			isShowMatchScope=true;
			isRootPost = workFlowDesignerManager.isRootPost("Account", partyType, partyId);
		}
		isGroupVersion = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
		String disable0 = "";
		String disable1 = "";
		// Start nodes and states "2" and "7" disable both controls; in every other case disable1
		// comes from the manager instead.
		if("StartNode".equals(nodeType)||"2".equals(nodeState)||"7".equals(nodeState)){
			disable0="disabled";
			disable1 = "disabled";
		}
		if(!(Strings.isBlank(disable1)) || "2".equals(nodeState) || "7".equals(nodeState)){
		
		}else{
			disable1 = workFlowDesignerManager.isNodePlicyEnable(appName, subAppName);
		}

		boolean disable2 = workFlowDesignerManager.isShowNodePolicyExplain(appName,subAppName);
		String nodePolicyExplainUrl = workFlowDesignerManager.getNodePolicyExplainUrl(appName,subAppName);

		
		// flag1 marks a non-template node in state "1" whose party is not a user; flag2 marks a
		// template-related node in state "1".
		boolean flag1 = false; //非模板
		if( !_isTemplete  && !isFromTemplete && !"user".equals(partyType)&&"1".equals(nodeState)){
			flag1 =true;
		}
		
		boolean flag2 = false;//是模版相关的
		if( (_isTemplete || isFromTemplete) && "1".equals(nodeState) ){
			flag2 = true;
		}
		
		String processModeDisable = "disabled";
		String processModeDisableClass = "class=\"bg_color_gray\"";
		String singleChecked = "";
		String allChecked = "";
		String multipleChecked = "";
		
		String competitionChecked = "";
	     
		// The process mode radios are editable only in editor mode, on a non-start node, and when
		// the node has no new flow.
		if(  ("true".equals(isEditor)&&!"StartNode".equals(nodeType))  && !"true".equals(hasNewflow)){
			processModeDisable = "";
			processModeDisableClass = "";
		}
		
		// At most one mode is checked, since processMode holds one value; an unknown mode checks
		// none.
		if("single".equals(processMode)){
			singleChecked = "checked";
		}
		
		if("all".equals(processMode)){
			allChecked = "checked";
		}
		
		if("multiple".equals(processMode)){
			multipleChecked = "checked";
		}
		
		
		if("competition".equals(processMode)){
			competitionChecked = "checked";
		}
		
		String matchScope2Checked = "";
		String matchScope5Checked = "";
		String matchScope1Checked = "";
		String matchScope1AChecked = "";
		
		String matchScope3Checked = "";
		String matchScope4Checked = "";
		
		// Scope "1" checks two radios, the plain one and its ".A" variant.
		if("2".equals(matchScope)){
			matchScope2Checked = "checked";
		}else if("5".equals(matchScope)){
			matchScope5Checked = "checked";
		}else if("1".equals(matchScope)){
			matchScope1Checked = "checked";
			matchScope1AChecked = "checked";
		}else if("3".equals(matchScope)){
			matchScope3Checked = "checked";
		}else if("4".equals(matchScope)){
			matchScope4Checked = "checked";
		}
		
		String formAndOperationDisable = "";
		// Nodes in state "2" or "7" cannot change their form or operation.
		if("2".equals(nodeState) || "7".equals(nodeState)){
			formAndOperationDisable = "disabled";
		}
		
		String formqsFlag = "disabled";
		// Query and statistics binding is enabled only in scene "0".
		if("0".equals(scene)){
			formqsFlag = "";
		}
		
		mav.addObject("formqsFlag", formqsFlag);
		
		// Built after the mapping above, so e.g. view 11 and operation 22 give "11|22"; unset
		// parts appear as "null".
		String currentFormOperation = new StringBuilder().append(formName)
						.append("|").append(operationName).toString();
		
		// A map with one entry is cleared, so the multi view choice appears only when two or more
		// views exist.
		if (nodeBindMutiFormViewMap != null && nodeBindMutiFormViewMap.size() == 1) {
			nodeBindMutiFormViewMap.clear();
		}

		boolean isMatchup = true;
		// Department manager or leader parties cannot use match-up.
		if(partyId!=null && (partyId.indexOf("ManageDep")>-1 || partyId.indexOf("LeaderDep")>-1)){
			isMatchup = false;
		}
		
		mav.addObject("queryType","query");//选项，已选项的值的枚举
		mav.addObject("statisticsType", "statistics");
		
		Long formAppId = -1L;
		if(isFormTemplate){
			try{
				formAppId = Long.parseLong(formApp);
			}catch(NumberFormatException e){
				logger.info("表单id不存在或不正确，id="+formApp, e);
			}
		}
		String queryIds = ReqUtil.getString(request,"queryIds", "");
		String statisticsIds = ReqUtil.getString(request,"statisticsIds", "");
		
		String queryIdsText ="";
		String statisticsIdsText ="";
		if(formAppId!=-1L){//流程属性中兼容老表单的情况
			boolean isNewFormBean = Utils.isNewFormBean(formAppId, formManager);
			Long qsFormId = formAppId;
			if(isNewFormBean)
				qsFormId = null;//新版表单传入null，旧版表单传入formId
			if(queryIds!=null && !"".equals(queryIds.trim())){
				Long[] ids = Utils.stringToLongArray(queryIds, ",");
				queryIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("query", qsFormId, ids);
			}
			if(statisticsIds!=null && !"".equals(statisticsIds.trim())){
				Long[] ids = Utils.stringToLongArray(statisticsIds, ",");
				statisticsIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("statistics", qsFormId, ids);
			}
		}
		
		// Placeholders look like "<text>" and become "" when binding is disabled.
		String queryDefaultValue ="<"+ResourceUtil.getString("workflow.designer.node.plseq")+">";
		String statisticsDefaultValue = "<"+ResourceUtil.getString("workflow.designer.node.plses")+">";
		if("disabled".equals(formqsFlag)){
			queryDefaultValue ="";
			statisticsDefaultValue ="";
		}
		
		
		queryIdsText = Utils.stringIfNullToDefault(queryIdsText, queryDefaultValue);
		statisticsIdsText = Utils.stringIfNullToDefault(statisticsIdsText, statisticsDefaultValue);
		// Whenever the text ends up equal to the placeholder, the ids are cleared too, so ids with
		// no resolved text are not echoed back.
		if(queryIdsText.equals(queryDefaultValue)){
			queryIds="";
		}
		if(statisticsIdsText.equals(statisticsDefaultValue)){
			statisticsIds="";
		}
		
		mav.addObject("queryIds", queryIds);
		mav.addObject("statisticsIds", statisticsIds);
		mav.addObject("queryIdsText", queryIdsText);
		mav.addObject("statisticsIdsText", statisticsIdsText);
		
		
		mav.addObject("defaultTolerantModel", defaultTolerantModel);
		
		mav.addObject("isMatchup", isMatchup);
		mav.addObject("nodeBindMutiFormViewMap", nodeBindMutiFormViewMap);
		mav.addObject("views", views);
		mav.addObject("nodeAuthorityList", nodeAuthorityList);
		mav.addObject("nodeDeadlineTimeList", nodeDeadlineTimeList);
		mav.addObject("nodeRemindTimeList", nodeRemindTimeList);
		mav.addObject("nodeBindFormViewList", nodeBindFormViewList);
		mav.addObject("nodeName", nodeName);
		mav.addObject("policyId", policyId);
		mav.addObject("dealTerm", dealTerm);
		mav.addObject("remindTime", remindTime);
		mav.addObject("processMode", processMode);
		mav.addObject("isTemplete", isTemplete);
		mav.addObject("isFromTemplete", isFromTemplete);
		mav.addObject("formApp", formApp);
		mav.addObject("form", formName);
		mav.addObject("operationName", operationName);
		mav.addObject("nodeType", nodeType);
		mav.addObject("isEditor", isEditor);
		mav.addObject("nodePolicyName", nodePolicyName);
		mav.addObject("partyType", partyType);
		mav.addObject("partyId", partyId);
		mav.addObject("formField", formField);
		mav.addObject("nodeId", nodeId);
		mav.addObject("dealTermType", dealTermType);
		mav.addObject("dealTermUserId", dealTermUserId);
		mav.addObject("dealTermUserName", dealTermUserName);
		mav.addObject("matchScope", matchScope);
		mav.addObject("isShowApplyToAll", isShowApplyToAll);
		mav.addObject("isShowMatchScope", isShowMatchScope);
		mav.addObject("isRootPost", isRootPost);
		mav.addObject("isGroupVersion", isGroupVersion);
		mav.addObject("formFieldString", formFieldString);
		mav.addObject("flag1", flag1);
		mav.addObject("flag2", flag2);
		mav.addObject("disable0", disable0);
		mav.addObject("disable1", disable1);
		mav.addObject("disable2", disable2);
		mav.addObject("nodePolicyExplainUrl", nodePolicyExplainUrl);
		mav.addObject("processModeDisable", processModeDisable);
		mav.addObject("processModeDisableClass", processModeDisableClass);
		mav.addObject("singleChecked", singleChecked);
		mav.addObject("allChecked", allChecked);
		mav.addObject("multipleChecked", multipleChecked);
		mav.addObject("competitionChecked", competitionChecked);
		
		mav.addObject("matchScope2Checked", matchScope2Checked);
		mav.addObject("matchScope5Checked", matchScope5Checked);
		mav.addObject("matchScope1Checked", matchScope1Checked);
		mav.addObject("matchScope3Checked", matchScope3Checked);
		mav.addObject("matchScope4Checked", matchScope4Checked);
		mav.addObject("matchScope1AChecked", matchScope1AChecked);
		mav.addObject("isFormTemplate", isFormTemplate);
		mav.addObject("formAndOperationDisable", formAndOperationDisable);
		mav.addObject("currentFormOperation", currentFormOperation);
		mav.addObject("caseId", caseId);
		mav.addObject("_isTemplete", _isTemplete);
		mav.addObject("hasNewflow", hasNewflow);
		mav.addObject("desc", desc);
		mav.addObject("nodeState",nodeState);
		mav.addObject("isProIncludeChild",isProIncludeChild);//是否是表单底层包含子流程
		boolean isFormAdvanced = AppContext.hasPlugin("formAdvanced");
		mav.addObject("scene", scene);
		mav.addObject("isFormAdvanced", isFormAdvanced);
		mav.addObject("appName", appName);
		mav.addObject("flowPermAccountId", flowPermAccountId);
		
		String rup = request.getParameter("rup");
		String pup = request.getParameter("pup");
		String na = request.getParameter("na");
		
		mav.addObject("rup", rup);
		mav.addObject("pup", pup);
		mav.addObject("na", na);
		//高级设置是否显示
		mav.addObject("isShowAdvancedSetting",!WorkflowEventManager.isEmptyEventMangerMap());
		
		// An app manager must be registered for appName, which is "form" for every form template.
		boolean isShowNodeDeadLine = WorkFlowAppExtendInvokeManager.getAppManager(appName).isShowNodeDeadLine(subAppName);
        mav.addObject("isShowNodeDeadLine", isShowNodeDeadLine);
		
		return mav;
	}

    /**
     * Builds the automatic branch setting page; which form id it gets and whether the app's own
     * branch tab is shown depend on the app.
     */
    public ModelAndView showWorkflowBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String appName = request.getParameter("appName");
        String linkId = request.getParameter("linkId");
        String isNew = request.getParameter("isNew");
        String subAppName = request.getParameter("subAppName");
        String urlParams = request.getParameter("urlParams");
        String conditionBase = request.getParameter("conditionBase");
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowAutoBranchSetting");
        FormBean currentEditFormBean = formManager.getEditingForm();
        // The editor's form is used only when it is the form asked for; otherwise the saved form
        // is loaded.
        if (currentEditFormBean == null || !currentEditFormBean.getId().equals(formApp)) {
            currentEditFormBean = FormService.getForm(formApp);
        }
        if (ApplicationCategoryEnum.form.name().equals(appName)) {
            mav.addObject("formApp", formApp.toString());
        } else if (ApplicationCategoryEnum.edoc.name().equals(appName) || "signReport".equals(appName)
                || "recEdoc".equals(appName) || "sendEdoc".equals(appName) || "info".equals(appName)) {
            // Document apps use the wendan id; a missing value, "-1" or "1" becomes a fixed id,
            // which also serves as formApp.
            String wendanId = ReqUtil.getString(request, "wendanId", "-1");
            if (wendanId == null || "".equals(wendanId) || "-1".equals(wendanId) || "1".equals(wendanId)) {
                wendanId = "-9041135842916547046";
            }
            mav.addObject("formApp", wendanId);
            mav.addObject("wendanId", wendanId);
        }
        mav.addObject("appName", appName);
        mav.addObject("linkId", linkId);
        mav.addObject("isNew", isNew);
        mav.addObject("conditionBase", conditionBase);
        boolean isShowBranchTab = true;
        // With a usable sub-app name the manager decides the tab, and a blank name or URL always
        // hides it.
        if (Strings.isNotBlank(subAppName) && !"null".equals(subAppName.trim())
                && !"undefined".equals(subAppName.trim())) {
            isShowBranchTab = workFlowDesignerManager.isShowBranchTab(appName.trim(), subAppName.trim());
            String branchTabName = workFlowDesignerManager.getBranchTabName(appName.trim(), subAppName.trim());
            String branchTabUrl = workFlowDesignerManager.getBranchTabUrl(appName.trim(), subAppName.trim(), urlParams);
            if (Strings.isBlank(branchTabName) || Strings.isBlank(branchTabUrl)) {
                isShowBranchTab = false;
            }
            mav.addObject("branchTabName", branchTabName);
            mav.addObject("branchTabUrl", branchTabUrl);
        } else if (ApplicationCategoryEnum.collaboration.name().equals(appName)) {
            // Collaboration never shows the app's branch tab.
            isShowBranchTab = false;
        } else if (ApplicationCategoryEnum.info.name().equals(appName)) {
            String infoSubAppName = subAppName == null ? "" : subAppName.trim();
            isShowBranchTab = workFlowDesignerManager.isShowBranchTab(appName.trim(), infoSubAppName);
            String branchTabName = workFlowDesignerManager.getBranchTabName(appName.trim(), infoSubAppName);
            String branchTabUrl = workFlowDesignerManager.getBranchTabUrl(appName.trim(), infoSubAppName, urlParams);
            if (Strings.isBlank(branchTabName) || Strings.isBlank(branchTabUrl)) {
                isShowBranchTab = false;
            }
            mav.addObject("branchTabName", branchTabName);
            mav.addObject("branchTabUrl", branchTabUrl);
        }
        mav.addObject("isShowBranchTab", isShowBranchTab);
        return mav;
    }

    public ModelAndView showWorkflowOrgBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowOrgBranchSetting");
        String conditionBase = request.getParameter("conditionBase");
        // Group editions may offer more scopes, so the flag goes to the view.
        boolean isGroup = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
        // The level label key is "org.post.label" plus the current suffix.
        String levelName = ResourceUtil.getString(new StringBuilder("org.post.label").append(Functions.suffix())
                .toString());
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("isGroup", isGroup);
        mav.addObject("levelName", levelName);
        mav.addObject("conditionBase", conditionBase);
        return mav;
    }

    public ModelAndView showWorkflowFormBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchSetting");
        String formApp = request.getParameter("formApp");
        // The form currently being edited for formApp, as the manager resolves it.
        FormBean formBean = workFlowDesignerManager.getCurrentEditingForm(formApp);
        boolean isA6 = false;
        ProductEditionEnum edition = ProductEditionEnum.getCurrentProductEditionEnum();
        // Three editions count as A6.
        if (ProductEditionEnum.a6.equals(edition) || ProductEditionEnum.a6s.equals(edition)
                || ProductEditionEnum.a6u8.equals(edition)) {
            isA6 = true;
        }
        mav.addObject("isA6", isA6);
        mav.addObject("hasUserDefinedFunction", UserDefinedFunctionUtil.hasFunction());
        List<String[]> fieldList = null;
        List<FormFieldBean> fieldBeanList = new ArrayList<>();
        if (formBean != null) {
            List<FormTableBean> tableList = formBean.getTableList();
            int index = 1;
            // Sub-tables are numbered 1, 2, ... in table order, the main table gets ""; for tables
            // main, sub, sub the flags are "", "1", "2". The flag is written onto the form's own
            // field beans.
            for (FormTableBean tempFormTableBean : tableList) {
                List<FormFieldBean> temp = tempFormTableBean.getFields();
                String flag = "";
                if (!tempFormTableBean.isMainTable()) {
                    flag = String.valueOf(index);
                    index++;
                }
                if (temp != null && !temp.isEmpty()) {
                    for (FormFieldBean tempf : temp) {
                        tempf.putExtraAttr("NotMasterTableFlag", flag);
                    }
                    fieldBeanList.addAll(temp);
                }
            }
        }
        if (formBean != null) {
            fieldList = FormFieldDisplayUtil.getDisplayFormField(fieldBeanList, formBean);
        }
        // An empty or null JSON result becomes "[]" so the view always gets an array.
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(fieldBeanList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("fieldList", fieldList);
        return mav;
    }

    public ModelAndView showWorkflowEdocBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String appName = request.getParameter("appName");
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEdocBranchSetting");
        // Read without a default.
        long wendanId = ReqUtil.getLong(request, "wendanId");
        List<FormFieldBean> fieldList = null;
        WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
        if (validateManager != null) {
            // The app's extension manager supplies the elements; with no manager registered the
            // list is empty.
            fieldList = validateManager.getElementById(wendanId);
        } else {
            fieldList = new ArrayList<>();
        }
        // Added before the loop below, but it is the same list, so the view sees the display names
        // filled in.
        mav.addObject("fieldList", fieldList);
        if (fieldList != null && fieldList.size() > 0) {
            for (FormFieldBean field : fieldList) {
                // A field without a display name shows its name.
                if (field != null && field.getDisplay() == null) {
                    field.setDisplay(field.getName());
                }
            }
        }
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(fieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("appName", appName);
        return mav;
    }

    public ModelAndView showWorkflowEdocBranchEnumPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEdocBranchEnum");
        long enumId = ReqUtil.getLong(request, "enumId");
        // An unknown enum id adds nothing to the model.
        CtpEnum elementEnum = enumManagerNew.getEnum(enumId);
        if (elementEnum != null) {
            String enumLabel = elementEnum.getDescription();
            // i18n flag 1 means the description is a resource key and is translated.
            if (elementEnum.getI18n() != null && elementEnum.getI18n().intValue() == 1) {
                enumLabel = ResourceUtil.getString(enumLabel);
            }
            mav.addObject("enum", elementEnum);
            mav.addObject("enumLabel", enumLabel);
            List<CtpEnumItem> elementCtpEnumItemList = enumManagerNew.getFirstLevelItemsByEmumId(enumId);
            List<CtpEnumItem> realShowItemList = null;
            if (elementCtpEnumItemList != null && elementCtpEnumItemList.size() > 0) {
                realShowItemList = new ArrayList<>(elementCtpEnumItemList.size());
                for (CtpEnumItem item : elementCtpEnumItemList) {
                    // Only items in state 1 are listed; a translated label replaces the stored one
                    // only when non-blank. The items are changed in place.
                    if (item != null && item.getState() != null && item.getState().intValue() == 1) {
                        String label = item.getShowvalue();
                        String newLabel = label;
                        if (item.getI18n() != null && item.getI18n().intValue() == 1) {
                            newLabel = ResourceUtil.getString(newLabel);
                        }
                        if (newLabel != null && !"".equals(newLabel.trim())) {
                            item.setShowvalue(newLabel);
                        }
                        realShowItemList.add(item);
                    }
                }
            }
            // Stays null when the enum has no first-level items.
            mav.addObject("enumItemList", realShowItemList);
        }
        return mav;
    }

    public ModelAndView listOrg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/workflow/workflowOrgBranchSelectOrg");
        String orgValue = request.getParameter("orgType");
        String addBracket = request.getParameter("addBracket");
        String isFormData = request.getParameter("isFormData");
        String messageKey = "";
        // Always "", so the level and member label keys are used without a suffix.
        String suffix = "";
        // Departments and unknown types keep 1; each other type gets its own number, e.g. "Team"
        // gives 2 and "LoginAccount" gives 9. An unknown type also leaves an empty message key.
        int orgType = 1;
        if ("Department".equals(orgValue)) {
            messageKey = "org.department.label";
        } else if ("Team".equals(orgValue)) {
            messageKey = "org.team.label";
            orgType = 2;
        } else if ("Post".equals(orgValue)) {
            messageKey = "org.post.label";
            orgType = 3;
        } else if ("Level".equals(orgValue)) {
            messageKey = new StringBuilder("org.level.label").append(suffix).toString();
            orgType = 4;
        } else if (OrgConstants.RelationshipType.Member_Post.equals(orgValue)) {
            messageKey = "org.secondPost.label";
            orgType = 5;
        } else if ("Member".equals(orgValue)) {
            messageKey = "org.member.label";
            orgType = 6;
        } else if ("Account".equals(orgValue)) {
            messageKey = "org.account.label";
            orgType = 7;
        } else if ("Role".equals(orgValue)) {
            messageKey = "org.role.label";
            orgType = 8;
        } else if ("LoginAccount".equals(orgValue)) {
            messageKey = "workflow.branchGroup.1.3";
            orgType = 9;
        }
        String belongLevlLabel = new StringBuilder("org.mamber_form.belongLevl.label").append(suffix).toString();
        String concurrentLevlLabel = new StringBuilder("org.mamber_form.concurrentLevl.label").append(suffix).toString();
        mv.addObject("messageKey", ResourceUtil.getString(messageKey));
        mv.addObject("belongLevlLabel", ResourceUtil.getString(belongLevlLabel));
        mv.addObject("concurrentLevlLabel", ResourceUtil.getString(concurrentLevlLabel));
        mv.addObject("org", orgValue);
        mv.addObject("orgType", orgType);
        mv.addObject("addBracket", addBracket);
        mv.addObject("isFormData", isFormData);
        boolean isGroup = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
        mv.addObject("isGroup", isGroup);
        return mv;
    }

    public ModelAndView showWorkflowBranchMoreOption(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String readonly = request.getParameter("readonly");
        String linkId = request.getParameter("linkId");
        String branchDescLabel = "workflow.branch.desc";
        // A null readonly or the value "true" keeps the base key; any other value appends
        // ".label".
        if (readonly != null && !"true".equals(readonly.trim())) {
            branchDescLabel = new StringBuilder(String.valueOf(branchDescLabel)).append(".label").toString();
        }
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowBranchMoreOption");
        mav.addObject("readonly", readonly);
        mav.addObject("linkId", linkId);
        mav.addObject("branchDescTitle", ResourceUtil.getString(branchDescLabel));
        return mav;
    }

    public ModelAndView showWorkflowFormBranchExistSlave(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchExistSlave");
        String formApp = request.getParameter("formApp");
        String formsonId = request.getParameter("formsonId");
        String formShortName = request.getParameter("formShortName");
        FormBean formBean = formManager.getEditingForm();
        if (formBean == null) {
            // formApp must then be numeric.
            formBean = FormService.getForm(Long.parseLong(formApp));
        }
        List<String[]> slaveFieldList = null;
        List<FormFieldBean> tempList = new ArrayList<>(0);
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            if (fieldList != null && fieldList.size() > 0) {
                for (FormFieldBean field : fieldList) {
                    // The owner table name is lower-cased before the comparison, so formsonId must
                    // come in lower case to match.
                    if (field != null && formsonId.equals(field.getOwnerTableName().toLowerCase())) {
                        tempList.add(field);
                    }
                }
                // slaveFieldList stays null when the form has no fields; the JSON below is built
                // from the matched list either way.
                slaveFieldList = FormFieldDisplayUtil.getDisplayFormField(tempList, formBean);
            }
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(tempList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }

    public ModelAndView dateOrDatetimeCal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfDateOrDateTimeCal");
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);
        String formsonId = ReqUtil.getString(request, "formsonId", "");
        String formShortName = ReqUtil.getString(request, "formShortName", "");
        String type = ReqUtil.getString(request, "type", "");
        FormBean formBean = formManager.getEditingForm();
        if (formBean == null) {
            formBean = FormService.getForm(formApp);
        }
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formBean != null) {
            // A blank formsonId means the main table; otherwise only fields of that table count.
            boolean isMain = formsonId == null || "".equals(formsonId.trim());
            String ownerTableName = formsonId;
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            slaveFieldList = new ArrayList<>();
            if (fieldList != null && fieldList.size() > 0) {
                // "date" accepts date and datetime fields, "datetime" only datetime fields; any
                // other type, including the "" default, lists nothing.
                if (type.equals("date")) {
                    for (FormFieldBean field : fieldList) {
                        FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field,
                                formBean);
                        if (!FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType)
                                && !FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)) {
                            continue;
                        }
                        // In main mode master fields are taken at once; any other field needs an
                        // owner table equal to formsonId.
                        if (isMain && field.isMasterField()) {
                            slaveFieldList.add(field);
                            continue;
                        }
                        if (field.getOwnerTableName().equals(ownerTableName)) {
                            slaveFieldList.add(field);
                        }
                    }
                } else if (type.equals("datetime")) {
                    for (FormFieldBean field : fieldList) {
                        FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field,
                                formBean);
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)) {
                            if (isMain && field.isMasterField()) {
                                slaveFieldList.add(field);
                                continue;
                            }
                            if (field.getOwnerTableName().equals(ownerTableName)) {
                                slaveFieldList.add(field);
                            }
                        }
                    }
                }
            }
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    
    /**
     * 跳转：获取数值字段
     */
    public ModelAndView getMod(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfGetMod");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            // The numeric fields are chosen by FormFieldDisplayUtil with the target field as
            // reference; a missing target is passed as null.
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            slaveFieldList = FormFieldDisplayUtil.getNumberField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：获取日期
     */
    public ModelAndView getDate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfGetDate");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
		if(formBean==null){
		    formBean = FormService.getForm(formApp); //取得已保存的表单			
		}

        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            // The target's name and owner table drive the filter; a missing target gives "" and
            // null, so no field is skipped and only main-mode master fields can match.
            String targetName = targetFieldBean == null ? "" : targetFieldBean.getName();
            slaveFieldList = new ArrayList<FormFieldBean>();
            boolean isMain = formsonId == null || "".equals(formsonId.trim());
            String ownerTableName = targetFieldBean == null ? null : targetFieldBean.getOwnerTableName();
            // Only date fields other than the target itself are kept: master fields in main mode,
            // else fields of the target's own table (not formsonId's), e.g. a sub-table date
            // target lists the other date fields of that sub-table.
            for (FormFieldBean field : fieldList) {
                if (field.getName().equals(targetName)) { //跳过自身字段
                	
                }else{
                	com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                    if (com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType)) {
                        if (isMain && field.isMasterField()) {
                            slaveFieldList.add(field);
                        } else if (field.getOwnerTableName().equals(ownerTableName)) { //同一张子表
                            slaveFieldList.add(field);
                        }
                    }
                }
            }
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }     
		
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：其它类型转为字符串
     */
    public ModelAndView otherTypeToStringType(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfOtherTypeToStringType");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
    	
    	List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            // Fields of the same type as the target field, as FormFieldDisplayUtil decides.
            slaveFieldList = FormFieldDisplayUtil.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：流程表单分支（除某些函数外）
     */
    public ModelAndView showWorkflowFormBranchInExcludeFunction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchIExcludeFunction");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            // Same lookup as otherTypeToStringType; only the view differs.
            slaveFieldList = FormFieldDisplayUtil.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }

    /**
	 * 退回操作
	 */
    public ModelAndView stepBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String workitemId = request.getParameter("workitemId");
		String caseId = request.getParameter("caseId");
		String processId = request.getParameter("processId");
		String currentUserId = request.getParameter("currentUserId");
		String currentAccountId = request.getParameter("currentAccountId");
		String appName = request.getParameter("appName");
		
		String selectTargetNodeId = request.getParameter("theStepBackNodeId");
		String submitStyle = request.getParameter("submitStyle");
		String currentActivityId = request.getParameter("activityId");
		  
		// Same acting check as doWorkItemFinish, before any engine call.
		checkActing(appName, workitemId, currentUserId);
		WorkflowBpmContext context = new WorkflowBpmContext();
		context.setCurrentWorkitemId(Long.parseLong(workitemId));
		context.setCaseId(Long.parseLong(caseId));
		context.setProcessId(processId);
		context.setCurrentUserId(currentUserId);
		context.setCurrentAccountId(currentAccountId);
		context.setCurrentActivityId(currentActivityId);
		context.setAppName(appName);
		// 设置跳转节点
		context.setSelectTargetNodeId(selectTargetNodeId);
		context.setSubmitStyleAfterStepBack(submitStyle);
		wapi.stepBack(context);
		
		RedirectView rv = new RedirectView(request.getContextPath()+"/workflow/designer.do?method=showWorkitemList&caseId="+caseId+"&processId="+processId+"&isTemplate=false");
		ModelAndView mav = new ModelAndView(rv);
		return mav;
	}
    
    /**
	 * 修改工作项状态为已读
	 */
	public ModelAndView readWorkItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String workitemId = request.getParameter("workitemId"); // 工作项ID
		String caseId = request.getParameter("caseId");
		String processId = request.getParameter("processId");
		
		// Marks the item read, then returns to the case's work item list.
		wapi.readWorkItem(Long.parseLong(workitemId));
		RedirectView rv = new RedirectView(request.getContextPath()+"/workflow/designer.do?method=showWorkitemList&caseId="+caseId+"&processId="+processId+"&isTemplate=false");
		ModelAndView mav = new ModelAndView(rv);
		return mav;
	}
	
	/**
	 * 流程条件（已选）的扩展
	 */
	public ModelAndView wfextend (HttpServletRequest request, HttpServletResponse response) throws Exception{
	    // Builds the extend condition page for non-form apps from the input type and operator
	    // type; the radio, same-type, other-operator and level-operator flags keep their initial
	    // values in this method.
	    ModelAndView mav = new ModelAndView("ctp/workflow/wfextend");
	    /** 参数 */
	    boolean isShowRadio = false;//是否展示单选框
	    boolean isShowSameType = false;//是否展示同类字段
	    boolean isShowDisignerByUser = false;//是否展示自定义
	    boolean isShowOperation = true; //是否展示操作符
	    boolean isHasOtherNotEqualOperator = false;//是否包含其它不等操作符
        boolean isHasLevelOperator = false;//是否包含级别操作符
        boolean isCanSetByExtend = true;//是否可以通过扩展设置流程条件
	    String type = "";//字段类型
	    String typeText = ""; //字段类型文本
	    String inputType = ReqUtil.getString(request, "inputType", "text");// 输入类型
	    String textType = ReqUtil.getString(request, "textType", "eqneq");// 操作符类型; eq 等于,neq不等于,include 包含,exclude不包含,hand 手动输入
	    String appName = ReqUtil.getString(request, "appName", "office"); // 模块应用名
	    /** end */
	    
	    FormFieldComBean.FormFieldComEnum inputTypeEnum = null;
	    // Only four input types are known; any other leaves the enum null and forces manual entry.
	    if ("text".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
	    } else if ("select".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
	    } else if ("member".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
	    } else if ("department".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
	    }
	    List<CtpEnumItem> enumList = null;
	    if(inputTypeEnum != null){
	        type = inputTypeEnum.getKey();
	        typeText = inputTypeEnum.getText();
	    }
	    WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
	    String first = "当前元素";
	    String second = "操作符";
	    String third = "表单域";
	    if (inputTypeEnum == null) {
	        textType = "hand";
	        isCanSetByExtend = false;
	    } else switch (inputTypeEnum) {
            case TEXT:
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                // Text operators are normalised: "eq" and "==" become "==", "neq" and "!=" become
                // "!="; include and exclude keep their names; each of these hides the operator
                // column, and any other value is left as given.
                if("eq".equals(textType) || "==".equals(textType)){
                    textType = "==";
                    isShowOperation = false;
                    typeText = "等于设置";
                }else if("neq".equals(textType) || "!=".equals(textType)){
                    textType = "!=";
                    isShowOperation = false;
                    typeText = "不等于设置";
                }else if("include".equals(textType)){
                    isShowOperation = false;
                    typeText = "包含设置";
                }else if("exclude".equals(textType)){
                    isShowOperation = false;
                    typeText = "不包含设置";
                }
                break;
            case SELECT:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                // Enum items are loaded only when a real enum id (not -1) is passed.
                Long enumId = ReqUtil.getLong(request, "enumId", -1L);
                if(enumId != null && !enumId.equals(-1L)){ //有枚举设置元素
                    enumList = enumManagerNew.getFirstLevelItemsByEmumId(enumId);
                }
                break;
            case EXTEND_MEMBER:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                break;
            case EXTEND_DEPARTMENT:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                break;
            default:
                textType = "hand";
                isCanSetByExtend = false;
                break;
            }
	    
	    // The default labels are used only when no extension manager is registered for the app;
	    // the third label depends on the final operator type.
	    if(validateManager != null){
	        first = validateManager.getHtmlText1();
	        second = validateManager.getHtmlText2();
	        third = validateManager.getHtmlText3(textType);
	    }
	    mav.addObject("first", first);//当前元素
	    mav.addObject("second", second);//操作符
	    mav.addObject("third", third); //表单域
	    mav.addObject("enumList", enumList);
	    mav.addObject("textType", textType);
	    mav.addObject("isShowRadio", isShowRadio);
	    mav.addObject("isShowSameType", isShowSameType);
	    mav.addObject("isShowDisignerByUser", isShowDisignerByUser);
	    mav.addObject("isShowOperation", isShowOperation);
	    mav.addObject("isHasOtherNotEqualOperator", isHasOtherNotEqualOperator);
	    mav.addObject("isHasLevelOperator", isHasLevelOperator);
        mav.addObject("isCanSetByExtend", isCanSetByExtend);
	    
	    mav.addObject("type", type);
	    mav.addObject("typeText", typeText);
	    return mav;
	}
    /**
     * Each array is built on first use by its accessor below and then reused; two threads racing
     * to build one produce equal contents.
     */
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue;
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue;

    /** the switch tables above: for each constant (by ordinal) its case number, 1 for the first constant, 2 for the second, ... */
    private static int[] switchTable(Enum<?>[] values) {
        // One slot per constant; three constants give [1, 2, 3].
        int[] table = new int[values.length];
        for (Enum<?> v : values) {
            table[v.ordinal()] = v.ordinal() + 1;
        }
        return table;
    }
    /**
     * Returns the cached table, building it on the first call.
     */
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum() {
        if ($SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum == null) {
            $SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum = switchTable(FormFieldComBean.FormFieldComEnum.values());
        }
        return $SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum;
    }
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue() {
        if ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue == null) {
            $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue = switchTable(FormRelationEnums.ViewAttrValue.values());
        }
        return $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue;
    }
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue() {
        if ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue == null) {
            $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue = switchTable(FormRelationEnums.ProjectViewAttrValue.values());
        }
        return $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue;
    }
    private static int[] $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue() {
        if ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue == null) {
            $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue = switchTable(FormRelationEnums.DepartmentViewAttrValue.values());
        }
        return $SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue;
    }

    /**
     * 表单的Extend分支条件规则设置
     * 
     * @see FormRelationEnums.ViewAttrValue
     */
    public ModelAndView formulaExtend(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Builds the extend branch condition page for a form field: it resolves the field,
        // following relations to the field they point at, and sets which controls, operators, enum
        // items and same-type fields the condition may use.
        ModelAndView mav = new ModelAndView(
                "ctp/workflow/formulaextend");
        boolean isShowRadio = false;
        boolean isShowSameType = false;
        boolean isShowDisignerByUser = false;
        boolean isShowOperation = true;
        boolean isHasOtherNotEqualOperator = false;// 是否有其他的逻辑判断符（“包含”、“不包含”）
        boolean isHasLevelOperator = false;// 是否有级别相关的逻辑判断符（“大于”、“小于”、“大于等于”、“小于等于”）
        boolean isCanSetByExtend = true;// 是否能以extend分支的方式设置
        String type = "";
        String typeText = "";
        // The editor's form is preferred; otherwise the form is loaded from the cache by the
        // formApp parameter.
        FormBean formBean = formManager.getEditingForm() == null ? formCacheManager
                .getForm(ReqUtil.getLong(request, "formApp", -1L))
                : formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        FormFieldBean sourceFieldBean = null;// 原始表单域对象Bean
        FormBean sourceFormBean = null;// 主表单对象
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList<String[]>();
        List<CtpEnumItem> enumList = null;
        // A missing form or field name throws; a field name that resolves to no field returns the
        // view with an empty model.
        if (formBean != null && Strings.isNotBlank(fieldName)) {

            // 是否是系统字段
            List<String> systemDataFieldList = FormulaEnums.SystemDataField.getSystemDataFieldForExtend();
            // System data fields get a synthetic VARCHAR field: creator compares as a member, the
            // create and modify dates as dates, and others keep the bean's default input type.
            if (systemDataFieldList.contains(fieldName)) {
				FormFieldBean sysFormField = new FormFieldBean();
				sysFormField.setDisplay(FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText());
				sysFormField.setFieldType(Enums.FieldType.VARCHAR.getKey());
				if (FormulaEnums.SystemDataField.creator.getKey().equals(fieldName)) {
					sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
				} else if (FormulaEnums.SystemDataField.createDate.getKey().equals(fieldName) || FormulaEnums.SystemDataField.modify_date.getKey().equals(fieldName)) {
					sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
				}
				currentFieldBean = sysFormField;
            } else {
            	currentFieldBean = formBean.getFieldBeanByName(fieldName);
            }

            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                sourceFieldBean = currentFieldBean;
                sourceFormBean = formBean;

                // Each pass handles the current source field; relation cases move the source to
                // the field they point at and set needLoop. Flags are never reset between passes,
                // so values set on an earlier field carry into the result.
                boolean needLoop = false;// 是否需要循环读取关联嵌套关联
                int level = 1;// 查询枚举值的级别
                do {
                    needLoop = false;// 先设置为false，如果到了关联分支，表示关联嵌套关联
                    type = sourceFieldBean.getInputTypeEnum().getKey();
                    typeText = sourceFieldBean.getInputTypeEnum().getText();
                    // The table maps an input type constant to its ordinal plus one, so case n is
                    // the constant with ordinal n-1; unlisted types fall to the default and cannot
                    // be set by extend.
                    switch ($SWITCH_TABLE$com$rentedex$ctp$form$bean$FormFieldComBean$FormFieldComEnum()[sourceFieldBean.getInputTypeEnum().ordinal()]) {
                        case 1 :
                        case 9 :
                            isCanSetByExtend = false;
                            // Such fields are not settable by extend, but timestamp and datetime
                            // storage still opens date or datetime comparisons.
                            if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        case 2 :
                            isCanSetByExtend = false;
                            break;
                        case 3 :
                            isShowDisignerByUser = true;
                            isShowOperation = false;
                            break;
                        case 4 :
                            isShowDisignerByUser = true;
                            enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId()); // 默认读取第一层
                            break;
                        case 5 :
                            isShowDisignerByUser = true;
                            // A field that takes only final children lists the last-level items;
                            // otherwise the first level.
                            if (sourceFieldBean.getIsFinalChild()) {// 优先判断是否选择的是最末级的枚举值
                                enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getEnumId());
                            } else {
                                enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId());
                            }
                            break;
                        case 6 :
                        case 7 :
                            isHasOtherNotEqualOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 12 : {// 关联
                            isShowDisignerByUser = true;
                            // Follows the relation to the target form's field; if the form or
                            // field is missing, the loop ends with the flags set so far.
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if (toFormBean != null) {
                                FormFieldBean toField = toFormBean.getFieldBeanByName(toFieldName);
                                if (toField != null) {
                                    needLoop = true;
                                    sourceFieldBean = toField;
                                    sourceFormBean = toFormBean;
                                }
                            }
                            break;
                        }
                        case 13 : {// 经过视图关联的变通
                            isShowDisignerByUser = true;
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                            FormBean tempFormBean = null;
                            // 如果查询的表单与当前表单是同一个则直接从内存中获取即可，否则重新读取
                            if (toFormApp.equals(sourceFormBean.getId())) {
                                tempFormBean = sourceFormBean;
                                FormFieldBean toField = tempFormBean.getFieldBeanByName(toFieldName);
                                if (toField != null) {
                                    if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())) {// 人员单选
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        // The view attribute key must resolve to a constant; its
                                        // ordinal plus one picks the case, and unlisted values
                                        // cannot be set by extend.
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ViewAttrValue()[viewAttrValue.ordinal()]) {
                                            case 1 :// 实际是当前登录人
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                break;
                                            case 3 :// 实际是当前登录单位
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                break;
                                            case 4 :// 实际是当前登录部门
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            case 5 :// 实际是当前登录人级别
                                                isHasLevelOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                break;
                                            case 6 :// 实际是当前登录人岗位
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                break;
                                            case 9 :// 性别
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                break;
                                            case 10 :
                                            case 17 :// 日期
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            case 19 :// 学历
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                break;
                                            case 20 :// 职务
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                break;
                                            case 21 :// 婚姻状况
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                break;
                                            default :// 实际是其他值
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
                                        isShowDisignerByUser = true;// 展示条件框
                                        isShowOperation = true;
                                        type = FormFieldComBean.FormFieldComEnum.RELATION.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.RELATION.getText();
                                        CtpEnumBean enumBean = enumManagerNew.getEnum(toField.getEnumId());
                                        List<CtpEnumItem> tempEnumList = null;
                                        tempEnumList = enumManagerNew.getFirstLevelItemsByEmumId(toField.getEnumId());
                                        // Enum type 4 takes the first level directly; otherwise
                                        // the list goes down one level per round, level times but
                                        // at most 8. With level 1, the children of the first-level
                                        // items are listed; a round that finds nothing leaves an
                                        // empty list and stops further rounds.
                                        if (enumBean != null && enumBean.getEnumtype().intValue() == 4) {
                                            enumList = tempEnumList;
                                        } else {
                                            for (int i = 0; i < level && i <= 7; i++) {
                                                if (tempEnumList != null && tempEnumList.size() > 0) {
                                                    enumList = new ArrayList<CtpEnumItem>();
                                                    List<Long> enumIdList = new ArrayList<Long>(tempEnumList.size());
                                                    List<CtpEnumItem> temp = null;
                                                    for (CtpEnumItem item : tempEnumList) {
                                                        enumIdList.add(item.getId());
                                                        temp = enumManagerNew.getEnumItemByRootId(enumIdList);
                                                        if (temp != null && temp.size() > 0) {
                                                            enumList.addAll(temp);
                                                        }
                                                        enumIdList.clear();
                                                    }
                                                    // 将新的值转入下次查询
                                                    tempEnumList = enumList;
                                                }
                                            }
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {// 视图关联的类型是关联
                                        // A relation to a relation counts one more level and loops
                                        // on the same form.
                                        level++;// 级别加1
                                        needLoop = true;// 用于递归；
                                        sourceFieldBean = toField;
                                        sourceFormBean = tempFormBean;
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())) {// 切入任务/切出任务
                                        isCanSetByExtend = false;
                                        type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                        // The storage type checked here is the source field's, not
                                        // the target's.
                                        if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())) {// 视图关联的类型是项目
                                        // The project view attribute comes from the source field's
                                        // relation and must resolve to a constant.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        FormRelationEnums.ProjectViewAttrValue viewType = FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$ProjectViewAttrValue()[viewType.ordinal()]) {
                                            case 1 :
                                            case 2 :
                                            case 7 :
                                            case 8 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                if (Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                } else if (Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                                }
                                                break;
                                            case 3 :
                                            case 4 :
                                            case 5 :
                                            case 6 :
                                                isCanSetByExtend = false;
                                                break;
                                            case 9 :
                                            case 10 :// 日期
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            default :
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    } else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())) {
                                        // 视图关联的类型是部门
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        // Department view attributes map the same way; only one of
                                        // them is comparable by extend.
                                        FormRelationEnums.DepartmentViewAttrValue viewType = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        switch ($SWITCH_TABLE$com$rentedex$ctp$form$modules$engin$relation$FormRelationEnums$DepartmentViewAttrValue()[viewType.ordinal()]) {
                                            case 1 :
                                            case 2 :
                                            case 3 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getText();
                                                break;
                                            case 4 :
                                            case 5 :
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                break;
                                            case 6 :// 部门
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            default :
                                                isCanSetByExtend = false;
                                                break;
                                        }
                                    }
                                }
                            } else {
                                tempFormBean = FormService.getForm(toFormApp);
                                if (tempFormBean != null) {
                                    FormFieldBean viewField = tempFormBean.getFieldBeanByName(viewFieldName);
                                    if (viewField != null) {
                                        needLoop = true;// 用于递归；
                                        sourceFieldBean = viewField;
                                        sourceFormBean = tempFormBean;
                                    }
                                }
                            }
                            break;
                        }
                        case 14 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 15 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 17 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 19 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 21 :
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 23 :
                            isHasLevelOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case 28 :
                            // Text fields are comparable only when their format type is an
                            // organisation, checkbox or project type; timestamp and datetime
                            // storage compare as date or datetime, and every other storage type
                            // cannot be set by extend.
                            if (sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                String formatType = sourceFieldBean.getFormatType();
                                // 只有formatType类型中属于组织模型相关的才继续
                                if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {// 当前登录人级别
                                    isHasLevelOperator = true;
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {// 当前登录人岗位
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {// 当前登录部门
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {// 当前登录单位
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {// 当前登录人
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {// CHECKBOX
                                    isShowDisignerByUser = true;
                                    isShowOperation = false;
                                    type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                } else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {// 项目
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                } else {
                                    isCanSetByExtend = false;// 一般文本不进行此处理
                                }
                            } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            } else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            } else {
                                isCanSetByExtend = false;
                            }
                            break;
                        default :// 不进行其他的处理
                            isCanSetByExtend = false;
                            break;
                    }
                } while (needLoop);

                // Same-type candidates are looked up for the original field, not the last one
                // followed; a failure is logged and leaves the list empty.
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>(0);
                if (isShowSameType) {
                    try {
                        sameTypeFieldList = FormFieldDisplayUtil.getTheSameTypeFormFieldNotText(formFieldList, currentFieldBean, formBean);
                    } catch (Exception e) {
                        logger.error("表单extend分之条件设置时，获取同类型的表单域失败！", e);
                    }
                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                }
                mav.addObject("fieldList", thisFormList);
                mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                mav.addObject("formField", currentFieldBean);
                List<CtpEnumItem> return_enumList = null;
                // Only items in state 1 are kept; an empty or null enum list gives null.
                if (enumList != null && !enumList.isEmpty()) {
                    return_enumList = new ArrayList<CtpEnumItem>();
                    for (int i = 0; i < enumList.size(); i++) {
                        CtpEnumItem ctpItem = enumList.get(i);
                        if (ctpItem.getState().intValue() == 1) {
                            return_enumList.add(ctpItem);
                        }
                    }
                }
                mav.addObject("enumList", return_enumList);
                mav.addObject("isShowRadio", isShowRadio);
                mav.addObject("isShowSameType", isShowSameType);
                mav.addObject("isShowDisignerByUser", isShowDisignerByUser);
                mav.addObject("isShowOperation", isShowOperation);
                mav.addObject("isHasOtherNotEqualOperator", isHasOtherNotEqualOperator);
                mav.addObject("isHasLevelOperator", isHasLevelOperator);
                mav.addObject("isCanSetByExtend", isCanSetByExtend);
                mav.addObject("type", type);
                mav.addObject("typeText", typeText);
            }
        } else {
            throw new BusinessException("没有找到表单控件!");
        }
        return mav;
    }

    /**
     * Builds the condition page for a multi-value organisation field, offering other fields of the
     * same table that hold its single-value or its own multi-value type.
     */
    public ModelAndView formulaExtendMulti(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/formulaextend_multi");
        String type = "";
        String typeText = "";
        boolean isCanSetByExtend = true;

        FormBean formBean = formManager.getEditingForm() == null ? this.formCacheManager.getForm(ReqUtil.getLong(request, "formApp", -1L)) : this.formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList();
        if (formBean != null && Strings.isNotBlank(fieldName)) {
            currentFieldBean = formBean.getFieldBeanByName(fieldName);
            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                FormFieldComEnum realType = FormFieldDisplayUtil.getRealType(currentFieldBean, formBean);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }

                String ownerTableName = currentFieldBean.getOwnerTableName();
                // single-value counterpart of the multi-value field type
                FormFieldComBean.FormFieldComEnum needType = null;
                // Only multi-value member, account, department, post and level fields qualify; any
                // other type cannot be set by extend.
                switch (realType) {
                    case EXTEND_MULTI_MEMBER:
                        needType = FormFieldComEnum.EXTEND_MEMBER;
                        break;
                    case EXTEND_MULTI_ACCOUNT:
                        needType = FormFieldComEnum.EXTEND_ACCOUNT;
                        break;
                    case EXTEND_MULTI_DEPARTMENT:
                        needType = FormFieldComEnum.EXTEND_DEPARTMENT;
                        break;
                    case EXTEND_MULTI_POST:
                        needType = FormFieldComEnum.EXTEND_POST;
                        break;
                    case EXTEND_MULTI_LEVEL:
                        needType = FormFieldComEnum.EXTEND_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                }

                if (isCanSetByExtend) {
                    List<FormFieldBean> sameTypeFieldList = new ArrayList();

                    // For a multi-member field in the main table, every other main-table field
                    // whose real type is member or multi-member is listed.
                    for(FormFieldBean field : formFieldList) {
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            FormFieldComEnum tempRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                            if (ownerTableName.equals(field.getOwnerTableName()) && (tempRealType.equals(needType) || tempRealType.equals(realType))) {
                                sameTypeFieldList.add(field);
                            }
                        }
                    }

                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                    mav.addObject("fieldList", thisFormList);
                    mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                    mav.addObject("formField", currentFieldBean);
                    mav.addObject("type", type);
                    mav.addObject("typeText", typeText);
                    mav.addObject("fieldName", fieldName);
                }

                // Added whenever the field was found; the field lists are added only when it is
                // settable.
                mav.addObject("isCanSetByExtend", isCanSetByExtend);
            }
        }

        return mav;
    }

    /**
     * The reverse of formulaExtendMulti: a single-value organisation field is offered the
     * multi-value fields of its own table.
     */
    public ModelAndView inFunc(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/in_func");
        String type = "";
        String typeText = "";
        boolean isCanSetByExtend = true;

        FormBean formBean = this.formManager.getEditingForm() == null ? this.formCacheManager.getForm(ReqUtil.getLong(request, "formApp", -1L)) : this.formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList();
        if (formBean != null && Strings.isNotBlank(fieldName)) {
            currentFieldBean = formBean.getFieldBeanByName(fieldName);
            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                FormFieldComEnum realType = FormFieldDisplayUtil.getRealType(currentFieldBean, formBean);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }

                String ownerTableName = currentFieldBean.getOwnerTableName();
                // multi-value counterpart of the single-value field type
                FormFieldComEnum needType = null;
                // Unlike the multi-value page, only the multi-value counterpart qualifies, not
                // fields of the field's own type.
                switch (realType) {
                    case EXTEND_MEMBER:
                        needType = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                        break;
                    case EXTEND_ACCOUNT:
                        needType = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                        break;
                    case EXTEND_DEPARTMENT:
                        needType = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                        break;
                    case EXTEND_POST:
                        needType = FormFieldComEnum.EXTEND_MULTI_POST;
                        break;
                    case EXTEND_LEVEL:
                        needType = FormFieldComEnum.EXTEND_MULTI_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                }

                if (isCanSetByExtend) {
                    List<FormFieldBean> sameTypeFieldList = new ArrayList();

                    for(FormFieldBean field : formFieldList) {
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            FormFieldComEnum tempRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                            if (ownerTableName.equals(field.getOwnerTableName()) && tempRealType.equals(needType)) {
                                sameTypeFieldList.add(field);
                            }
                        }
                    }

                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                    mav.addObject("fieldList", thisFormList);
                    mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                    mav.addObject("formField", currentFieldBean);
                    mav.addObject("type", type);
                    mav.addObject("typeText", typeText);
                    mav.addObject("fieldName", fieldName);
                }

                mav.addObject("isCanSetByExtend", isCanSetByExtend);
            }
        }

        return mav;
    }

    public ModelAndView showWorkFlowMatchResultPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/showWorkFlowMatchResultPage");
        return mav;
    }

    public ModelAndView showWorkFlowMultiPeopleSelectPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/showWorkFlowMultiPeopleSelectPage");
        return mav;
    }

    public ModelAndView advancedSetting(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEventAdvancedSetting");
        // The view shows the label of each registered event manager.
        Map<String, String> map = WorkflowEventManager.getWfEventManagerLabelMap();
        mav.addObject("eventManagerLabelMap", map);
        return mav;
    }

    public ModelAndView superNodeActionConfigTestPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/superNodeActionConfigTestPage");
        return mav;
    }

    /**
     * Injection setters; caseManager is needed by showDiagram and checkActing, and workTimeManager
     * by the node deadline calculation.
     */
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setCaseManager(CaseManager caseManager) {
        this.caseManager = caseManager;
    }

    public WorkTimeManager getWorkTimeManager() {
        return this.workTimeManager;
    }

    public void setWorkTimeManager(WorkTimeManager workTimeManager) {
        this.workTimeManager = workTimeManager;
    }

}
