/*
 * Turns a formula that is already split into token strings into a tree of ExpressionElement nodes,
 * then checks that tree. Each constructor classifies every token through ExpressionUtil and
 * applies the sub-table field rule when subFieldCanUseWithoutFunction is true. It also folds a
 * function's parenthesised parameter token into the function element and hands each element to
 * addElement. addElement links each element to the previous one (last) according to their two
 * types, keeps root at the top of the tree, and records the first structural error in success and
 * errorMsg. validate then compares the tree's value type with what the component or formula type
 * requires and delegates the remaining checks to root, as the other public methods also do.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.cap4.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one expression, and the tree built by a constructor or by addElement calls is
 * what validate, toString and the other delegating methods act on.
 */
public class ExpressionMagic {

    /**
     * Top of the tree; after each accepted element it is reset to the highest ancestor of that
     * element, so it moves whenever an element is linked above the earlier ones.
     */
    private ExpressionElement root;

    /**
     * Most recently added element; addElement picks where the next element goes by comparing its
     * type with this one's, and treats the tree as empty only when both root and last are null.
     */
    private ExpressionElement last;

    /**
     * Starts true and is cleared by the first error found while building or validating; once
     * false, addElement ignores further elements and validate returns false without checking.
     */
    private boolean success = true;

    /**
     * Stays empty until an error is recorded, then holds the localized message, usually the
     * offending text followed by the reason.
     */
    private String errorMsg = "";
    
    /**
     * 为 true 时，子表字段只能在子表函数中使用.
     */
    private boolean subFieldCanUseWithoutFunction = true;

    /**
     * Leaves the tree empty with success true, so elements can be added one at a time through
     * addElement.
     */
    public ExpressionMagic() {
    }

    /**
     * Builds the tree from the tokens in order, resolving fields and functions against formBean
     * and oFormBean. A null or empty list leaves the tree empty. An unclassifiable token sets
     * errorMsg and stops the loop, keeping whatever was already linked, while a breach of the
     * sub-table rule throws BusinessException instead.
     */
    public ExpressionMagic(List<String> expressionElementList, FormBean formBean, FormBean oFormBean, boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId) throws BusinessException {
        // Set first because the token checks in the loop read it.
        this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
        // The finally block clears the thread-context form bean that the function branch
        // publishes, also when an exception is thrown or the loop returns early.
        try {
         if (expressionElementList != null && expressionElementList.size() > 0) {
            int len = expressionElementList.size();
            for (int i = 0; i < len; i++) {
                String curruentElementString = expressionElementList.get(i);
                ExpressionElement element = new ExpressionElement(formulaComponentType, formulaType);
                ExpressionElementType type = ExpressionUtil.getExpressionElementType(curruentElementString, formBean, oFormBean);
                ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(curruentElementString, formBean, oFormBean, queryOrReportId);//公式值类型
                element.setType(type);
                element.setValueType(valueType);
                // A token that ExpressionUtil cannot classify ends construction with success
                // false.
                if (type == null) {
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + curruentElementString;
                    success = false;
                    return;
                }

				switch (type) {
					case operator :// 运算符
					{
						ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(curruentElementString);
						element.setOperator(operator);
						element.setValue(curruentElementString);
						break;
					}
					case string :// 文本常量
					case dateFinal :// 日期常量
					case systemvar :// 系统变量
					case userField :// 自定义文本
					{
						// Only for the auto_date, auto_datetime and auto_number formula types is a
						// token of these kinds looked up as a field, so that a sub-table field is
						// rejected there; in every case the raw token becomes the value.
						if ("auto_date".equals(formulaType) || "auto_datetime".equals(formulaType) || "auto_number".equals(formulaType)) {
							FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(curruentElementString, formBean, oFormBean, false);
							if (ffb != null) {
								if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
									throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[] { curruentElementString });
								}
							}
							element.setValue(curruentElementString);
						} else {
							element.setValue(curruentElementString);
						}
					}
					break;
					case dateTimeFinal :// 日期时间常量
					case numberFinal :// 数值常量
						element.setValue(curruentElementString);
						break;
					case function :// 函数
						// The token after a function name is taken as its parameter text; a
						// function name in the last position keeps only its own name and the value
						// type found above.
						if (i + 1 < len) {
							String params = expressionElementList.get(i + 1);
							if (this.subFieldCanUseWithoutFunction) {
								// Unless the function id matches the sub-table function pattern,
								// each field referenced in the parameters must be a master-table
								// field, and the first sub-table field found throws with its
								// display name wrapped in braces.
								if (!curruentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))) {
									List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(params, formBean, oFormBean);
									if (Strings.isNotEmpty(list)) {
										for (FormFieldBean formFieldBean : list) {
											if (formFieldBean.isMasterField()) {//主表数据.
												continue;
											} else {
												throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[] { "{" + formFieldBean.getDisplay() + "}" });
											}
										}
									}
								}
							}
							String value = curruentElementString;
							if (params != null) {
								params = params.trim();
								// A parameter token wrapped in parentheses is merged into this
								// element and skipped by advancing i. Example: tokens FN and ( {a}
								// ) give the value FN( {a} ), the loop moves past the second
								// token, and params becomes {a}. A token without the parentheses
								// is not consumed and is read again as the next element.
								if (params.startsWith("(") && params.endsWith(")")) {
									value += params;
									i = i + 1;
									params = params.substring(1, params.length() - 1).trim();
								}
							}
							// The form bean goes into the thread context before getFunctionType
							// runs and is removed again by the finally block.
							AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
							FormulaEnums.FunctionType functionType=FormulaFunctionUitl.getFunctionById(curruentElementString).getFunctionType(params);
							// When the function reports a return type, that type replaces the
							// value type ExpressionUtil gave the name token.
							if(functionType!=null){
								valueType=ExpressionElementValueType.getElementValueTypeByName(functionType.getKey());
							}
							element.setValueType(valueType);
							element.setValue(value);
						} else {
							element.setValue(curruentElementString);
						}
						break;
					case formField :// 表单字段
					{	
						FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(curruentElementString, formBean, oFormBean, false);
						// Outside a function a sub-table field is rejected when the flag is true;
						// otherwise the element resolves its value against both form beans.
						if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
							throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[] { curruentElementString });
						}
						element.setValue(curruentElementString, formBean, oFormBean);
					}
					break;
					case bracket :// 括号
						// Only an exact ( opens a bracket; any other bracket token is treated as a
						// closing one.
						if ("(".equals(curruentElementString))
							element.setBracket(ExpressionElementBracket.startBracket);
						else
							element.setBracket(ExpressionElementBracket.endBracket);

						element.setValue(curruentElementString);
						break;
					// Same outcome as a null type: the message is set, success becomes false and
					// no further tokens are read.
					default:
						errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + "：" + curruentElementString;
						success = false;
						return;
				}
                // addElement returns early once success is false, so after a structural error the
                // remaining tokens are still classified, and may still throw, but are no longer
                // linked.
                addElement(element);
            }
        }
        } finally {
         AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
        }
    }    
    
    /**
     * 验证输入新增规则验证特殊构造函数.
     */
    public ExpressionMagic(List<String> expressionElementList, FormBean formBean, boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId, Map<String,FormFieldBean> service) throws BusinessException {
        // Works like the other constructor but with a single form bean. The service map, keyed by
        // field name without braces, supplies fields the form bean cannot resolve.
        this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
        new FormFieldBean();
        try {
        if (expressionElementList != null && !expressionElementList.isEmpty()) {
            int len = expressionElementList.size();
            for (int i = 0; i < len; i++) {
                String curruentElementString = expressionElementList.get(i);
                ExpressionElement element = new ExpressionElement(formulaComponentType, formulaType);
                ExpressionElementType type = null;
                ExpressionElementValueType valueType = null;//公式值类型
                // Only the two classification calls are guarded. If either throws, the token with
                // its braces stripped is looked up in service, so {amount} is looked up as amount.
                // A hit makes the token a form field whose value type comes from the field's type
                // name. If no type results, the null check below ends construction.
                try {
                	type = ExpressionUtil.getExpressionElementType(curruentElementString, formBean, null);
                	valueType = ExpressionUtil.getExpressionElementValueType(curruentElementString, formBean, null, queryOrReportId);
				} catch (Exception e) {
					FormFieldBean at = service != null ? service.get(curruentElementString.replace("{", "").replace("}", "")) : null;
					if(service != null && at != null){
						type = ExpressionElementType.formField;
						valueType = ExpressionElementValueType.getElementValueTypeByName(at.getFieldType());
					}
				}
                if (type == null) {
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + curruentElementString;
                    success = false;
                    return;
                }
                	element.setType(type);
                    element.setValueType(valueType);
                    switch (type) {
                        case operator://运算符
                            ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(curruentElementString);
                            element.setOperator(operator);
                            element.setValue(curruentElementString);
                            break;
                        case string://文本常量
                        case dateFinal://日期常量
                        case systemvar://系统变量
                        case userField://自定义文本
                            if ("auto_date".equals(formulaType) || "auto_datetime".equals(formulaType) || "auto_number".equals(formulaType)) {
								FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(curruentElementString, formBean, null, false);
								if (ffb != null) {
									if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
										throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[] { curruentElementString });
									}
								}
                                element.setValue(curruentElementString);
                            } else {
                                element.setValue(curruentElementString);
                            }
                            break;
                        case dateTimeFinal://日期时间常量
                        case numberFinal://数值常量
                            element.setValue(curruentElementString);
                            break;
                        case function://函数
                            if (i + 1 < len) {
                                String params = expressionElementList.get(i + 1);

                                if (this.subFieldCanUseWithoutFunction) {
                                    if (!curruentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))) {
                                        List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(params, formBean, null);
                                        if (Strings.isNotEmpty(list)) {
                                            for (FormFieldBean formFieldBean : list) {
                                                if (formFieldBean.isMasterField()) {//主表数据.
                                                    continue;
                                                } else {
                                                    throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{"{" + formFieldBean.getDisplay() + "}"});
                                                }
                                            }
                                        }
                                    }
                                }
                                String value = curruentElementString;
                                if (params != null) {
                                    params = params.trim();
                                    if (params.startsWith("(") && params.endsWith(")")) {
                                        value += params;
                                        i = i + 1;
                                        params = params.substring(1, params.length() - 1).trim();
                                    }
                                }
                                AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
                                FormulaEnums.FunctionType functionType=FormulaFunctionUitl.getFunctionById(curruentElementString).getFunctionType(params);
                                if(functionType!=null){
                                	valueType=ExpressionElementValueType.getElementValueTypeByName(functionType.getKey());
                                }
                                element.setValueType(valueType);
                                element.setValue(value);
                            } else {
                                element.setValue(curruentElementString);
                            }
                            break;
                        case formField://表单字段
                            // The field is looked up without a second form bean; when nothing is
                            // found, the service entry for the brace-stripped token is used, and
                            // the element receives that bean directly rather than the form beans.
                            FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(curruentElementString, formBean, null, false);
                            if(ffb == null){
                            	ffb = service.get(curruentElementString.replace("{", "").replace("}", ""));
                            }
                            if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
                                throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{curruentElementString});
                            }
                            element.setValue(curruentElementString, ffb);
                            break;
                        case bracket://括号
                            if ("(".equals(curruentElementString))
                                element.setBracket(ExpressionElementBracket.startBracket);
                            else
                                element.setBracket(ExpressionElementBracket.endBracket);

                            element.setValue(curruentElementString);
                            break;
                        default:
                            errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + "：" + curruentElementString;
                            success = false;
                            return;
                    }
                addElement(element);
            }
        }
        } finally {
        AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
        }
    }

    /**
     * Links e into the tree according to the types of last and e, then makes e the new last and
     * the top of its parent chain the new root. Null is ignored. The first element becomes both
     * root and last, and any later element is ignored once success is false. Each rejection sets
     * success false and an errorMsg built from a localized key.
     */
    public void addElement(ExpressionElement e) {
        if (e == null) return;
        if (root == null && last == null) {
            last = e;
            root = e;
            return;
        }
        if (!success) return;

		switch (last.getType()) {
			// After an operator, an operand, a function or a field becomes its right child, and so
			// does an operator whose isFlag is false; an operator whose isFlag is true is
			// rejected.
			case operator :// 运算符
				switch (e.getType()) {
					case operator :// 运算符
					{
						if (e.getOperator().isFlag()) {
							success = false;
							errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
							return;
						}
						last.setRightChild(e);
					}
					break;
					case string :// 文本常量
					case dateFinal :// 日期常量
					case systemvar :// 系统变量
					case userField :// 自定义文本
					case dateTimeFinal :// 日期时间常量
					case numberFinal :// 数值常量
					case function :// 函数
					case formField :// 表单字段
					{
						last.setRightChild(e);
					}
					break;
					case bracket :// 括号
					{
						// Only an opening bracket may follow an operator, and a closing one, as in
						// a + ), is rejected.
						if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
							last.setRightChild(e);
						} else {
							success = false;
							errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
							return;
						}
					}
					break;
				}
				break;

			// After an operand, function or field, the next token may only be an operator whose
			// isFlag is true or a closing bracket; last.addElement decides where it is placed.
			case string :// 文本常量
			case dateFinal :// 日期常量
			case systemvar :// 系统变量
			case userField :// 自定义文本
			case dateTimeFinal :// 日期时间常量
			case numberFinal :// 数值常量
			case function :// 函数
			case formField :// 表单字段
				switch (e.getType()) {
					case operator :// 运算符
					{
						if (e.getOperator().isFlag()) {
							last.addElement(e);
						} else {
							success = false;

							// The message shows last's parent when there is one, so the reported
							// text covers the expression around the operand.
							errorMsg = (last.getParentNode() == null ? last.toString() : last.getParentNode().toString()) + "    " + ResourceUtil.getString("workflow.branchValidate.14");
							return;
						}
					}
					break;
					case string :// 文本常量
					case dateFinal :// 日期常量
					case systemvar :// 系统变量
					case userField :// 自定义文本
					case dateTimeFinal :// 日期时间常量
					case numberFinal :// 数值常量
					case function :// 函数
					case formField :// 表单字段
					{
						// Two operands in a row, such as 1 2, are rejected with a different
						// message key from the operator errors.
						success = false;
						errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
						return;
					}
					case bracket :// 括号
					{
						// An opening bracket straight after an operand, as in a (, is rejected; a
						// closing one is handed to last, and the add fails if last then reports an
						// error.
						if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
							success = false;
							errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
							return;
						} else {
							last.addElement(e);
							if (!last.isSuccess()) {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
								return;
							}
						}
					}
					break;
				}
				break;
			case bracket :// 括号
				switch (e.getType()) {
					case operator :// 运算符
					{
						// After a closing bracket, an operator is handed to that bracket to place;
						// after an opening bracket, only an operator whose isFlag is false is
						// allowed, and it becomes the bracket's left child.
						if (last.getBracket().equals(ExpressionElementBracket.endBracket)) {
							last.addElement(e);
							if (!last.isSuccess()) {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
								return;
							}
						} else {
							if (!e.getOperator().isFlag()) {
								last.setLeftChild(e);
								e.setParentNode(last);
							} else {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
								return;
							}
						}
					}
					break;
					case string :// 文本常量
					case dateFinal :// 日期常量
					case systemvar :// 系统变量
					case userField :// 自定义文本
					case dateTimeFinal :// 日期时间常量
					case numberFinal :// 数值常量
					case function :// 函数
					case formField :// 表单字段
					{
						// An operand directly inside an opening bracket becomes its left child,
						// while an operand straight after a closing bracket is rejected with a
						// message built from that bracket's parent.
						if (last.getBracket().equals(ExpressionElementBracket.startBracket)) {
							last.setLeftChild(e);
							e.setParentNode(last);
						} else {
							success = false;
							errorMsg = last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
							return;
						}
					}
					break;
					case bracket :// 括号
					{
						// After an opening bracket, a further opening bracket nests as its left
						// child, and a closing bracket becomes its right child, so ( ) pairs at
						// once.
						if (last.getBracket().equals(ExpressionElementBracket.startBracket)) {
							if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
								last.setLeftChild(e);
								e.setParentNode(last);
							} else {
								last.setRightChild(e);
								e.setParentNode(last);
							}
						} else {
							// An opening bracket right after a closing one, as in ) (, is
							// rejected.
							if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
								success = false;
								errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
								return;
							} else {
								// For two closing brackets in a row, the walk goes up from the
								// first one's parent to the nearest opening bracket that has no
								// right child yet, and attaches the second bracket there. If the
								// walk reaches the top without finding one, there are more closing
								// than opening brackets.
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
								if (!find) {
									success = false;
									errorMsg = last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
									return;
								}
							}
						}
					}
					break;
				}
				break;
		}
        // Every accepted element becomes last, and root becomes the top ancestor reached through
        // getParentNode from e, or e itself when it has no parent.
        root = e;
        last = e;

        ExpressionElement t = e.getParentNode();
        while (t != null) {
            root = t;
            t = t.getParentNode();
        }
    }

    /**
     * Checks the finished tree only while success is true and otherwise returns false at once. A
     * condition must yield a boolean value. Any other formula type must be known to
     * ExpressionFormulaType and must yield its result type, although a string result type accepts
     * any value type. Once these checks pass, root.validate decides, and its success and message
     * are copied here.
     */
    public boolean validate(final FormBean formBean, final Map<String, FormFieldBean> oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        if (success) {
            Map<String, ExpressionElementValueType> valueTypeMap = new HashMap<String, ExpressionElementValueType>();
            // A fresh map is placed in the thread context before the tree's value type is parsed,
            // and it is removed before this branch returns.
            AppContext.putThreadContext("EXPRESSION_VALUE_TYPE", valueTypeMap);
            ExpressionElementValueType type = root.parseValueType();
          if("componentType_condition".equals(formulaComponentType)){ 
            if (ExpressionElementValueType.booleanValue.equals(type)) {
                root.validate(formBean, oFormBean, formulaComponentType, formulaType);
                success = root.isSuccess();
                errorMsg = root.getErrorMsg();
            } else {
                success = false;
                errorMsg = ResourceUtil.getString("workflow.branchValidate.22", root.toString());
            }
         }else{
        	 ExpressionFormulaType formula=ExpressionFormulaType.getTypeByKey(formulaType);
    		 // An unknown formula type key fails here, and the thread-context map is cleared
    		 // before the early return.
    		 if(formula==null){
    		   success = false;
    		   errorMsg =ResourceUtil.getString("form.formula.validate.error.label8");
    		   AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
			   return false;
    		 }
    		 ExpressionElementValueType type2=formula.getResultType();
    		 // A result type other than stringValue that differs from the parsed type fails. For
    		 // example, a number expression passes for a string result type but fails for any
    		 // other result type, with a message naming the expression text and the formula type.
    		 if(type2!=ExpressionElementValueType.stringValue && type2!=type){
    		   success = false;
    		   errorMsg =  ResourceUtil.getString("form.formula.validate.error.label9",this.root.toString(),formula.getName());
    		 }else{
                root.validate(formBean, oFormBean, formulaComponentType, formulaType);
                success = root.isSuccess();
                errorMsg = root.getErrorMsg();
    		 }
         }
            AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
            return success;
        }
        // An error recorded during construction is returned unchanged, and root is not consulted.
        return success;
    }

    /**
     * Returns a new list holding root's redirect-check results, or an empty list when the tree is
     * empty.
     */
    public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException {
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
        if (root != null)
            list.addAll(root.validate4BizRedirect(fb));
        return list;
    }

    /**
     * Returns root's translation of the formula for the given form, or an empty string when the
     * tree is empty.
     */
    public String validate4CheckRule(FormBean formBean) throws BusinessException{
        if (root != null)
            return root.translateFormula(formBean);
        return "";
    }
    
    /**
     * Always returns an empty string; any work with data is done by root.replaceFieldWithValue on
     * the tree.
     */
    public String replaceFieldWithValue(FormBean formBean,Map<String,Object> data) throws BusinessException{
        if (root != null)
            root.replaceFieldWithValue(formBean, data);
        return "";
    }
    
    /**
     * Renders the whole tree through root, or returns an empty string when nothing was added.
     */
    @Override
    public String toString() {
        if (root == null) {
            return "";
        }
        return root.toString();
    }

    public ExpressionElement getRoot() {
        return root;
    }

    /**
     * Replacing root or last directly bypasses addElement, so set both together: addElement starts
     * a new tree only when both are null and otherwise reads last.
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

    /**
     * Setting this to false makes addElement ignore further elements and makes validate return
     * false without checking.
     */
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

    /**
     * Changing this after construction does not affect the tree already built, since only the
     * constructors read it.
     */
    public void setSubFieldCanUseWithoutFunction(boolean subFieldCanUseWithoutFunction) {
        this.subFieldCanUseWithoutFunction = subFieldCanUseWithoutFunction;
    }

}
