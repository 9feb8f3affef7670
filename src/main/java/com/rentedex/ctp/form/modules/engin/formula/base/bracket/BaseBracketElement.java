/*
 * Builds the formula tree around brackets. addElement and addElement4Last place the next parsed
 * element relative to this bracket: it becomes a child while this is an opening bracket, and
 * otherwise it is forwarded to the parent element. Operators take the bracket's current content as
 * their left operand. A closing bracket fills the right child of an open bracket, and a non-null
 * right child is treated as closed. Rejections come back as a ResultVO with success false and an
 * error code or message. This class itself answers false to isStartBracket, so the opening-bracket
 * branches depend on an overriding class.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.bracket;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.base.BaseElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.ExpressionOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionValueElement;
import com.rentedex.ctp.form.modules.engin.formula.bracket.LeftBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.bracket.RightBracketElement;

import java.util.List;
import java.util.Map;

public class BaseBracketElement extends BaseElement implements ExpressionBracketElement {

	public BaseBracketElement() {
		// Maps each bracket token to its element class through the inherited addElement(String,
		// Class), which getElement later reads by token text.
		addElement("(", LeftBracketElement.class);
		addElement(")", RightBracketElement.class);
	}
	
	@Override
	public boolean is(ElementParamVO vo) throws BusinessException {
		return false;
	}

	@Override
	public ResultVO addElement(ExpressionElement element) throws BusinessException {
		ResultVO vo = new ResultVO(true);
		if (element instanceof ExpressionOperatorElement) {
			ExpressionOperatorElement e = (ExpressionOperatorElement)element;
			// Opening bracket: the operator is placed inside it.
			if (isStartBracket()) {
				if (getLeftChild() == null) {
					this.setLeftChild(element);	
				}
				else if (getRightChild() == null) {
					e.setLeftChild(this.getLeftChild());
					this.setLeftChild(e);					
				}
				else {
					// The bracket is already closed. At the root the operator gets this bracket as
					// its left operand; below the root, the parent places the operator.
					if (this.getParentElement() == null) {
						e.setLeftChild(this);
					} 
					else {
						getParentElement().addElement(e);
					}
				}
			}
			else {
				// A closing bracket hands operators to its parent; without a parent the result
				// fails with code 0012.
				if (getParentElement() == null) {
					//不是开始括号时,父亲不能为null
					vo.setSuccess(false);
					vo.setErrorCode("form.baseinfo.formula.validate.0012");
				}
				else {
					getParentElement().addElement(element);
				}
			}
		}
		else if (element instanceof ExpressionValueElement) {
			if (isStartBracket()) {
				// This replaces any existing left child. Values are accepted only inside an
				// opening bracket; otherwise the result is code 0007 with this bracket's text as
				// argument.
				this.setLeftChild(element);
			}
			else {
				vo = new ResultVO(false, "form.baseinfo.formula.validate.0007", new String[]{this.toString()});
			}
		}
		else if (element instanceof ExpressionBracketElement) {
			ExpressionBracketElement e = (ExpressionBracketElement)element;
			// Two opening brackets nest, and the inner one becomes the left child.
			if (this.isStartBracket() && e.isStartBracket()) {
				this.setLeftChild(element);
			}
			else if (this.isStartBracket()) {
				// The first closing bracket becomes the right child. Once a right child exists, a
				// further closing bracket goes to the parent, or fails with 0014 at the root.
				if (this.getRightChild() == null) {
					this.setRightChild(e);	
				}
				else if (this.getParentElement() == null) {
					vo.setErrorCode("form.baseinfo.formula.validate.0014");
					vo.setSuccess(false);
				}
				else {
					getParentElement().addElement(e);
				}
			}
			else if (e.isStartBracket()) {
				// An opening bracket added to a closing bracket is rejected with 0014.
				vo = new ResultVO(false, "form.baseinfo.formula.validate.0014", new String[]{this.toString()});
			}
			else {
				// Two closing brackets: the parent places the second one, and at the root this
				// fails with 0014.
				if (this.getParentElement() == null) {
					vo.setErrorCode("form.baseinfo.formula.validate.0014");
					vo.setSuccess(false);
				}
				else {
					getParentElement().addElement(e);
				}
			}
		}
		// An element of none of the three kinds is ignored, and the result stays successful.
		return vo;
	}
	
	@Override
	public ResultVO addElement4Last(ExpressionElement element) throws BusinessException {
		ResultVO vo = new ResultVO(true);
		if (element instanceof ExpressionOperatorElement) {
			ExpressionOperatorElement e = (ExpressionOperatorElement)element;
			if (isStartBracket()) {
				// Only an operator whose isSingle is true is accepted inside an opening bracket
				// here; any other operator fails with an empty message.
				if (e.isSingle()) {
					this.setLeftChild(element);
				}	
				else {
					vo.setSuccess(false);
					vo.setMsg("");
				}
			}
			else {
				// A closing bracket uses the same forwarding rules as addElement.
				vo = addElement(element);
			}
		}
		else if (element instanceof ExpressionValueElement) {
			if (isStartBracket()) {
				this.setLeftChild(element);
			}
			else {
				vo.setSuccess(false);
				vo.setMsg("");
			}
		}
		else if (element instanceof ExpressionBracketElement) {
			ExpressionBracketElement e = (ExpressionBracketElement)element;
			if (this.isStartBracket() && e.isStartBracket()) {
				this.setLeftChild(element);
			}
			else if (this.isStartBracket()) {
				vo.setSuccess(false);
				vo.setMsg("");
			}
			else if (e.isStartBracket()) {
				vo.setSuccess(false);
				vo.setMsg("");
			}
			else {
				// Walks up the ancestors to the nearest opening bracket with no right child and
				// closes it with this element. Non-bracket ancestors and already closed brackets
				// are skipped.
				boolean find = false;
				ExpressionElement temp = this.getParentElement();
				while (temp != null) {
					if (temp instanceof ExpressionBracketElement) {
						ExpressionBracketElement e1 = (ExpressionBracketElement)temp;
						if (e1.isStartBracket() && e1.getRightChild() == null) {
							temp.setRightChild(element);
							find = true;
							break;
						}
					}
					temp = temp.getParentElement();
				}
				// No open bracket was found up to the root, so the result fails with an empty
				// message.
				if (!find) {
					vo.setSuccess(false);
					vo.setMsg("");
				}
			}
		}
		return vo;
	}

	@Override
	public ExpressionResultType getResultType() throws BusinessException {
		return null;
	}

	@Override
	public ExpressionElementType getElementType() {
		return ExpressionElementType.bracket;
	}

	@Override
	public boolean initValue(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
		return false;
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO vo) throws BusinessException {
		return null;
	}

	@Override
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		return null;
	}

	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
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
	public Class<? extends ExpressionElement> getElement(ElementParamVO vo) {
		// The raw Class cast lets the map's value be returned for the exact token text; text that
		// was never registered gives null.
		return (Class) ELEMENT_CLASS_MAP.get(vo.getExp());
	}

	@Override
	public boolean isStartBracket() throws BusinessException {
		return false;
	}

}
