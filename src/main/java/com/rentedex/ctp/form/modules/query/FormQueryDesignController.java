/*
 * Serves the query design pages of the form designer. queryIndex, the only method tagged with the
 * form, account and document administrator roles, shows the form being edited once the query keyed
 * by the current user's id is removed from its list. querySave, queryAuthSave and
 * savePhoneQuerySet each read the JSON parameters, pass them to the query design manager and then
 * redirect back to queryIndex with the CSRF suffix. queryDesign4Phone prepares the phone layout
 * page for one query. When no phone view exists, it falls back to the first four show fields. Both
 * managers are injected through setters.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

/**
 * 类描述：查询设计
 */
public class FormQueryDesignController extends BaseController {
    /**
     * 表单
     */
    private FormManager formManager;
    /**
     * 查询设计
     */
    private FormQueryDesignManager formQueryDesignManager;
    /**
     * @param formManager the formManager to set
     */
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }
    /**
     * @param formQueryDesignManager the formQueryDesignManager to set
     */
    public void setFormQueryDesignManager(FormQueryDesignManager formQueryDesignManager) {
        this.formQueryDesignManager = formQueryDesignManager;
    }
    /**
     * 功能描述：定义界面
     * @param request
     * @param response
     * @return
     * @throws Exception
     */	 
	@CheckRoleAccess(
    		roleTypes={OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement}
    )
	public ModelAndView queryIndex(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("ctp/form/design/queryDesign/queryDesign");
		FormBean fb = formManager.getEditingForm();
		//去除以当前用户ID取得的查询
        fb.getFormQueryList().remove(fb.getFormQueryBean(AppContext.currentUserId()));
		mav.addObject("formBean", fb);
		// The type request parameter is passed to the page unchanged.
		mav.addObject("formType", request.getParameter("type"));
		return mav;
	}
	/**
	 * 功能描述：保存查询设置
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView querySave(HttpServletRequest request,HttpServletResponse response) throws Exception{
	    // Values come from ParamUtil.getJsonParams; the request object itself is not read here.
	    Map<String,String> pam = ParamUtil.getJsonParams();
		formQueryDesignManager.saveQuerySet(pam);
		// The redirect reloads the index page. Returning null tells Spring MVC that the response
		// has already been handled, so no view is rendered.
		response.sendRedirect("../form/queryDesign.do?method=queryIndex"+Functions.csrfSuffix());
		return null;
	}
	/**
	 * 功能描述：保存查询授权
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryAuthSave(HttpServletRequest request,HttpServletResponse response) throws Exception{
        Map<String,String> pam = ParamUtil.getJsonParams();
        formQueryDesignManager.queryAuthSave(pam);
    	// Same redirect as querySave, sent after the authorisation settings are stored.
    	response.sendRedirect("../form/queryDesign.do?method=queryIndex"+Functions.csrfSuffix());
    	return null;
	}
	public FormManager getFormManager() {
		return formManager;
	}
    public FormQueryDesignManager getFormQueryDesignManager() {
        return formQueryDesignManager;
    }
    /**
     * 功能描述：定制手机查询
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView queryDesign4Phone (HttpServletRequest request,HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("ctp/form/design/queryDesign/queryDesign4Phone");
        FormBean fb = formManager.getEditingForm();
        Long queryId = ReqUtil.getLong(request, "queryId", -1L);
        
        // With no form being edited, the bare view is returned without any model data.
        if(fb == null) {
            return mav;
        }
        
        // fqb is used without a null check, so queryId must match a query on the form.
        FormQueryBean fqb = fb.getFormQueryBean(queryId);
        String queryName = fqb.getName();
        mav.addObject("formBean", fb);
        mav.addObject("queryName",queryName);
        
        FormQueryBean4Phone phoneViewBean = fqb.getPhoneViewBean();
        // showFieldList joins each show field's value and showFieldIdList joins its name, both
        // with commas; two fields would give "v1,v2" and "n1,n2".
        String showFieldList = FormUtil.convertSimpleObjectList2String("value", fqb.getShowFieldList(), ",");
        String showFieldIdList = FormUtil.convertSimpleObjectList2String("name", fqb.getShowFieldList(), ",");
        String showFieldList4Phone = "";
        String showFieldNameList4Phone = "";
        List<FormQueryIndicatorBean> indicatorList = new ArrayList<FormQueryIndicatorBean>();
        // A saved phone view takes priority. Otherwise the defaults come from the desktop show
        // fields. With neither, both phone strings stay empty and so does the indicator list.
        if(phoneViewBean != null) {
            //显示字段代号
            showFieldList4Phone = FormUtil.convertSimpleObjectList2String("value", phoneViewBean.getShowFieldList(), ",");
            //显示字段名称
            showFieldNameList4Phone = FormUtil.convertSimpleObjectList2String("name", phoneViewBean.getShowFieldList(), ",");
            indicatorList = phoneViewBean.getIndicatorList();
        } else if(Strings.isNotBlank(showFieldList)) {
            //未定制时取前4个显示字段
            StringBuilder showField4Phone = new StringBuilder();
            StringBuilder showFieldName4Phone = new StringBuilder();
            String nameList = FormUtil.convertSimpleObjectList2String("name", fqb.getShowFieldList(), ",");
            String[] name = nameList.split(",");
            String[] showField = showFieldList.split(",");
            // Takes at most four entries, so six show fields a to f give "a,b,c,d" once the
            // trailing comma is cut. The name and showField arrays are read by the same index, so
            // both must split into the same number of parts.
            for (int i=0; i < showField.length && i<4; i++) {
                showField4Phone.append(showField[i]).append(",");
                showFieldName4Phone.append(name[i]).append(",");
            }
            showFieldList4Phone = showField4Phone.toString();
            // Removes the trailing comma left by the loop; the same is done for the names below.
            showFieldList4Phone = showFieldList4Phone.substring(0, showFieldList4Phone.length() - 1);
            showFieldNameList4Phone = showFieldName4Phone.toString();
            showFieldNameList4Phone = showFieldNameList4Phone.substring(0, showFieldNameList4Phone.length() - 1);
        }
        mav.addObject("showFieldList", showFieldList);
        mav.addObject("showFieldIdList", showFieldIdList);
        mav.addObject("showFieldList4Phone", showFieldList4Phone);
        mav.addObject("showFieldNameList4Phone", showFieldNameList4Phone);
        // Every indicator type is offered to the page so that indicators can be chosen.
        mav.addObject("typeList", FormQueryBean4Phone.IndicatorType.getAllIndicatorType());
        
        mav.addObject("indicatorList", indicatorList);
        mav.addObject("indicatorCount", indicatorList.size());
        return mav;
    }
    
    /**
     * 功能描述：保存手机端查询
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView savePhoneQuerySet(HttpServletRequest request,HttpServletResponse response) throws Exception{
        Map<String,Object> paramMap = ParamUtil.getJsonParams();
        // deleteFlag must be present, because toString is called on it directly. When
        // StringUtil.checkNull(deleteFlag) is false, the phone query named by queryIdForPhone is
        // deleted. Otherwise the whole map is saved as the phone query settings.
        String deleteFlag = paramMap.get("deleteFlag").toString();
        if(!StringUtil.checkNull(deleteFlag)){
            String queryId = paramMap.get("queryIdForPhone").toString();
            formQueryDesignManager.deletePhoneQuery(queryId);
        } else {
            formQueryDesignManager.savePhoneQuerySet(paramMap);
        }
        
        response.sendRedirect("../form/queryDesign.do?method=queryIndex"+Functions.csrfSuffix());
        return null;
    }
    
}
