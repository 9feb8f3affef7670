package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.vo.NodeAuthorityVO;
import com.rentedex.ctp.workflow.vo.NodeBindFormViewVO;
import com.rentedex.ctp.workflow.vo.NodeBindMutiFormViewVO;
import com.rentedex.ctp.workflow.vo.NodeDeadlineTimeVO;
import com.rentedex.ctp.workflow.vo.NodeRemindTimeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class WorkFlowDesignerController extends WorkFlowBaseController {

	private static final Log logger = LogFactory.getLog(WorkFlowDesignerController.class);
	
	private WorkFlowDesignerManager workFlowDesignerManager = null;
	private FormManager formManager;
	private FormCacheManager formCacheManager;

	public ModelAndView setWorkflowNodeProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReqUtil.getString(request, "processId", null);
		String nodeId = request.getParameter("nodeId");
		String partyId = request.getParameter("partyId");
		String partyType = request.getParameter("partyType");
		
		//跳转页面
		ModelAndView mav = null;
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

		String desc = request.getParameter("desc");	//备注
		if (desc == null) {
			desc = "";
		}
		desc = desc.trim();
		
		String nodeName = request.getParameter("nodeName");
		if (nodeName == null)
			nodeName = "";
		nodeName = Strings.unescape(nodeName);

		if ("split".equals(nodeName)) {
			return new ModelAndView("ctp/workflow/setWorkflowNodePropertySplit");
		}
		String subAppName = request.getParameter("subAppName");
		String dealTerm = request.getParameter("dealTerm");//处理期限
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
		
		boolean isTempleteFlag = _isTemplete||isFromTemplete;		
		
		//流程权限列表
		List<NodeAuthorityVO> nodeAuthorityList = workFlowDesignerManager.getNodeAuthorityList(appName,policyId,flowPermAccountId,nodeId,false,isTempleteFlag);
		//限期
		List<NodeDeadlineTimeVO> nodeDeadlineTimeList = workFlowDesignerManager.getNodeDeadlineTimeList(appName, caseId);
		//提醒时长获取
		String defaultTolerantModel = ReqUtil.getString(request, "tolerantModel");
		List<NodeRemindTimeVO> nodeRemindTimeList = workFlowDesignerManager.getNodeRemindTimeList(appName, caseId);

		//表单
		List<NodeBindFormViewVO> nodeBindFormViewList = null;
		String formFieldString ="";
		Map<Long, NodeBindMutiFormViewVO> nodeBindMutiFormViewMap = new HashMap<Long, NodeBindMutiFormViewVO>();
		List<FormViewBean> views = new ArrayList<FormViewBean>();
		if(isFormTemplate){//如果是普通表单，则设置节点绑定表单下拉列表框的值；如果不是表单则不处理
		
			nodeBindFormViewList = workFlowDesignerManager.getNodeBindFormViewList(appName, caseId, formName,nodeId, formApp,nodeBindMutiFormViewMap,views);	
			//表单字段获取
			formFieldString = workFlowDesignerManager.getFormFieldOptionString(formField, caseId,formApp);
		}
		boolean isShowMatchScope=false;
		boolean isRootPost=false;
		boolean isGroupVersion=false;
		if(_isTemplete&& "1".equals(nodeState)&&"Post".equals(partyType)){
			isShowMatchScope=true;
			isRootPost = workFlowDesignerManager.isRootPost("Account", partyType, partyId);
		}
		isGroupVersion = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
		String disable0 = "";
		String disable1 = "";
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

		
		boolean flag1 = false; //非模板
		if( !_isTemplete  && !isFromTemplete && !"user".equals(partyType)&&"1".equals(nodeState)){
			flag1 =true;
		}
		
		boolean flag2 = false;//是模版相关的
		if( (_isTemplete || isFromTemplete) && "1".equals(nodeState) ){
			flag2 = true;
		}
		
		String processModeDisable = "disabled";
		String processModeDisableClass = "calss=\"bg_color_gray\"";
		String singleChecked = "";
		String allChecked = "";
		String multipleChecked = "";
		
		String competitionChecked = "";
	     
		if(  ("true".equals(isEditor)&&!"StartNode".equals(nodeType))  && !"true".equals(hasNewflow)){
			processModeDisable = "";
			processModeDisableClass = "";
		}
		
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
		if("2".equals(nodeState) || "7".equals(nodeState)){
			formAndOperationDisable = "disabled";
		}
		
		String formqsFlag = "disabled";
		if("0".equals(scene)){
			formqsFlag = "";
		}
		
		mav.addObject("formqsFlag", formqsFlag);
		
		String currentFormOperation = new StringBuilder().append(formName)
						.append("|").append(operationName).toString();
		
		if (nodeBindMutiFormViewMap != null && nodeBindMutiFormViewMap.size() == 1) {
			nodeBindMutiFormViewMap.clear();
		}

		boolean isMatchup = true;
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
		
		String queryDefaultValue ="<"+ResourceUtil.getString("workflow.designer.node.plseq")+">";
		String statisticsDefaultValue = "<"+ResourceUtil.getString("workflow.designer.node.plses")+">";
		if("disabled".equals(formqsFlag)){
			queryDefaultValue ="";
			statisticsDefaultValue ="";
		}
		
		
		queryIdsText = Utils.stringIfNullToDefault(queryIdsText, queryDefaultValue);
		statisticsIdsText = Utils.stringIfNullToDefault(statisticsIdsText, statisticsDefaultValue);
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
		
		boolean isShowNodeDeadLine = WorkFlowAppExtendInvokeManager.getAppManager(appName).isShowNodeDeadLine(subAppName);
        mav.addObject("isShowNodeDeadLine", isShowNodeDeadLine);
		
		return mav;
	}
}
