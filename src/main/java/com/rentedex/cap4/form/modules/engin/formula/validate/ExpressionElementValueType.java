/*
 * Names the value types that formula elements can produce, each with a numeric id and a name that,
 * for number, date, datetime and string, is taken from the matching form field type key.
 * getElementValueTypeByName maps a name, such as a function's type key, back to a constant, and
 * isDateOrDateTimeType groups the two date kinds.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.util.Enums;

public enum ExpressionElementValueType {
    /**
     * 浮点数
     */
    numberValue(1, Enums.FieldType.DECIMAL.getKey()),
    /**
     * 布尔
     */
    booleanValue(2, "BOOLEAN"),

    childValue(3, "CHILDVALUE"),

    date(4, Enums.FieldType.TIMESTAMP.getKey()),
    datetime(5, Enums.FieldType.DATETIME.getKey()),

    /**
     * 表示值为NULL的情况
     */
    nullValue(7, "NULLVALUE"),

    /**
     * 文本
     */

    stringValue(6, Enums.FieldType.VARCHAR.getKey());


    /**
     * Ids do not follow declaration order: nullValue carries 7 and stringValue, declared after it,
     * carries 6.
     */
    private int id;
    private String name;

    ExpressionElementValueType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * "date" in any letter case maps straight to date before the search; other names match a
     * constant's name ignoring case, the first match in declaration order wins, and an unmatched
     * or null name gives null.
     */
    public static ExpressionElementValueType getElementValueTypeByName(String name) {
        if ("date".equalsIgnoreCase(name)) {
            return date;
        }
        for (ExpressionElementValueType type : ExpressionElementValueType.values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only for date and datetime.
     */
    public boolean isDateOrDateTimeType() {
        if (this.equals(date) || this.equals(datetime)) {
            return true;
        }
        return false;
    }

}
