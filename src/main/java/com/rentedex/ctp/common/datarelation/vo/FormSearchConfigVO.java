/*
 * Carries the settings of a form query: form and query ids, page size, layout, condition items,
 * displayed columns and a map of per-form query settings. getShowColFieldList and
 * getFormQueryTitle read from that map. getId, getSort, getProcessId, getActivityId and getAppName
 * delegate to the inherited po, which must be set before they are called.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.form.bean.SimpleObjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSearchConfigVO extends BaseConfigVO {

	private String formAppId;
	private String formQueryId;
	/**
	 * Boxed, so it is null until setPageSize is called.
	 */
	private Integer pageSize;
	private Boolean vertical;
	private List<FormCondItem> customCondItemList;// 显示条件项
	private List<String> showColNameList;// 显示字段
	private Map<String, Object> formCondMap;// 表单个性化查询配置信息
	private String range;
	private Map<String, Object> urlAndImgField;
	private List<Map<String, Object>> initItemValueList;
	private String capType;
	
	public String getCapType() {
		return capType;
	}
	public void setCapType(String capType) {
		this.capType = capType;
	}
	/**
	 * Builds the displayed columns in showColNameList order by matching names against the beans
	 * stored under "showFieldList" in formCondMap. For names b, a, x and beans a, b, the result is
	 * bean b then bean a, and x is dropped. A null showColNameList gives an empty list.
	 * formCondMap must be set whenever showColNameList is non-null.
	 */
	public List<SimpleObjectBean> getShowColFieldList(){
		List<SimpleObjectBean> fieldList = new ArrayList<SimpleObjectBean>();
		if(showColNameList != null) {
			List<SimpleObjectBean> showFileList = (List<SimpleObjectBean>)formCondMap.get("showFieldList");
			Map<String, SimpleObjectBean> name2Field = new HashMap<String, SimpleObjectBean>();
			if(showFileList != null) {
				for(SimpleObjectBean bean : showFileList) {
					// If two beans share a name, the later one wins.
					name2Field.put(bean.getName(), bean);
				}
			}
			for(String fieldName : showColNameList) {
				if(name2Field.get(fieldName) != null) {
					fieldList.add(name2Field.get(fieldName));
				}
			}
		}
		return fieldList;
	}
	public String getFormQueryTitle(){
		return (String)formCondMap.get("formTitle");
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	
	
	/**
	 * Reads the same field as getVertical, so both accessors always agree.
	 */
	public Boolean isVertical() {
		return vertical;
	}
	public void setVertical(Boolean vertical) {
		this.vertical = vertical;
	}
	public String getAppName(){
		// Throws NullPointerException if po or its app enum is null.
		return po.getAppEnum().name();
	}
	@Override
	public Long getId() {
		return po.getId();
	}
	public Integer getSort() {
		return po.getSort();
	}
	public Long getProcessId() {
		return po.getProcessId();
	}
	public String getActivityId() {
		return po.getActivityId();
	}
	
	public String getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(String formAppId) {
		this.formAppId = formAppId;
	}
	public Boolean getVertical() {
		return vertical;
	}
	public String getFormQueryId() {
		return formQueryId;
	}
	public void setFormQueryId(String formQueryId) {
		this.formQueryId = formQueryId;
	}
	public List<FormCondItem> getCustomCondItemList() {
		return customCondItemList;
	}
	public void setCustomCondItemList(List<FormCondItem> customCondItemList) {
		this.customCondItemList = customCondItemList;
	}
	public Map<String, Object> getFormCondMap() {
		return formCondMap;
	}
	public void setFormCondMap(Map<String, Object> formCondMap) {
		this.formCondMap = formCondMap;
	}
	public List<String> getShowColNameList() {
		return showColNameList;
	}
	public void setShowColNameList(List<String> showColNameList) {
		this.showColNameList = showColNameList;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public Map<String, Object> getUrlAndImgField() {
		return urlAndImgField;
	}
	public void setUrlAndImgField(Map<String, Object> urlAndImgField) {
		this.urlAndImgField = urlAndImgField;
	}
	public List<Map<String, Object>> getInitItemValueList() {
		return initItemValueList;
	}
	public void setInitItemValueList(List<Map<String, Object>> initItemValueList) {
		this.initItemValueList = initItemValueList;
	}
}
