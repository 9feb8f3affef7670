/*
 * Condition operator element that accepts both != and <> as inequality, storing the token before
 * testing it.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseConditionOperatorElement;

public class NotEqualOperatorElement extends BaseConditionOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
        return "!=".equals(vo.getExp()) || "<>".equals(vo.getExp());
    }
    
    /**
     * 不等号右侧数据类型为空时跳过验证
     */
    @Override
    protected ResultVO validate4RightTypeNull() throws BusinessException {
    	// A successful ResultVO lets an inequality pass when the right side has no type, the same
    	// rule EqualOperatorElement applies.
    	return new ResultVO(true);
    }
}
