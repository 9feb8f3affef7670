/*
 * Represents one row of a sub table tied to a master row. It keeps the master bean, the master row
 * id (formmain_id) and the row's sort number. The setters for formmain_id and sort also write the
 * value into the row's field values, so the typed field and the row data stay in step. One
 * constructor builds the row from a view bean and a table; the other builds it from a field-name
 * map. Rows compare equal by id.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.Enums;

import java.util.Map;

public class FormDataSubBean extends FormDataBean {

	private static final long serialVersionUID = -3100447750102328267L;
	/**
	 * 主表数据ID
	 */
	private long formmainId;
	
	//主表Bean
	private FormDataMasterBean masterData;
	
	private int sort;
	
    /**
     * 表单数据构造函数
     * @param formAuthViewBean 
     * @param formTable 从表表单对象
     * @param masterData 主表数据Bean
     * @param fillNull 是否填充NULL
     */
    public FormDataSubBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable, FormDataMasterBean masterData, boolean... fillNull) {
    	// Only the master bean is stored here; formmainId is not set by this constructor.
    	super(formAuthViewBean, formTable, masterData, fillNull);
    	this.masterData = masterData;
    }
    
	@Override
    protected void init(){
    	super.init();
    }
    /**
     * 表单数据构造函数
     * @param dataMap 存放数据的Map，需要符合（字段名称-字段值）的结构
     * @param formTable 从表表单对象
     * @param masterData 主表数据Bean
     * @param fillNull 是否填充NULL
     */
    public FormDataSubBean(Map<String, Object> dataMap, FormTableBean formTable, FormDataMasterBean masterData, boolean... fillNull) {
    	super(dataMap, formTable, fillNull);
    	this.masterData = masterData;
    	// The master's id wins. Otherwise the map's formmain_id value is parsed: "42" gives 42,
    	// and a missing key parses "null" and throws NumberFormatException.
    	if(masterData!=null && masterData.getId() != null){
    		this.setFormmainId(masterData.getId());
    	}else{
    		this.setFormmainId(Long.parseLong(String.valueOf(dataMap.get(Enums.SubTableField.formmain_id.getKey()))));
    	}
    	// A missing sort value gives 0; a value of "3" gives 3.
    	this.setSort(dataMap.get(Enums.SubTableField.sort.getKey())==null?0:Integer.parseInt(String.valueOf(dataMap.get(Enums.SubTableField.sort.getKey()))));
    }

    /**
     * 获得从表数据的公式参数
     * @param formulaType 公式类型
     */
	@Override
	public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
		Map<String, Object> param = super.getFormulaMap(formulaType);
		return param;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		// Sort is mirrored into the row data as a string, so the field map holds "3" for sort 3.
		this.addFieldValue(Enums.SubTableField.sort.getKey(), String.valueOf(sort));
	}

	public long getFormmainId() {
		return formmainId;
	}

	public void setFormmainId(long formmainId) {
		this.formmainId = formmainId;
		// The row data holds formmain_id as the number itself, unlike sort, which is stored as
		// text.
		this.addFieldValue(Enums.SubTableField.formmain_id.getKey(), formmainId);
	}

	@Override
    public Object clone()throws CloneNotSupportedException {

		// Rebuilds a row from the current row data, table and the same master bean, passing null
		// for the fillNull varargs array.
		FormDataSubBean temp = new FormDataSubBean(this.getRowData(),this.getFormTable(),this.getMasterData(),null);
		return temp;
	}
    
	@Override
	public void addFieldValue(String fieldName, Object value){
		super.addFieldValue(fieldName, value);
	}
	@Override
	public boolean equals(Object obj){
		boolean equal = false;
		if(obj == null){
			equal = false;
		}
		if(obj instanceof FormDataSubBean){
			if(((FormDataSubBean)obj).getId().longValue() == this.getId().longValue()) {
				equal = true;
			}
			else {
				equal = false;
			}
		}
		else{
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
}
