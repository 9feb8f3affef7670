package com.rentedex.ctp.form.modules.engin.formula.base.variation;

import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;

/**
 * 表达式中所有值（基本值、变量、常量），统一接口
 * <p>
 * 	注意，公式变量的概念，类似于普通语言中的“简单对象（int、String、Date）”对象类型。<br/>
 *  而Field、UserVar、SystemVar、FunctionVar、Constant都算。
 */
public interface ExpressionValueElement extends ExpressionElement {

}
