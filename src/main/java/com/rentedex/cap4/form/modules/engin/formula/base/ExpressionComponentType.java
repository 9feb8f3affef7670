/*
 * Contract for expression component types: a unique key and a display name.
 */
package com.rentedex.cap4.form.modules.engin.formula.base;

public interface ExpressionComponentType {
    /**
     * @return 唯一标识
     */
    public String getKey();

    /**
     * @return 表示名
     */
    public String getName();
}
