/*
 * Enumerates the value types that a formula result can take, each with an int key and a name, plus
 * type predicates. Four of the names come from form field type keys, so a field's type string can
 * be mapped to a result type.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.enums;

import com.rentedex.ctp.form.util.Enums;

/**
 * 公式类型或 计算结果的类型
 */
public enum ExpressionResultType {
    Number(1, Enums.FieldType.DECIMAL.getKey()),
    Boolean(2, "boolean"),
    Timestamp(3, Enums.FieldType.TIMESTAMP.getKey()),
    DateTime(4, Enums.FieldType.DATETIME.getKey()),
    NullValue(5, "nullvalue"),
    StringValue(6, Enums.FieldType.VARCHAR.getKey()),
    ;
    private int key;
    private String name;

    ExpressionResultType(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public boolean isNum() {
        return this == Number;
    }
    
    public boolean isBool() {
        return this == Boolean;
    }
    
    public boolean isStr() {
        return this == StringValue;
    }
    public boolean isNull() {
        return this == NullValue;
    }
    
    /**
     * 判断结果是否是日期或日期时间
     */
    public boolean isDateOrDateTime() {
        return this == Timestamp || this == DateTime;
    }
    /**
     * 根据字段类型确定公式结果的类型
     */
    public static ExpressionResultType getResultType(String name) {
        
		// The literal "date", in any case, maps to Timestamp before the table is searched,
		// whatever the Timestamp name holds.
		if ("date".equalsIgnoreCase(name)) {
            return Timestamp;
        }
        ExpressionResultType[] values = ExpressionResultType.values();
        for (ExpressionResultType type : values) {
            // Matching is case-insensitive; a null or unmatched name falls through to null, so
            // callers must handle an unknown field type.
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
