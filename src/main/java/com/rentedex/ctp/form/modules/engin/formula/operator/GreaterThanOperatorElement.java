/*
 * Condition operator element that matches only the token >; is calls setValue first, so the value
 * holds whatever token was last tested.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseConditionOperatorElement;

public class GreaterThanOperatorElement extends BaseConditionOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
        return ">".equals(vo.getExp());
    }
}
