/*
 * Represents one row of a sub table that belongs to a master record, keeping the master id and the
 * row's sort order both as typed fields and in the inherited field-value map. The map-based
 * constructor takes the master id from the master bean when it has one, and otherwise from the row
 * map, and sets sort to 0 when the map has none. Both setters write through addFieldValue, which
 * keeps each typed field and its map entry in step.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 表单数据录入的从表记录实体，所有字段数据在内部以map集合存放，只将需要操作的字段抽出定义成属性。
 * 从表排序字段SORT为空时默认为0
 */
public class FormDataSubBean extends FormDataBean {
	
	private static final long serialVersionUID = -3100447750102328267L;

	private static final Log LOGGER = CtpLogFactory.getLog(FormDataSubBean.class);
	
	
	/**
	 * Id of the master record; setFormmainId also stores it in the row map under formmain_id.
	 */
	private long formmainId;
	private FormDataMasterBean masterData;
	private int sort;

	
	/**
	 * This constructor does not itself set formmainId or sort; only the map-based constructor
	 * derives them.
	 */
	public FormDataSubBean(FormAuthViewBean formAuthViewBean,FormTableBean formTable, FormDataMasterBean masterData, boolean... fillNull){
		super(formAuthViewBean,formTable,masterData,fillNull);
		this.masterData = masterData;
		
		
	}
	

	@Override
	public void refreshByAllDefaultValue(FormAuthViewBean formAuthViewBean,boolean isNew, List<FormFieldBean> changedField) {
		// A null or empty change list skips the refresh; otherwise the stored master record is
		// passed along with the changed fields.
		if(changedField != null && changedField.size() > 0){
			refreshBySingleDefaultValue(this.masterData,formAuthViewBean,isNew, changedField);
		}
		
	}
	
	@Override
	protected void init(){
		super.init();
		
	}
	
    //初始化当前行数据
	public FormDataSubBean(Map<String, Object> dataMap,
			FormTableBean formTable,		
			FormDataMasterBean masterData,
			boolean... fillNull
			) {
		super(dataMap,formTable,fillNull);
		this.masterData = masterData;
		// A master bean with an id wins: a master id of 1001 gives formmainId 1001 whatever the
		// map holds.
		if(masterData !=null && masterData.getId()!=null) {
			setFormmainId(masterData.getId());
		}else {
			// Without a master id, the row map must hold a numeric formmain_id; a missing entry
			// becomes the text "null", and parseLong then throws NumberFormatException.
			setFormmainId(Long.parseLong(String.valueOf(dataMap.get(Enums.SubTableField.formmain_id.getKey()))));
		}
		// A missing sort gives 0; a value such as "3" is parsed to 3 and written back to the map
		// as "3" by setSort.
		setSort(dataMap.get(Enums.SubTableField.sort.getKey()) == null?0:Integer.parseInt(String.valueOf(dataMap.get(Enums.SubTableField.sort.getKey()))));
		
	}
	
	 /**
     * 返回模块的Data对象需要的公式参数
     * 
     * @param formulaType
     *            公式类型
     * @return
     * @throws BusinessException
     */
	@Override
	public Map<String, Object>  getFormulaMap(String formulaType) throws BusinessException {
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



	public void setFormmainId(long formmainId) {
		this.formmainId = formmainId;
		this.addFieldValue(Enums.SubTableField.formmain_id.getKey(),formmainId);
	}


	/**
     * 克隆方法,浅度克隆
     * 
     * @return
     * @throws CloneNotSupportedException
     */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new row from the same row map, table and master bean, so formmainId and sort
		// are derived again by the map-based constructor.
		return new FormDataSubBean(this.getRowData(),this.getFormTable(),this.getMasterData(),null);
	}
	@Override
	public void addFieldValue(String fieldName, Object value) {
        super.addFieldValue(fieldName, value);
	}

	@Override
	public boolean equals(Object obj) {
		boolean b = false;
		if(null ==obj)b=false;
		// Rows are equal only when the other object is a FormDataSubBean whose id has the same
		// long value; null or any other type gives false.
		if(obj instanceof FormDataSubBean ){
			if(((FormDataSubBean)obj).getId().longValue()==this.getId().longValue()){
				b= true;
			}else{
				b= false;
			}
		}else b=false;
		return b;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	 /**
     * 主表数据
     * @return
     */
	
	public FormDataMasterBean getMasterData() {
		return masterData;
	}


	/**
	 * Protected, so only this package and subclasses can point a row at another master.
	 */
	protected void setMasterData(FormDataMasterBean masterData) {
		this.masterData = masterData;
	}

}
