/*
 * Logic operator element that matches and or &&; is stores the token with setValue before testing
 * it, so the value is set even when the match fails.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseLogicOperatorElement;

public class AndOperatorElement extends BaseLogicOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
        setValue(vo.getExp());
        return "and".equals(vo.getExp()) || "&&".equals(vo.getExp());
    }
}
