/*
 * Contract for formula functions. It covers the id used as registry key, lookup of another
 * function by id, parameter setup, expression and component type, display names and Groovy
 * function name, the canUse flag that FunctionUtil filters on, Groovy and SQL rendering, result
 * type and validation. BaseFunctionElement implements it by forwarding most of these to a
 * looked-up instance.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElementExtend;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionValueElement;

public interface ExpressionFunctionElement extends ExpressionValueElement, ExpressionElementExtend, FormCollectionSortInterface {
	
	/**
	 * The key under which FunctionUtil registers and finds the function.
	 */
	public String getId();
	
	public ExpressionFunctionElement getFunction(String id);
	
	/**
	 * BaseFunctionElement calls this on the wrapped function before initValue, with the same text.
	 */
	public void initParam(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException;
	
	public ExpressionType getType();
	
	public ExpressionComponentType getComponentType();
	
	public String getName();
	
	public String getFunctionName();
	
	public String getFunctionName4Groove();
	
    public boolean canUse();

    public boolean isSubFieldFunction();
    
    public String procFormulaStrForGroovy(String exp);
	
	public String procFormulaStrForSQL(String exp);
	
	public ExpressionResultType getResultType(ElementParamVO vo) throws BusinessException;
	
	/**
	 * BaseFunctionElement passes the expression type key and then the component type key here.
	 */
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException;

}
