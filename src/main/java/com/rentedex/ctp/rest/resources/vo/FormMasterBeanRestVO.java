/*
 * Builds a master row with its sub-table rows and renders them as a map with "master" and
 * "children" entries. The constructor loads master values into the inherited map and wraps each
 * sub-table row in a FormSubBeanRestVO, grouped by table name. Before toJsonMap is called, the
 * thread context must hold a FormAuthViewBean under "REST_FORM_RIGHT_INFO"; rendering uses it for
 * each sub table's view and add/delete rights.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormMasterBeanRestVO extends FormDataBeanRestVO{

	/**
	 * Null when no sub rows were given; otherwise maps each sub table name to its rows, in the
	 * order of the given map.
	 */
	private Map<String, List<FormSubBeanRestVO>> children;

	public FormMasterBeanRestVO() {
	}
	
	/**
	 * A null or empty subVoMap leaves children null, so toJsonMap falls back to reporting only
	 * each sub table's rights.
	 */
	public FormMasterBeanRestVO(List<FormFieldValueBaseRestVO> masterVOs, Map<String, Map<Long, List<FormFieldValueBaseRestVO>>> subVoMap) {
		this.loadFromFieldBeanVO(masterVOs);
		if(subVoMap != null && !subVoMap.isEmpty()) {
			children = new LinkedHashMap<String, List<FormSubBeanRestVO>>();
			for(Map.Entry<String, Map<Long, List<FormFieldValueBaseRestVO>>> entry : subVoMap.entrySet()) {
				List<FormSubBeanRestVO> restVOs= new ArrayList<FormSubBeanRestVO>();
				// The list is registered before it is filled, so a table with no entries still
				// appears with an empty list.
				children.put(entry.getKey(), restVOs);
				Map<Long, List<FormFieldValueBaseRestVO>> subMap = entry.getValue();
				for(Map.Entry<Long, List<FormFieldValueBaseRestVO>> et : subMap.entrySet()) {
					// Each Long key and its field values are handed to the sub-row bean together.
					FormSubBeanRestVO restVO = new FormSubBeanRestVO(et.getKey(), et.getValue());
					// Each row gets its sub table name, which its view-filtered toJsonMap uses to
					// pick that table's fields.
					restVO.setTableName(entry.getKey());
					restVOs.add(restVO);
				}
			}
		}
	}

	@Override
	public Map<String, Object> toJsonMap(FormBean fb) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The inherited one-argument output gives all master values plus "__id", with no view
		// filtering.
		result.put("master", super.toJsonMap(fb));
		// With rows present, each sub table gets its data and rights; without rows, it gets only
		// allowAdd and allowDelete.
		if(children != null && !children.isEmpty()) {
			result.put("children", getChildrenJsonMap(fb));
		} else {
			result.put("children", getChildrenTableJsonMap(fb));
		}
		
		return result;
	}
	
	private Map<String, Object> getChildrenTableJsonMap(FormBean fb) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<FormTableBean> subTables = fb.getSubTableBean();
		//获取数据权限
		FormAuthViewBean currentAuth = (FormAuthViewBean)AppContext.getThreadContext("REST_FORM_RIGHT_INFO");
		currentAuth.getViewBean(fb, true);
		//子表
		for (FormTableBean tempTable : subTables) {
			List<FormFieldBean> fieldBeans = tempTable.getFields();
			// Sub tables with no fields are left out of the result.
			if(Strings.isNotEmpty(fieldBeans)){
				Map<String, Object> map = new HashMap<String, Object>(2);
				// Rights are looked up by the table's display name, not its table name. A missing
				// entry gives false for both flags.
				FormAuthorizationTableBean tableAuth = currentAuth.getSubTableAuth(tempTable.getDisplay());
				map.put("allowAdd", tableAuth == null ? false : tableAuth.isAllowAdd());
				map.put("allowDelete", tableAuth == null ? false : tableAuth.isAllowDelete());
				result.put(tempTable.getTableName(), map);
			}
		}
		
		return result;
	}
	
	private Map<String, Object> getChildrenJsonMap(FormBean fb) {
		Map<String, Object> result = new HashMap<String, Object>();
		if(children == null || children.isEmpty()) {
			return result;
		}
		//获取数据权限
		FormAuthViewBean currentAuth = (FormAuthViewBean)AppContext.getThreadContext("REST_FORM_RIGHT_INFO");
		FormViewBean formViewBean = currentAuth.getViewBean(fb, true);
		//子表
		List<FormTableBean> subTables = fb.getSubTableBean();
		for (FormTableBean tableBean : subTables) {
			List<FormFieldBean> fieldBeans = tableBean.getFields();
			if(Strings.isNotEmpty(fieldBeans)) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Rows are matched by table name. A table with no rows gets a map without a "data"
				// key, and child entries whose name matches no sub table are not output.
				List<FormSubBeanRestVO> subBeanRestVOList = children.get(tableBean.getTableName());
				if(Strings.isNotEmpty(subBeanRestVOList)) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (FormSubBeanRestVO vo : subBeanRestVOList) {
						// Each row is cut down to the fields the computed view shows for its
						// table.
						list.add(vo.toJsonMap(fb, formViewBean));
					}
					map.put("data", list);
				}
				FormAuthorizationTableBean tableAuth = currentAuth.getSubTableAuth(tableBean.getDisplay());
				map.put("allowAdd", tableAuth == null ? false : tableAuth.isAllowAdd());
				map.put("allowDelete", tableAuth == null ? false : tableAuth.isAllowDelete());
				result.put(tableBean.getTableName(), map);
			}
		}
		return result;
	}

	
}
