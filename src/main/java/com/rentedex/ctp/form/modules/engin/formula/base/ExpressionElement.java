/*
 * Node contract for a parsed formula or condition expression tree. An element recognises its own
 * text through is and is set up by init from an ElementParamVO. It links to left, right and parent
 * elements and grows through addElement or addElement4Last, which report their outcome as a
 * ResultVO. A built tree can be validated against an expression type and a component type and
 * reports its result type. It renders itself as Groovy text, SQL text or a where-clause object,
 * and also supports import-time validation and keyword translation. Almost every method declares
 * BusinessException, so callers must handle failure at each step.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;

import java.util.List;
import java.util.Map;

public interface ExpressionElement  {

  
	public void init(ElementParamVO elementParamVO)throws BusinessException;
	
	/**
	 * The value is set and read as a plain string, and both directions declare BusinessException.
	 */
	public void setValue(String value) throws BusinessException ; 
	public String getValue()throws BusinessException ; 
	
	/**
	 * 是当前实体元素
	 * @param elementParamVO
	 * @return
	 */
	public boolean is(ElementParamVO elementParamVO) throws BusinessException;

	/**
	 * Adding an element returns a ResultVO describing the outcome rather than void.
	 */
	public ResultVO addElement(ExpressionElement newElement)throws BusinessException;
	public ResultVO addElement4Last(ExpressionElement newElement)throws BusinessException;
	
	/**
	 * 验证表达式格式
	 * @return
	 * @throws BusinessException
	 */
	public ResultVO validate(ElementParamVO elementParamVO, ExpressionType expressionType, ExpressionComponentType expressionComponentType) throws BusinessException;	
	
	public ExpressionResultType getResultType()throws BusinessException;
	
	/**
	 * 公式部件类型
	 * @return
	 */
	public ExpressionElementType getElementType(); 
	
	/**
	 * The parent is read here but written through setParentNode, so search by both names when
	 * tracing parent links.
	 */
	public ExpressionElement getParentElement()throws BusinessException;
	
	public boolean initValue(String chr, FormBean formBean, FormBean oFormBean)throws BusinessException ;
	
	/**
	 * The child accessors are declared interleaved, with setLeftChild beside getRightChild. Pair
	 * them by name, not by position.
	 */
	public void setLeftChild(ExpressionElement exp) throws BusinessException;
	public ExpressionElement getRightChild() throws BusinessException;
	
	public void setRightChild(ExpressionElement exp) throws BusinessException;
	public ExpressionElement getLeftChild() throws BusinessException;
	
	public void setParentNode(ExpressionElement parentNode) throws BusinessException;
	
	/**
	 * 格式化条件表达式（批量导入时使用）
	 */
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO elementParamVO)throws BusinessException;
	
	/**
	 * 获取表达式替换内容（通过关键字）
	 * @param elementParamVO
	 * @return
	 * @throws BusinessException
	 */
	public  String translateFormula(ElementParamVO elementParamVO)throws BusinessException;

	
 
	/**
	 * 处理公式字符串,生成用于SQL条件中的执行语句
	 * @return
	 */
	public abstract FormQueryWhereClause procFormulaStrForWhereClauseSQL(
			boolean isSubField, FormBean formBean, FormBean oFormBean, FormFormulaBean.FormulaFunctionBean functionBean,
			Map<String, FormulaEnums.FormulaVar> formulaVarMap);
	
	/**
	 * Exposes the formula beans gathered from this element as a list. It declares
	 * BusinessException like the rendering methods.
	 */
	public List<FormFormulaBean.FormulaBaseBean> getFormulaBeanList()throws BusinessException;
	
	/**
	 * 获取可用的表达式内容
	 * @return
	 * @throws BusinessException
	 */
	public String getExecuteFormulaForGroove(boolean haveMasterTableName) throws BusinessException;
	
	/**
	 * 获取用于查询的表达式内容
	 * @return
	 * @throws BusinessException
	 */
	public String getExecuteFormulaForSQL(boolean isSubField,boolean haveMasterTableName) throws BusinessException ;
	
	/**
	 * 获取用于SQL条件中的执行语句
	 * @return
	 */
	FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean formBean, boolean isCondition, boolean haveMasterTableName)throws BusinessException;
}
