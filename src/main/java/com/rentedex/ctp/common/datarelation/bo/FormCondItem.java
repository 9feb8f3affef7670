package com.rentedex.ctp.common.datarelation.bo;

/**
 * 关联数据配置中的一行表单查询条件（页面以 JSON 传入）：左括号、字段、运算符、值、右括号，
 * 与下一行的连接（and/or），从表字段另带所在的从表记录。
 */
public class FormCondItem {

	/** 左括号 */
	private String leftChar;
	/** 字段名，如 field0001 */
	private String fieldName;
	/** 运算符，如 =、&lt;&gt;、include */
	private String operation;
	/** 值 */
	private String fieldValue;
	/** 从表字段所在的记录，主表为空或 0 */
	private String fieldRecordId;
	/** 右括号 */
	private String rightChar;
	/** 与下一行的连接：and、or */
	private String rowOperation;

	/** 字段名只留字段本身：去掉表名前缀（如 formmain_0001.field0001 中的 formmain_0001.） */
	public void trunkFieldName() {
		if (fieldName != null && fieldName.indexOf('.') >= 0) {
			fieldName = fieldName.substring(fieldName.lastIndexOf('.') + 1);
		}
	}

	public String getLeftChar() {
		return leftChar;
	}

	public void setLeftChar(String leftChar) {
		this.leftChar = leftChar;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldRecordId() {
		return fieldRecordId;
	}

	public void setFieldRecordId(String fieldRecordId) {
		this.fieldRecordId = fieldRecordId;
	}

	public String getRightChar() {
		return rightChar;
	}

	public void setRightChar(String rightChar) {
		this.rightChar = rightChar;
	}

	public String getRowOperation() {
		return rowOperation;
	}

	public void setRowOperation(String rowOperation) {
		this.rowOperation = rowOperation;
	}
}
