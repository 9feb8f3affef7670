/*
 * Describes one form field used in a simulation: its names, display text, input and field types,
 * enum id, owning sub-table, master-table flag, stored database type, and the value entered for
 * it. Instances can be cloned through bean property copying. getData writes the name, value,
 * master flag and input type into a single-quoted object-like string.
 */
package com.rentedex.ctp.workflow.simulation.vo;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;

public class SimulationFormFieldVO implements  Cloneable {
	
	private static Log logger = CtpLogFactory.getLog(SimulationFormFieldVO.class);
    private String name;
    private String fieldName;
    private String display;
    private String inputType;
    private String fieldType;
    private Long enumId;
    //表字段如果是子表，记录子表名称
    private String ownerTableName;
    //是否是主表字段
    private boolean isMasterField;
    //数据库中记录的字段类型
    private String realType;
    
    private Object value;
    
    
    
    public String getRealType() {
		return realType;
	}
	public void setRealType(String realType) {
		this.realType = realType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public String getOwnerTableName() {
		return ownerTableName;
	}
	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}
	public Long getEnumId() {
		return enumId;
	}
	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}
	public boolean isMasterField() {
		return isMasterField;
	}
	public void setMasterField(boolean isMasterField) {
		this.isMasterField = isMasterField;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	/**
	 * Builds the copy with BeanUtils.cloneBean, which relies on the public no-argument constructor
	 * and the getter/setter pairs. Any exception it throws is logged, then rethrown as
	 * CloneNotSupportedException carrying its message.
	 */
	@Override
	public SimulationFormFieldVO clone() throws CloneNotSupportedException
    {
        SimulationFormFieldVO m = null;
		try {
			m = (SimulationFormFieldVO)BeanUtils.cloneBean(this);
		} catch (Exception e) {
			logger.error(e);
			throw new CloneNotSupportedException(e.getLocalizedMessage());
		}
        return m;
    }
	
	/**
	 * A null value and a blank inputType both become empty quotes, while a null name is appended
	 * as "null". For example, name "f1", no value, master true and a blank input type produce
	 * {'name':'f1','value':'','isMasterField':'true','inputType':''}.
	 */
	public String getData(){
		StringBuilder str = new StringBuilder();
		str.append("{'name':'").append(this.name).append("',").append("'value':'");
		if(this.value == null){
			str.append("',");
		}else{
			str.append(this.value).append("',");
		}
		str.append("'isMasterField':'");
		str.append(this.isMasterField).append("',");
		str.append("'inputType':'");
		if(Strings.isBlank(this.inputType)){
			str.append("'}");
		}else{
			str.append(this.inputType).append("'}");
		}
		return str.toString();
	}
}
