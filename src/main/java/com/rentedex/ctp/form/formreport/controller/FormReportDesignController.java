/*
 * A Spring MVC controller for designing statistical reports on the form currently being edited,
 * which it always reads through formManager.getEditingForm(). index builds the design page: an
 * HTML table of the form's views and their read-only permissions, one authorization bean per form
 * report, and a comma-joined string of second categories. reportSave passes the posted JSON groups
 * to formReportDesignManager.cacheReportSet and redirects the browser back to index. The dialog
 * methods only choose a view name. findEnums writes the enum items of a named field straight to
 * the response as JSON.
 */
package com.rentedex.ctp.form.formreport.controller;

import com.rentedex.apps.performanceReport.manager.PerformanceReportManager;
import com.rentedex.apps.taskmanage.util.ProductEditionUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportDesignManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * 表单统计报表设计相关
 * @ClassName: FormReportDesignController
 * 
 *
 */
public class FormReportDesignController extends BaseController {
	//页面前缀
	private final String preUrl = "ctp/form/formreport/form/design/reportDesign/";
	private FormManager formManager;
	private FormReportDesignManager formReportDesignManager;
	private FormReportViewManager formReportViewManager;
	private PerformanceReportManager performanceReportManager;
	
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setFormReportDesignManager(
			FormReportDesignManager formReportDesignManager) {
		this.formReportDesignManager = formReportDesignManager;
	}

	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}


	/**
	 * Builds the model for the report design page from the editing form, removing the current
	 * user's data-fill report from that form's report list first.
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

		ModelAndView mav = new ModelAndView(preUrl + "reportDesign");
		
		//安装了dee插件且非A6版本时
		String productId = SystemProperties.getInstance().getProperty("system.ProductId");
		boolean isA6 =ProductEditionUtil.isA6Verson(productId);
		if (AppContext.hasPlugin("dee") && !isA6) {
			mav.addObject("dee", true);
		}

		// Precondition: a form must be in editing state, because fb is used below without a null
		// check.
		FormBean fb = formManager.getEditingForm();

		//设计界面展现，不显示专门用于表单数据填写报表
		fb.getFormReportList().remove(fb.getFormReportBean(AppContext
				.currentUserId()));

		// The removal above runs before fb goes into the model and before fRBeanList is read, so
		// the page and the category loop both see the list without that report.
		mav.addObject("formBean", fb);

		// 视图及其只读权限列表
		int size = fb.getFormViewList().size() - 1;
		StringBuilder content = new StringBuilder("");
		// size is the view count minus one, so the loop covers every view, and with no views (size
		// -1) it does not run.
		for (int i = 0; i <= size; i++) {
			FormViewBean temp = fb.getFormViewList().get(i);

			// In MessageFormat a doubled single quote gives one literal quote. For i = 0 this
			// yields label for='view0' and id='view0', with the escaped view id as value and the
			// escaped view name as text. Integer arguments go through MessageFormat number
			// formatting, so an index of 1000 would print as 1,000 under a grouping locale.
			content.append(MessageFormat
					.format("<tr><td><label for=''view{0}''><input disabled=''disabled'' checked=''checked'' type=''checkbox'' id=''view{1}'' value=''{2}'' />{3}</label></td><td>",
							i, i, HtmlUtils.htmlEscape(temp.getId().toString()), HtmlUtils.htmlEscape(String.valueOf(temp.getFormViewName()))));

			content.append(MessageFormat
					.format("<select disabled=''disabled'' id=''showAuth{0}'' style=''width:100px''>",
							i));

			// Only operations whose type is exactly "readonly" become options, so a view with none
			// gets an empty disabled select.
			for (FormAuthViewBean curView : temp.getOperations()) {
				if ("readonly".equals(curView.getType())) {
					content.append("<option value='" + HtmlUtils.htmlEscape(String.valueOf(curView.getId())) + "'>"
							+ HtmlUtils.htmlEscape(String.valueOf(curView.getName())) + "</option>");
				}
			}
			content.append("</select></td></tr>");
		}

		mav.addObject("content", content.toString());
		// size is clamped at 0, so three views give 2, while one view and no views both give 0.
		mav.addObject("varName", size < 0 ? 0 :size);
		
		//查询表单中现有的表单报表所属的二级分类并显示（用于表单插报表）
		List<ReportAuthBean> reportsAuth = new ArrayList<ReportAuthBean>();
		List<FormReportBean> fRBeanList = fb.getFormReportList();
		
		StringBuilder secondCategory = new StringBuilder();
		// reportsAuth stays index-aligned with fRBeanList: a report with no authorization still
		// adds a null entry.
		for (int i = 0; i < fRBeanList.size(); i++) {
			ReportAuthBean reportAuthBean = null;
			FormReportBean formReportBean = fRBeanList.get(i);
				List<ReportAuth> authList = formReportBean.getReportAuthList();
				if(!CollectionUtils.isEmpty(authList)){
					// Only the first ReportAuth of each report is used to build its bean.
					ReportAuth auth = authList.get(0);
					reportAuthBean = ReportUtils.fillReportAuthBeanByPersons(auth,auth.getReportAuthDetail());
				}
			
			reportsAuth.add(reportAuthBean);
			// A null second category is written as "0", and every entry is followed by a comma, so
			// categories 12 and null give "12,0,".
			secondCategory.append(formReportBean.getReportDefinition().getSecondCategory() == null ? "0" : formReportBean.getReportDefinition().getSecondCategory().toString());
			secondCategory.append(",");
		}
		
		mav.addObject("reportsAuth", reportsAuth);
		mav.addObject("secondCategory", secondCategory.toString());
		
		return mav;

	}

	/**
	 * 此方法用于保存设计界面的报表信息
	 */
	public ModelAndView reportSave(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, Object> paramMap = ParamUtil.getJsonParams();
		List<Map<String, Object>> groups = ParamUtil.getJsonParamsGroup();
		
		// With no grouped parameters, the single parameter map becomes the only group, so
		// cacheReportSet always receives at least one element.
		if(groups.isEmpty()){
			groups.add(paramMap);
		}
		
		formReportDesignManager.cacheReportSet(groups);
		
		String contextPath = getServletContext().getContextPath();
		// The design page is reached again by redirect. The null return tells Spring the response
		// is already handled.
		response.sendRedirect(contextPath+"/report/reportDesign.do?method=index");
		return null;
	}
	
	/**
	 * 设置图表统计信息界面
	 */
	public ModelAndView goSetReportChartDialog(HttpServletRequest request,HttpServletResponse response) throws Exception{
	ModelAndView mav = new ModelAndView(preUrl +"set_reportChart_dialog");
	
	return mav;
	}
	
	/**
	 * 选择字段
	 */
	public ModelAndView goSelectFormField(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// This default view stays only when "from" is not sumDataFieldSet, is rejected by
		// StringUtil.checkNull and is not setSortColumn. The branches are tested in that order.
		ModelAndView mav = new ModelAndView(preUrl + "set_select_form_field");
		//计量只有一个字段的选择器
		if("sumDataFieldSet".equals(request.getParameter("from"))){
			mav = new ModelAndView(preUrl + "set_sum_form_field");
		}else if(StringUtil.checkNull(request.getParameter("from"))){
			mav = new ModelAndView(preUrl + "set_data_form_field");
		}else if("setSortColumn".equals(request.getParameter("from"))){
			mav = new ModelAndView(preUrl + "set_sort_form_field");
		}
		// Both request parameters pass to the view unchanged, even when they are absent.
		mav.addObject("from", request.getParameter("from"));
		mav.addObject("chartChoiceData", request.getParameter("chartChoiceData"));
		return mav;
	}
	
	/**
	 * 表格排序界面
	 */
	public ModelAndView goSortColumnInfo(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView(preUrl + "set_sort_info");
		
		return mav;
	}

	/**
	 * Returns the enum items of a field of the editing form, looked up by the fieldName parameter,
	 * as a JSON array written to the response.
	 */
	public ModelAndView findEnums(HttpServletRequest request,HttpServletResponse response) throws BusinessException, IOException{
		String fieldName = request.getParameter("fieldName");
		FormBean fb = formManager.getEditingForm();
		FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
		//关联字段或关联表单字段，查询关联的原始字段信息
		if(FormFieldComBean.FormFieldComEnum.RELATION.equals(fieldBean.getInputTypeEnum()) || 
		   FormFieldComBean.FormFieldComEnum.RELATIONFORM.equals(fieldBean.getInputTypeEnum())){
			// Relation and relation-form fields carry no enum of their own, so the source field is
			// resolved first and its enum id and level are used.
			fieldBean = fieldBean.findRealFieldBean();
		}
		List<CtpEnumItem> enumList = new ArrayList<CtpEnumItem>();
		EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
		// Final-child fields get the last-level items of their enum. Other fields get the items at
		// their enum level, with the enum id parsed as a Long.
		if(fieldBean.getIsFinalChild()){
			enumList = enumManager.getLastCtpEnumItem(fieldBean.getEnumId());
		}else{
			enumList = enumManager.getCtpEnumItem(Long.valueOf(fieldBean.getEnumId()),fieldBean.getEnumLevel());
		}
		response.setContentType("text/html;charset=utf-8");
		PrintWriter out = response.getWriter();
		out.write(JSONUtil.toJSONString(enumList));
		
		// Null because the body has already been written to the response.
		return null;
	}
}
