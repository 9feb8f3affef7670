/*
 * Models the style configuration of a phone form view: tables maps each table name to its field
 * names, controlls maps each field name to its FormFieldStyle, and formCfg holds form-wide
 * settings. An instance is parsed from the JSON block that FormViewBean finds in phone view
 * content, and toViewContent writes that block back followed by viewHTML. resetFormFieldInfo
 * brings the styles in line with a FormBean, and validateFieldSet checks every table, reporting
 * through a result map.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.seeyon.com.utils.json.JSONUtils;

public class FormViewStyleBean extends BasePO {

	/**
	 * 表单所有表
	 */
	private Map<String, List<String>> tables;
	/**
	 * 表单视图的所有字段
	 */
	private List<String> controllNames;
	/**
	 * 表单字段的cfg信息
	 */
	private FormStyleBean formCfg;
	/**
	 * 表单字段 样式
	 */
	private Map<String, FormFieldStyle> controlls;
	
	private String viewHTML;

	/**
	 * 是否为新的配置
	 * @return
	 */
	public boolean isNew() {
		// formCfg must be set; there is no null check.
		return formCfg.isNew();
	}
	
	public String toViewContent() {
		// Produces the layout FormViewBean.setFieldList parses: prefix, JSON, suffix, then the
		// HTML. toJSON keeps viewHTML out of the JSON so it is not embedded twice.
		return FormViewBean.PHONE_VIEW_STYLE_PRE+toJSON()+FormViewBean.PHONE_VIEW_STYLE_SUF+viewHTML;
	}

	@Override
	public String toJSON() {
		List<String> notField = new ArrayList<>();
		notField.add("viewHTML");
		return JSONUtils.toJSON(this,null,null,false,notField);
	}
	public List<String> getFieldList() {
       // Returns a copy, or an empty list when controllNames is null, so callers can add to it
       // without changing this bean.
       if(this.controllNames == null) {
           return new ArrayList<String>();
       }
       return new ArrayList<String>(this.controllNames);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// formCfg is deep-copied and must be non-null. A non-empty controlls is copied entry by
		// entry into a LinkedHashMap that keeps its iteration order; a null or empty one is left
		// as super.clone provides it.
		FormViewStyleBean temp = (FormViewStyleBean)super.clone();
		temp.setFormCfg((FormStyleBean)formCfg.clone());
		if(this.controlls != null && !this.controlls.isEmpty()){
			Map<String, FormFieldStyle> controlls = new LinkedHashMap<>();
			for(Map.Entry<String,FormFieldStyle> et : this.controlls.entrySet()){
				controlls.put(et.getKey(), (FormFieldStyle)et.getValue().clone());
			}
			temp.setControlls(controlls);
		}
		return temp;
	}
	/**
	 * 重置Field信息
	 * @param formBean
	 */
	public void resetFormFieldInfo(FormBean formBean){
		// For each styled field, a non-sub-table entry takes its input type from the FormBean and,
		// when isInfoPathForm() is true, becomes deletable with a fixed title. A sub-table entry
		// always becomes deletable with a fixed title. Every non-sub-table key must name a field
		// the FormBean knows.
		this.formCfg.setFormName(formBean.getFormName());
		Map<String, FormFieldStyle> newStyles = new HashMap<>();
		for(Map.Entry<String,FormFieldStyle> ets : controlls.entrySet()){
			FormFieldStyle style = ets.getValue();
			FormFieldBean fieldBean = formBean.getFieldBeanByName(ets.getKey());
			if(!style.isSubTable()){
				style.setInputType(fieldBean.getInputType());
				if(formBean.isInfoPathForm()) {
					style.setCanUpdateFieldTitle(false);
					style.setCanDelete(true);
				}
			} else {
				style.setCanDelete(true);
				style.setCanUpdateFieldTitle(false);
			}
			// Styles are collected into a new HashMap, so any previous key order is lost.
			newStyles.put(ets.getKey(), style);
		}
		this.setControlls(newStyles);
	}
	
	public void setNew(boolean isNew) {
	}

	/**
	 * 检测字段设置是否合理
	 * @param result
	 * @param formBean
	 * @return
	 */
	public boolean validateFieldSet(Map<String, Object> result,FormBean formBean) {

		// success starts false and becomes true only after every table passes; the first failing
		// table stops the check and leaves its message in msg.
		result.put("success", false);

		for(Map.Entry<String, List<String>> et : tables.entrySet()){
			// 主表
			if("formmain_0".equals(et.getKey())){
				Boolean res = this.validateFieldList(et.getValue(), result);
				if(res == null){
					return false;
				}

				else if(res == false){
					result.put("msg", ResourceUtil.getString("form.viewstyle.validate.fielderror"));
					return false;
				}
			}
			else {
				Boolean res = this.validateFieldList(et.getValue(), result);
				if(res == null){
					return false;
				}
				else if(res == false){
					// The message for a failing non-master table uses the title of the style
					// stored under the table's own name.
					result.put("msg", ResourceUtil.getString("form.viewstyle.validate.dataerror", this.getFieldStyle(et.getKey()).getFieldTitle()));
					return false;
				}
			}
		}
		result.put("success", true);
		return true;
	}

	private Boolean validateFieldList(List<String> fields, Map<String, Object> result) {
		// Tri-state result: null when a listed field's style has an empty title (msg already set);
		// false for an empty list or one holding only sub-table entries; true when at least one
		// non-sub-table field is present. Each listed field must have a style in controlls.
		if(Strings.isEmpty(fields)){
			return false;
		}

		int size = 0;

		for(String field : fields){
			FormFieldStyle style = getFieldStyle(field);
			if(Strings.isEmpty(style.getFieldTitle())){
				result.put("msg", ResourceUtil.getString("form.viewstyle.validate.notexist"));
				return null;
			}
			else if(!style.isSubTable()){
				size++;
			}
		}

		return size == 0 ? false : true;
	}

	public  FormFieldStyle getFieldStyle(String fieldName) {
		return this.controlls.get(fieldName);
	}

	public Map<String, List<String>> getTables() {
		return tables;
	}
	
	public List<String> getTable(String tableName) {
		for(Map.Entry<String, List<String>> entry : tables.entrySet()) {
			if(entry.getKey().equals(tableName)) {
				return entry.getValue();
			}
		}
		return null;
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

	public  Map<String, FormFieldStyle> getControlls() {
		return controlls;
	}

	public  void setControlls(Map<String, FormFieldStyle> controlls) {
		this.controlls = controlls;
	}

	public String getViewHTML() {
		return viewHTML;
	}

	public void setViewHTML(String viewHTML) {
		this.viewHTML = viewHTML;
	}
	
}
