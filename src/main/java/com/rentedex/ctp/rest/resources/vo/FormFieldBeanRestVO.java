/*
 * Copies a form field's definition into a flat bean: its name, display text, type, length and
 * precision, owning table, input types, format, style strings, flags and relation. The
 * FormFieldBean constructor runs init once, while the no-argument constructor leaves every
 * property at its default so it can be filled through setters.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;

public class FormFieldBeanRestVO extends FormBaseRestVO{

	private String name; //投影名称 还是  pro_12233
	
	private String display; //显示
	
	private String fieldType; //字段类型
	
	private String fieldLength; //长度
	
	private String digitNum; //小数位数
	
	private String ownerTableName; //表名
	
	private String inputType; //输入类型
	
	private Integer externalType; //外部数据源类型
	
	/**
	 * Filled from getFinalInputType(true) in init, alongside the plain inputType.
	 */
	private String finalInputType;
	
	private String formatType; //日期放大格式
	
	private boolean inCondition; //可作为条件
	
	private boolean inCalc; //参与计算
	
	/**
	 * Both start as empty strings, but init replaces them with whatever the field bean returns.
	 */
	private String fieldValueStyle = "";//显示值样式
	
	private String fieldStyle = "";// 内容样式
	
	private boolean masterField; //是否是主表下子表字段

	/**
	 * init never fills desc, so only setDesc sets it.
	 */
	private String desc; //说明
	
	/**
	 * Stays null unless setRelation receives a non-null FormRelation.
	 */
	private FormRelationRestVO relation; //关联关系信息
	
	public FormFieldBeanRestVO() {
		
	}
	/**
	 * A null field bean leaves all properties at their defaults instead of failing inside init.
	 */
	public FormFieldBeanRestVO(FormFieldBean fieldBean) {
		if(fieldBean != null) {
			init(fieldBean);
		}
	}

	/**
	 * Precondition: fieldBean must not be null, since every step dereferences it; the constructor
	 * checks this, but direct callers must check it themselves. Calling init again overwrites each
	 * copied property, except that a null relation or a failed external-type lookup keeps the
	 * earlier value.
	 */
	public void init(FormFieldBean fieldBean) {
		this.setName(fieldBean.getName());
		this.setDisplay(fieldBean.getDisplay());
		this.setFieldType(fieldBean.getFieldType());
		this.setFieldLength(fieldBean.getFieldLength());
		// This check runs after the plain copy so that it overrides the length just set.
		if(Enums.FieldType.LONGTEXT.getKey().equals(fieldBean.getFieldType())) { //长度为-1 指定为空，前端多处字符串拼接时会有空字符，这里特殊点处理
			this.setFieldLength("");
		}
		this.setDigitNum(fieldBean.getDigitNum());
		this.setOwnerTableName(fieldBean.getOwnerTableName());
		this.setInputType(fieldBean.getInputType());
		// The external type comes from the bean returned by findRealFieldBean. If that lookup
		// throws BusinessException, externalType keeps its prior value (null on a new object) and
		// the rest of init still runs.
		try {
			this.setExternalType(fieldBean.findRealFieldBean().getExternalType());
		} catch (BusinessException e) {
		}
		this.setFinalInputType(fieldBean.getFinalInputType(true));
		this.setFormatType(fieldBean.getFormatType());
		this.setInCondition(fieldBean.isInCondition());
		this.setInCalc(fieldBean.isInCalculate());
		this.setFieldValueStyle(fieldBean.getFieldValueStyle());
		this.setFieldStyle(fieldBean.getFieldStyle());
		this.setMasterField(fieldBean.isMasterField());
		this.setRelation(fieldBean.getFormRelation());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(String fieldLength) {
		this.fieldLength = fieldLength;
	}

	public String getDigitNum() {
		return digitNum;
	}

	public void setDigitNum(String digitNum) {
		this.digitNum = digitNum;
	}

	public String getOwnerTableName() {
		return ownerTableName;
	}

	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getFinalInputType() {
		return finalInputType;
	}

	public void setFinalInputType(String finalInputType) {
		this.finalInputType = finalInputType;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public boolean isInCondition() {
		return inCondition;
	}

	public void setInCondition(boolean inCondition) {
		this.inCondition = inCondition;
	}

	public boolean isInCalc() {
		return inCalc;
	}

	public void setInCalc(boolean inCalc) {
		this.inCalc = inCalc;
	}
	public String getFieldValueStyle() {
		return fieldValueStyle;
	}
	public void setFieldValueStyle(String fieldValueStyle) {
		this.fieldValueStyle = fieldValueStyle;
	}
	public String getFieldStyle() {
		return fieldStyle;
	}
	public void setFieldStyle(String fieldStyle) {
		this.fieldStyle = fieldStyle;
	}
	public boolean isMasterField() {
		return masterField;
	}
	public void setMasterField(boolean masterField) {
		this.masterField = masterField;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public FormRelationRestVO getRelation() {
		return relation;
	}
	/**
	 * Takes the domain FormRelation but stores a FormRelationRestVO wrapper, so getRelation
	 * returns a different type from the one passed in; a null argument leaves the current relation
	 * in place.
	 */
	public void setRelation(FormRelation relation) {
		if(relation != null) {
			this.relation = new FormRelationRestVO(relation);
		}
		
	}
	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	
}
