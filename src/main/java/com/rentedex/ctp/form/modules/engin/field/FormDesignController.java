/*
 * Serves the pages of a form designer and saves each of its settings tabs: base info, permissions,
 * queries, reports, master-data binding and triggers. Every handler first calls
 * setDependentManager, which may swap the design and save managers for beans named in the request,
 * then works on the form that index registered with formManager as the editing form. Page handlers
 * build a view from the design manager's page URL, the editing form and the save manager's data.
 * Save handlers merge JSON and request parameters, hand them to the save manager, then alert its
 * message, redirect to "source", or re-render the matching page. All request handlers are
 * synchronized on the one controller instance, whose manager fields every request shares.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormSaveManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

/**
 * 表单设计器通用VO控制器
 */
public class FormDesignController extends BaseController {
	
	private static final Logger LOGGER = Logger.getLogger(FormDesignController.class);
	
	/**
	 * Holds the form under edit between requests: index stores it with addEditForm and every other
	 * handler reads it back with getEditingForm.
	 */
	private FormManager formManager;
	/**
	 * Replaced by setDependentManager when a request names a bean; a request that names none keeps
	 * whatever manager an earlier request left here.
	 */
	private FormDesignManager formDesignManager;
	/**
	 * Follows the same rule as formDesignManager, but keyed on designSaveManagerID.
	 */
	private FormSaveManager formSaveManager;
	
	/**
	 * 表单设计首页
	 */
	public synchronized ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		// A missing formId becomes -1 and is passed to getEditFormBean as is.
		long formId = ReqUtil.getLong(request, "formId", -1L);
		FormBean formBean = formDesignManager.getEditFormBean(formId);
		// Registering the bean here is what lets baseInfo and the other pages find it through
		// getEditingForm.
		formManager.addEditForm(formBean);
		String resendUrl = ReqUtil.getString(request, "source");
		// A non-blank source sends the browser there instead of rendering the base settings page.
		if(Strings.isNotBlank(resendUrl)){
			return super.redirectModelAndView(resendUrl);
		}
		return baseInfo(request, response);
	}
	
	/**
	 * 表单基础设置
	 */
	public synchronized ModelAndView baseInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getDesignBaseInfoPageURL());
		mav.addObject("formBean", this.formManager.getEditingForm());
		// These entries are added after formBean, so a key named formBean in the returned map
		// would replace the one set above.
		mav.addAllObjects(formSaveManager.getBaseInfo());
		return mav;
	}
	
	/**
	 * 表单权限设置
	 */
	public synchronized ModelAndView authDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getDesignAuthPageURL());
		FormBean formBean = this.formManager.getEditingForm();
		mav.addObject("formBean", formBean);
		// The permission list shown is the form's view list; there is no separate permission
		// collection here.
		List<FormViewBean> viewBeanList = formBean.getFormViewList();
		mav.addObject("authList", viewBeanList);
		// Without authId, 0 is passed to getAuthInfo.
		Long authId = ReqUtil.getLong(request, "authId", 0L);
		mav.addAllObjects(formSaveManager.getAuthInfo(authId));
		return mav;
	}
	
	/**
	 * 表单查询设置页面
	 */
	public synchronized ModelAndView queryDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getQueryDesignPageURL());
		FormBean formBean = this.formManager.getEditingForm();
		mav.addObject("formBean", formBean);
		mav.addObject("queryList", formBean.getFormQueryList());
		// Despite its name, authId here holds the queryId parameter, 0 when absent.
		Long authId = ReqUtil.getLong(request, "queryId", 0L);
		mav.addAllObjects(formSaveManager.getQueryInfo(authId));
		return mav;
	}
	
	/**
	 * 表单统计设置页面
	 */
	public synchronized ModelAndView reportDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getReportDesignPageURL());
		FormBean formBean = this.formManager.getEditingForm();
		mav.addObject("formBean", formBean);
		mav.addObject("reportList", formBean.getFormReportList());
		// Holds the reportId parameter, 0 when absent.
		Long authId = ReqUtil.getLong(request, "reportId", 0L);
		mav.addAllObjects(formSaveManager.getReportInfo(authId));
		return mav;
	}
	
	/**
	 * 表单主数据绑定页面
	 */
	public synchronized ModelAndView bindDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getBindDesignPageURL());
		mav.addObject("formBean", this.formManager.getEditingForm());
		// Holds the bindId parameter, 0 when absent.
		Long authId = ReqUtil.getLong(request, "bindId", 0L);
		mav.addAllObjects(formSaveManager.getBindInfo(authId));
		return mav;
	}
	
	/**
	 * 表单触发器页面
	 */
	public synchronized ModelAndView triggerDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		ModelAndView mav = new ModelAndView(formDesignManager.getTriggerDesignPageURL());
		FormBean formBean = this.formManager.getEditingForm();
		mav.addObject("formBean", formBean);
		mav.addObject("triggerList", formBean.getTriggerList());
		// Holds the triggerId parameter, 0 when absent.
		Long authId = ReqUtil.getLong(request, "triggerId", 0L);
		mav.addAllObjects(formSaveManager.getTriggerInfo(authId));
		return mav;
	}
	
	/**
	 * 保存表单基础设置
	 */
	public synchronized ModelAndView saveBaseInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		// Request parameters are put after the JSON ones, so a key present in both ends up with
		// the request value.
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveBaseInfo(params);
		// A non-blank message from the save manager marks a failed save; the response becomes a
		// script that shows the message and moves the parent window back one page.
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单基础设置出现异常信息：" + msg);
			// escapeJavaScript keeps quotes or line breaks in msg from ending the alert string
			// early.
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			// Null tells Spring MVC the response was already written, so no view is rendered.
			return null;
		}
		
		// Redirect takes precedence over re-rendering, mirroring index.
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Re-rendering calls baseInfo with the same request, so setDependentManager runs again and
		// picks the same managers.
		return this.baseInfo(request, response);
	}
	
	/**
	 * 保存表单权限设置
	 */
	public synchronized ModelAndView saveAuth(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveAuthDesign(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单权限设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Shows the permission page again, with the authId from this request selecting the entry
		// to display.
		return authDesign(request, response);
	}
	
	/**
	 * 保存表单查询设置
	 */
	public synchronized ModelAndView saveQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveQueryInfo(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单查询设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Shows the query page again for the queryId in this request.
		return queryDesign(request, response);
	}

	/**
	 * 保存表单统计设置
	 */
	public synchronized ModelAndView saveReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveReportInfo(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单统计设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Shows the report page again for the reportId in this request.
		return reportDesign(request, response);
	}
	
	/**
	 * 保存表单主数据绑定设置
	 */
	public synchronized ModelAndView saveBindInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveBindInfo(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单绑定设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Shows the binding page again for the bindId in this request.
		return bindDesign(request, response);
	}
	
	/**
	 * 保存表单触发设置
	 */
	public synchronized ModelAndView saveTriggerInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		String msg = formSaveManager.saveTriggerInfo(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单触发设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		String source = ReqUtil.getString(request, "source");
		if(Strings.isNotBlank(source)){
			return super.redirectModelAndView(source);
		}
		
		// Shows the trigger page again for the triggerId in this request.
		return triggerDesign(request, response);
	}
	
	/**
	 * 保存所有设置
	 */
	public synchronized ModelAndView saveAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.setDependentManager(request);
		// The form list view is built before saving but returned only when saveAllFormSet reports
		// no message; unlike the other saves, source is ignored here.
		ModelAndView mav = new ModelAndView(formDesignManager.getFormListPageURL());
		
		Map<String, String> params = ParamUtil.getJsonParams();
		params.putAll(ParamUtil.getParameterMapFromRequest(request, String.class));
		
		// Saves every tab in one call from the same merged parameter map.
		String msg = formSaveManager.saveAllFormSet(params);
		if(Strings.isNotBlank(msg)){
			LOGGER.warn("保存表单设置出现异常信息：" + msg);
			super.rendJavaScript(response, "alert('" + StringEscapeUtils.escapeJavaScript(msg) + "');parent.window.history.back();");
			return null;
		}
		
		return mav;
	}
	
	/**
	 * 注入
	 */
	public void setFormManager(FormManager formManager) {
		// Only formManager has a setter here; the other two managers are set through
		// setDependentManager.
		this.formManager = formManager;
	}
	
	/**
	 * 不同表单的设计方式，要分别调不同的Manager实现
	 */
	public void setDependentManager(HttpServletRequest request){
		// For example, designManagerID=someBean makes AppContext.getBean look up that id, and the
		// cast fails if the bean is not a FormDesignManager; a blank or missing id leaves the
		// field unchanged.
		String designManagerID = ReqUtil.getString(request, "designManagerID");
		if(Strings.isNotBlank(designManagerID)){
			this.formDesignManager = (FormDesignManager)AppContext.getBean(designManagerID);
		}
		// Chosen independently of the design manager, so a request may switch one manager and keep
		// the other.
		String designSaveManagerID = ReqUtil.getString(request, "designSaveManagerID");
		if(Strings.isNotBlank(designSaveManagerID)){
			this.formSaveManager = (FormSaveManager)AppContext.getBean(designSaveManagerID);
		}
	}
	
}
