/*
 * Adapts cap3 FormDataMasterBean data to the generic cache-loader contract. getData loads a master
 * record by id through formDataDAO. object2JsonMap turns a bean into its table data map for
 * caching, and jsonMap2Object rebuilds a bean from such a map. The rebuild expects a formId entry,
 * the master table name mapped to a row map, and each sub table name mapped to a list of row maps.
 * getData and object2JsonMap log failures and return null rather than throwing.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.cap4.form.modules.engin.base.formData.CAPFormDataCacheLoadManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormDataCacheLoadManagerCap3Impl implements CAPFormDataCacheLoadManager<FormDataMasterBean>{
	
	private static final Log LOGGER = CtpLogFactory.getLog(FormDataCacheLoadManagerCap3Impl.class);
	
	@Override
	public FormDataMasterBean getData(Long formMasterId, Long formId) {
		
		// Both beans are looked up from AppContext on every call. The form definition comes from
		// the cache, not from the database.
		FormDataDAO formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormBean formBean = formCacheManager.getForm(formId);
		
		//从db中获取数据
		FormDataMasterBean formDataMasterBean=null;
		try {
			// A BusinessException or SQLException is only logged and leaves the result null, so
			// callers must treat null as a failed or missing load.
			formDataMasterBean = formDataDAO.selectDataByMasterId(
							formMasterId,
							formBean, null);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return formDataMasterBean;
	}

	@Override
	public Map<String,Object> object2JsonMap(FormDataMasterBean formDataBean) {
		Map<String,Object> map = null;
		if( formDataBean!=null ){
            try {
				// Any exception from getTableDataMap is logged with the data id and yields null. A
				// null bean is also logged and yields null.
				map = formDataBean.getTableDataMap();
			} catch (Exception e ) {
				LOGGER.error("cap3 object2JsonMap ,dataid:" + formDataBean.getId(),e);
			}
		}else{
			LOGGER.error("object2JsonMap formDataBean is null");
		}
		return map;
	}
	@Override
	public FormDataMasterBean jsonMap2Object(Map<String, Object> dataMap) {
		// A null map returns before any bean lookup.
		if( dataMap == null ){
			return null;
		}
		return newFormDataMasterBeanInstanceFromTableDataMap( dataMap );
	}
	
	private FormDataMasterBean newFormDataMasterBeanInstanceFromTableDataMap(Map<String,Object> dataMap){
		if( dataMap == null ){
			return null;
		}
		FormDataMasterBean formDataMasterBean = null;
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		// The map itself must carry formId. Without it the form definition can't be found, so a
		// warning is logged and null is returned.
		Long formId = ParamUtil.getLong(dataMap, "formId");
		if( formId == null ){
			LOGGER.warn("jsonMap2Object ，formid is null ");
			return null;
		}
		
        FormBean formBean = formCacheManager.getForm(formId);
        // 主表数据储存
        FormTableBean masterTableBean = formBean.getMasterTableBean();
        // The master row is expected as a nested map under the master table's name, and it is
        // changed in place by the date conversions below.
        Map<String, Object> masterData = ( Map<String, Object> )dataMap.get(masterTableBean.getTableName());
        // Each of the four date columns is replaced by DateUtil.toDate of its toString value, and
        // null stays null. For example, a start_date held as text becomes a parsed date before the
        // bean is built.
        masterData.put(Enums.MasterTableField.start_date.getKey(), masterData.get(Enums.MasterTableField.start_date.getKey())==null? null:DateUtil.toDate(masterData.get(Enums.MasterTableField.start_date.getKey()).toString()));
        masterData.put(Enums.MasterTableField.ratify_date.getKey(), masterData.get(Enums.MasterTableField.ratify_date.getKey())==null? null:DateUtil.toDate(masterData.get(Enums.MasterTableField.ratify_date.getKey()).toString()));
        masterData.put(Enums.MasterTableField.modify_date.getKey(), masterData.get(Enums.MasterTableField.modify_date.getKey())==null? null:DateUtil.toDate(masterData.get(Enums.MasterTableField.modify_date.getKey()).toString()));
        masterData.put(Enums.MasterTableField.approve_date.getKey(), masterData.get(Enums.MasterTableField.approve_date.getKey())==null? null:DateUtil.toDate(masterData.get(Enums.MasterTableField.approve_date.getKey()).toString()));
        // The master bean is built before any sub bean, because each sub bean is constructed with
        // it as its parent.
        formDataMasterBean = new FormDataMasterBean(masterData, masterTableBean);

        // 获取所有从表
        List<FormTableBean> subTableBeans = formBean.getSubTableBean();
        // 循环从表
        for (FormTableBean formTableBean : subTableBeans) {
            List<FormDataSubBean> newBeans = new ArrayList<FormDataSubBean>();
           List<Map<String,Object>> subDataList = ( List<Map<String,Object>>) dataMap.get(formTableBean.getTableName());
           // When a sub table has no rows, one sub bean over an empty row map is created with the
           // extra true flag. This covers both a missing entry and an empty list, so every sub
           // table ends up with at least one bean.
           if ( Strings.isEmpty(subDataList) ) {
        	   Map<String,Object> rowData = new HashMap<String,Object>();
                FormDataSubBean formDataSubBean = new FormDataSubBean(rowData, formTableBean, formDataMasterBean, true);
                newBeans.add(formDataSubBean);
            } else {
                for (Map<String,Object> subData : subDataList) {
                	FormDataSubBean formDataSubBean = new FormDataSubBean(subData, formTableBean, formDataMasterBean);
                    newBeans.add(formDataSubBean);
                }
            }
            // Each sub list is stored under its table's name, which is the same key it was read
            // from in the map.
            formDataMasterBean.setSubData(formTableBean.getTableName(), newBeans);
        }
        return formDataMasterBean;
	}
}
