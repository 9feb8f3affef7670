/*
 * Builds and checks a binary tree for a workflow branch condition, where each node is an operator,
 * an operand (form field, number, string or function) or a bracket. Nodes are fed in one at a time
 * through addElement, which uses operator priorities and parent links to place the new node, and a
 * node that has recorded a failure ignores further input. parseValueType infers boolean or number
 * types bottom up. validate walks the tree checking structure, operand types, division by zero,
 * functions and form fields, and copies the first child failure into the parent's success,
 * errorLevel and errorMsg. translate and toString turn the tree back into text for display and for
 * error messages.
 */
package com.rentedex.ctp.workflow.util.condition;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.functions.ConditionFunction;
import com.rentedex.ctp.workflow.util.functions.Exist;

import java.util.Map;

public class ExpressionElement {

	private ExpressionElementType type;
	private String value;
	private ConditionFunction function;
	private ExpressionElementValueType valueType;
	private ExpressionElementOperator operator;
	private ExpressionElementBracket bracket;
	private ExpressionElement leftChild;
	private ExpressionElement rightChild;
	/**
	 * Back link kept in step by setLeftChild and setRightChild; addElement climbs it to hand a new
	 * node to an outer operator or bracket.
	 */
	private ExpressionElement parentNode;
	/**
	 * Starts true and is only ever set to false here, never back to true, so a failure recorded on
	 * a node stays visible to every later check of that node.
	 */
	private boolean success = true;
	/**
	 * Stays -1 until a failure: 1 marks a structural or type error and 11 a function error;
	 * translate reads 11 to show the raw function text.
	 */
	private int errorLevel = -1;
	private String errorMsg;
	/**
	 * Character positions of the node's text; translate writes start and end + 1 into the
	 * highlight handlers for function nodes.
	 */
	private int start;
	private int end;
	/**
	 * Owning expression, read by validate for its field type when checking main and sub form
	 * fields.
	 */
	private Expression expression;

	public ExpressionElement(Expression expression) {
		this.expression = expression;
	}

	/**
	 * Infers a node's type bottom up: logical and comparison operators yield booleanValue,
	 * arithmetic yields numberValue, a start bracket takes its left child's type, and any other
	 * node returns its stored valueType. Operand mismatches are recorded on this node but do not
	 * change the returned type.
	 */
	public ExpressionElementValueType parseValueType() {
		ExpressionElementValueType result = null;
		switch (this.getType()) {
		case operator:
			switch (this.operator) {
			case and:
			case or:
			case xor:
				// Only a node with both children returns here; with a child missing, control falls
				// through the case groups below, ending in the not check on the right child or in
				// the stored valueType.
				if (leftChild != null && rightChild != null) {
					boolean left = ExpressionElementValueType.booleanValue.equals(leftChild.parseValueType());
					boolean right = ExpressionElementValueType.booleanValue.equals(rightChild.parseValueType());
					if (!left) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.22", leftChild.toString());
					}
					if (!right) {
						success = false;
						errorLevel = 1;
						// When both operands are wrong, this message overwrites the left one, so
						// only the right operand is reported.
						errorMsg = ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
					}
					return ExpressionElementValueType.booleanValue;
				}
			case equal:
			case notEqual:
			case greaterThan:
			case lessThan:
			case greaterThanOrEqual:
			case lessThanOrEqual:
				// Comparisons, equal and notEqual included, accept only number operands: for "a >
				// 5" both a and 5 must report numberValue, and the node reports booleanValue.
				if (leftChild != null && rightChild != null) {
					boolean left = ExpressionElementValueType.numberValue.equals(leftChild.parseValueType());
					boolean right = ExpressionElementValueType.numberValue.equals(rightChild.parseValueType());
					if (!left) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", leftChild.toString());
					}
					if (!right) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", rightChild.toString());
					}
					return ExpressionElementValueType.booleanValue;
				}
			case plus:
			case minus:
			case multiplication:
			case division:
				if (leftChild != null && rightChild != null) {
					boolean left = ExpressionElementValueType.numberValue.equals(leftChild.parseValueType());
					boolean right = ExpressionElementValueType.numberValue.equals(rightChild.parseValueType());
					if (!left) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", leftChild.toString());
					}
					if (!right) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", rightChild.toString());
					}
					return ExpressionElementValueType.numberValue;
				}
			case not:
				// A not node has only a right child, and that child must be boolean: for "!x" with
				// x a number, the error names both the whole node and x.
				if (rightChild != null) {
					boolean left = ExpressionElementValueType.booleanValue.equals(rightChild.parseValueType());
					if (!left) {
						success = false;
						errorLevel = 1;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.48", toString()) + ","
								+ "    " + ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
					}
					return ExpressionElementValueType.booleanValue;
				}
				result = valueType;
				break;
			default:
				result = valueType;
			}
			break;
		case string:
			result = valueType;
			break;
		case function:
			result = valueType;
			break;
		case numberFinal:
			result = valueType;
			break;
		case formField:
			result = valueType;
			break;
		case bracket:
			// A start bracket carries its content as its left child, so "(a > 1)" reports the type
			// of "a > 1".
			if (leftChild != null) {
				result = leftChild.parseValueType();
			} else {
				result = valueType;
			}
			break;
		}
		return result;
	}

	/**
	 * Checks this subtree recursively and returns false at the first problem, copying that child's
	 * success, errorMsg and errorLevel up so the root holds the message to show. The map passed in
	 * is the field lookup used for form fields and functions.
	 */
	public boolean validate(String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		switch (getType()) {
		case operator:
			if (operator.isFlag()) {// 双目运算符
				if (leftChild == null) {
					success = false;
					errorLevel = 1;
					errorMsg = (parentNode == null ? toString(): parentNode.toString())
							+ ResourceUtil.getString("workflow.branchValidate.17");
					return false;
				}
				if (rightChild == null) {
					success = false;
					errorLevel = 1;
					errorMsg = toString() + ResourceUtil.getString("workflow.branchValidate.14");
					return false;
				}
				// parseValueType can already mark a child as failed; since validate never resets
				// success, the child checks below still bring those type errors up.
				ExpressionElementValueType leftType = leftChild.parseValueType();
				ExpressionElementValueType rightType = rightChild.parseValueType();
				// Both sides must have the same inferred type: "a + 1 > b" passes when a and b are
				// numbers, while "(a > 1) + 2" fails here.
				if (!rightType.equals(leftType)) {
					success = false;
					errorLevel = 1;
					errorMsg =toString()+ ResourceUtil.getString("workflow.label.branch.typeNotMatch", getValue());
					return false;
				}
				
				leftChild.validate(appName, formAppId, fieldMap);
				if (!leftChild.success) {
					this.success = leftChild.isSuccess();
					this.errorMsg = leftChild.getErrorMsg();
					this.errorLevel = leftChild.errorLevel;
					return false;
				}
				rightChild.validate(appName, formAppId, fieldMap);
				if (!rightChild.success) {
					this.success = rightChild.isSuccess();
					this.errorMsg = rightChild.getErrorMsg();
					this.errorLevel = rightChild.errorLevel;
					return false;
				}
				// This break skips the right-child check below, which only the not operator
				// reaches.
				break;
			} else {// 单目运算符
				
				if (rightChild == null) {
					success = false;
					errorLevel = 1;
					errorMsg = (parentNode == null ? toString(): parentNode.toString())
							+ ResourceUtil.getString("workflow.branchValidate.14");
					return false;
				}
			}
			rightChild.validate(appName, formAppId, fieldMap);
			if (!rightChild.success) {
				this.success = rightChild.isSuccess();
				this.errorMsg = rightChild.getErrorMsg();
				this.errorLevel = rightChild.errorLevel;
				return false;
			}
			break;
		case numberFinal:
			// 除数为0时报错
			if (value.matches("^0+(\\.0+)?$") && parentNode != null && parentNode.getRightChild().equals(this)
					&& ExpressionElementOperator.division.equals(parentNode.getOperator())) {
				this.errorLevel = 1;
				this.success = false;
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.42");
				return false;
			}
			break;
		case function:
			// Splits at the first "(": "max(a,b)" gives functionName "max" and paramString
			// "(a,b)"; text with no "(" is taken whole as the name.
			int index = value.indexOf("(");
			String functionName = "";
			String paramString = "";
			if (index < 0) {
				functionName = value;
				paramString = "";
			} else {
				functionName = value.substring(0, index);
				paramString = value.substring(index);
			}
			// Office-document conditions are checked by name and parameter text alone; any other
			// application needs a ConditionFunction object on this node.
			if (ApplicationCategoryEnum.office.name().equals(appName)) {// 公文
				ValidateResult vr = ConditionValidateUtil.validateOfficeFunction(appName, functionName, paramString);
				if (!vr.isSuccess()) {
					success = vr.isSuccess();
					errorMsg = vr.getMsg();
					errorLevel = 11;
					return false;
				}
			} else if (function != null) {
				boolean result = this.function.validate(appName, formAppId, fieldMap);
				if (!result) {
					this.success = false;
					this.errorLevel = 11;
					this.errorMsg = this.function.getErrorMsg();
					return false;
				}
			} else {
				this.success = false;
				this.errorMsg = ResourceUtil.getString("workflow.label.branch.functionNotExists");
				this.errorLevel = 11;
				return false;
			}
			break;
		case formField:
			if (ConditionValidateUtil.isFormField(value, fieldMap)) {
				// An entry under "_varType" selects the accepted field kinds: when its name is
				// "number", only number fields pass; when it is missing or has any other name,
				// number or enum fields pass.
				WorkflowFormFieldBO temp = fieldMap.get("_varType");
				if (temp == null) {
					if (!ConditionValidateUtil.isNumberFormField(value, fieldMap) && !ConditionValidateUtil.isEnumFormField(value, fieldMap)) {
						this.errorMsg = ResourceUtil.getString("workflow.branchValidate.1", this.value);
						this.success = false;
						this.errorLevel = 1;
						return false; 
					}
				} else {
					if ("number".equals(temp.getName())) {
						if (!ConditionValidateUtil.isNumberFormField(value, fieldMap)) {
							this.errorMsg = ResourceUtil.getString("workflow.branchValidate.1", this.value);
							this.success = false;
							this.errorLevel = 1;
							return false; 
						}
					} else {
						if (!ConditionValidateUtil.isNumberFormField(value, fieldMap) && !ConditionValidateUtil.isEnumFormField(value, fieldMap)) {
							this.errorMsg = ResourceUtil.getString("workflow.branchValidate.1", this.value);
							this.success = false;
							this.errorLevel = 1;
							return false;
						}
					}
				}
			} else {
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") +": " + this.value;
				this.success = false;
				this.errorLevel = 1;
				return false;
			}

			// Only the "form" and "collaboration" applications get the extra main/sub form field
			// check against the expression's field type.
			if ("form".equals(appName) 
					|| "collaboration".equals(appName)
					) {
				ValidateResult result = ConditionValidateUtil.validateMainSonFormField(expression.getFieldType(), this.value, fieldMap);
				if (!result.isSuccess()) {
					this.success = result.isSuccess();
					this.errorMsg = result.getMsg();
					this.errorLevel = 1;
					return false;
				}
			}

			
			break;
		case bracket:
			// 当为结束括号时,后面是没有子节点的
			if (ExpressionElementBracket.endBracket.equals(this.bracket)) {
				return true;
			}
			// A start bracket needs its content as the left child and its closing bracket as the
			// right child; the closing bracket itself has no children.
			if (this.leftChild == null) {
				this.success = false;
				this.errorLevel = 1;
				this.errorMsg = (parentNode == null ? toString(): parentNode.toString())
						+ ResourceUtil.getString("workflow.branchValidate.47");
				return false;
			}
			if (this.rightChild ==null) {
				this.success=false;
				this.errorLevel = 1;
				this.errorMsg = (parentNode == null ? toString() : parentNode.toString())
						+ ResourceUtil.getString("workflow.branchValidate.11");
				return false;
			}
			leftChild.validate(appName, formAppId, fieldMap);
			if (!leftChild.success) {
				this.success = leftChild.isSuccess();
				this.errorMsg=leftChild.getErrorMsg();
				this.errorLevel = leftChild.getErrorLevel();
				return false;
			}
			rightChild.validate(appName, formAppId, fieldMap);
			if (!rightChild.success) {
				this.success=rightChild.isSuccess();
				this.errorMsg=rightChild.getErrorMsg();
				this.errorLevel = rightChild.getErrorLevel();
				return false;
			}
			break;
		}	
		return true;
	}

	/**
	 * Places the next node e relative to this node, attaching it here or handing it to parentNode,
	 * and records an error on this node when e cannot follow it. Null input is ignored, and so is
	 * any input once this node has failed. The whole tree's root can change, because e may take
	 * the current top node as its left child.
	 */
	public void addElement(ExpressionElement e) {
		if (e == null) {
			return;
		}
		if (!this.success) {
			return;
		}
		switch (getType()) {
		case operator:
			switch (e.getType()) {
			// An operand after an operator fills the right-hand slot: in "a +" then "b", b becomes
			// the right child of "+".
			case formField:
			case numberFinal:
			case function:
				this.setRightChild(e);
				break;
			case operator:
				// A lower priority number binds tighter. In "a + b * c", "*" (1) meets "+" (2)
				// holding b, so "*" takes b as its left child and becomes the right child of "+".
				if (this.getOperator().getPriority() > e.getOperator().getPriority()) {
					// 如果当前节点的右节点为空,直接将e作为当前节点的右节点
					if(this.getRightChild() == null){
						this.setRightChild(e);
					}	
					else{
						// 将新加入的节点插入到根和当前节点之间
						e.setLeftChild(this.getRightChild());
						this.setRightChild(e);
					}
				} else if (this.getOperator().getPriority() == e.getOperator().getPriority()) {
					
					// 将e作为this的父节点
					if (this.parentNode != null) {
						if (this.parentNode.getRightChild() == this) {
							this.parentNode.setRightChild(e);
						} else {
							this.parentNode.setLeftChild(e);
						}
					}
					e.setLeftChild(this);
				} else {
					if (this.parentNode == null) {
						e.setLeftChild(this);
					} else {
						this.parentNode.addElement(e);
					}
				}
				break;
			case bracket:
				//将新加入的节点插入到右节点，
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.setRightChild(e);
				}else{
					//方框后面必然是运算符
					if(this.parentNode == null){
						this.success = false;
						this.errorLevel = 1;
						this.errorMsg = this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}else{
						this.parentNode.addElement(e);
					}
				}
				break;
			}
			break;
		case formField:
		case numberFinal:
		case function:
		case string:
			// Two operands in a row, such as "a b", are an error.
			switch (e.getType()) {
			case formField:			
			case numberFinal:
			case function:
				this.success = false;
				this.errorLevel = 1;
				this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.15");
				return ;
			case operator:
				// A binary operator after an operand goes to an enclosing operator so priorities
				// are compared there; inside a start bracket it replaces the operand as the
				// bracket's content and takes the operand as its left child.
				if (e.getOperator().isFlag()) {// flag为true，双目运算符
					if (parentNode == null) {
						e.setLeftChild(this);
					} else {
						switch (parentNode.getType()) {
						case operator:
							parentNode.addElement(e);
							break;
						case bracket:
							parentNode.setLeftChild(e);
							e.setLeftChild(this);
							break;
						}
					}
				} else {
					// A not operator cannot directly follow an operand, as in "a !".
					this.success = false;
					this.errorLevel = 1;
					this.errorMsg = (this.getParentNode()==null?this.toString():this.getParentNode().toString()) + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return;
				}
				break;
			case bracket:
				//新加入一个左括号
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.success = false;
					this.errorLevel = 1;
					this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.15");
					return ;
				}else{
					if(this.parentNode ==null){
						this.success = false;
						this.errorLevel = 1;
						this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
					else{
						this.parentNode.addElement(e);
					}
				}
				break;
			}
			break;
		case bracket:
			switch (e.getType()) {
			// Inside an open bracket an operand becomes the bracket's content, as in "(" then "a".
			case formField:
			case numberFinal:
			case function:
				//方框现在是左括号
				if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.setLeftChild(e);
				}else{
					this.success=false;
					this.errorLevel = 1;
					this.errorMsg=this.getParentNode().toString()+"    "+ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}
				break;
			case operator:
				//方框是左括号
				if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
					// In "(a" then "+", the bracket already holds a, so "+" takes a as its left
					// child and becomes the bracket's content; after the bracket is closed, a new
					// operator goes above it instead.
					if(this.getLeftChild() == null){
						this.setLeftChild(e);
					}else{
						if(this.getRightChild() == null){
							e.setLeftChild(this.getLeftChild());
							this.setLeftChild(e);
						}else{
							// 将新加入的节点插入到根和当前节点之间
							if(this.parentNode == null){
								e.setLeftChild(this);
							}else{
								this.parentNode.addElement(e);
							}
						}		
					}
				}else{
					if(this.parentNode == null){
						this.success = false;
						this.errorLevel = 1;
						this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
					this.parentNode.addElement(e);
				}
				break;
			case bracket:
				//方框是左括号
				if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
					//加入的是方框是左括号
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
						
						this.setLeftChild(e);
					}else{
						//加入的不是左括号
						//方框的右节点为空
						if(this.rightChild == null){
							this.setRightChild(e);
						}else{//方框的右节点不空
							if(this.parentNode == null){
								this.success = false;
								this.errorLevel = 1;
								this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
								return ;
							}
							this.parentNode.addElement(e);
						}
					}
				}else{
					//新加入一个左括号
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
						this.success = false;
						this.errorLevel = 1;
						this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.15");
						return ;
					}else{
						if(this.parentNode == null){
							this.success = false;
							this.errorLevel = 1;
							this.errorMsg=this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
							return ;
						}else{
							this.parentNode.addElement(e);
						}
					}
				}
			}
			break;
		}
	}
	
	

	

	/**
	 * Renders the subtree as display text. For operators, "!", "&&", "||" and "^" become "not",
	 * "and", "or" and "xor", and other operators keep their own symbol. flag 1 and flag 2 choose
	 * how function nodes are shown; operands are returned as they are.
	 */
	public String translate(int flag, String appName, Long formAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		String result = "";
		String text = "";
		switch (getType()) {
		case operator:
			if ("!".equals(this.value)) {
				text = "not";
				return text + " " + ((this.rightChild != null) ? this.rightChild.translate(flag, appName, formAppId, fieldMap) : "");
			} else {
				text = this.value;
				if ("&&".equals(this.value)) {
					text = "and";
				} else if ("||".equals(this.value)) {
					text = "or";
				} else if ("^".equals(this.value)) {
					text = "xor";
				}
				// An operator with no children renders as an empty string instead of a bare
				// symbol.
				if ((this.leftChild == null) && (this.rightChild == null)) {
					return "";
				}
				return ((this.leftChild != null) ? this.leftChild.translate(flag, appName, formAppId, fieldMap) : "")
						+ " " + text + " " + ((this.rightChild!=null)?this.rightChild.translate(flag, appName, formAppId, fieldMap):"");
			}
		case string:
		case formField:
		case numberFinal:
			result = this.value;
			break;
		case function:
			if(function != null){
				if(flag == 1){//如果是翻译表达式用于条件选择界面展示
					// A function that failed validation (errorLevel 11) is shown as its raw text
					// instead of being translated.
					if(this.errorLevel == 11){
						result = function.getFunctionText();
					}else{
						result = function.translateFunction(flag, appName, formAppId, fieldMap);
					}
					break;
				}else if(flag == 2){//如果是翻译表达式用于表达式输入界面展示
					String funcText = "";
					if(this.errorLevel == 11){
						funcText = function.getFunctionText();
					}else{
						funcText = function.translateFunction(flag, appName, formAppId, fieldMap);
					}
					// 转义函数文本中的尖括号
					if(funcText != null && (!(function instanceof Exist))){
						funcText = funcText.replace("<", "&lt;").replace(">", "&gt;");
					}
					// The highlight handlers get the function's start and end + 1 positions, so
					// the matching span in the input text can be marked on hover.
					result = "<span onmouseover=\"lightSelectFunction(this,"+this.start+","+(this.end+1)+")\" "
									+"onmouseout=\"notLightSelectFunction(this,"+this.start+","+(this.end+1)+")\">"
										+funcText
									+"</span>";
					break;
				}
				// 其他flag按括号节点的方式处理
			}else{
				result = this.value;
				break;
			}
		case bracket:
			// Brackets are not added around operators; a start bracket writes its own text, its
			// content, then its closing bracket: "(" + "a and b" + ")".
			if(this.bracket.equals(ExpressionElementBracket.startBracket)){
				result = this.value + ((this.leftChild!=null)?this.leftChild.translate(flag, appName, formAppId, fieldMap):"")
						 + ((this.rightChild!=null)?this.rightChild.translate(flag, appName, formAppId, fieldMap):"");
			}else{
				result = this.value;
			}
			break;
		}
		return result;
	}
	
	@Override
	public String toString() {
		String result = "";
		switch (getType()) {
		case operator:
			result = (this.leftChild != null ? this.leftChild.toString() : "") + " " + this.value + " " + (this.rightChild!=null?this.rightChild.toString(): "");
			break;
		case formField:
		case numberFinal:
		case function:
		case string:
			result = this.value;
			break;
		case bracket:
			if(this.bracket.equals(ExpressionElementBracket.startBracket)){
				result = this.value + ((this.leftChild!=null)?this.leftChild.toString():"")
						 + ((this.rightChild!=null)?this.rightChild.toString():"");
			}else{
				result = this.value;
			}
			
			break;
		}
		return result;
	}

	public ExpressionElementValueType getValueType() {
		return valueType;
	}

	public void setValueType(ExpressionElementValueType valueType) {
		this.valueType = valueType;
	}

	public ExpressionElementType getType() {
		return type;
	}

	public void setType(ExpressionElementType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ExpressionElementOperator getOperator() {
		return operator;
	}

	public void setOperator(ExpressionElementOperator operator) {
		this.operator = operator;
	}

	public ExpressionElement getLeftChild() {
		return leftChild;
	}

	/**
	 * Only the new child's parentNode is set; the child that was replaced keeps its old link.
	 */
	public void setLeftChild(ExpressionElement leftChild) {
		this.leftChild = leftChild;
		if(leftChild!=null){
			leftChild.setParentNode(this);
		}
		
	}

	public ExpressionElement getRightChild() {
		return rightChild;
	}

	public void setRightChild(ExpressionElement rightChild) {
		this.rightChild = rightChild;
		if(rightChild!=null){
			rightChild.setParentNode(this);
		}
	}

	public ExpressionElement getParentNode() {
		return parentNode;
	}

	public void setParentNode(ExpressionElement parentNode) {
		this.parentNode = parentNode;
	}

	public ExpressionElementBracket getBracket() {
		return bracket;
	}

	public void setBracket(ExpressionElementBracket bracket) {
		this.bracket = bracket;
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

	public ConditionFunction getFunction() {
		return function;
	}

	public void setFunction(ConditionFunction function) {
		this.function = function;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

}
