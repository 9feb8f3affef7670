/*
 * Builds tree nodes from several sources: saved section columns, query beans, report beans and the
 * two category enums. Each node links to its parent when its parentValue matches another node's
 * value, and canSelecte marks nodes that can be chosen.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.po.FormSectionColumn;
import com.rentedex.ctp.form.util.Enums;

public class ColumnNodeModel extends BasePO{
	private static final long serialVersionUID = 1L;

	private Long value;
	private String name;
	private Long parentValue;

	/**
	 * Defaults to false; the no-arg constructor and enum categories whose value is 0 leave it so.
	 */
	private boolean canSelecte = false;//是否可以选中
	private String selectVal;

	public ColumnNodeModel() {
	}

	public ColumnNodeModel(FormSectionColumn column) {
		super.id = column.getId();
		// The node sits under the column's parent category, value carries the form id, and the
		// inherited id keeps the column's own id.
		parentValue = column.getColumnParentCategory().longValue();
		name = column.getColumnName();
		value = column.getFormId();
		canSelecte = true;
	}

	public ColumnNodeModel(FormQueryBean bean) {
		super.id = bean.getId();
		// Query and report beans are fixed under the flow-query and flow-statistic categories, and
		// their id serves as both id and value.
		parentValue = (long) Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY.getValue();
		name = bean.getName();
		value = bean.getId();
		canSelecte = true;
	}

	public ColumnNodeModel(FormReportBean bean) {
		super.id = bean.getReportDefinition().getId();
		parentValue = (long) Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC.getValue();
		name = bean.getReportDefinition().getName();
		value = bean.getReportDefinition().getId();
		canSelecte = true;
	}

	public ColumnNodeModel(Long parentValue, Long value, String name) {
		// These nodes take an id from setNewId rather than from a source object.
		super.setNewId();
		this.parentValue = parentValue;
		this.name = name;
		this.value = value;
		canSelecte = true;
	}

	public ColumnNodeModel(Enums.FormColumnCategory catg) {
		super.setNewId();
		this.parentValue = (long) catg.getParentValue();
		this.name = catg.getName();
		this.value = (long) catg.getValue();
		if(catg.getValue() != 0){
			canSelecte = true;
		}
	}

	public ColumnNodeModel(Enums.FormMenuCategory catg) {
		super.setNewId();
		this.parentValue = (long) catg.getParentValue();
		this.name = catg.getName();
		this.value = (long) catg.getValue();
		if(catg.getValue() != 0){
			canSelecte = true;
		}
		// Menu categories also carry selectVal, the string ResourceUtil returns for the category's
		// select key.
		selectVal = ResourceUtil.getString(catg.getSelectVal());
	}

	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentValue() {
		return parentValue;
	}

	public void setParentValue(Long parentValue) {
		this.parentValue = parentValue;
	}

	public boolean isCanSelecte() {
		return canSelecte;
	}

	public void setCanSelecte(boolean canSelecte) {
		this.canSelecte = canSelecte;
	}

	public String getSelectVal() {
		return selectVal;
	}

	public void setSelectVal(String selectVal) {
		this.selectVal = selectVal;
	}

}
