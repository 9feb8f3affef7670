package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.brirozo.bpm.definition.BPMActor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

public class WorkFlowDesignerController extends WorkFlowBaseController {

	private static final Log logger = LogFactory.getLog(WorkFlowDesignerController.class);
	private WorkFlowDesignerManager workFlowDesignerManager = null;
	private FormCacheManager formCacheManager;
	private ProcessManager processManager = null;

	private WorkTimeManager workTimeManager;

	public ModelAndView showNodeProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isHistoryFlag = ReqUtil.getBoolean(request, "isHistoryFlag", false);
		String partyId = request.getParameter("partyId");
		String processId = ReqUtil.getString(request, "processId", null);
		String nodeId = request.getParameter("nodeId");
		String partyType=request.getParameter("partyType");
		ModelAndView mav = null;
		boolean isSuperNode="WF_SUPER_NODE".equals(partyType);

		if(isSuperNode){
			String token = "";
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
			ISuperNodeAction action = (ISuperNodeAction) WorkflowSuperNodeManager.getSuperNodeMap().get(partyId);
			SuperNodeActionUrl actionConfigDispalyUrl = action.getActionConfigDisplayUrl(token,nodeId);
			mav.addObject("actionConfigUrl", actionConfigDispalyUrl);
			boolean isShowActionConfigUrl = false;
			if(actionConfigDispalyUrl != null && Strings.isNotBlank(actionConfigDispalyUrl.getUrl())){
				isShowActionConfigUrl = true;
				int actionConfigUrlWidth = actionConfigDispalyUrl.getWidth();
				int actionConfigUrlHeight = actionConfigDispalyUrl.getHeight();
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
		if (partyId != null && (partyId.indexOf("SenderManageDep") > -1 || partyId.indexOf("SenderLeaderDep") > -1 || partyId.indexOf("NodeUserManageDep") > -1 || partyId.indexOf("NodeUserLeaderDep") > -1)) {
			isSNRole = true;
		}
		mav.addObject("isSNRole", isSNRole);

		String tolerantModel = ReqUtil.getString(request, "tolerantModel", "0");
		mav.addObject("tolerantModel", tolerantModel);
		String nodeName = request.getParameter("nodeName");
		nodeName = Strings.unescape(nodeName);
		String nodePolicy = request.getParameter("nodePolicy");
		nodePolicy = Strings.unescape(nodePolicy);
		mav.addObject("nodeName", nodeName);
		mav.addObject("nodePolicy", nodePolicy);

		String matchScope = request.getParameter("matchScope");
		mav.addObject("matchScope", matchScope);
		String v3xSuffix = Functions.suffix();
		String matchScopeSuffix = "";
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
		String policyId = ReqUtil.getString(request, "policyId", null);
		String hst = ReqUtil.getString(request, "hst", "0");
		String hstv = ReqUtil.getString(request, "hstv", "0");

		if ("inform".equals(policyId)) {
			hst = "-1";
		}

		mav.addObject("hst", hst);
		mav.addObject("hstv", hstv);
		boolean isEdoc = false;
		String appName = request.getParameter("appName");
		String subAppName = request.getParameter("subAppName");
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
		if (dealTime == null || "".equals(dealTime) || "undefined".equalsIgnoreCase(dealTime)) {
			dealTime = "0";
		}
		String remindTime = request.getParameter("remindTime");
		String remindTimeString = workFlowDesignerManager.getRemindTime(remindTime);
		mav.addObject("remindTime", remindTime);
		mav.addObject("remindTimeString", remindTimeString);

		String dealTermType = request.getParameter("dealTermType");
		String dealTermUserId = request.getParameter("dealTermUserId");
		String dealTermUserName = request.getParameter("dealTermUserName");

		if (dealTermUserName == null || "null".equals(dealTermUserName.trim())) {
			dealTermUserName = ResourceUtil.getString("workflow.designer.startuser");
		}
		mav.addObject("dealTermType", dealTermType);
		mav.addObject("dealTermUserId", dealTermUserId);
		mav.addObject("dealTermUserName", dealTermUserName);

		boolean isOverTime = false;
		String isOvertopTime = "workflow.nodeProperty.time.isovertoptime.false";
		isOverTime = workFlowDesignerManager.isOverTime(appName, processId, nodeId);
		String[] nodeReceiveAndDealTime = workFlowDesignerManager.getNodeReceiveAndDealedTime(appName, processId, nodeId, isHistoryFlag);
		receiveTime = nodeReceiveAndDealTime[0];

		if ((Strings.isNotBlank(completeTime) && !"null".equals(completeTime) && !"undefined".equals(completeTime)) || isSuperNode) {
			completeTime = nodeReceiveAndDealTime[1];
		} else {
			completeTime = "";
		}

		if ("competition".equals(processMode) && "3".equals(state)) {
			completeTime = nodeReceiveAndDealTime[1];
		}

		String deadLine = "";
		if (dealTime.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$")) {
			deadLine = dealTime;
		} else if (dealTime.matches("^-?\\d+$")) {
			if (dealTime == null || "".equals(dealTime) || "undefined".equalsIgnoreCase(dealTime)) {
				dealTime = "0";
			}
			if ("0".equals(dealTime) || "".equals(receiveTime.trim())) {
				deadLine = workFlowDesignerManager.getDealTime(dealTime);
			} else {
				try {
					int deadlineNum = Integer.parseInt(dealTime);
					ProcessInRunningDAO processInRunningDao = processManager.getProcessInRunningDAO(processId);
					if (processInRunningDao == null) {
						processInRunningDao = processManager.getProcessInRunningDAO(processId, true);
					}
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
		if (isOverTime) {
			isOvertopTime = "workflow.nodeProperty.time.isovertoptime.true";
		}
		isOvertopTime = ResourceUtil.getString(isOvertopTime);
		mav.addObject("isOvertopTime", isOvertopTime);

		String isTemplete = request.getParameter("isTemplete");
		String desc = request.getParameter("desc");
		String templeteId = request.getParameter("templeteId");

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
		if (Strings.isNotBlank(formApp) && Strings.isNotBlank(formId) && Strings.isNotBlank(operationId) && !"null".equals(formApp) && !"null".equals(formId) && !"null".equals(operationId) && !"-1".equals(formApp) && !"-1".equals(formId) && !"-1".equals(operationId) && !"undefined".equals(formApp) && !"undefined".equals(formId) && !"undefined".equals(operationId)) {
			isTemplete = "true";
			FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
			if (fbBean != null) {
				long operationIdLong = Long.parseLong(operationId);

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

						while (rIterator.hasNext()) {
							final FormAuthViewBean operation = rIterator.next();
							if (operationIdNew == operation.getId().longValue()) {
								display = new StringBuilder(String.valueOf(formViewBean.getFormViewName())).append(".").append(operation.getName()).toString();
							}
						}
					}
				}
			}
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
												mutilDisplayMap.put(formViewBean.getId(), infos);
											}
										}
									}
								}
							}
						}
					}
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
					Long[] ids = Utils.stringToLongArray(queryIds, ",");
					queryIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("query", formAppId, ids);
				}
				if (statisticsIds != null && !"".equals(statisticsIds.trim())) {
					Long[] ids = Utils.stringToLongArray(statisticsIds, ",");
					statisticsIdsText = WorkFlowAppExtendInvokeManager.getWorkflowNodePropertyBindText("statistics", formAppId, ids);
				}
			}
			String nullText = ResourceUtil.getString("collaboration.project.nothing.label");
			queryIdsText = Utils.stringIfNullToDefault(queryIdsText, nullText);
			statisticsIdsText = Utils.stringIfNullToDefault(statisticsIdsText, nullText);
			mav.addObject("queryIdsText", queryIdsText);
			mav.addObject("statisticsIdsText", statisticsIdsText);
		}
		mav.addObject("mutilDisplayList", mutilDisplayList);
		mav.addObject("display", display);
		boolean isTempleteBool = false;
		if ((isTemplete != null && "true".equals(isTemplete) && !"undefined".equals(isTemplete)) || (templeteId != null && !"".equals(templeteId))) {
			isTempleteBool = true;
		}
		mav.addObject("isTemplete", isTempleteBool);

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



}
