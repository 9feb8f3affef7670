/*
 * Holds the shared settings of a report design: id, title, category, a system condition,
 * conditional styles, filter fields and an update time. Subclasses supply field lookup through the
 * two getField overloads. Each per-field accessor here resolves a SimpleField through getField and
 * reads one attribute of the returned Field. getLastModifyKey joins the id and the update time
 * into a string that changes whenever either one changes.
 */
package com.rentedex.ctp.report.engine.bean;

import com.google.common.collect.Lists;
import com.rentedex.ctp.report.engine.api.ReportConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class AbstractDesignBean {
	private Long id;
	private String title;
	private String category;
	private String categoryId;
	private SysCondition systemCondition;
	private boolean enableConStyle;
	/**
	 * Starts at the moment the bean is constructed, so getLastModifyKey works before any setter
	 * runs.
	 */
	private Date lastUpdateTime = new Date();//最后修改时间

	private List<ConditionStyle> conStyles = new ArrayList<ConditionStyle>();
	
	private List<FilterField> filterFields = Lists.newArrayList();

	/**
	 * Every per-field accessor below calls this and reads from its result at once, so
	 * implementations must return a non-null Field for any key they are given.
	 */
	public abstract Field getField(SimpleField key);

	public abstract Field getField(String aliasTableName, String name);

	public String getTableName(SimpleField key) {
		return this.getField(key).getTableName();
	}

	public ReportConstants.FieldComType getFieldComType(SimpleField key) {
		return this.getField(key).getComType();
	}

	/**
	 * Reads the category of the resolved field, not this design's own category returned by the
	 * no-argument getCategory.
	 */
	public String getCategory(SimpleField key) {
		return this.getField(key).getCategory();
	}

	public String getDbType(SimpleField key) {
		return this.getField(key).getDbType();
	}

	public Long getEnumId(SimpleField key) {
		return this.getField(key).getEnumId();
	}

	public Map<String, Object> getProperties(SimpleField key) {
		return this.getField(key).getProperties();
	}

	//*****************************************************************************/
	//*************************** getter && setter ********************************/
	//*****************************************************************************/
	
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public SysCondition getSystemCondition() {
		return this.systemCondition;
	}

	public void setSystemCondition(SysCondition systemCondition) {
		this.systemCondition = systemCondition;
	}

	public boolean isEnableConStyle() {
		return this.enableConStyle;
	}

	public void setEnableConStyle(boolean enableConStyle) {
		this.enableConStyle = enableConStyle;
	}

	public List<ConditionStyle> getConStyles() {
		return this.conStyles;
	}

	public void setConStyles(List<ConditionStyle> conStyles) {
		this.conStyles = conStyles;
	}

	/**
	 * Appends to whatever list currently backs conStyles, including one installed through
	 * setConStyles; a null argument leaves the list unchanged.
	 */
	public void addConStyleIfNotNull(ConditionStyle conStyle) {
		if (conStyle == null)
			return;
		this.conStyles.add(conStyle);
	}

	public Date getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * For example, id 42 and an update time of 1000 ms give "designbean_42_1000"; a null id
	 * appears as "null", and lastUpdateTime must not be null here.
	 */
	public String getLastModifyKey(){
		return "designbean_" + this.id+"_"+ this.lastUpdateTime.getTime();
	}

	public List<FilterField> getFilterFields() {
		return this.filterFields;
	}

	public void setFilterFields(List<FilterField> filterFields) {
		this.filterFields = filterFields;
	}
	
	
}
