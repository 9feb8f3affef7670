/*
 * Turns a list of formula token strings into an operator tree and checks it. The constructor
 * classifies each token, fills an ExpressionElement with its value, operator, bracket and value
 * type, then passes it to addElement. addElement attaches the element next to the previously added
 * one and keeps root pointing at the tree's top. Failures go into the shared success and errorMsg
 * fields, and once success is false later elements are ignored; a sub-table field used outside an
 * allowed function throws instead. validate then checks the root's result type against the formula
 * kind and runs the element-level validation.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式，表表达式类
 *
 */
public class Expression {
	
	//根元素
	private ExpressionElement root;
	//最后加入的元素
	private ExpressionElement last;
	
	//验证是否成功
	private boolean success=true;
	//验证失败提示信息
	private String errorMsg="";
	
	/**
	 * 为true时，子表/从表字段未经函数直接使用会校验报错
	 */
	private boolean subFieldCanUseWithoutFunction = true;
	
	/**
	 * Leaves the expression empty and successful; elements can be added afterwards through
	 * addElement.
	 */
	public Expression(){
		
	}
	/**
	 * 根据表达式元素集合构造最终表达式,构造方法中包含了对表达式的验证
	 * @param expressionElementList
	 * @param formBean
	 * @param oFormBean
	 * @param subFieldCanUseWithoutFunction
	 * @param formulaComponentType
	 * @param formulaType
	 * @param queryOrReportId
	 * @throws BusinessException
	 */
	public Expression(List<String> expressionElementList, FormBean formBean, FormBean oFormBean,
			boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId) throws BusinessException{
		
		// Stored before any token is read because the formField and function branches below
		// consult it.
		this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
		
		// A null or empty list yields an expression with no root, which validate later treats as
		// successful.
		if(expressionElementList==null||expressionElementList.size()<=0){
			return;
		}
		int len = expressionElementList.size();
		for (int i = 0; i < len; i++) {
			String currentElementString = expressionElementList.get(i);
			
			// Each element carries the component and formula type so it can validate itself later.
			ExpressionElement element = new ExpressionElement(formulaComponentType, formulaType);

			ExpressionElementType type = ExpressionUtil.getExpressionElementType(currentElementString, formBean, oFormBean);
			ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(currentElementString, formBean, oFormBean, queryOrReportId);
			
			element.setType(type);
			element.setValueType(valueType);
			
			// An unclassifiable token stops construction at once; elements already added stay in
			// the tree, but success is false.
			if(type == null){
				errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+": "+currentElementString;
				success = false;
				return;
			}
			switch (type) {
			case numberFinal:
			case dateFinal:
			case dateTimeFinal:
			case systemvar:
			case userField:
				element.setValue(currentElementString);
				break;
			case formField: 		//是字段对象则加入Object并且加入字段对象
				FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, oFormBean, false);
				// When the flag is true, a field that is not a master-table field may only appear
				// inside a function, so a bare one aborts construction with a BusinessException
				// naming the token.
				if(this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
					throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[]{currentElementString});
				} else {
					element.setValue(currentElementString, formBean, oFormBean);
				}				
				break;
			case operator: 		//是运算符则加入Object并且加入运算符相关属性
				ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(currentElementString);
				element.setOperator(operator);
				element.setValue(currentElementString);
				break;
			case bracket: 	//是括号则判断是左括号还是右括号并加入Object
				// Any bracket token other than "(" is treated as a closing bracket.
				if("(".equals(currentElementString)){
					element.setBracket(ExpressionElementBracket.startBracket);
				}else{
					element.setBracket(ExpressionElementBracket.endBracket);
				}
				element.setValue(currentElementString);
				break;
			case function: 		//是方法则加入Object并且加入返回类型及参数
				//排除掉不能用作数据源的函数，而下一个是括号
				if(i+1<len){
					String params = expressionElementList.get(i+1);
					// Functions whose id matches the sub-field function pattern may take sub-table
					// fields; any other function is rejected at the first non-master field in its
					// arguments, with that field's display name in braces.
					if(this.subFieldCanUseWithoutFunction && !currentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))) {
						List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(params, formBean, oFormBean);
						if(Strings.isNotEmpty(list)) {
							for(FormFieldBean formFieldBean : list) {
								if(formFieldBean.isMasterField()) continue;
								throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[]{new StringBuilder().append("{").append(formFieldBean.getDisplay()).append("}").toString()});
							}
						}
					}
					String value = currentElementString;
					if(params!=null){
						params = params.trim();
						// Only a fully parenthesised argument is merged: for tokens f and " ( x )
						// " the value becomes "f( x )", i skips the argument token, and params
						// becomes "x". Otherwise the next token is processed on its own in the
						// next iteration.
						if(params.startsWith("(") && params.endsWith(")")){
							value += params;
							i++;
							params = params.substring(1,params.length()-1).trim();
						}
					}
					
					// The function's return kind may depend on its arguments; when it is known,
					// its key is mapped through getElementValueTypeByName and replaces the type
					// from ExpressionUtil, otherwise the earlier value type stays.
					FormulaEnums.FunctionType functionType = FormulaFunctionUitl.getFunctionById(currentElementString).getFunctionType(params);
					
					if(functionType!=null){
						valueType = ExpressionElementValueType.getElementValueTypeByName(functionType.getKey());
					}
					
					element.setValueType(valueType);
					element.setValue(value);
				}else{
					element.setValue(currentElementString);
				}
				break;
			case string: 		//是字符串则直接加入
				element.setValue(currentElementString);
				break;
			// Reached for classified types this switch does not handle, which are reported like an
			// unrecognised token.
			default:
				errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+"："+currentElementString;
				success = false;
				return;
			}
			
			
			
			// Only tokens that passed every check above reach the tree.
			addElement(element);
		}
		return;
	}
	
	
	/**
	 * 将元素按照当前公式逻辑加入到当前表达式中来。
	 * 加入之后，表达式结构和当前公式符合时一定是树形结构；否则，可能出现的情况会是树形结构，但是根root经过单个或多个子节点之后就不再有子节点了。
	 * @param e
	 */
	public void addElement(ExpressionElement e) {

		// A null element is ignored and leaves all state unchanged.
		if (e == null) {
			return;
		}
		// Placement depends on the type of the previous element (last) and of the new one; once
		// any step has failed, further elements are dropped.
		if (root != null || last != null) {
			if (!success) {
				return;
			}
			switch (last.getType()) {
				// After an operator only an operand, an opening bracket or a unary operator (flag
				// false, which only not has) may follow, and it becomes the operator's right
				// child; a binary operator or closing bracket is an error.
				case operator:
					switch (e.getType()) {
						case operator:
							if (e.getOperator().isFlag()) {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							}
							last.setRightChild(e);
							break;
						case numberFinal:
						case dateFinal:
						case dateTimeFinal:
						case formField:
						case string:
						case function:
						case systemvar:
						case userField:
							last.setRightChild(e);
							break;
						case bracket:
							if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
								last.setRightChild(e);
							} else {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							}
							break;
					}
					break;
				case numberFinal:
				case dateFinal:
				case dateTimeFinal:
				case formField:
				case string:
				case function:
				case systemvar:
				case userField:
					// After an operand, a binary operator or a closing bracket is handed to the
					// operand's own addElement to place; two operands in a row, an opening bracket
					// or a unary operator are errors.
					switch (e.getType()) {
						case operator:
							if (e.getOperator().isFlag()) {

								last.addElement(e);

							} else {
								success = false;
								// For a misplaced unary operator the message shows the operand's
								// parent when there is one, giving more of the surrounding
								// formula.
								errorMsg = (last.getParentNode() == null ? last.toString() : last.getParentNode().toString()) + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							}
							break;
						case numberFinal:
						case dateFinal:
						case dateTimeFinal:
						case formField:
						case string:
						case function:
						case systemvar:
						case userField:
							success = false;
							errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
							return;
						case bracket:
							if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							} else {
								last.addElement(e);
								if(!last.isSuccess()){
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
									return;
								}
							}
							break;
					}
					break;
				case bracket:
					switch (e.getType()) {
						case operator:
							// An operator after a closing bracket is placed by the bracket's
							// addElement; after an opening bracket only a unary operator is
							// allowed, and it becomes the bracket's left child.
							if (last.getBracket().equals(ExpressionElementBracket.endBracket)) {

								last.addElement(e);
								if(!last.isSuccess()){
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
									return;
								}

							} else {
								if (e.getOperator().isFlag()) {
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
									return;
								}
								last.setLeftChild(e);
								e.setParentNode(last);
							}
							break;
						case numberFinal:
						case dateFinal:
						case dateTimeFinal:
						case formField:
						case string:
						case function:
						case systemvar:
						case userField:
							// An opening bracket holds its contents as its left child; an operand
							// directly after a closing bracket is an error.
							if (last.getBracket().equals(ExpressionElementBracket.startBracket)) {
								last.setLeftChild(e);
								e.setParentNode(last);
							} else {
								success = false;
								errorMsg = last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							}
							break;
						case bracket:
							if (last.getBracket().equals(ExpressionElementBracket.startBracket)) {

								// Directly after "(", another "(" nests as its left child while
								// ")" becomes its right child, so an opening bracket's right child
								// is its matching closing bracket, as in "()".
								if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
									last.setLeftChild(e);
									e.setParentNode(last);
								} else {
									last.setRightChild(e);
									e.setParentNode(last);
								}

							} else {
								if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
									return;
								}

								// Two closing brackets in a row: walk up from the first one's
								// parent to the nearest opening bracket that still has no right
								// child, skipping those already closed, and attach there. If none
								// remains the brackets are unbalanced.
								ExpressionElement temp = last.getParentNode();
								boolean find = false;
								while (temp != null) {
									if (temp.getBracket() != null && temp.getBracket().equals(ExpressionElementBracket.startBracket) && temp.getRightChild() == null) {
										temp.setRightChild(e);
										e.setParentNode(temp);
										find = true;
										break;
									} else {
										temp = temp.getParentNode();
									}
								}
								if(!find){
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
									return;
								}
							}
							break;
					}
					break;
			}

			// The new element becomes last, and root is recomputed by climbing its parent chain,
			// since attaching it may have put it under or above the previous top.
			root = e;
			last = e;

			ExpressionElement t = e.getParentNode();
			while (t != null) {
				root = t;
				t = t.getParentNode();
			}

		} else {
			// The first element becomes both root and last whatever its type.
			last = e;
			root = e;
		}
	}
	
	/**
	 * 验证表达式是否符合表达式逻辑规则
	 * @param formBean
	 * @param oFormBean
	 * @return
	 */
	public boolean validate(FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException{
		
		// A construction or tree-building failure is returned unchanged; an empty expression
		// counts as valid.
		if(!this.success || root==null){
			return this.success;
		}
		
		// The result type of the whole tree decides whether the expression fits the requested
		// kind; element-level checks run only when it does, and their outcome replaces success and
		// errorMsg.
		ExpressionElementValueType type = root.parseValueType();
		// The condition component type is checked first and takes precedence over formulaType.
		if("componentType_condition".equals(formulaComponentType)){
			
			//如果是条件表达式的话，最终结果必须是一个booleanValue，否则认为不合法
			if(ExpressionElementValueType.booleanValue.equals(type)){
				
				root.validate(formBean, oFormBean, formulaComponentType, formulaType);
				
				this.success = root.isSuccess();
				this.errorMsg = root.getErrorMsg();
				
			}else{
				this.success = false;
				
				//运算结果不是一个布尔值类型的值，不能用作条件表达式，请检查！
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.22", root.toString());
			}
			
		}else if("formulaType_date".equals(formulaType)){
			
			//如果是日期表达式的话，最终结果必须是一个date，否则认为不合法
			if(ExpressionElementValueType.date.equals(type)){
				
				root.validate(formBean, oFormBean, formulaComponentType, formulaType);
				
				this.success = root.isSuccess();
				this.errorMsg = root.getErrorMsg();
				
			}else{
				this.success = false;
				
				//运算结果不是一个日期类型的值，不能用作【日期】类型表达式！
				this.errorMsg = root.toString()+"运算结果不是一个日期类型的值！";
			}
			
		}else if("formulaType_datetime".equals(formulaType)){
			
			//如果是日期时间表达式的话，最终结果必须是一个datetime，否则认为不合法
			if(ExpressionElementValueType.datetime.equals(type)){
				
				root.validate(formBean, oFormBean, formulaComponentType, formulaType);
				
				this.success = root.isSuccess();
				this.errorMsg = root.getErrorMsg();
				
			}else{
				this.success = false;
				
				//运算结果不是一个日期时间类型的值，不能用作【日期时间】类型表达式！
				this.errorMsg = root.toString()+"运算结果不是一个日期时间类型的值！";
			}
			
		}else if("formulaType_number".equals(formulaType)){
			
			//如果是数字表达式的话，最终结果必须是一个numberValue，否则认为不合法
			if(ExpressionElementValueType.numberValue.equals(type)){
				
				root.validate(formBean, oFormBean, formulaComponentType, formulaType);
				
				this.success = root.isSuccess();
				this.errorMsg = root.getErrorMsg();
				
			}else{
				this.success = false;
				
				//运算结果不是一个数字类型的值，不能用作【数字】类型表达式！
				this.errorMsg = root.toString()+"运算结果不是一个数字类型的值！";
			}
			
		}else if("formulaType_varchar".equals(formulaType)){
			
			// Text formulas accept any result type; any formulaType not listed here skips checking
			// and returns true.
			root.validate(formBean, oFormBean, formulaComponentType, formulaType);
			
			this.success = root.isSuccess();
			this.errorMsg = root.getErrorMsg();
		}
		
		return this.success;
		
	}
	
	/**
	 * 为业务生成器验证设计参数公式的合法性
	 * @param fb
	 * @return
	 * @throws BusinessException
	 */
	public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException{
		// An empty expression yields an empty list rather than null.
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		if(root!=null){
			list.addAll(root.validate4BizRedirect(fb));
		}
		return list;
	}
	
	/**
	 * 计算校验规则表达式，返回合法化表达式
	 * @param formBean
	 * @throws BusinessException 
	 */
	public String validate4CheckRule(FormBean formBean) throws BusinessException{
		// Returns an empty string for an empty expression; otherwise the root translates the whole
		// tree using formBean.
		String express = "";
		if(root!=null){
			express = root.translateFormula(formBean);
		}
		return express;
	}
	
	@Override
	public String toString() {
		if(root==null){
			return "";
		}else {
			return root.toString();
		}
	}
	
	public ExpressionElement getRoot() {
		return root;
	}

	/**
	 * Setting root or last directly bypasses addElement, which relies on last being the most
	 * recent element and root its topmost ancestor.
	 */
	public void setRoot(ExpressionElement root) {
		this.root = root;
	}

	public ExpressionElement getLast() {
		return last;
	}

	public void setLast(ExpressionElement last) {
		this.last = last;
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
	
	public boolean isSubFieldCanUseWithoutFunction() {
		return subFieldCanUseWithoutFunction;
	}
	public void setSubFieldCanUseWithoutFunction(boolean subFieldCanUseWithoutFunction) {
		this.subFieldCanUseWithoutFunction = subFieldCanUseWithoutFunction;
	}
	
}
