/*
 * Holds one row's field values keyed by field name and turns them into JSON-ready maps.
 * loadFromFieldBeanVO fills the map. toJsonMap then emits either every stored value or, when given
 * a view, only the values of fields the view lists for tableName, in both cases with the row id
 * under "__id".
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormDataBeanRestVO extends FormBaseRestVO {
	
	private String tableName;
	/**
	 * Keyed by getFieldName. The linked map keeps first-insertion order, and a repeated name
	 * replaces the earlier value in place without moving it.
	 */
	private Map<String, FormFieldValueBaseRestVO> voMap = new LinkedHashMap<String, FormFieldValueBaseRestVO>();
	
	public void loadFromFieldBeanVO(List<FormFieldValueBaseRestVO> restVOs) {
		// When Strings.isNotEmpty rejects the list, nothing is loaded and the map keeps its
		// earlier contents.
		if(Strings.isNotEmpty(restVOs)) {
			for (FormFieldValueBaseRestVO restVO : restVOs) {
				voMap.put(restVO.getFieldName(), restVO);
			}
		}
	}
	
	public Map<String, Object> toJsonMap(FormBean formBean) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("__id", this.getId());
		// A stored field named "__id" would overwrite the id put just above.
		result.putAll(voMap);
		return result;
	}
	
	/**
	 * Only the values of the fields that the view shows of this row's table are output.
	 * @param formViewBean 已经计算好了权限的视图
	 */
	public Map<String, Object> toJsonMap(FormBean formBean, FormViewBean formViewBean) {
		// The view is asked for this row's table, so tableName must be set before this is called.
		List<FormFieldBean> fieldBeans = formViewBean.getFieldBeanList(formBean, getTableName());
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("__id", this.getId());
		// A null field list from the view leaves a map holding only "__id".
		if(fieldBeans != null) {
			for (FormFieldBean fieldBean : fieldBeans) {
				// Fields the view shows but this row has no value for are left out rather than
				// output as null.
				if(voMap.containsKey(fieldBean.getName())) {
					result.put(fieldBean.getName(), voMap.get(fieldBean.getName()));
				}
			}
		}
		return result;
	}
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
}
