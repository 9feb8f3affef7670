/*
 * Builds a tree of expression elements from a list of formula tokens and then checks that tree for
 * a form formula or condition. The constructor classifies each token through ExpressionUtil and
 * sets its operator, value or bracket. It then passes each element to addElement, which links it
 * to the element before it (last) and climbs parent links to find the root again. Structural
 * errors set success to false and fill errorMsg, and after that further elements are ignored.
 * Direct use of sub-table fields throws a BusinessException instead. validate works out the tree's
 * value type, checks it against the place where the formula is used, and passes the deeper checks
 * to the root, while the remaining methods delegate to the root whenever one exists.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完整的表达式类
 */
public class Expression {

	/**
	 * Top node of the element tree; addElement recomputes it after every successful insertion by
	 * walking up from the newest element through its parents.
	 */
	private ExpressionElement root;
	/**
	 * 存储的最后一个表达式元素
	 */
	private ExpressionElement last;
	
	/** 校验表达式是否通过 */
	private boolean success = true;
	/** 校验不通过时的错误信息 */
	private String errorMsg = "";
	/**是否可以直接使用子表字段，而不使用关联方法*/
	private boolean subFieldCanUseWithoutFunction = true;
	
	/**
	 * 构造方法，通过前台传递的参数验证公式
	 * 
	 * @param expressionElementList
	 * @param formBean
	 * @param oFormBean 原始表单   
	 * @param subFieldCanUseWithoutFunction 是否可以直接使用子表字段，而不使用关联方法
	 * @throws BusinessException 
	 */
	public Expression(List<String> expressionElementList, FormBean formBean, FormBean oFormBean,
					boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId) throws BusinessException{
		/** 是否可以直接使用子表字段，而不使用关联方法*/
		this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
		
		// A null or empty token list leaves root null and success true, so validate later returns
		// true without any checks.
		if(null != expressionElementList && expressionElementList.size() > 0) {
			int len = expressionElementList.size();
			for(int i = 0; i < len; i ++) {
				String currentElementString = expressionElementList.get(i);
				// A new element is created for each token and carries the component type and
				// formula type that its later validation depends on.
				ExpressionElement element = new ExpressionElement(formulaComponentType,formulaType);
				
				//根据传递参数类型来处理
				ExpressionElementType type = ExpressionUtil.getExpressionElementType(currentElementString,formBean,oFormBean);
				// The value type is resolved before the switch; the function case may replace it
				// with a type derived from the function's parameters.
				ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(currentElementString,formBean,oFormBean, queryOrReportId);
				
				element.setType(type);
				element.setValueType(valueType);
				// An unrecognised token stops construction: the elements already added stay in the
				// tree, the later tokens are never added, and the message names the offending
				// token.
				if(type==null){
					errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+": "+currentElementString;
					this.success=false;
					return;
				}
				switch (type) {
				case operator:
					ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(currentElementString);
					element.setOperator(operator);
					element.setValue(currentElementString);
					break;
				case formField:
					//判断是否使用方法
					FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, oFormBean, false);
					//当前公式中使用(子表字段-非含字段：如number0123)
					if(subFieldCanUseWithoutFunction && !ffb.isMasterField()){
						// When the flag is true, a field that is not a master field used directly
						// as a token aborts construction with an exception rather than a failed
						// result.
						throw new BusinessException("form.formula.engin.formula.check.usesubmethod",new Object[]{currentElementString});
					}
					element.setValue(currentElementString, formBean, oFormBean);
					break;	
				case function:
					// A function that is not the last token treats the next token as its parameter
					// list.
					if (i+1 < len) {
						String Params = expressionElementList.get(i+1);
						
						if(subFieldCanUseWithoutFunction){
							// Unless the function id matches the sub-field function pattern, every
							// field found in the parameters must be a master field; the first
							// non-master field throws.
							if(!currentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))){
								//判断参数中是否使用子表字段
								List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(Params,formBean,oFormBean);
								if(Strings.isNotEmpty(list)){
									for (FormFieldBean formFieldBean : list) {
										if(!formFieldBean.isMasterField()){
											throw new BusinessException("form.formula.engin.formula.check.usesubmethod",new Object[]{"{"+formFieldBean.getDisplay()+"}"});
										}
									}
								}
							}
						}
						
						String value = currentElementString;
						if (Params != null) {
							Params = Params.trim();
							// A parenthesised next token is merged into this element and skipped
							// through i++. For example, "sum" followed by "(a,b)" gives the value
							// "sum(a,b)", and "a,b" is passed to getFunctionType; a token without
							// parentheses stays a separate element.
							if (Params.startsWith("(") && Params.endsWith(")")) {
								value += Params;
								i++;
								Params = Params.substring(1, Params.length()-1).trim();
							}
						}
						// The parameter-dependent function type overrides the token's value type
						// only when one is found, and its key is mapped through
						// getElementValueTypeByName.
						FormulaEnums.FunctionType fdtype = FormulaFunctionUitl.getFunctionById(currentElementString).getFunctionType(Params);
						if (fdtype != null) {
							valueType = ExpressionElementValueType.getElementValueTypeByName(fdtype.getKey());
						}
						element.setValueType(valueType);
						element.setValue(value);
					} else {
						element.setValue(currentElementString);
					}
					break;
				case bracket:
					// Any bracket token other than "(" is treated as a closing bracket.
					if ("(".equals(currentElementString)) {
						element.setBracket(ExpressionElementBracket.startBracket);
					} else {
						element.setBracket(ExpressionElementBracket.endBracket);
					}
					element.setValue(currentElementString);
					break;
				case dateTimeFinal:
				case numberFinal:
					element.setValue(currentElementString);
					break;
				case string:
				case dateFinal:
				case systemvar:
				case userField:
					// For auto date, datetime and number formulas, these tokens are also looked up
					// as form fields; unlike the formField case, a token that resolves to no field
					// is allowed here.
					if("auto_date".equals(formulaType)||
							"auto_datetime".equals(formulaType)||
							"auto_number".equals(formulaType)){
						//判断是否使用方法
						FormFieldBean ffbSys = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, oFormBean, false);
						//当前公式中使用(子表字段-非含字段：如number0123)
						if(ffbSys!=null && subFieldCanUseWithoutFunction && !ffbSys.isMasterField()){
							throw new BusinessException("form.formula.engin.formula.check.usesubmethod",new Object[]{currentElementString});
						}
					}
					element.setValue(currentElementString);
					break;
				default:
					errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+"："+currentElementString;
					this.success=false;
					return;
				}
				// Each element goes through addElement, which may set success to false; the loop
				// keeps running, but addElement then drops the remaining elements.
				addElement(element);
			}
		}
	}
	
	/**
	 * 添加元素
	 * @param e
	 */
	public void addElement(ExpressionElement e) {
		// Null elements are ignored and do not change last or root.
		if (e == null) return;

		// The first element becomes both root and last without any placement check.
		if(root==null && last==null){  // 首元素
			last = e;
			root = e;
			return;
		}
		
		//如果 success 为 false，就直接 return 了
		if(!success){
			// Once a structural error is recorded, the tree stays as it was at the failure and
			// errorMsg keeps the first message.
			return;
		}
		
		// The type of the previous element decides which kinds of element may follow it and where
		// the new one is attached.
		switch(last.getType()){
		//上一个操作符
		case operator:
			switch(e.getType()){
			//当前操作符
			case operator:
				// After an operator, a binary operator (flag true) is rejected, so "+ *" fails,
				// while the unary "!" is allowed, as in "&& !".
				if(e.getOperator().isFlag()){
					success=false;
					errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");	
					return;
				}
				last.setRightChild(e);
				break;
			//当前 公式变量、原始变量
			case string:
			case dateFinal:
			case systemvar:
			case userField:
			case dateTimeFinal:
			case numberFinal: 
			case function:					
			case formField:
				//插入当前节点
				last.setRightChild(e);		
				break;		
			case bracket:
				// After an operator, "(" opens a right-hand group, while ")" is rejected.
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					last.setRightChild(e);	
					
				}else{
					success=false;
					errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");	
					return;
				}
			}
			break;
			//上一个节点为具体表达式
		case string:
		case dateFinal:
		case systemvar:
		case userField:
		case dateTimeFinal:
		case numberFinal:
		case function:	
		case formField:
			switch(e.getType()){
			//当前操作符
			case operator:
				// After an operand, the previous element decides where a binary operator is
				// placed; a unary "!" is rejected, and the message shows the parent expression
				// when there is one.
				if(e.getOperator().isFlag()){
					last.addElement(e);		
				}else{
					success=false;
					errorMsg=((last.getParentNode()==null)?last.toString():last.getParentNode().toString())+"    "+ResourceUtil.getString("workflow.branchValidate.14");
					return;
				}
				break;
				//当前公式变量、原始变量
			case string:
			case dateFinal:
			case systemvar:
			case userField:
			case dateTimeFinal:
			case numberFinal:  
			case function:				
			case formField:
				// Two operands in a row, such as a field directly followed by a number, are
				// rejected.
				success=false;
				errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.15");
				return;
				//左括号 
			case bracket:
				// "(" directly after an operand is rejected; ")" is handed to the operand, whose
				// own success flag reports an unmatched bracket.
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					success=false;
					errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");	
					return;
				}else{
					last.addElement(e);
					if(!last.isSuccess()){
						success=false;
						errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
						return;
					}
				}
			}
			break;
			//上一个节点为( )
		case bracket:
			switch(e.getType()){
			//当前操作符
			case operator:
				// After ")", the operator is placed by the bracket element; after "(", only the
				// unary "!" may start the group and becomes its left child, so "( *" fails.
				if(last.getBracket().equals(ExpressionElementBracket.endBracket)){
					last.addElement(e);
					if(!last.isSuccess()){
						success=false;
						errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
						return;
					}
				}else{
					//上一个节点为普通运算符
					if(e.getOperator().isFlag()){
						success=false;
						errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");
						return;
					}
					last.setLeftChild(e);
					e.setParentNode(last);
				}
				break;
				//当前公式变量、原始变量
			case string:
			case dateFinal:
			case systemvar:
			case userField: 
			case dateTimeFinal:
			case numberFinal:
			case function:
			case formField:
				//上一个节点为( 
				if(last.getBracket().equals(ExpressionElementBracket.startBracket)){
					last.setLeftChild(e);
					e.setParentNode(last);
				}else{
					//上一个节点为)
					success=false;
					errorMsg=last.getParentNode().toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");
					return;
				}
				break;	
				//当前 )
			case bracket:		
				//上一个
				if(last.getBracket().equals(ExpressionElementBracket.startBracket)){
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
						last.setLeftChild(e);
						e.setParentNode(last);
					}else{
						last.setRightChild(e);
						e.setParentNode(last);
					}
				}else{
					//结束
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
						// ")(" is rejected.
						success=false;
						errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.15");
						return;
					}else{
						//可能嵌套多个( )，因此需要找到最内层尚无右子节点的(
						ExpressionElement temp = last.getParentNode();
						boolean find = false;
						while(temp!=null){
							//括号
							if(temp.getBracket()!=null){
								if(temp.getBracket().equals(ExpressionElementBracket.startBracket)){
									if(temp.getRightChild()==null){
										temp.setRightChild(e);
										e.setParentNode(temp);
										find = true;
										break;
									}			
								}			
							}
							temp = temp.getParentNode();
						}
						
						if(!find){
							success=false;
							errorMsg=last.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
							return;
						}
					}
				}
			}
		}
		
		// The new element becomes last, and root is reset to the topmost ancestor reached through
		// its parent links; this keeps root correct after a node is inserted above the old root.
		this.root=e;
		this.last=e;
		ExpressionElement t = e.getParentNode();
		while(t!=null){
			root=t;
			t = t.getParentNode();
		}
	}
	
	/**
	 * 表达式验证方法
	 * @param formBean
	 * @param oFormBean
	 * @return
	 * @throws BusinessException 
	 */
	public boolean validate(FormBean formBean,FormBean oFormBean, String formulaComponentType,String formulaType) throws BusinessException{
		// A failed build or an empty tree skips all checks and returns the current success flag,
		// which is true for an empty tree.
		if(success && root!=null){
			Map<String,ExpressionElementValueType> valueTypeMap=new HashMap<String, ExpressionElementValueType>();
			// The value type map is shared through the thread context while the tree parses and
			// validates, and is removed when validation ends.
			AppContext.putThreadContext("EXPRESSION_VALUE_TYPE", valueTypeMap);
			try {
			//最终表达式类型
			ExpressionElementValueType type = root.parseValueType();
			//公式使用的地方是条件 判断类型是否是布尔值
			if("componentType_condition".equals(formulaComponentType)){
				//过滤条件返回结果只能为布尔值
				if(ExpressionElementValueType.booleanValue.equals(type)){
					
					
					root.validate(formBean, oFormBean, formulaComponentType, formulaType);
					success=root.isSuccess();
					errorMsg=root.getErrorMsg();
				}else{
					success=false;
					errorMsg=ResourceUtil.getString("workflow.branchValidate.22", root.toString());
				}
			}else{
				//公式使用的地方是公式
				ExpressionFormulaType formula = ExpressionFormulaType.getTypeByKey(formulaType);
				
				// An unknown formula type fails at once; the finally block removes the
				// thread-context entry again after this early return.
				if(formula==null ){
					success=false;
					errorMsg=ResourceUtil.getString("form.formula.validate.error.label8");
					AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
					return false;
				}else{
					//如果解析出来的类型和要求的类型不匹配
					ExpressionElementValueType resultType = formula.getResultType();
					// A formula whose result type is string accepts any parsed type; otherwise the
					// types must match exactly, so a number formula whose expression parses to
					// date fails.
					if(resultType!=ExpressionElementValueType.stringValue && resultType!=type){
						success=false;
						errorMsg=ResourceUtil.getString("form.formula.validate.error.label9",root.toString(),formula.getName());
					}else{
						root.validate(formBean, oFormBean, formulaComponentType, formulaType);
						success=root.isSuccess();
						errorMsg=root.getErrorMsg();
					}
				}
				
			}
			// success and errorMsg now hold the outcome of the type check or of the root's own
			// validation.
			return success;
			} finally {
				AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
			}
		}
		// Reached only when building failed or when there is no root.
		return success;
	}

	/**
	 * 用于业务关联绑定 验证表达式
	 * @param fb
	 * @return
	 * @throws BusinessException 
	 */
	public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException{
		// Without a root, the result is an empty list.
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		if(root!=null){
			list.addAll(root.validate4BizRedirect(fb));
		}
		return list;
	}
	
	/**
	 * 格式化公式为可编译的表达式
	 * 
	 * @param formBean 主表
	 * @return 公式
	 * @throws BusinessException 
	 */
	public String validate4CheckRule(FormBean formBean) throws BusinessException{
		// An empty tree translates to an empty string.
		return root!=null?root.translateFormula(formBean):"";
	}
	
	/**
	 * 对表单表或子表字段进行取值
	 * 
	 */
	public String replaceFieldWithValue(FormBean formBean,Map<String,Object> data) throws BusinessException{
		// The root performs the replacement; this method itself always returns an empty string.
		if(root!=null){
			root.replaceFieldWithValue(formBean,data);
		}
		return "";
	}
	
	/**
	 * 显示公式
	 */
	@Override
	public String toString(){
		if(root==null){
			return "";
		}
		return root.toString();
	}

	public ExpressionElement getRoot() {
		return root;
	}

	public void setRoot(ExpressionElement root) {
		// Replacing the root does not update last, so addElement would keep attaching to the
		// previous last element.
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
		// Setting this to false makes addElement ignore later elements and makes validate skip its
		// checks.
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

	/**
	 * Leaves an empty tree with success true; elements can then be added one by one through
	 * addElement.
	 */
	public Expression(){
		
	}
}
