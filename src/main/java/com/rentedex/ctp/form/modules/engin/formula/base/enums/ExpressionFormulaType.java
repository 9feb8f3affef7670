/*
 * Lists the result types that a calculation formula can have, each with a lookup key, a display
 * name and the ExpressionElementValueType its result is checked against. Number, date, datetime
 * and string each come in a plain, an auto_ and a sub variant, and number also has a sub-summarize
 * variant. As a result, several constants share one display name and result type, and only the key
 * tells them apart. getTypeByKey maps a stored key back to its constant.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.enums;

import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionElementValueType;

public enum ExpressionFormulaType implements ExpressionComponentType {
	DECIMAL("formulaType_number", "数字",ExpressionElementValueType.numberValue),
    AUTO_DECIMAL("auto_number", "数字",ExpressionElementValueType.numberValue),
    SUB_DECIMAL("formulaType_sub_number", "数字",ExpressionElementValueType.numberValue),
    SUB_SUMMARIZE_DECIMAL("formulaType_sub_summarize_number", "数字",ExpressionElementValueType.numberValue),
	TIMESTAMP("formulaType_date", "日期",ExpressionElementValueType.date), 
    AUTO_TIMESTAMP("auto_date", "日期",ExpressionElementValueType.date), 
    SUB_TIMESTAMP("formulaType_sub_date", "日期",ExpressionElementValueType.date),
	DATETIME("formulaType_datetime", "日期时间",ExpressionElementValueType.datetime), 
	AUTO_DATETIME("auto_datetime", "日期时间",ExpressionElementValueType.datetime), 
	SUB_DATETIME("formulaType_sub_datetime", "日期时间",ExpressionElementValueType.datetime),
	VARCHAR("formulaType_varchar", "字符串",ExpressionElementValueType.stringValue), 
	AUTO_VARCHAR("auto_varchar", "字符串",ExpressionElementValueType.stringValue), 
	SUB_VARCHAR("formulaType_sub_varchar", "字符串",ExpressionElementValueType.stringValue)
	;

    private String key;
    private String name;
    private ExpressionElementValueType resultType;

    ExpressionFormulaType(String key, String name,ExpressionElementValueType resultType) {
        this.key = key;
        this.name = name;
        this.resultType=resultType;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }
    
    /**
     * Matches exactly and case-sensitively, in declaration order; for example "auto_date" yields
     * AUTO_TIMESTAMP, while "Auto_Date", null or an unknown key yields null.
     */
    public static ExpressionFormulaType getTypeByKey(String key) {
        ExpressionFormulaType[] values = ExpressionFormulaType.values();
        for ( ExpressionFormulaType type :  values) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
    
    public void setName(String name) {
        this.name = name;
    }

   public ExpressionElementValueType getResultType() {
       return resultType;
   }

   /**
    * Each constant is a single shared instance, so changing its result type affects every formula
    * of that kind.
    */
   public void setResultType(ExpressionElementValueType resultType) {
       this.resultType = resultType;
   }
}
