/*
 * Logic operator element that matches or or ||; is stores the token with setValue before testing
 * it, so the value is set even on a failed match.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseLogicOperatorElement;

public class OrOperatorElement extends BaseLogicOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
        return "or".equals(vo.getExp()) || "||".equals(vo.getExp());
    }
}
