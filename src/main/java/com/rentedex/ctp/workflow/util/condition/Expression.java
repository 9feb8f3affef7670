/*
 * Builds a condition expression as a tree, one token at a time, and checks each new token against
 * the kind of token added just before it. Callers pass tokens to addElement in reading order.
 * addElement keeps the newest token in last and the topmost ancestor in root. On the first grammar
 * error it records a message and a level, and it ignores every later token. validate then requires
 * the root to resolve to a boolean and takes over the root's own validation result. translate
 * renders the tree unless a blocking error was recorded.
 */
package com.rentedex.ctp.workflow.util.condition;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;

import java.util.Map;

public class Expression {
	//验证出现错误的级别
	public static final int ErrorLevel_1 = 1 ;
	public static final int ErrorLevel_10 = 10 ;
	public static final int ErrorLevel_11 = 11 ;
	public static final int FieldType_Main = 1 ;//主表字段
	public static final int FieldType_Son = 2 ;//子表字段 
	private ExpressionElement root ;//表达式根节点
    /**
     * The token added most recently. Its type decides which grammar rule applies to the next
     * token.
     */
    private ExpressionElement last ;
    /**
     * Once this is false, addElement stops changing the tree, and validate returns false without
     * consulting the root.
     */
    private boolean success = true ;//表达式是否正确，默认为正确
    private String errorMsg = "" ;
    /**
     * -1 means no level has been recorded. Every failure raised inside this class uses
     * ErrorLevel_1; any other level comes from the root's validate or from setErrorLevel.
     */
    private int errorLevel = -1 ;
    /**
     * Defaults to FieldType_Main; this class only stores and returns the value.
     */
    private int fieldType = FieldType_Main ;
    
    /**
     * Attaches token e after last, according to the pair (type of last, type of e), and ignores a
     * null e. When the pair is not allowed, success becomes false, errorLevel becomes ErrorLevel_1
     * and errorMsg becomes an element's text followed by a localized message. The method then
     * returns without moving root or last.
     */
    public void addElement(ExpressionElement e, Map<String,WorkflowFormFieldBO> fieldMap){
		if(e == null){
			return ;
		}
		//第一次添加时
		if(this.root == null && this.last == null){
			this.last = e ;
			this.root = e ;
			return ;
		}
		//add以后出现语法错误，以后将不再修改。
		if(this.success == false){
			return ;
		}
		switch(this.last.getType()){
		case formField:
			// The first four cases treat the operand types formField, function, numberFinal and
			// string alike. Two operands in a row, such as a field followed by a string, fail with
			// message 15.
			switch(e.getType()){
			case string:
			case numberFinal:
			case formField:
			case function:
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
				return ;
			case operator:
				// After an operand, only an operator whose isFlag() is true is accepted, and it is
				// handed to the operand's own addElement. Any other operator fails with message
				// 14. That error is reported against the operand's parent when it has one, so the
				// message shows the larger sub-expression.
				if(e.getOperator().isFlag() == true){
					this.last.addElement(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					ExpressionElement parent = this.last.getParentNode();
					if(parent == null){
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}else{
						this.errorMsg = this.last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}
					return ;
				}
				break ;
			case bracket:
				// An opening bracket straight after an operand fails. A closing bracket is passed
				// to the operand, and if the operand then reports failure, the error is message
				// 11.
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}else{
					this.last.addElement(e) ;
					if(!this.last.isSuccess()){
						this.success = false;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
				}
				break ;
			}
			break ;
		case function:
			switch(e.getType()){
			case string:
			case numberFinal:
			case formField:
			case function:
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
				return ;
			case operator:
				if(e.getOperator().isFlag() == true){
					this.last.addElement(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					ExpressionElement parent = this.last.getParentNode();
					if(parent == null){
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}else{
						this.errorMsg = this.last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}
					return ;
				}
				break ;
			case bracket:
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}else{
					this.last.addElement(e) ;
					if(!this.last.isSuccess()){
						this.success = false;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
				}
				break ;
			}
			break ;
		case numberFinal:
			switch(e.getType()){
			case string:
			case numberFinal:
			case formField:
			case function:
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
				return ;
			case operator:
				if(e.getOperator().isFlag() == true){
					this.last.addElement(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					ExpressionElement parent = this.last.getParentNode();
					if(parent == null){
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}else{
						this.errorMsg = this.last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}
					return ;
				}
				break ;
			case bracket:
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}else{
					this.last.addElement(e) ;
					if(!this.last.isSuccess()){
						this.success = false;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
				}
				break ;
			}
			break ;
		case string:
			switch(e.getType()){
			case string:
			case numberFinal:
			case formField:
			case function:
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
				return ;
			case operator:
				if(e.getOperator().isFlag() == true){
					this.last.addElement(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					ExpressionElement parent = this.last.getParentNode();
					if(parent == null){
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}else{
						this.errorMsg = this.last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}
					return ;
				}
				break ;
			case bracket:
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}else{
					this.last.addElement(e) ;
					if(!this.last.isSuccess()){
						this.success = false;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
				}
				break ;
			}
			break ;
		// After an operator, the next operand, opening bracket or operator whose isFlag() is false
		// becomes its right child. A closing bracket, or an operator whose isFlag() is true, fails
		// with message 14.
		case operator:
			switch(e.getType()){
			case string:
			case numberFinal:
			case function:
			case formField:
				this.last.setRightChild(e) ;
				break ;
			case bracket:
				if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.last.setRightChild(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}
				break ;
			case operator:
				if(e.getOperator().isFlag() == false){
					this.last.setRightChild(e) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					return ;
				}
				break ;
			}
			break ;
		case bracket:
			switch(e.getType()){
			case string:
			case numberFinal:
			case function:
			case formField:
				// An operand may follow only an opening bracket, where it becomes the left child
				// with its parent link set. After a closing bracket it fails with message 14.
				if(this.last.getBracket().equals(ExpressionElementBracket.startBracket)){
					this.last.setLeftChild(e) ;
					e.setParentNode(this.last) ;
				}else{
					this.success = false ;
					this.errorLevel = ErrorLevel_1 ;
					ExpressionElement parent = this.last.getParentNode();
					if(parent == null){
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}else{
						this.errorMsg = parent.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
					}
					return ;
				}
				break ;
			case bracket:
				if(this.last.getBracket().equals(ExpressionElementBracket.startBracket)){//[next:((A=aa
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){//[next:((A=aa and (((A=aa
						this.last.setLeftChild(e) ;
						e.setParentNode(this.last) ;
					}else{//[next:((A=aa or ))mm
						this.last.setRightChild(e) ;
						e.setParentNode(this.last) ;
					}
				}else{
					if(e.getBracket().equals(ExpressionElementBracket.startBracket)){//[next:A=aa or (m 
						this.success = false ;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
						return ;
					}else{
						// A closing bracket after a closing bracket climbs the chain from last's
						// parent upward. It attaches to the first opening bracket whose right
						// child is still empty, so brackets that are already closed are skipped.
						// If no such bracket exists, the brackets do not balance and the error is
						// message 11.
						ExpressionElement temp = this.last.getParentNode() ;
						boolean find = false ;
						while(temp != null){
							if(temp.getBracket() != null && temp.getBracket().equals(ExpressionElementBracket.startBracket)
									&& temp.getRightChild() == null){
								temp.setRightChild(e) ;
								e.setParentNode(temp) ;
								find = true ;
								break ;
							}
							temp = temp.getParentNode() ;
						}
						if(!find){
							this.success = false ;
							this.errorLevel = ErrorLevel_1 ;
							this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
							return ;
						}
					}
				}
				break ;
			case operator:
				// After a closing bracket, an operator is passed to that bracket's addElement, and
				// a failure there becomes message 11. After an opening bracket, an operator whose
				// isFlag() is true fails with message 14; any other operator becomes the bracket's
				// left child.
				if(this.last.getBracket().equals(ExpressionElementBracket.endBracket)){
					//"("("1"<"2") and ("3"=="3") or "
					this.last.addElement(e) ;
					if(!this.last.isSuccess()){
						this.success = false ;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
						return ;
					}
				}else{
					if(e.getOperator().isFlag()== true){
						this.success = false ;
						this.errorLevel = ErrorLevel_1 ;
						this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
						return;
					}
					this.last.setLeftChild(e) ;
					e.setParentNode(this.last) ;
				}
				break ;
			}
			break ;
		}
		// Only calls that recorded no error reach this point. e becomes last, and root is found by
		// following e's parent links to the top. If e has no parent, e itself becomes the root.
		this.root = e ;
		this.last = e ;
		ExpressionElement t = e.getParentNode() ;
		while(t != null){
			this.root =t ;
			t = t.getParentNode() ;
		}
	}
    /**
     * 验证该表达式是否正确
     * @param appName
     * @param formAppId
     * @param fieldMap
     */
	public boolean validate(String appName,Long formAppId,Map<String,WorkflowFormFieldBO> fieldMap){
		// Returns the stored flag unchanged when an error is already recorded or no token was ever
		// added, so an empty expression counts as valid.
		if(this.success == false || this.root == null){
			return this.success ;
		}
		//根节点须解析为boolean类型；childValue及其他类型均视为错误
		ExpressionElementValueType type = this.root.parseValueType() ;	
		if(ExpressionElementValueType.booleanValue.equals(type)){
			// Hands validation to the root and copies its success, message and level, replacing
			// whatever this object held before.
			this.root.validate(appName,formAppId, fieldMap) ;
			this.success = this.root.isSuccess() ;
			this.errorMsg = this.root.getErrorMsg() ;
			this.errorLevel = this.root.getErrorLevel() ;
		}else{
			// childValue fails with message 47 appended to the root's text. Any other non-boolean
			// type fails with message 22, which takes the root's text as its argument. Both cases
			// set ErrorLevel_1.
			if(ExpressionElementValueType.childValue.equals(type)){
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = this.root.toString() + ResourceUtil.getString("workflow.branchValidate.47");
				return false;
			} else {
				this.success = false ;
				this.errorLevel = ErrorLevel_1 ;
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.22", this.root.toString());
			}
		}
		return this.success ;
	}
    
    /**
     * 对表达式进行翻译
     * @param flag
     * @param appName
     * @param formAppId
     * @param fieldMap
     * @return String
     */
    public String translate(int flag,String appName,Long formAppId,Map<String,WorkflowFormFieldBO> fieldMap){
        String result = "";
        //存在级别0~10的错误时不翻译
        if(!this.success && this.errorLevel >=0 && this.errorLevel <=10) {
            return result;
        }
        if(this.root == null){
            return result;
        }
        result = this.root.translate(flag, appName,formAppId,fieldMap);
        return result ;
    }
    public String toString(){
		// An empty expression gives an empty string. Otherwise the root's text is used, which is
		// the same text the error messages embed.
		if(this.root == null){
			return "" ;
		}
		return this.root.toString() ;
	}
	public ExpressionElement getRoot() {
		return root;
	}
	/**
	 * Replacing root or last here changes where the next addElement attaches. addElement treats
	 * the expression as empty only when both are null.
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
	 * Setting this to false makes addElement ignore every further token.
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
	/**
	 * Merges two levels, where a negative value means none. The result is -1 when neither is set,
	 * the one that is set when only one is, and otherwise the smaller. For example, (-1, 10) gives
	 * 10, (1, 10) gives 1 and (-1, -1) gives -1.
	 */
	public static int getErrorLevel(int level1,int level2){
		int result = -1 ;
		if(level1 >-1 || level2 >-1){
			if(level1 <0) {
                result = level2;
            } else if(level2 <0) {
                result = level1;
            } else {
			if(level1 < level2){
				result = level1 ;
			}else{
				result = level2 ;
			}}
		}
		return result ;
	}
	public int getFieldType() {
		return fieldType;
	}
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	public int getErrorLevel() {
		return errorLevel;
	}
	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}
}
