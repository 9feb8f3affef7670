/*
 * Spring MVC controller for the template sign-off workflow pages. Two handlers ask the approve
 * manager for the processed workflow data, add it to the model and show it on one shared page: one
 * for a pending affair, one for a history record. One handler lists template versions. One picks a
 * sign-off form view. The three managers are injected through setters and must be set before any
 * handler runs. When data is missing or the user lacks permission, a handler writes an alert that
 * closes the window and returns null, so no view is rendered.
 */
package com.rentedex.ctp.common.template.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.batch.bo.CtpTemplateVersionBO;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.manager.TemplateApproveManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

/**
 * 描述：模版审批工作流
 */
public class TemplateApproveController  extends BaseController {
	private static Log logger = CtpLogFactory.getLog(TemplateApproveController.class);
	
	private TemplateApproveManager templateApproveManager;
	private TemplateManager templateManager;
	private AffairManager affairManager;
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}


	public TemplateApproveManager getTemplateApproveManager() {
		return templateApproveManager;
	}

	public void setTemplateApproveManager(TemplateApproveManager templateApproveManager) {
		this.templateApproveManager = templateApproveManager;
	}

	/**
	 * 流程处理(改变流程状态)
	 */
	public ModelAndView dealWithApproveWorkFlowInfo(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ModelAndView mav = new ModelAndView(
				"apps/collaboration/proSendCheck");
		HashMap<String, String> map = new HashMap<String, String>();
		String state = request.getParameter("state");
		String objectId = request.getParameter("objectId");
		String affairId = request.getParameter("affairId");
		String formId = request.getParameter("formId");
		map.put("templateApproveId", objectId);
		map.put("approveId", formId);
		// Long.valueOf throws NumberFormatException when affairId is absent or not numeric, so the
		// request fails before any check below.
		CtpAffair nowAffair = affairManager.get(Long.valueOf(affairId));
		String title = "";
		// The manager finds the workflow data by the "templateApproveId" and "approveId" entries.
		// An "errorLog" key in its result stops the handler before the affair is checked.
		Map<String,Object> result = templateApproveManager.findProcessedWorkFlowApprove(map);
		if (result.containsKey("errorLog")) {
			WFComponentUtil.webAlertAndClose(response, ResourceUtil.getString("template.approve.replace.info"));
			return null;
		}
		
		if(nowAffair == null){
			WFComponentUtil.webAlertAndClose(response, ResourceUtil.getString("template.approve.delaffair.info"));
			return null;
		}
		
		//更改为已读状态 如果该affair已经是已读或者其他的直接返回affair，如果不是则更改完返回更改后的的affair
		CtpAffair newAffair = templateApproveManager.updateAffairHaveRead(Long.valueOf(affairId));
	
		//判断权限：如果操作人不是当前affair所属人则不允许看该页面
		User user = AppContext.getCurrentUser();
		// Only the member who owns the affair may open the page; anyone else gets a closing alert.
		if (!user.getId().equals(newAffair.getMemberId())) {
			WFComponentUtil.webAlertAndClose(response, ResourceUtil.getString("tempalte.permission.forbidden.label"));
			return null;
		}
		mav.addAllObjects(result);
		if (newAffair != null) {
			// The state taken from the affair replaces the "state" request parameter, so the page
			// shows the stored state.
			state = String.valueOf(newAffair.getState());
		}
		mav.addObject("isDelete", false);// 区分是否是档案
		CtpTemplateVersionBO workBo = (CtpTemplateVersionBO) result.get("templateApprovePO");
		// The formatted creation time is appended right after the approve name, with no separator.
		title = workBo.getApproveName()+Datetimes.format(workBo.getCreateDate(), "yyyy-MM-dd HH:mm");
		mav.addObject("state", state);
		String content = "";
		boolean flagShow = false;// 用于判断掩饰内容是否超过规定字符
		// A summary is cut at 40 characters. A 50-character remark shows its first 40 characters
		// plus "..." with flagShow true. A remark of exactly 40 characters is shown whole with
		// flagShow false. A null remark gives empty content.
		if (workBo.getRemark() != null) {
			if (workBo.getRemark().length() > 40) {
				flagShow = true;// 超过40个字用...显示
				content = workBo.getRemark().substring(0, 40) + "...";
			} else
				content = workBo.getRemark();
		}

		mav.addObject("flagShow", flagShow);
		mav.addObject("content", content);
		mav.addObject("approveId",formId);
		mav.addObject("affairId", affairId);
		mav.addObject("subject",title);
		// Passed to the view unchanged; it is null when the request omits it.
		String templateId = request.getParameter("templateId");//用于判断是否从历史记录穿过来的
		mav.addObject("showSubject", true);//显示标题栏位
		mav.addObject("templateIdHistory", templateId);
		return mav;
	}
	
	
	public ModelAndView approveWorkFlowHistoryInfo(HttpServletRequest request,HttpServletResponse response) throws Exception{
		HashMap<String,String> map = new HashMap<String,String>();
		String objectId = request.getParameter("objectId");
		Long approveId = Long.valueOf(objectId);
		
		// The manager's form/affair entries are copied first, so the "templateApproveId" put below
		// overrides any entry with that key.
		map.putAll(templateApproveManager.getFormAffairByApproveId(approveId));
		//如果是取回的情况可能会出现画面被迫中断情况已经把当前的流程删除了
		if(map.size() == 0){
			WFComponentUtil.webAlertAndClose(response, ResourceUtil.getString("template.approver.version.info"));
			return null;
		}
		ModelAndView mav = new ModelAndView("apps/collaboration/proSendCheck");
		map.put("templateApproveId", objectId);
		mav.addAllObjects(templateApproveManager.findProcessedWorkFlowApprove(map));
		// History pages always send the fixed state "4" instead of a state read from an affair.
		mav.addObject("state","4");	
		mav.addObject("approveId", map.get("formId"));
		//针对模版中有调用时，把标题取到
		mav.addObject("showSubject", false);
		// The template BO is read back from the model after addAllObjects, so it depends on the
		// manager returning a "templateApprovePO" entry.
		CtpTemplateVersionBO workBo = (CtpTemplateVersionBO)mav.getModel().get("templateApprovePO");
        String title = workBo.getApproveName()+Datetimes.format(workBo.getCreateDate(), "yyyy-MM-dd HH:mm");
		mav.addObject("subject", title);//流程名称
		String templateId = request.getParameter("templateId");//用于判断是否从历史记录穿过来的
		mav.addObject("templateIdHistory", templateId);
		// This replaces the false set above under the same key, so the view always receives true.
		mav.addObject("showSubject", true);//显示标题栏位
		String content = "";
		boolean flagShow = false;// 用于判断掩饰内容是否超过规定字符
		if (workBo != null && workBo.getRemark() != null) {
			if (workBo.getRemark().length() > 40) {
				//已超过40个字了但是是用...显示的
				content = workBo.getRemark().substring(0, 40) + "...";
				flagShow = true;
			} else 
				content = workBo.getRemark();
		}
		mav.addObject("flagShow", flagShow);
		mav.addObject("content", content);
		return mav;
	}
	
	
	/**
	 * 模版版本列表页
	 */
	public ModelAndView workFlowVersion(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("apps/collaboration/workFlowVersion");
		String templateId = request.getParameter("templateId");
		String defId = request.getParameter("defId");
		// The id is escaped for JavaScript before it goes into the model, because the view may
		// embed it in script.
		templateId = Strings.escapeJavascript(templateId);
		modelAndView.addObject("templateId", templateId);	
		if (Strings.isNotEmpty(templateId)) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("templateId", templateId);	
			map.put("defId", defId);
		}

		return modelAndView;
	}


	/** 
	 * 描述：模版审批流签批界面，主要用于带与模式的流程
	 * 
	 **/
	public ModelAndView workFlowApproveForm(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String publishType = request.getParameter("PTYPE");
		ModelAndView modelAndView = null;
		// "NOW" in any letter case selects the form without a sign-off node. Any other value, or
		// no PTYPE at all, selects the sign-off form.
		if("NOW".equalsIgnoreCase(publishType)) {
			modelAndView = new ModelAndView("apps/collaboration/tempalteNoApproveForm");//不带签批节点的模式
		} else {
			modelAndView = new ModelAndView("apps/collaboration/tempalteApproveForm");
		}
		String id = request.getParameter("templateHistoryId");
		
		String publishTime = request.getParameter("publishTime");
		publishTime = Strings.escapeJavascript(publishTime);
		
		//从模板选人界面过来，可以是新版本，也可能是旧版本(1 没有与之流程配置 2 有签批单并发表) 
		Boolean isNewVersionFlag = Boolean.valueOf(request.getParameter("isNew"));
		
		String tempalteVersion = "";
		tempalteVersion = request.getParameter("tempalteVersion");//这个参数是用于签批界面功能权限控制
		TemplateApprovePO po = null;
		if (Strings.isNotEmpty(id)) {
			// The id is parsed only when it is present, so an empty id goes straight to the
			// blank-PO branch.
			po = templateApproveManager.getTemplateApproveWorkFlow(Long.valueOf(id));
		}
		if (po == null) {
			po = new TemplateApprovePO();
			//这个地方如果有版本，可能是新版本因为不存在签批流程只有模版，版本的区别是通过选人界面控制的
			if(Strings.isNotEmpty(tempalteVersion)) {
				// Integer.parseInt throws NumberFormatException if tempalteVersion is not numeric.
				// When the version parses, the page is treated as a new draft because no workflow
				// exists yet.
				po.setVersion(Integer.parseInt(tempalteVersion));
				isNewVersionFlag = Boolean.valueOf(true);//这里因为模版没有签批流程,所以显示状态为草稿状态没有流程即未发
			} else {
				// A brand-new template with no version given starts at version 1.
				po.setVersion(1);
			}
		} else {
			//这里是判断的是有流程的情况，为什么还需要判断呢是因为有编辑的情况
			Long templateId = po.getTemplateID();
			if (templateId != null) {//有头表ID的情况下
				//如果存在流程则判断是否是草稿状态编辑
				CtpTemplateHistory history = templateManager.getCtpTemplateHistory(templateId);
				// An existing workflow whose history record is still in draft substate is shown as
				// a new version, so it can be edited.
				if(history != null && history.getSubstate().equals(Approve.ApproveType.draft.getKey())) {
					isNewVersionFlag = true;
				}
			}
		}
		// isNew, the escaped publish time and the PO all go to the chosen form view.
		modelAndView.addObject("isNew", isNewVersionFlag);
		modelAndView.addObject("templateRelreaseTime", publishTime);
		modelAndView.addObject("templateWorkFlowApprove", po);
		return modelAndView;
	}
	
	
}
