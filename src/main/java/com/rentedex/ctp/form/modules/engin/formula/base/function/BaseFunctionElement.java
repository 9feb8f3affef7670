/*
 * Wraps one registered function as a value element in a formula tree. init looks the function up
 * by token text through FunctionUtil. initParam strips the surrounding parentheses from the
 * argument text and keeps it as paramStr. Many calls, such as result type, Groovy and SQL text,
 * validation and translation, are forwarded to that function with paramStr in place of the text
 * given. init must run before any forwarding call, because function stays null until then.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.Expression;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseValueElement;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class BaseFunctionElement extends BaseValueElement implements ExpressionFunctionElement {

	/**
	 * The registered function that forwarded calls go to; it is set by init.
	 */
	protected ExpressionFunctionElement function;
	/**
	 * Created anew by each initParam call; the condition and formula subclasses' initValue inits
	 * it.
	 */
	protected Expression exp;
	/**
	 * Argument text without its outer parentheses, set by initParam.
	 */
	protected String paramStr;
	/**
	 * Stays null unless setType is called.
	 */
	private ExpressionType type;
	private Integer sort;
	
	public BaseFunctionElement() {
		// Registers this class under the key "function" through the inherited addElement(String,
		// Class).
		addElement("function", BaseFunctionElement.class);
	}
	
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
        // True only for non-empty text that is a registered function id.
        return Strings.isNotEmpty(vo.getExp()) && FunctionUtil.getFunction(vo.getExp()) != null;
    }
    
    @Override
	public Integer getSort() {
		return sort;
	}
    
    public void setSort(Integer sort) {
		this.sort = sort;
	}
    
    public String getI18nName() {
        return "";
    }
    
    @Override
    public String getId() {
        // Needs init to have set function first.
        return function.getId();
    }
    
    @Override
    public ExpressionFunctionElement getFunction(String id) {
        return FunctionUtil.getFunction(id);
    }
    
    @Override
    public String getName() {
        // getI18nName returns an empty key here, so the name comes from whatever key an override
        // supplies.
        return ResourceUtil.getString(this.getI18nName());
    }

    @Override
	public String getFunctionName() {
		return getId();
	}
    
    @Override
	public String getFunctionName4Groove() {
		return getFunctionName();
	}

    @Override
    public boolean canUse() {
        // Because this returns false, FunctionUtil leaves such elements out of functionMap4canUse.
        return false;
    }
    
	@Override
    public boolean isSubFieldFunction() {
		return function.isSubFieldFunction();
    }
	
	@Override
	public String procFormulaStrForGroovy(String exp) {
		// The exp argument is ignored; the function receives paramStr from initParam.
		return function.procFormulaStrForGroovy(paramStr);
	}
	
	@Override
	public String procFormulaStrForSQL(String exp) {
		return function.procFormulaStrForSQL(paramStr);
	}

	@Override
	public ExpressionResultType getResultType(ElementParamVO vo) throws BusinessException {
		return function.getResultType(vo);
	}

	@Override
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		try {
			// The expression type key and the component type key are passed in that order.
			boolean result = function.validate(paramStr, vo.getFormBean(), vo.getoFormBean(), type.getKey(), componentType.getKey());
			return new ResultVO(result);
		}
		catch (BusinessException e) {
			return new ResultVO(false, e.getMessage());
		}
	}
	
	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		return false;
	}
	
	/**
	 * Strips one pair of single quotes only when the text starts and ends with one. For example,
	 * 'abc' gives abc, while blank or unquoted text comes back unchanged.
	 */
	protected String getReallyString(String str) {
		if (Strings.isNotBlank(str)) {
			if (str.startsWith("'") && str.endsWith("'")) {
				return str.substring(1, str.length()-1);
			}
		}
		return str;
	}

	/**
	 * With a table name needed and a known field, this returns its owner table name plus a dot,
	 * e.g. "T" gives "T."; otherwise it returns an empty string.
	 */
	protected String getFieldOwnerTableName(boolean isNeedTableName, FormBean formBean, String fieldName) {
		if (isNeedTableName) {
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if (formFieldBean != null) {
				return formFieldBean.getOwnerTableName() + ".";
			}
		}
		return "";
	}
	
	@Override
    public boolean initValue(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
        // Order matters: this element's paramStr and Expression are set up first, then the wrapped
        // function gets the same text for its own initParam and initValue, and initValue's result
        // is returned.
        initParam(exp, formBean, oFormBean);
        function.initParam(exp, formBean, oFormBean);
    	return function.initValue(exp, formBean, oFormBean);
    }
	
	@Override
    public void initParam(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
		paramStr = exp;
		// Parenthesised text is unwrapped and trimmed, e.g. "( a,b )" becomes "a,b".
		if (ExpressionUtil.isStartsAndEndWithStr(paramStr, "(", ")")) {
			paramStr = paramStr.substring(1, paramStr.length() - 1).trim();
		}
		// The full text, parentheses included, is appended to the current value, so repeated calls
		// accumulate.
		setValue(getValue() + exp);
		this.exp = new Expression(getType(), getComponentType());
    }
	
	@Override
	public void init(ElementParamVO vo) throws BusinessException {
		// An id missing from the registry gives null here, and the next line then fails with a
		// NullPointerException.
		function = getFunction(vo.getExp());
		function.setValue(vo.getExp());
	}

	@Override
	public ExpressionResultType getResultType() throws BusinessException {
		return function.getResultType();
	}
	
	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO vo) throws BusinessException {
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		// The nested validation sees paramStr instead of the caller's text, with the caller's
		// forms and query or report id.
		ElementParamVO newVo = new ElementParamVO(paramStr, vo.getFormBean(), vo.getoFormBean(), vo.getQueryOrReportId());
		list.addAll(function.procValidateFormulaStr4BizImport(newVo));
		return list;
	}
	
	@Override
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		// Translation works the same way, on paramStr only.
		ElementParamVO newVo = new ElementParamVO(paramStr, vo.getFormBean(), vo.getoFormBean(), vo.getQueryOrReportId());
		return function.translateFormula(newVo);
	}

	@Override
	public ExpressionElementType getElementType() {
		return ExpressionElementType.function;
	}
	
	@Override
	public ExpressionType getType() {
		return type;
	}
	
	public void setType(ExpressionType type) {
		this.type = type;
	}
	
}
