/*
 * Serves the two settings pages for this trigger action. createMember passes only the form id to
 * its view. triggerFillMemberBack decodes the saved fill-back value, a comma-separated list of
 * "id|fieldName" pairs, and appends each field's input type and display name, taken from the form
 * being edited, so the page can show the earlier settings.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.createmember;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormTriggerCreateVjoinMemberController extends BaseController {

	private FormApi4Cap3 formApi4Cap3;
	
	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

	/**
	 * 创建V-join人员设置页面
	 *
	 * @param request
	 * @param response
	 * @return 设置页面
	 * @throws Exception
	 */
	public ModelAndView createMember(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/createMember/createMember");
		String formId = request.getParameter("formId");
		mav.addObject("formId", formId);
		return mav;
	}

	/**
	 * 创建V-join人员回填设置页面
	 *
	 * @param request
	 * @param response
	 * @return 回填设置页面
	 * @throws Exception
	 */
	public ModelAndView triggerFillMemberBack(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/createMember/fillMemberBackSet");
		String formId = request.getParameter("formId");
		String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");
		// The parameter arrives URL-encoded and is decoded as UTF-8 before splitting.
		createMemberFillBackValue= URLDecoder.decode(createMemberFillBackValue, "UTF-8");
		mav.addObject("formId", formId);
		String oldFillBackValue = "";
		if(Strings.isNotBlank(createMemberFillBackValue)){
			FormBean formBean = formApi4Cap3.getEditingForm();
			// Each pair gains two parts, e.g. "x|field0001" becomes
			// "x|field0001|inputType|displayName", and the results are joined with commas again.
			String[] cpInfo = createMemberFillBackValue.split(",");
			for(String ci : cpInfo){
				String mId = ci.split("\\|")[0];
				String fbId = ci.split("\\|")[1];
				FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
				String type = ffb.getInputType();
				String display = ffb.getDisplay();
				if(Strings.isBlank(oldFillBackValue)){
					oldFillBackValue = ci + "|" + type + "|" + display;
				}else{
					oldFillBackValue = oldFillBackValue + "," + ci + "|" + type + "|" + display;
				}
			}
		}
		mav.addObject("oldFillBackValue", oldFillBackValue);
		return mav;
	}
}
