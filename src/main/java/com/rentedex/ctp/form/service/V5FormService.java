/*
 * Static facade that reads form definitions from the form cache and form data through the form
 * data DAO. The data finders first look up the form bean in the cache by id, then pass it, or its
 * master table, to the DAO with the caller's field list.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class V5FormService {
	private final static Log logger = CtpLogFactory.getLog(V5FormService.class);
	/**
	 * Both beans are looked up once, when the class is first initialized, so the application
	 * context must hold them before any method here is called.
	 */
	private static FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
	private static FormDataDAO formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");
	
	public static FormDataMasterBean findDataById(long masterId, long formId, String[] fields) throws BusinessException, SQLException {
		// Resolves the form from the cache so the DAO receives the form's definition along with
		// masterId and fields.
		FormBean formBean = getForm(formId);
		return formDataDAO.selectDataByMasterId(masterId, formBean, fields);
	}

	public static List<FormDataMasterBean> findMasterDataList(long formId, String[] fields, int page, int num, String sortStr, String whereStr) throws BusinessException, SQLException {
        FormBean formBean = getForm(formId);
        // page and num go into FlipInfo unchanged; sortStr and whereStr are passed through as
        // given, with an empty list as the last argument.
        FlipInfo pageInfo = new FlipInfo(page,num);
		return formDataDAO.selectMasterDataList(pageInfo, formBean.getMasterTableBean(), fields, sortStr, whereStr, new ArrayList());
	}
	
    public static List<FormBean> getForms(){    	
        return formCacheManager.getFormList();
    }

    public static FormBean getForm(long id) {
        return formCacheManager.getForm(id);
    }

    public static FormTableBean getTable(String tableName) {
        return formCacheManager.getTable(tableName);
    }

    public static FormViewBean getView(long id) {
        return formCacheManager.getView(id);
    }

    public static FormAuthViewBean getAuth(long id) {
        return formCacheManager.getAuth(id);
    }

    public static FormFieldBean getField(long id) {
        return formCacheManager.getField(id);
    }

    /**
     * Despite the method name, this returns the cached serial-number bean for the id.
     */
    public static FormSerialNumberBean getFlowId(long id) {
        return formCacheManager.getSerialNumber(id);
    }
}
