/*
 * Renders the configuration pages for external collaboration (VJoin) trigger actions, with each
 * handler reading request parameters and returning a ModelAndView for a fixed view. The fill-back
 * handlers take a decoded comma-separated list of pipe-separated entries and load the form. They
 * look up the field named by each entry's second part and rebuild the list with that field's input
 * type and display appended, exposing the result as oldFillBackValue. The account handlers also
 * load the default external account's department roles and custom properties and reshape them for
 * the page templates. Both managers are injected through setters and must be set before any
 * handler runs.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerBaseDesignInterface;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class FormTriggerVjoin4CAP4Controller extends BaseController {

	private static Log logger = CtpLogFactory.getLog(FormTriggerVjoin4CAP4Controller.class);

	/**
	 * Loads forms by id and lists the trigger action design managers for a form type and business
	 * type.
	 */
	private FormApi4Cap4 formApi4Cap4;

	/**
	 * Provides the default external account together with its department roles and custom
	 * properties, used only by the two account pages.
	 */
	private JoinOrgManagerDirect joinOrgManagerDirect;

	public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
		this.formApi4Cap4 = formApi4Cap4;
	}

	public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
		this.joinOrgManagerDirect = joinOrgManagerDirect;
	}


	/**
	 * 外部协同触发器设置页面渲染
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView vjoin4CAP4(HttpServletRequest request, HttpServletResponse response) throws Exception {
		 // The base view gets formId, type and triggerId echoed back unchanged, plus the VJoin
		 // action managers available for the form's type.
		 ModelAndView  mav = new ModelAndView("ctp/form/trigger/cap4/vjoin4CAP4");
		 //也包括没有设置触发动作的基础信息
		 String formId = request.getParameter("formId");
		 mav.addObject("formId", formId);
		String type = request.getParameter("type");
		mav.addObject("type", type);
		String triggerId = request.getParameter("triggerId");
		mav.addObject("triggerId", triggerId);
		 
		List<FormTriggerBaseDesignInterface> actionList = new ArrayList<FormTriggerBaseDesignInterface>();		
		// formId must parse as a long; Long.valueOf throws NumberFormatException when it is
		// missing or not numeric.
		FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
		Enums.FormType formType = Enums.FormType.getEnumByKey(formBean.getFormType());
		// Only managers registered for this form type under the VJoin business type are listed, so
		// the page offers just those actions.
		actionList.addAll(formApi4Cap4.getDesignManagerList(formType, FormTriggerBean.TriggerBusinessType.VJoin));
		mav.addObject("actionList", actionList);
		return mav;
	}
	
	
	/**
	 * 新建外部人员触发动作-页面渲染
	 * @return
	 * @throws Exception
	 */
	public ModelAndView triggerFillCreateVjoin4MemberBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/create/fillMemberBackSet");
		
		String formId = request.getParameter("formId");
		String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");
		// The value is decoded before it is split, so encoded commas and pipes (%2C, %7C) act as
		// separators. A missing parameter is not decoded and counts as blank.
		if (createMemberFillBackValue != null) {
			createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
		}
		mav.addObject("formId", formId);
		
		String oldFillBackValue = "";
		// A blank or absent value skips the form lookup entirely and leaves oldFillBackValue as an
		// empty string.
		if( Strings.isNotBlank(createMemberFillBackValue) ) {
			
			FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
			// Each comma-separated entry needs at least two pipe-separated parts, and the second
			// is the field name looked up in the form. For example "a|f1,b|f2" becomes
			// "a|f1|T1|D1,b|f2|T2|D2", where T and D are each field's input type and display.
			String [] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo ) {
				String mId = ci.split("\\|")[0];
				String fbId = ci.split("\\|")[1];// 字段业务主键
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				
				// Testing for blank before appending keeps the rebuilt list free of a leading
				// comma, and the input's entry order is kept.
				if(Strings.isBlank(oldFillBackValue)) {
					oldFillBackValue = ci+"|"+type + "|" + display;
				}else {
					oldFillBackValue = oldFillBackValue + "," + ci+"|"+type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
	
		return mav;
	}

	
	/**
	 * 新建单位触发动作-页面渲染
	 * @return
	 * @throws Exception
	 */
	public ModelAndView triggerFillCreateVjoin4AccountBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/create/fillAccountBackSet");
		
		/**
		 * 获取参数信息
		 * 1. 获取业务表单的创建单位的回填字段细节
		 * 2. 外部单位的部门角色
		 * 3. 创建单位的自定义字段---扩展属性
		 */
		String formId = request.getParameter("formId");
		// The account page reads createAccountFillBackValue into a variable named as for members,
		// then rebuilds it exactly like the member page does.
		String createMemberFillBackValue = request.getParameter("createAccountFillBackValue");
		if (createMemberFillBackValue != null) {
			createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
		}
		mav.addObject("formId", formId);
		
		String oldFillBackValue = "";  // 历史选中的回填字段值
		if( Strings.isNotBlank(createMemberFillBackValue) ) {
			
			FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
			String [] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo ) {
				String mId = ci.split("\\|")[0];
				String fbId = ci.split("\\|")[1];// 字段业务主键
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				if(Strings.isBlank(oldFillBackValue)) {
					oldFillBackValue = ci+"|"+type + "|" + display;
				}else {
					oldFillBackValue = oldFillBackValue + "," + ci+"|"+type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
		
		// 2. 获取默认外部单位的部门角色
		Long allowAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);

		List<V3xOrgRole> customRoleList = new ArrayList<V3xOrgRole>(); // 回填模板使用的数据对象
		// Only department roles of the Interconnect2 external type are fetched, selected by that
		// enum constant's ordinal.
		List<V3xOrgRole> roles = joinOrgManagerDirect.getDepartmentRolesByAccount(allowAccountId, OrgConstants.ExternalType.Interconnect2.ordinal());
		String roleIds = "";  // 这里记录角色的id ，拼接成 xxx,xxx,xxx
		for(V3xOrgRole role : roles) {
			// roleIds collects every role id joined by commas, for example "11,12,13", and stays
			// empty when there are no roles.
			String id = role.getId().toString();
			if(Strings.isBlank(roleIds)) {
				roleIds = id;
			}else{
				roleIds = roleIds + "," + id;
			}
			
			// Each role object is rewritten for the template: its name becomes the show name, and
			// its description becomes the id followed by "|member,multimember", e.g.
			// "11|member,multimember".
			role.setName(role.getShowName());  // 修改角色name为显示名称
			role.setDescription(role.getId() + "|"+"member,"+"multimember");
			customRoleList.add(role);
		}
		mav.addObject("customRoleList", customRoleList);
		mav.addObject("roleIds", roleIds);
		
		
		// 3. 获取外部单位的扩展属性
		List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>(); // 回填模板使用的数据对象
		List<MetadataColumnBO> customFieldList0 = joinOrgManagerDirect.getCustomerAccountProperties(allowAccountId);
		// Strings.isNotEmpty skips the loop for a null or empty property list, leaving
		// customFieldList empty.
		if(Strings.isNotEmpty(customFieldList0)) {
			for(MetadataColumnBO mc : customFieldList0) {
				int type = mc.getType();
				// Only columns whose type is 3 are offered, and their description is set to the
				// column name followed by "|radio,select".
				if(type == 3) {
					mc.setDescription(mc.getColumnName()+"|"+"radio,"+"select");
					customFieldList.add(mc);
				}
				
			}
		}
		mav.addObject("customFieldList", customFieldList);
		
		
		
	
		return mav;
	}
	
	
	

	/**
	 * 创建单位成员-页面渲染
	 * @return
	 * @throws Exception
	 */
	public ModelAndView triggerFillCreateMemberBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/createMember/fillMemberBackSet");
		
		String formId = request.getParameter("formId");
		// The request must carry createMemberFillBackValue, because it is decoded below without
		// first testing for null.
		String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");
		// 参数URL解码
		createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
		mav.addObject("formId", formId);
		
		String oldFillBackValue = "";
		// Entries are rebuilt exactly as on the external member page, appending each field's input
		// type and display.
		if( Strings.isNotBlank(createMemberFillBackValue) ) {
			
			FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
			String [] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo ) {
				String mId = ci.split("\\|")[0];
				String fbId = ci.split("\\|")[1];// 字段业务主键
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				
				if(Strings.isBlank(oldFillBackValue)) {
					oldFillBackValue = ci +"|"+ type + "|" + display;
				}else {
					oldFillBackValue = oldFillBackValue + "," + ci +"|"+ type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
	
		return mav;
	}	
	
	

	/**
	 * 修改单位信息-页面渲染
	 * @return
	 * @throws Exception
	 */
	public ModelAndView triggerFillUpdateAccountBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/updateAccount/fillUpdateAccountBackSet");
		
		/**
		 * 获取参数信息
		 * 1. 获取业务表单的修改单位的回填字段细节
		 * 2. 外部单位的部门角色
		 * 3. 修改创建单位的自定义字段----即扩展属性
		 */
		String formId = request.getParameter("formId");
		// updateAccountField is read raw and is not URL-decoded, unlike the fill-back value.
		String createMemberFillBackValue = request.getParameter("updateAccountFillBackValue");
		String updateMemberField = request.getParameter("updateAccountField");
		if (createMemberFillBackValue != null) {
			createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
		}
		mav.addObject("formId", formId);
		
		String oldFillBackValue = "";  // 历史选中的回填字段值
		if( Strings.isNotBlank(createMemberFillBackValue) ) {
			
			FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
			String [] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo ) {
				String mId = ci.split("\\|")[0];
				// Entries whose first part is "updateAccount" are skipped before the field lookup,
				// so they never reach getFieldBeanByName and are left out of oldFillBackValue.
				if("updateAccount".equals(mId)) {
					continue;
				}
				
				String fbId = ci.split("\\|")[1];// 字段业务主键
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				if(Strings.isBlank(oldFillBackValue)) {
					oldFillBackValue = ci+"|"+type + "|" + display;
				}else {
					oldFillBackValue = oldFillBackValue + "," + ci+"|"+type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
		// The account field is exposed under the key updateMemberField, the same key the member
		// update page uses.
		mav.addObject("updateMemberField", updateMemberField);
		
		
		// 2. 获取默认外部单位的部门角色
		Long allowAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
		List<V3xOrgRole> customRoleList = new ArrayList<V3xOrgRole>(); // 回填模板使用的数据对象
		List<V3xOrgRole> roles = joinOrgManagerDirect.getDepartmentRolesByAccount(allowAccountId, OrgConstants.ExternalType.Interconnect2.ordinal());
		String roleIds = "";  // 这里记录角色的id ，拼接成 xxx,xxx,xxx
		for(V3xOrgRole role : roles) {
			
			String id = role.getId().toString();
			if(Strings.isBlank(roleIds)) {
				roleIds = id;
			}else{
				roleIds = roleIds + "," + id;
			}
			
			role.setName(role.getShowName());  // 修改角色name为显示名称
			role.setDescription(role.getId() + "|"+"member,"+"multimember");
			customRoleList.add(role);
		}
		mav.addObject("customRoleList", customRoleList);
		mav.addObject("roleIds", roleIds);
		
		
		// 3. 获取外部单位的扩展属性
		List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>(); // 回填模板使用的数据对象
		List<MetadataColumnBO> customFieldList0 = joinOrgManagerDirect.getCustomerAccountProperties(allowAccountId);
		if(Strings.isNotEmpty(customFieldList0)) {
			for(MetadataColumnBO mc : customFieldList0) {
				int type = mc.getType();
				if(type == 3) {
					mc.setDescription(mc.getColumnName()+"|"+"radio,"+"select");
					customFieldList.add(mc);
				}
			}
		}
		mav.addObject("customFieldList", customFieldList);
		
		return mav;
	}
	
	
	
	/**
	 * 修改成员信息-页面渲染
	 * @return
	 * @throws Exception
	 */
	public ModelAndView triggerFillUpdateMemberBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/updateMember/fillUpdateMemberBackSet");
		
		String formId = request.getParameter("formId");
		String updateMemberFillBackValue = request.getParameter("updateMemberFillBackValue");
		// Both updateMemberFillBackValue and updateMemberField are decoded directly, so the
		// request must carry each of them.
		updateMemberFillBackValue = URLDecoder.decode(updateMemberFillBackValue, "UTF-8");
		
		String updateMemberField = request.getParameter("updateMemberField");
		updateMemberField = URLDecoder.decode(updateMemberField, "UTF-8");
		
		mav.addObject("formId", formId);
		
		String oldFillBackValue = "";  // 历史选中的回填字段值
		if( Strings.isNotBlank(updateMemberFillBackValue) ) {
			
			FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
			String [] cpInfo = updateMemberFillBackValue.split(",");
			for(String ci : cpInfo ) {
				
				String mId = ci.split("\\|")[0];
				// Entries whose first part is "updateMember" are skipped before the field lookup
				// and dropped from oldFillBackValue.
				if("updateMember".equals(mId)) {
					continue;
				}
				String fbId = ci.split("\\|")[1];// 字段业务主键
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				
				if(Strings.isBlank(oldFillBackValue)) {
					oldFillBackValue = ci+"|"+type + "|" + display;
				}else {
					oldFillBackValue = oldFillBackValue + "," + ci+"|"+type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
		// Unlike the account update page, the field value passed here has been URL-decoded.
		mav.addObject("updateMemberField", updateMemberField); 
	
		return mav;
	}
	
	
}
