/*
 * Decides whether CAP3 form master data is cached, and removes or reads cache entries by data id.
 * needCached chooses by form type and two switches. The id-based removal overloads all lead to
 * removeDataCache(Long), which drops the entry from the cache manager. getFormMasterDataBean reads
 * from the cache for cached form types and from FormDataDAO otherwise, and cache failures are
 * logged instead of thrown.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.cap4.form.modules.engin.base.formData.CAPFormDataCacheManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;

import org.apache.commons.logging.Log;

public class DataCacheUtil {
	
	private static final Log LOGGER = CtpLogFactory.getLog(DataCacheUtil.class);
	
    private static CAPFormDataCacheManager capFormDataCacheManager = null;
    private static CAPFormDataCacheManager formDataCacheManager = null;
    private static FormDataDAO formDataDAO = null;

	static{
		// Both fields hold the bean named capFormDataCacheManager.
		capFormDataCacheManager = (CAPFormDataCacheManager)AppContext.getBean("capFormDataCacheManager");
		formDataCacheManager = (CAPFormDataCacheManager) AppContext.getBean("capFormDataCacheManager");
		formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");
	}
	/**
	 * Both switches start true and are only read in this class.
	 */
	private static boolean unFlowDataNeedCache = true;
	private static boolean flowDataNeedCache = true;
	
	/**
	 * Returns false when the bean, its table or its form id is missing, when formApi4Cap3 is
	 * absent, or when the lookup throws.
	 */
	private static boolean needCached(FormDataMasterBean masterBean){
		try {
			if(masterBean==null || masterBean.getFormTable()==null|| masterBean.getFormTable().getFormId()==null) return false;
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
			if(formApi4Cap3!=null) {
				FormBean formBean = formApi4Cap3.getForm(masterBean.getFormTable().getFormId());
				return needCached(formBean);
			} else {
				LOGGER.error("AppContext.getBean(\"formApi4Cap3\") is null ");
			}
		}catch(Exception e) {
			LOGGER.error("判断表单类型失败");
			LOGGER.error(e.getMessage(),e);
		}
		return false;
	}
    /**
     * True for process forms while flowDataNeedCache is set, and for manageInfo or baseInfo forms
     * while unFlowDataNeedCache is set; every other type gives false.
     */
    public static boolean needCached(FormBean formBean){
    	if(Enums.FormType.processesForm.getKey() == formBean.getFormType() && flowDataNeedCache) {
            return true;
        }else if(unFlowDataNeedCache && (Enums.FormType.manageInfo.getKey() == formBean.getFormType()
                || Enums.FormType.baseInfo.getKey() == formBean.getFormType())) {
            return true;
        }
    	return false;
    }
    
    public static void removeDataCache(FormDataMasterBean masterBean){
        try {
            if(masterBean != null && masterBean.getId()!=null) {
            	// Entries for form types that are not cached are left alone.
            	if(needCached(masterBean)) {
                    formDataCacheManager.remove(masterBean.getId());
            	}
            }
        }catch(Exception e) {
            LOGGER.error("cap3 delete cache failed, masterDataId:"+masterBean.getId()+",formId:"+masterBean.getFormTable().getFormId());
            LOGGER.error(e.getMessage(),e);
        }
    }
    
    public static void removeDataCache(String dataId){
		if(Strings.isEmpty(dataId)){
			return;
		}
		// Takes comma-separated ids: for example, "12,ab,34" removes 12 and 34 and logs a warning
		// for ab. Spaces are not trimmed, so " 34" also fails to parse.
		String id[] = dataId.split(",");
		for(String t:id){
			try{
				removeDataCache(Long.valueOf(t));
			}catch(NumberFormatException e){
				LOGGER.warn(" id is not a number  ,id:"+t);
			}
		}
	}
    
    public static void removeDataCache(Long[] ids){
    	// Each element goes to the Long overload, which skips null entries.
    	for(Long id:ids){
    		removeDataCache(id);
    	}
    }

	public static void removeDataCache(Object id){
		// Only Long values are removed; any other type, including a numeric string, is ignored.
		if(id instanceof Long){
			// Because the argument's static type is Long, the Long overload is called here, not
			// this one.
			removeDataCache(Long.valueOf(Long.parseLong(id.toString())));
		}
	}
    
    public static void removeDataCache(Long dataId){
    	try {
	    	if(dataId != null) {
	            formDataCacheManager.remove(dataId);
	    	}
    	}catch(Exception e) {
			LOGGER.error("cap3 delete cache failed, dataId:"+dataId);
			LOGGER.error(e.getMessage(),e);
		}
    }
    
    public static FormDataMasterBean getFormMasterDataBean(Long masterId, FormBean formBean) throws SQLException, BusinessException{
    	FormDataMasterBean formDataMasterBean = null;
    	try {
			// For cached form types the cache result is returned as it is, even when null. The
			// database is read only when the form type is not cached or the cache call throws.
			if(needCached(formBean)) {
				formDataMasterBean = capFormDataCacheManager.get3Data(formBean.getId(), masterId);
				return formDataMasterBean;
			}
		} catch(Exception e) {
			LOGGER.error("cap3 get cache failed form cache ,masterDataId:"+masterId+","+
							"formId:"+formBean.getId());
			LOGGER.error(e.getMessage(),e);
		}

		formDataMasterBean = formDataDAO.selectDataByMasterId(masterId, formBean, null);
		return formDataMasterBean;
    }
}
