/*
 * Describes a phone view's layout as it is stored in JSON: the fields each table uses, the ordered
 * field list, the form settings and a style per field, plus the HTML that follows the JSON in the
 * view content. toViewContent writes marker, JSON and HTML in the format that
 * FormViewBean.setFieldList parses back. toJSON leaves the HTML out so it is not embedded twice.
 * resetFormFieldInfo syncs the styles with a FormBean, and validateFieldSet checks that each table
 * keeps real fields.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.seeyon.com.utils.json.JSONUtils;

public class FormViewStyleBean extends BasePO {

	// 表集合 - 记录每个用了哪些字段
	private Map<String, List<String>> tables;
	// 所有字段集合 - 记录布局中的所有字段并且保持布局中的顺序
	private List<String> controllNames;
	// 表单配置
	private FormStyleBean formCfg;
	// 字段集合
	private Map<String, FormFieldStyle> controlls;
	//视图html
	private String viewHTML;

	@Override
	public boolean isNew() {
		
		// Newness comes from formCfg alone, which must be set.
		return formCfg.isNew();
	}
	
	/**
     * 转换成基本格式
     * 标识 + JSON + 视图文件内容（html）
     * 例子  <!--formStyleHasUpgrade {field1: 'xf', field2:'x1'}formStyleHasUpgrade-->
     * @return
     */
    public String toViewContent(){
       return new StringBuilder(FormViewBean.PHONE_VIEW_STYLE_PRE).append(this.toJSON()).append(FormViewBean.PHONE_VIEW_STYLE_SUF).append(this.viewHTML).toString();
    }

	@Override
	public String toJSON() {
		List<String> notField = new ArrayList<String>();
		notField.add("viewHTML");
		// viewHTML is excluded because toViewContent appends it after the closing marker.
		return JSONUtils.toJSON(this, null, null, false,notField);
	}

	public List<String> getFieldList(){
	    // Returns a copy, so callers can add to it without changing controllNames; null gives an
	    // empty list.
	    if(this.controllNames==null)return new ArrayList<String>();
	    return new ArrayList<String>(this.controllNames);
	}

	/**
	 * 重写Clone方法
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// formCfg and every field style are cloned, the styles into a LinkedHashMap that keeps key
		// order; tables and controllNames are not rebuilt here.
		FormViewStyleBean temp = (FormViewStyleBean) super.clone();
		temp.setFormCfg((FormStyleBean)this.formCfg.clone());
		if(this.controlls != null && !this.controlls.isEmpty()) {
			Map<String, FormFieldStyle> controlls = new LinkedHashMap<String, FormFieldStyle>();
			for(Map.Entry<String, FormFieldStyle> et : this.controlls.entrySet()) {
				controlls.put(et.getKey(), (FormFieldStyle)et.getValue().clone());
			}
			temp.setControlls(controlls);	
		}
		return temp;
	}
	
	public void resetFormFieldInfo(FormBean formBean) {
		this.formCfg.setFormName(formBean.getFormName());
		// Every style is kept under its key. Non-subtable styles take the input type of the
		// same-named field in formBean, which must exist. Subtable styles, and all styles of
		// InfoPath forms, become deletable with fixed titles. The result is a HashMap, so key
		// order is not kept.
		Map<String, FormFieldStyle> newStyles = new HashMap<String, FormFieldStyle>();
		for(Map.Entry<String, FormFieldStyle> ets : this.controlls.entrySet()) {
			FormFieldStyle style = ets.getValue();
			FormFieldBean fieldBean = formBean.getFieldBeanByName(ets.getKey());
			if(!style.isSubTable()) {
				style.setInputType(fieldBean.getInputType());
				if(formBean.isInfoPathForm()) {
					style.setCanUpdateFieldTitle(false);
					style.setCanDelete(true);
				}
			}else {
				style.setCanDelete(true);
				style.setCanUpdateFieldTitle(false);
			}
			
			newStyles.put(ets.getKey(), style);
		}
		this.setControlls(newStyles);
	}
	
	public boolean validateFieldSet(Map<String, Object> result, FormBean formBean) {
		// success is set false first, so every early return reports failure, with msg naming the
		// main table or the offending repeating table by its style title.
		result.put("success", false);
		for(Map.Entry<String, List<String>> et : this.tables.entrySet()) {
			if("formmain_0".equals(et.getKey())) {
				if(!this.validateFieldList(et.getValue())) {
					result.put("msg", "主表必须含有字段！");
					return false;
				}
			}else {
				if(!this.validateFieldList(et.getValue())) {
					result.put("msg", new StringBuilder("重复表(").append(this.getFieldStyle(et.getKey()).getFieldTitle()).append(")下不能没有数据域！").toString());
					return false;
				}
			}
		}
		
		result.put("success", true);
		return true;
	}
	
	private boolean validateFieldList(List<String> fields) {
		if(Strings.isEmpty(fields)) {
			return false;
		}
		// Counts non-subtable fields, each of which must have a style; a list that is empty or
		// holds only subtable entries fails, e.g. two subtable names give 0 and false.
		int size = 0;
		for(String field : fields) {
			FormFieldStyle style = this.getFieldStyle(field);
			if(!style.isSubTable())size++;
		}
		if(size != 0) return true;
		return false;
	}

	
	public FormFieldStyle getFieldStyle(String fieldName) {
		return this.controlls.get(fieldName);
	}

	public Map<String, List<String>> getTables() {
		return tables;
	}

	public void setTables(Map<String, List<String>> tables) {
		this.tables = tables;
	}

	public List<String> getControllNames() {
		return controllNames;
	}

	public void setControllNames(List<String> controllNames) {
		this.controllNames = controllNames;
	}

	public FormStyleBean getFormCfg() {
		return formCfg;
	}

	public void setFormCfg(FormStyleBean formCfg) {
		this.formCfg = formCfg;
	}

	public Map<String, FormFieldStyle> getControlls() {
		return controlls;
	}

	public void setControlls(Map<String, FormFieldStyle> controlls) {
		this.controlls = controlls;
	}

	public String getViewHTML() {
		return viewHTML;
	}

	public void setViewHTML(String viewHTML) {
		this.viewHTML = viewHTML;
	}

	public void setNew(boolean isNew) {
	}
}
