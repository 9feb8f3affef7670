/*
 * Holds the shared behaviour of binary operator nodes in the formula expression tree. addElement
 * builds the tree as elements arrive one at a time. getPriority decides whether a new operator
 * nests into the right child, takes this node's place at its parent, or is handed further up.
 * Values and opening brackets fill the right child, and closing brackets climb to the parent.
 * validate requires both children, validates them recursively, then applies extra rules for SQL
 * filter conditions, condition formulas and mismatched result types. The remaining methods
 * translate or render the subtree, or return fixed defaults that subclasses override.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.BaseElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.ExpressionBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionConditionType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.function.FunctionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionValueElement;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionVariationElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BaseOperatorElement extends BaseElement implements ExpressionOperatorElement {

    /**
     * Priority 0 is the tightest binding. The condition subclass uses 3 and the logic subclass
     * uses 4.
     */
    @Override
    public int getPriority() {
	return 0;
    }

    /**
     * Returning false lets addElement4Last accept this operator as a right child.
     */
    @Override
    public boolean isSingle() {
	return false;
    }

    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		return false;
    }

    @Override
    public ResultVO addElement(ExpressionElement element) throws BusinessException {
	ResultVO vo = new ResultVO(true);
	if (element instanceof ExpressionOperatorElement) {
	    /* 比较优先级 */
	    BaseOperatorElement e = (BaseOperatorElement) element;
	    // The new operator binds tighter, so it takes over the right slot and the old right child
	    // becomes its left operand. Example: in "a > b + c", when "+" arrives at ">" whose right
	    // child is b, "+" gets b as left and becomes the right child of ">".
	    if (this.getPriority() > e.getPriority()) {
		//当前优先级高，右子节点保存新插入的节点
		if(this.getRightChild() == null){
		    this.setRightChild(e);
		}else{
		    e.setLeftChild(getRightChild());
		    this.setRightChild(e);
		}
	    } else if(this.getPriority() == e.getPriority()){
		if(this.getParentElement() != null){
		    // The slot is identified with equals() against the parent's right child. Otherwise
		    // this node is assumed to be the left child.
		    if(this.equals(this.getParentElement().getRightChild())){
			this.getParentElement().setRightChild(e);
		    } else {
			this.getParentElement().setLeftChild(e);
		    }
		}
		e.setLeftChild(this);
	    } else {
	    	// At the root the new looser operator simply becomes the new top with this node on its
	    	// left. Otherwise it climbs one parent at a time until an ancestor with a priority
	    	// number at least as large handles it.
	    	if(this.getParentElement() == null){
	    		e.setLeftChild(this);
	        }else{
	    	//当前优先级低，添加到父节点
				this.getParentElement().addElement(e);
	        }
	    }
	} else if(element instanceof ExpressionValueElement){
		// A value overwrites whatever right child is already present.
		this.setRightChild(element);
	} else if(element instanceof ExpressionBracketElement){ 
		ExpressionBracketElement e = (ExpressionBracketElement)element;
		if(e.isStartBracket()){
			this.setRightChild(e);
		} else{
			// A closing bracket with no parent has nothing to close, so only this case reports
			// failure. Element kinds not matched above are ignored and still report success.
			if(this.getParentElement() == null){
	    		vo.setSuccess(false);
	        } else {
	        	this.getParentElement().addElement(element);
	        }
		}
	}
	return vo;
    }
    
    @Override
    public ResultVO addElement4Last(ExpressionElement element) throws BusinessException {
    	ResultVO vo = new ResultVO(true);
    	if (element instanceof ExpressionOperatorElement) {
    	    BaseOperatorElement e = (BaseOperatorElement) element;
    	    // An operator whose isSingle is true is refused here with an empty message; binary
    	    // operators become the right child.
    	    if (e.isSingle()) {
		        vo.setSuccess(false);
    	    	vo.setMsg("");
    	    } else {
    	    	this.setRightChild(e);
    	    }
    	} else if(element instanceof ExpressionValueElement){
    		this.setRightChild(element);
    	} else if(element instanceof ExpressionBracketElement){ 
    		ExpressionBracketElement e = (ExpressionBracketElement)element;
			if(e.isStartBracket()){
				this.setRightChild(element);
			}else{
				// A closing bracket cannot end the expression directly after an operator.
				vo.setSuccess(false);
    	    	vo.setMsg("");
    	    }
		}
    	return vo;
    }

    @Override
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		ResultVO resultVO = new ResultVO(true);
		
		// The right child is checked before the left. Both messages are parameterised with the
		// operator symbol from getValue().
		if (getRightChild() == null) {
		    resultVO.setSuccess(false);
		    resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0007", getValue()));
		    return resultVO;
		}
	
		if (getLeftChild() == null) {
		    resultVO.setSuccess(false);
		    resultVO.setMsg(ResourceUtil.getString("form.baseinfo.formula.validate.0008", getValue())); 
		    return resultVO;
		}
		
		ExpressionElement left = getLeftChild();
		ExpressionElement right = getRightChild();
		
		// These result types are captured before the children are validated and are used only by
		// the final type-mismatch check.
		ExpressionResultType leftResult = left.getResultType();
		ExpressionResultType rightResult = right.getResultType();
		
		
	    // The right side is validated only if the left passed, so the first child error is the one
	    // reported.
	    resultVO = left.validate(vo, type, componentType);
	    if(resultVO.isSuccess()){
	    	resultVO = right.validate(vo, type, componentType);
	    }
	
	    if (resultVO.isSuccess()) {
	    	
	    	/**
	    	 * 基础数据的过滤条件校验，只允许使用一个附表字段和主表字段进行比较，如果有两个附表字段比较就算错误 
	    	 */
	    	ExpressionElementType leftType = left.getElementType();
			ExpressionElementType rightType = right.getElementType();
    		// These rules apply only when the component is an SQL filter condition.
    		if(ExpressionConditionType.SqlCondition.getKey().equals(componentType.getKey())) {
    			// The patterns find "{a" or "{b" followed by at least four digits and a dot inside
    			// the rendered operand text produced by toString.
    			Pattern aPattern = Pattern.compile("\\{a\\d{4,}\\.");
    			Pattern bPattern = Pattern.compile("\\{b\\d{4,}\\.");
    			// Two cases fail: a left field with the "a" marker whose right side lacks the "b"
    			// marker, or a right field with the "a" marker whose left side lacks the "b"
    			// marker.
    			if ((leftType.isField() && (aPattern.matcher(left.toString()).find()) && !bPattern.matcher(right.toString()).find()) ||
    					(!bPattern.matcher(left.toString()).find() && aPattern.matcher(right.toString()).find()) && rightType.isField()) {
    				resultVO.setSuccess(false);
    				resultVO.setMsg(ResourceUtil.getString("form.formula.validate.field.not.only.a"));
    				return resultVO;
    			} else if (leftType.isUser() && !left.getResultType().isNum() && !right.getResultType().isNum()) {
    		    resultVO.setSuccess(false);
    		    resultVO.setMsg(ResourceUtil.getString("form.formual.validate.error.label5", getValue()));
    		    return resultVO;
    		} else if (leftType.isField() && rightType.isField() && 
						bPattern.matcher(left.toString()).find() &&	
												bPattern.matcher(right.toString()).find()) {
    			// Both operands matched the field type and the "b" marker, so they are cast to
    			// variation elements to reach their field beans.
    			ExpressionVariationElement leftEle = (ExpressionVariationElement) left;
    			FormFieldBean leftField = leftEle.getFieldBean();
    			ExpressionVariationElement rightEle = (ExpressionVariationElement) right;
    			FormFieldBean rightField = rightEle.getFieldBean();
    			if(leftField != null && !leftField.isMasterField() && 
								rightField != null && !rightField.isMasterField()) {
    				// Two non-master fields must belong to the same owner table. Fields from two
    				// different tables fail with both operand names in the message.
    				if(!leftField.getOwnerTableName().equals(rightField.getOwnerTableName())) {
    					resultVO.setSuccess(false);
    					resultVO.setMsg(left.toString()+ResourceUtil.getString("form.formula.validate.field.and")
						+right.toString()+ResourceUtil.getString("form.formula.validate.field.not.same.table"));
    					return resultVO;
    				}
    			}
				}
			}
			
			//条件公式校验
			if(type.isCondition()){
			    // A field compared against a literal (neither a field nor a user) fails when the
			    // field's final input type is radio or select. A missing field bean skips the
			    // check.
			    if(leftType.isField() && !rightType.isField() && !rightType.isUser()){
				    ExpressionVariationElement leftEle = (ExpressionVariationElement) left;
		    		FormFieldBean leftField = leftEle.getFieldBean();
		    		
		    		FormFieldComBean.FormFieldComEnum fcb = leftField == null ? null : FormFieldComBean.FormFieldComEnum.getEnumByKey(leftField.getFinalInputType());
		    		if (fcb == FormFieldComBean.FormFieldComEnum.RADIO || fcb == FormFieldComBean.FormFieldComEnum.SELECT) {
				    resultVO.setSuccess(false);
				    resultVO.setMsg(ResourceUtil.getString("form.formual.validate.error.label6", left.toString()));
				    return resultVO;
		    	}
			    }
			}
	
			// The right side's result type must not be null-valued before the mismatch check below
			// runs.
			resultVO = this.validate4RightTypeNull();
			// Outside VARCHAR components, a date or datetime left result paired with a different,
			// non-date right result is reported as a type mismatch. The parenthesised clause names
			// a field-or-function against user pairing that is excluded.
			if(resultVO.isSuccess() && 
			   !componentType.getKey().equals(ExpressionFormulaType.VARCHAR.getKey()) && 
					   !rightResult.isDateOrDateTime() && leftResult.isDateOrDateTime() && 
					   	rightResult != leftResult && 
						!((leftType.isField() || leftType.isFunc()) && 
							rightType.isUser() && 
							leftResult.isNum() && 
							rightResult.isStr())){
		
				    resultVO.setSuccess(false);
				    resultVO.setMsg(this.toString()
				    		+" "+ResourceUtil.getString("form.formula.validate.field.operators")
				    		+" "+this.getValue()
				    		+" "+ResourceUtil.getString("form.formula.validate.field.type.different"));
				    return resultVO;
			}
		}
		return resultVO;
	}

	
	/**
	 * A subclass can override this hook to relax or change the rule that the right side must have
	 * a non-null result type.
	 */
	protected ResultVO validate4RightTypeNull() throws BusinessException{
		if(getRightChild().getResultType().isNull()){
			return new ResultVO(false, ResourceUtil.getString("form.formual.validate.error.label7", getValue()));
		}
		return new ResultVO(true);
	}

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
		// There is no result type at this level; each operator subclass supplies its own.
		return null;
    }

    @Override
    public ExpressionElementType getElementType() {
	return ExpressionElementType.operator;
    }

    @Override
    public boolean initValue(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
	return false;
    }

    @Override
    public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO vo) throws BusinessException {
	// Only a "field compared with string" node is inspected. Any other shape returns an empty list
	// without recursing.
	List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
	
	ExpressionElement left = this.getLeftChild();
	ExpressionElement right = this.getRightChild();
	if(left != null && right != null && 
		left.getElementType().isField() &&		//左侧是字段
		right.getElementType().isStr()){		//右侧是字符串
	    
	    ExpressionVariationElement leftEle = (ExpressionVariationElement) left;
	    FormFieldBean fieldBean = leftEle.getFieldBean();
	    if(fieldBean != null){
		String inputType = fieldBean.getFinalInputType();
		// For an outwrite field the input type of its source field is used instead of its own.
		if(FormFieldComBean.FormFieldComEnum.OUTWRITE == fieldBean.getInputTypeEnum()){
		    inputType = fieldBean.getOutwriteFieldInputType().getKey();
		}
		//重定向目标：项目
	        if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType)){
	            list.addAll(FunctionUtil.validateProject4BizRedirect(vo.getFormBean(), fieldBean, right.getValue()));
	        } else {
	            FormValidateResultBean.RedirectFieldComEnum en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(inputType);
	            // For other input types, the string is checked against the org-value matcher only
	            // when the type maps to a redirect kind and the string passes validateString4Ids.
	            if(en != null && FormulaFunctionUitl.validateString4Ids(right.getValue(), false)){
        		list.addAll(FormulaFunctionUitl.validateMultOrgValueIsMatch4BizRedirect(vo.getFormBean(), fieldBean, en, right.getValue()));
        	    }
	        }
	    }
	    // Child results are appended after this node's own findings.
	    list.addAll(left.procValidateFormulaStr4BizImport(vo));
	    list.addAll(right.procValidateFormulaStr4BizImport(vo));
	    return list;
	} else {
	    return list;
	}
    }

    @Override
    public String translateFormula(ElementParamVO vo) throws BusinessException {
		// The i18n key is the fixed prefix plus the operator symbol, and the translated children
		// are its parameters, so both children must be present.
		return this.getI18nString(this.getValue(), this.getLeftChild().translateFormula(vo), this.getRightChild().translateFormula(vo));
    }
    
    protected String getI18nString(String key, String...value){
		return ResourceUtil.getStringByParams("form.baseinfo.formula.validate.translate."+key, value);
    }

	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName,
					FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, 
								Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null here; no where-clause is produced at this level.
		return null;
	}

	@Override
	public List<FormFormulaBean.FormulaBaseBean> getFormulaBeanList() throws BusinessException {
		return null;
	}

	@Override
	public String getExecuteFormulaForGroove(boolean needProc) throws BusinessException {
		return null;
	}

	@Override
	public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return null;
	}

	@Override
	public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return null;
	}

	@Override
	public Class<? extends ExpressionElement> getElement(ElementParamVO vo) throws BusinessException {
		// The element class is looked up by the expression text, e.g. "<>" yields the class
		// registered under that symbol.
		return ELEMENT_CLASS_MAP.get(vo.getExp());
	}
	
	@Override
	public String toString(){
		// A missing child renders as an empty string, so a node with only a left child a renders
		// as "a + ".
		return (getLeftChild() == null ? "" : getLeftChild().toString()) +" "+ getValue()
				+ " " +(getRightChild() == null ? "" : getRightChild().toString());
	}
}
