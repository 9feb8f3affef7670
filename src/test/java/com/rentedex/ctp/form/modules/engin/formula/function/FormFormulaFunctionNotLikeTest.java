package com.rentedex.ctp.form.modules.engin.formula.function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** not_like(field, value) of the form conditions, as SQL text. */
public class FormFormulaFunctionNotLikeTest {

    @Test
    public void notLikeExcludesRowsContainingTheQuotedValue() {
        FormFormulaFunctionNotLike f = new FormFormulaFunctionNotLike();
        assertEquals(" field0001 not like '%it''s%' ", f.procFormulaStrForSQL("field0001, 'it's'"));
        assertEquals("field0001 不能包含 fine", f.translateFormula("field0001,fine", null));
    }
}
