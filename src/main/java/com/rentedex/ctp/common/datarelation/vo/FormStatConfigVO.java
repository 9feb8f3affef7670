/*
 * Carries the settings of a form statistics panel: form and query ids, displayed columns,
 * condition items, chart items, table and chart switches, page size, chart type and a map of
 * per-form query settings. getShowColFieldList and getFormQueryTitle derive their values from that
 * map. The other members store what their setters receive.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.common.datarelation.po.json.FormStatChartItem;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormStatConfigVO extends BaseConfigVO {

	private String formAppId;
	private String formQueryId;
	private List<String> showColNameList;
	private List<FormCondItem> customCondItemList;// 显示条件项
	private List<FormStatChartItem> chartItemList;
	private Map<String, Object> formCondMap;// 表单个性化查询配置信息
	private Integer showTable;
	/**
	 * pageSize and chartType are primitive ints, so they read 0 until set. The boxed showTable and
	 * showChart read null until set.
	 */
	private int pageSize;
	private Boolean vertical2;
	private Integer showChart;
	private int chartType;
	private String range;
	private List<Map<String, Object>> initItemValueList;
	private String capType;
	public String getCapType() {
		return capType;
	}
	public void setCapType(String capType) {
		this.capType = capType;
	}
	/**
	 * Resolves showColNameList into field beans, keeping that list's order, by looking each name
	 * up among the beans stored under "showFieldList" in formCondMap. Names without a bean are
	 * dropped, and a null showColNameList gives an empty list. For example, names c, a with beans
	 * a, b, c yield bean c then bean a.
	 */
	public List<SimpleObjectBean> getShowColFieldList(){
		List<SimpleObjectBean> fieldList = new ArrayList<SimpleObjectBean>();
		if(showColNameList != null) {
			// formCondMap must already be set here, or this line throws NullPointerException.
			List<SimpleObjectBean> showFileList = (List<SimpleObjectBean>)formCondMap.get("showFieldList");
			Map<String, SimpleObjectBean> name2Field = new HashMap<String, SimpleObjectBean>();
			// The project helper Strings.isNotEmpty decides whether the bean list is usable. When
			// it is not, no name can match and the result stays empty.
			if(Strings.isNotEmpty(showFileList)) {
			    for(SimpleObjectBean bean : showFileList) {
			        name2Field.put(bean.getName(), bean);
			    }
			}
			
			for(String fieldName : showColNameList) {
				// A name listed twice in showColNameList adds its bean twice.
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
	
	public String getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(String formAppId) {
		this.formAppId = formAppId;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public Boolean getVertical2() {
		return vertical2;
	}
	public void setVertical2(Boolean vertical2) {
		this.vertical2 = vertical2;
	}
	
	public int getChartType() {
		return chartType;
	}
	public void setChartType(int chartType) {
		this.chartType = chartType;
	}
	public List<FormStatChartItem> getChartItemList() {
		return chartItemList;
	}
	public void setChartItemList(List<FormStatChartItem> chartItemList) {
		this.chartItemList = chartItemList;
	}
	public String getFormQueryId() {
		return formQueryId;
	}
	public void setFormQueryId(String formQueryId) {
		this.formQueryId = formQueryId;
	}
	
	public List<String> getShowColNameList() {
		return showColNameList;
	}
	public void setShowColNameList(List<String> showColNameList) {
		this.showColNameList = showColNameList;
	}
	
	
	public Map<String, Object> getFormCondMap() {
		return formCondMap;
	}
	public void setFormCondMap(Map<String, Object> formCondMap) {
		this.formCondMap = formCondMap;
	}
	
	public List<FormCondItem> getCustomCondItemList() {
		return customCondItemList;
	}
	public void setCustomCondItemList(List<FormCondItem> customCondItemList) {
		this.customCondItemList = customCondItemList;
	}
	public Integer getShowTable() {
		return showTable;
	}
	public void setShowTable(Integer showTable) {
		this.showTable = showTable;
	}
	public Integer getShowChart() {
		return showChart;
	}
	public void setShowChart(Integer showChart) {
		this.showChart = showChart;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public List<Map<String, Object>> getInitItemValueList() {
		return initItemValueList;
	}
	public void setInitItemValueList(List<Map<String, Object>> initItemValueList) {
		this.initItemValueList = initItemValueList;
	}

}
