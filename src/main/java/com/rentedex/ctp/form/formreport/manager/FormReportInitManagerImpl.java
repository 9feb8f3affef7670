/*
 * Form definition initializer that loads the reports tied to a form's id. It registers each one
 * both in the form cache and on the form bean, so lookups through either one see them.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.engin.manager.FormBaseAppDefinitionInitManagerImpl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.service.FormCacheManager;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 描述表单开发统计初始化定义
 */
public class FormReportInitManagerImpl extends FormBaseAppDefinitionInitManagerImpl {
	private static final Log LOGGER = CtpLogFactory.getLog(FormReportInitManagerImpl.class);
	
    private FormReportViewManager formReportViewManager;

    private FormCacheManager formCacheManager;

    @Override
    public void initDefinitionAttr(FormBean formBean, FormDefinition formDef) throws BusinessException {
    	// Any exception is logged and swallowed so form initialization continues; reports added
    	// before the failure stay registered in the cache and on the bean.
    	try{
	    	List<FormReportBean> reportList = formReportViewManager.findFormReportBeanByFormId(formBean.getId());
	    	if(reportList != null) {
	    		for(FormReportBean frb : reportList) { // 加载主表的关联统计表
					formCacheManager.addFormReportBean(frb);
					formBean.addFormReportBean(frb);
	    		}
	    	};
    	}catch(Exception ee){
    		LOGGER.error("加载统计报错",ee);
    	}
    }

    public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
        this.formReportViewManager = formReportViewManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }
}
