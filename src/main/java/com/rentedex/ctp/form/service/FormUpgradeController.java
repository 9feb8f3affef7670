/*
 * Serves the form-upgrade pages: it builds views that show whether the upgrade has run or is
 * running, changes a column's type, refreshes one form's cache, runs the upgrade through the
 * injected manager and lists cached forms whose operation-scope formula is missing. The static
 * flag UpgradeUtil.upgradeIngTag is shared state: viewUpgrade sets it for the length of a run and
 * clears it in finally, while upgrade and toUpgrade read it. Handlers other than upgrade and
 * toUpgrade write straight to the response and return null, so no view is rendered.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.upgrade.UpgradeUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 表单升级管理页面处理类
 */
public class FormUpgradeController extends BaseController  {
    private static final Logger LOGGER = Logger.getLogger(FormUpgradeController.class);
    private FormUpgradeManager formUpgradeManager;
    private FormCacheManager formCacheManager;


	/**
     * 增助组件的升级
     */
    public ModelAndView upgrade(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {
        // The flag is true only when the upgrade has not been done and none is running, e.g.
        // upgraded=false and running=false gives true, while running=true gives false.
        ModelAndView view = new ModelAndView("ctp/form/upgrade/formUpgradeIframe");

        //没有升级  并且 不是升级中
        view.addObject("viewUpgrade", !UpgradeUtil.isUpgradedV5() && !UpgradeUtil.upgradeIngTag);

        return view;
    }


    /**
     * 增助组件的升级
     */
    public ModelAndView toUpgrade(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {
        ModelAndView view = new ModelAndView("ctp/form/upgrade/formUpgrade");

        // Unlike upgrade, the two states go to the page separately rather than combined.
        view.addObject("viewUpgrade", UpgradeUtil.isUpgradedV5());
        view.addObject("viewUpgradeing", UpgradeUtil.upgradeIngTag);
        return view;
    }


    /**
     * 修改数据域类型
     */
    public ModelAndView upgradeColumType(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {

    	// The four parameters are checked in order, and the first empty one writes an alert to the
    	// parent frame and returns, so later parameters go unchecked and no column change is
    	// attempted.
    	String dbType = request.getParameter("dbType");   //数据库类型
    	if(StringUtil.checkNull(dbType)){
    		 super.rendJavaScript(response, "parent.alert(\"\u6570\u636e\u5e93\u7c7b\u578b\u4e0d\u5141\u8bb8\u4e3a\u7a7a\")");
    		 return null;
    	}
    	String formName = request.getParameter("formName");   //表名
    	if(StringUtil.checkNull(formName)){
    		 super.rendJavaScript(response, "parent.alert(\"\u8868\u5355\u540d\u79f0\u4e0d\u5141\u8bb8\u4e3a\u7a7a\")");
    		 return null;
    	}
    	String cloumName = request.getParameter("cloumName");   //字段名称
    	if(StringUtil.checkNull(cloumName)){
    		 super.rendJavaScript(response, "parent.alert(\"\u6570\u636e\u57df\u540d\u79f0\u4e0d\u5141\u8bb8\u4e3a\u7a7a\")");
    		 return null;
    	}
    	String cloumType = request.getParameter("cloumType");   //字段类型
    	if(StringUtil.checkNull(cloumType)){
    		 super.rendJavaScript(response, "parent.alert(\"\u76ee\u6807\u7c7b\u578b\u4e0d\u5141\u8bb8\u4e3a\u7a7a\")");
    		 return null;
    	}

    	UpgradeUtil up = new UpgradeUtil();
    	String msg = up.upgradeColumType(dbType, formName, cloumName, cloumType);
    	// Whatever message UpgradeUtil returns, success or not, is shown as-is in the parent
    	// frame's alert.
    	super.rendJavaScript(response, "parent.alert(\"" + msg + "\")");

        return null;
    }


    /**
     * 更新表单缓存
     */
    public ModelAndView updateFormCatch(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {

    	// The form name is passed on without a check, and since updateFormCatch's outcome is not
    	// inspected, the success alert follows whenever no exception is thrown.
    	String formName = request.getParameter("formName");   //表名
    	UpgradeUtil up = new UpgradeUtil();
    	up.updateFormCatch(formName);

    	super.rendJavaScript(response, "parent.alert(\"\u8868\u5355\u7f13\u5b58\u66f4\u65b0\u6210\u529f!\")");

        return null;
    }


    /**
     * 增助组件的升级
     */
    public synchronized ModelAndView viewUpgrade(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {
        // The method is synchronized on the controller instance, so runs are serialised, and this
        // check turns away a request while the flag is set, replying with a localized error.
        if(UpgradeUtil.upgradeIngTag){
            super.rendJavaScript(response,"alert(\"" + ResourceUtil.getString("login.label.ErrorCode.50") + "\");");
            return null;
        }

        try {
        	// Setting the flag before the run lets upgrade and toUpgrade report it as in progress,
        	// and finally clears it after both success and failure. The boolean returned by
        	// transUpgrade is ignored, so only an exception counts as failure.
        	UpgradeUtil.upgradeIngTag = true;
			formUpgradeManager.transUpgrade();

		} catch (Exception e) {
			LOGGER.error("T5\u5347\u7ea7\u5931\u8d25\uff1a", e);
			super.rendJavaScript(response, "alert(\"\u8868\u5355\u6837\u5f0f\u548c\u4e1a\u52a1\u751f\u6210\u5668\u6743\u9650\u5347\u7ea7\u5931\u8d25!\");");
			return null;
		}finally{
			UpgradeUtil.upgradeIngTag = false;
		}

        // On success the alert is followed by parent._reflush() to refresh the parent page.
        super.rendJavaScript(response,"alert(\"\u8868\u5355\u6837\u5f0f\u548c\u4e1a\u52a1\u751f\u6210\u5668\u6743\u9650\u5347\u7ea7\u6210\u529f!\");parent._reflush();");

        return null;
    }

    /**
     * 校验操作范围信息
     */
    public ModelAndView condition(HttpServletRequest request,
    		HttpServletResponse response) throws IOException {
    	// A cached form is checked only when its state is 2, its use flag is 1 and its type is
    	// baseInfo or manageInfo.
    	List<FormBean> forms = formCacheManager.getFormList();
    	for(FormBean form : forms){
    		if(form.getState() == 2 && form.getUseFlag() == 1 && (form.getFormType() == Enums.FormType.baseInfo.getKey() || form.getFormType() == Enums.FormType.manageInfo.getKey())){
    			Map<String, FormBindAuthBean> templateMap = form.getBind().getUnFlowTemplateMap();
    			if(!templateMap.isEmpty()){
    				Iterator<Map.Entry<String, FormBindAuthBean>> iteb = templateMap.entrySet().iterator();
    				while(iteb.hasNext()){
    					Map.Entry<String, FormBindAuthBean> entry = iteb.next();
    					// One line naming the form is printed per non-flow template binding whose
    					// formula bean is null or has an empty display formula, so a form can
    					// appear several times.
    					FormFormulaBean formFormulaBean = entry.getValue().getFormFormulaBean();
    					if(formFormulaBean == null || StringUtil.checkNull(formFormulaBean.getFormulaForDisplay())){
    						response.getWriter().println(form.getFormName()+":\u64cd\u4f5c\u8303\u56f4\u4fe1\u606f\u4e3a\u7a7a");
    					}
    				}
    			}
    		}
    	}
		// If no form qualifies, nothing is written.
		return null;
    }

	/**
	 * Must be injected before viewUpgrade is called.
	 */
	public void setFormUpgradeManager(FormUpgradeManager formUpgradeManager) {
		this.formUpgradeManager = formUpgradeManager;
	}

	/**
	 * Must be injected before condition is called.
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
}
