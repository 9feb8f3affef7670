/*
 * Formula-type function element. initValue only inits the held Expression with the raw text and
 * returns true, so the Expression that initParam creates must already exist.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;

/**
 * 公式计算
 * 
 */
public class BaseFormulaFunctionElement extends BaseFunctionElement {

	@Override
	public ExpressionType getType() {
		return ExpressionType.formula;
	}
    
    @Override
    public boolean initValue(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
    	this.exp.init(exp, formBean, oFormBean, false, null);
        return true;
    }

}
