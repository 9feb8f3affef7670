/*
 * Groups the constant value elements. The constructor registers five constant kinds under type
 * names such as "String" and "Number", each with its element class, and the rest is inherited from
 * the value element base.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.constant;

import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseValueElement;
import com.rentedex.ctp.form.modules.engin.formula.constant.DateTimeConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.constant.NullConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.constant.NumberConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.constant.StringConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.constant.TimestampConstantElement;

/**
 * 常量
 * 
 */
public class BaseConstantElement extends BaseValueElement implements ExpressionConstantElement {

    /**
     * Each registration goes through the inherited addElement(String, Class), keyed by kind name
     * rather than literal text.
     */
    public BaseConstantElement() {
        addElement("String", StringConstantElement.class);
        addElement("Number", NumberConstantElement.class);
        addElement("Null", NullConstantElement.class);
        addElement("DateTime", DateTimeConstantElement.class);
        addElement("Timestamp", TimestampConstantElement.class);
    }
 
}
