/*
 * The enum vocabularies used by form definitions: view mode, form kind, record operation,
 * per-field access, value source, input widget, column data type, submit action and application
 * binding. Extending IXmlObject also makes every form load itself from XML.
 */
package com.rentedex.ctp.form.modules.engin.field.base.info;

public interface IRentedexForm extends IXmlObject {
	/**
	 * 显示方式；也就是模版打开浏览时的处理方式
	 */
	public enum TviewType {
		vtHtml, vtXML, vtWml
	};
	public enum TformType {
		ftRentedexForm, ftUser
	};

	public enum ToperationType {
		otAdd, otUpdate, otDelete, otReadOnly
	};
	public enum TFieldOperationType {
		fptHide, fptBrowse, fptEdit, fptAdd
	};
	/**
	 * 数据值类型
	 */
	public enum TvalueType {
		vltNormal,  // 一般类型
		vltExtends // 外接
	};

	public enum TFieldInputType {
		fitLable,               // 标签
		fitText,                // 文本
		fitCheckBox,            // 复选框
		fitTextArea,            // 文本域
		fitRadio,               // 单选
		fitSelect,              // 列表
		fitComboedit,           // 组合编辑
		fitExtend,              // 非标准,样式由外部定义
		fitHandwrite,           // 手工签写类型
		fRelation,              // 关联类型
		fOutwrite,              // 外挂类型
		fitExternalwrite_ahead  // 外部事先设置值类型
	};
	
	 
	public enum  TFieldDataType{
		VARCHAR,	DECIMAL,	TIMESTAMP,
		LONGTEXT,	HANDWRITE,	DATETIME
	};

	/**
	 * 提交类型
	 */
	public enum TSubmitType {
		stSubmit, stRollback
	};
	
	/**
	 * Each binding carries a fixed integer code, 1 to 3, read through getValue. Use that code
	 * rather than ordinal(), which would give 0 to 2.
	 */
	public enum TAppBindType {
		FLOWTEMPLATE(1),
		INFOMANAGE(2),
		BASEDATA(3);
		
		private final int value;
		
		public int getValue() {
			return value;
		}
		
		private TAppBindType(int value) {
			this.value = value;
		}
	}
}
