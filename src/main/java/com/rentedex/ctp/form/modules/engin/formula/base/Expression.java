/*
 * Parses a formula string into a binary tree of ExpressionElement nodes, then lets the root
 * validate it or render it as Groove, SQL, a where-clause object or a check-rule translation. init
 * resets the tree and splits the string with FormulaValidate.parseToSimpleElement. It turns each
 * token into an element through ExpressionUtil.getElement, lets an element absorb the following
 * token through initValue, and hands each element to addElement. addElement asks the last added
 * element to place the newcomer, then climbs parent links to find the new root. Parsing stops at
 * the first token no element class accepts, recording success as false together with an error
 * message.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class Expression {
	// 根节点
	private ExpressionElement root;
	
    // 记录最后添加的元素，方便查找其父节点
    private ExpressionElement last;
    
    // 当前公式的返回类型：运算公式还是条件公式
    private ExpressionType type;
    
    // 公式的视图类型
    private ExpressionComponentType componentType;
    
    // 子表字段是否可以不用函数直接使用
    private boolean subFieldCanUseWithoutFunction = true;
    
    // 记录待创建的公式串
    private String expression;
    
    // 解析结果：true、成功；false、失败
    private boolean success = true;
    
    // 解析失败的错误信息
    private String errorMsg = "";
    
    // 当前的模板
    private FormBean formBean;
    
    // 原始的模板
    private FormBean oFormBean;
    
    // 当前正在处理的查询或者统计的ID
    private String queryOrReportId;
    
    /**
     * Sets neither type nor componentType, and validate reads both, so they must be given through
     * the setters before validate is called. The three assignments are repeated inside init.
     */
    public Expression(String expression, FormBean formBean, FormBean oFormBean) throws BusinessException {
    	this.expression = expression;
    	this.formBean = formBean;
    	this.oFormBean = oFormBean;
    	
		this.init(expression, formBean, oFormBean, false, null);
	}
    
	/**
	 * Builds nothing: root stays null until init is called.
	 */
	public Expression(ExpressionType type, ExpressionComponentType componentType) {
		this.type = type;
		this.componentType = componentType;
	}
	
	public Expression(ExpressionType type, ExpressionComponentType componentType, String expression, FormBean formBean, FormBean oFormBean, boolean subFieldCanUseWithoutFunction, String queryOrReportId) throws BusinessException {
		this.type = type;
		this.componentType = componentType;
		
		this.init(expression, formBean, oFormBean, subFieldCanUseWithoutFunction, queryOrReportId);
    }

    /**
     * Replaces any earlier tree because reset runs first. errorMsg is not cleared there, so a
     * message from a previous failed parse stays until a new failure overwrites it.
     */
    public ResultVO init(String expression, FormBean formBean, FormBean oFormBean, boolean subFieldCanUseWithoutFunction, String queryOrReportId) throws BusinessException {
    	this.reset();
    	
    	this.subFieldCanUseWithoutFunction = subFieldCanUseWithoutFunction;
    	
    	this.expression = expression;
    	
    	this.setFormBean(formBean);
    	this.setoFormBean(oFormBean);
    	this.setQueryOrReportId(queryOrReportId);
    	
    	return this.init();
    }
    
    public ResultVO validate() throws BusinessException {
    	// The expression slot of the parameter is left null. root must already exist, since it is
    	// dereferenced without a check.
    	ElementParamVO paramVO = new ElementParamVO(null, this.formBean, this.oFormBean, this.queryOrReportId);
    	
    	ExpressionResultType resultType = this.root.getResultType();
    	
    	// A condition formula must yield Boolean. Otherwise the component type's key picks the
    	// required type: TIMESTAMP needs Timestamp, DATETIME needs DateTime and DECIMAL needs
    	// Number, and any other component type skips this check. For example, a DECIMAL formula
    	// whose root yields Boolean fails with message 0006.
    	ResultVO resultVO = new ResultVO(true);
    	
    	// 校验结果类型
    	if (this.getType() == ExpressionType.condition) {
    		if (resultType != ExpressionResultType.Boolean) {
    			resultVO.setSuccess(false);
    			resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0003", this.root.toString()));
    		}
    	} else if (this.getComponentType().getKey().equals(ExpressionFormulaType.TIMESTAMP.getKey())) {
    		if (ExpressionResultType.Timestamp != resultType) {
    			resultVO.setSuccess(false);
    			resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0004", this.root.toString()));
    		}
    	} else if (this.getComponentType().getKey().equals(ExpressionFormulaType.DATETIME.getKey())) {
    		if (ExpressionResultType.DateTime != resultType) {
    			resultVO.setSuccess(false);
    			resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0005", this.root.toString()));
    		}
    	} else if (this.getComponentType().getKey().equals(ExpressionFormulaType.DECIMAL.getKey())) {
    		if (ExpressionResultType.Number != resultType) {
    			resultVO.setSuccess(false);
    			resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0006", this.root.toString()));
    		}
    	}
    	
    	// 在入口处进行校验
    	if (resultVO.isSuccess())
    		resultVO = this.root.validate(paramVO, this.type, this.componentType);
    	
    	// If the type check passed, this is the result of root.validate, which replaced resultVO
    	// entirely; otherwise it is the type-check failure.
    	return resultVO;
    }
    
    /**
     * Unlike validate, this tolerates an empty tree and returns an empty list.
     */
    public List<FormulaValidateResultBean> validate4BizRedirect() throws BusinessException {
    	ElementParamVO paramVO = new ElementParamVO(null, this.formBean, this.oFormBean, this.queryOrReportId);
    	
    	if (this.root != null)
    		return this.root.procValidateFormulaStr4BizImport(paramVO);
    	
    	return new ArrayList<FormulaValidateResultBean>();
    }
    
    /**
     * Returns an empty string when nothing was parsed.
     */
    public String translateFormula4CheckRule() throws BusinessException {
    	if (this.root != null) {
    		ElementParamVO paramVO = new ElementParamVO(null, this.formBean, this.oFormBean, this.queryOrReportId);
    		
    		return this.root.translateFormula(paramVO);
    	}
    	
    	return "";
    }
    
    /**
     * Assumes a parsed root; like the Groove and SQL methods below, it does not guard against
     * null.
     */
    public List<FormFormulaBean.FormulaBaseBean> getFormulaBeanList() throws BusinessException {
    	return this.root.getFormulaBeanList();
    }

    public String getExecuteFormulaForGroove() throws BusinessException {
    	return getExecuteFormulaForGroove(true);
    }
    
    /**
     * @param needProc
     * 			是否需要对公式进行处理
     */
    public String getExecuteFormulaForGroove(boolean needProc) throws BusinessException {
    	return this.root.getExecuteFormulaForGroove(needProc);
    }

	/**
	 * 解析运行时的SQL语句
	 * @param hasIncludeChildDepartment - 是否需要进行子节点处理
	 * @param needTableName -- 是否需要把表名加上
	 * @return SQL语句
	 */
	public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return this.root.getExecuteFormulaForSQL(hasIncludeChildDepartment, needTableName);
	}
	
	/**
	 * 解析运行时的where语句对象
	 * @param hasIncludeChildDepartment - 是否需要进行子节点处理
	 * @param needTableName -- 是否需要把表名加上
	 * @return where语句对象
	 */
	public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return this.root.getExecuteFormulaForWhereClauseSQL(relationFormBean, hasIncludeChildDepartment, needTableName);
	}
	
    /**
     * Clears the tree and resets success to true, but leaves errorMsg, type, componentType and the
     * form beans untouched.
     */
    public void reset() {
    	this.setRoot(null);
    	this.setLast(null);
    	this.setSuccess(true);
    }
	
    private ResultVO init() throws BusinessException {
    	// With an empty token list the tree stays empty and the result is a success.
    	List<String> expressions = FormulaValidate.parseToSimpleElement(this.expression);
    	
    	if (Strings.isNotEmpty(expressions)) {
    		ElementParamVO paramVO = new ElementParamVO(null, this.formBean, this.oFormBean, this.queryOrReportId);
    		
    		int len = expressions.size();
    		
    		for (int i = 0; i < len; i++) {    			
    			String s = expressions.get(i);
    			
    			// One parameter object is reused for every token; only its expression text changes
    			// per iteration.
    			paramVO.setExp(s);
    			
    			ExpressionElement element = ExpressionUtil.getElement(paramVO);
    			
    			// A token that no element type accepts ends parsing, and so does one whose lookup
    			// threw. The tree built so far is kept.
    			if (element == null) {
    				this.errorMsg = ResourceUtil.getString("form.baseinfo.formula.validate.0001") + ": " + s;
    				this.success = false;
    				
    				return new ResultVO(false, this.errorMsg, null);
    			}
    			
    			// Lookahead: if the element accepts the following token through initValue, that
    			// token is consumed here. For tokens a, b, c where a takes b, i moves to 1, the
    			// loop step makes it 2, and c is the next token handled.
    			if (i + 1 < len) {
    				if (element.initValue(expressions.get(i + 1), this.formBean, this.oFormBean))
    					i++;
    			}

    			ResultVO vo = this.addElement(element);
    			
    			// A failed placement is returned as is, without setting success or errorMsg.
    			if (!vo.isSuccess())
    				return vo;
    		}
    	}
	
    	return new ResultVO(true);
    }
	
    private ResultVO addElement(ExpressionElement element) throws BusinessException {
    	ResultVO vo = new ResultVO(true);
    	
		// Passing null is a no-op that reports success.
		if (element == null)
			return vo;
		
		// 出来的第一个元素，替换根元素和last元素
		if (this.root == null && this.last == null) {
			// The first element becomes both root and last.
			this.last = element;
			this.root = element;
			
			return vo;
		}
		
		// 把元素放在表达式树中合适的位置
		vo = this.last.addElement4Last(element);
		
		// 校验失败
		if (!vo.isSuccess())
			return vo;
		
		// 把最后添加的元素设置为根元素
		this.root = element;
		
		// 把最后的元素设置为当前元素
		this.last = element;
		
		// 沿父结点向上查找，最顶层的结点为根元素
		ExpressionElement e = element.getParentElement();
		
		// root was first set to the new element in case it has no parent. The walk then replaces
		// it with each ancestor in turn, leaving the topmost node wherever addElement4Last placed
		// the newcomer.
		while (e != null) {
			this.root = e;
			
			e = e.getParentElement();
		}
		
		return vo;
    }
    
    @Override
    public String toString() {
		// An expression with nothing parsed, including one that failed at its first token, prints
		// as an empty string.
		if (this.root == null)
			return "";
		
		return this.root.toString();
	}

    /**********************************************
     * 
     * 以下是Expression的getter、setter方法
     * 
     **********************************************/
	public ExpressionElement getRoot() {
		return root;
	}

	public void setRoot(ExpressionElement root) {
		this.root = root;
	}

	public ExpressionElement getLast() {
		return last;
	}

	public void setLast(ExpressionElement last) {
		this.last = last;
	}

	public ExpressionType getType() {
		return type;
	}

	public void setType(ExpressionType type) {
		this.type = type;
	}

	public ExpressionComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ExpressionComponentType componentType) {
		this.componentType = componentType;
	}

	public boolean isSubFieldCanUseWithoutFunction() {
		return subFieldCanUseWithoutFunction;
	}

	public void setSubFieldCanUseWithoutFunction(boolean subFieldCanUseWithoutFunction) {
		this.subFieldCanUseWithoutFunction = subFieldCanUseWithoutFunction;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public FormBean getoFormBean() {
		return oFormBean;
	}

	public void setoFormBean(FormBean oFormBean) {
		this.oFormBean = oFormBean;
	}

	public String getQueryOrReportId() {
		return queryOrReportId;
	}

	public void setQueryOrReportId(String queryOrReportId) {
		this.queryOrReportId = queryOrReportId;
	}
}
