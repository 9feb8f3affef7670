/*
 * Groups the enumerations that classify a user-designed form: field storage and input types, field
 * and data operation modes, submit and form kinds, app binding, value kinds and view formats. It
 * declares no methods beyond those inherited from IXmlObject.
 */
package com.rentedex.ctp.form.modules.engin.field.base.info;

/** 
 * <p>用户表单对象，对用户设计的表单对应的显示、编辑表达对象。</p> 
 */
public interface IRentedexForm extends IXmlObject {
	
	/**
	 * 字段数据类型的枚举
	 */
	 enum TFieldDataType {
		VARCHAR,
		DECIMAL,
		TIMESTAMP,
		LONGTEXT,
		HANDWRITE,
		DATETIME
	}
	/**
	 * 字段和表单元素的关系
	 */
	enum TFieldInputType {
		fitLable,
			fitText,
			fitCheckBox,
			fitTextArea,
			fitRadio,
			fitSelect,
			fitComboedit,
			fitExtend,
			//手写板数据类型
			fitHandwrite,
			fRelation,
			//外部模块输入字段
			fOutwrite,
			//外部模块直接输入文件的接口，前面有文件上传控件
			fitExternalwrite_ahead
	}
	/**
	 * 字段操作类型的枚举
	 */
	enum TFieldOperationType {
		fptHide,
		fptBrowse,
		fptEdit,
		fptAdd
	}
	/**
	 * 提交类型的枚举
	 */
	enum TSubmitType {
		stSubmit,
		stRollback
	}
	/**
	 * 表单类型的枚举
	 * <p>ftRentedexForm:系统默认表单</p>
	 * <p>ftUser:用户自定义表单</p>
	 */
	enum TformType {
		ftRentedexForm,
		ftUser
	}
    
    /**
     * Only this enum carries an explicit int code, read through getValue, so its codes 1 to 3 stay
     * the same even if the constants are reordered.
     */
    public enum TAppBindType{
        FLOWTEMPLATE(1),
        INFOMANAGE(2),
        BASEDATA(3);
        
        private final int value;
        public int getValue(){
            return this.value; 
        }
        TAppBindType(int value){
            this.value = value;
        }
    }
    
    /**
	 * 数据的操作类型枚举
	 */
	enum ToperationType {
		otAdd,
		otUpdate,
		otDelete,
		otReadOnly
	}
	/**
	 * 数据的值类型枚举
	 */
	enum TvalueType {
		vltNormal,
		vltExtends
	}
	/**
	 * 视图类型的枚举
	 */
	enum TviewType {
		vtHtml,
		vtXML,
		vtWml
	}
}
