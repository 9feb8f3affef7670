/*
 * Represents one row of a form's sub table tied to a master record, building on the generic row
 * bean. The master's id and the row's position are kept twice, in fields and in the row's field
 * values, so each setter writes both. A row built from the master alone registers itself with the
 * master in init when the master has no rows for this table yet. A row built from a data map takes
 * its master id and sort from that map when needed.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormDataSubBean extends FormDataBean {

	private static final long serialVersionUID = -3100447750102328267L;
	private static final Log LOGGER = CtpLogFactory.getLog(FormDataSubBean.class);

	public FormDataSubBean(FormTableBean formTable, FormDataMasterBean masterData, boolean... fillNull) {
		super(formTable, masterData, fillNull);
		this.masterData = masterData;
	}

	@Override
	protected void init() {
		super.init();// 执行父类的初始化，必须执行
		if (null != masterData) {
			masterData.setConstantFieldValue();
			// Only the first row of a table is registered here; if the master already holds rows
			// under this table name, this row is neither added nor sorted.
			if (masterData.getSubData(this.getFormTable().getTableName()) == null) {
				List<FormDataSubBean> valueList = new ArrayList<FormDataSubBean>();
				this.setFormmainId(masterData.getId());
				valueList.add(this);
				masterData.addSubData(this.getFormTable().getTableName(), this);
				masterData.refreshSort(valueList);
			}
		}
	}

	/**
	 * 根据表单从表数据构建从表数据对象
	 *
	 * @param dataMap
	 * @param formTable
	 * @param fillNull
	 *            是否要补null字段
	 */
	public FormDataSubBean(Map<String, Object> dataMap, FormTableBean formTable, FormDataMasterBean masterData, boolean... fillNull) {
		super(dataMap, formTable, fillNull);
		this.masterData = masterData;
		// Without a master id, the parent id must come from the map; a missing or non-numeric
		// formmain_id value makes Long.parseLong throw NumberFormatException.
		if (masterData != null && masterData.getId() != null) {
			this.setFormmainId(masterData.getId());
		}else{
			this.setFormmainId(Long.parseLong(String.valueOf(dataMap.get(Enums.SubTableField.formmain_id.getKey()))));
		}
		// An absent sort value becomes 0; for example a map value "3" gives sort 3, and setSort
		// writes "3" back into the field values.
		this.setSort(dataMap.get(Enums.SubTableField.sort.getKey()) == null ? 0 : Integer.parseInt(String.valueOf(dataMap.get(Enums.SubTableField.sort.getKey()))));
	}

	@Override
	public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
		return super.getFormulaMap(formulaType);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		this.addFieldValue(Enums.SubTableField.sort.getKey(), String.valueOf(sort));
	}

	public long getFormmainId() {
		return formmainId;
	}

	/**
	 * Stores the id in the field values as a Long, while setSort stores its value there as a
	 * String.
	 */
	public void setFormmainId(long formmainId) {
		this.formmainId = formmainId;
		this.addFieldValue(Enums.SubTableField.formmain_id.getKey(), Long.valueOf(formmainId));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new FormDataSubBean(this.getRowData(), this.getFormTable(), this.getMasterData(), null);
	}

	private FormDataMasterBean masterData;
	private long formmainId;
	private int sort;

	@Override
	public void addFieldValue(String fieldName, Object formatValue) {
		super.addFieldValue(fieldName, formatValue);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if(null==obj){
			equal = false;
		}
		// Rows are equal when their ids hold the same long value, whatever their other field
		// values.
		if(obj instanceof FormDataSubBean){
			if(((FormDataSubBean) obj).getId().longValue()==this.getId().longValue()){
				equal = true;
			}else{
				equal = false;
			}
		}else{
			equal = false;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public FormDataMasterBean getMasterData() {
		return masterData;
	}

	protected void setMasterData(FormDataMasterBean masterData) {
		this.masterData = masterData;
	}

	/**
	 * For field field0001 on a row with id 42 the key is field0001_42, so rows with different ids
	 * get different keys.
	 */
	@Override
	public String generageFillbackKey(String fieldName) {
		 return fieldName+"_"+this.getId();
	}

}
