/*
 * Models one node of a binary expression tree for form formulas and conditions, and builds,
 * type-checks, validates, rewrites and translates that tree. addElement takes tokens one at a time
 * and links them by operator priority and brackets through parentNode, leftChild and rightChild; a
 * start bracket keeps its inner expression as left child and its closing bracket as right child.
 * parseValueType infers result types bottom-up and stores child types in a per-thread map that
 * validate reads back. Failures are recorded in success and errorMsg on the node where they arise
 * and copied upward by validate, while translateFormula, replaceFieldWithValue and
 * validate4BizRedirect recurse over the same tree.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Extends BasePO, whose extra-attribute store is where a formField node keeps its FormFieldBean
 * under PARAM_FIELD_BEAN.
 */
public class ExpressionElement extends BasePO {
    private static final long serialVersionUID = -8171032927182294821L;
    
    /**
     * Selects the branch taken by every switch below: leaves are string, dateFinal, dateTimeFinal,
     * systemvar, numberFinal, function, formField and userField, while operator and bracket nodes
     * carry children.
     */
    private ExpressionElementType type;
    /**
     * Raw token text; for a function it is the whole call text, which the function branches split
     * at the first '(' and by dropping the last character, and toString echoes it.
     */
    private String value;
    /**
     * Set from outside for leaves; parseValueType returns it unchanged for leaf nodes and for a
     * bracket that has no inner child.
     */
    private ExpressionElementValueType valueType;
    
    /**
     * Only meaningful for operator nodes; bracket is only meaningful for bracket nodes and tells a
     * start bracket from an end bracket.
     */
    private ExpressionElementOperator operator;
    private ExpressionElementBracket bracket;
    
    /**
     * A binary operator uses both children, a unary operator only rightChild, and a start bracket
     * holds its inner expression on the left and its matching end bracket on the right; the
     * setters keep parentNode in step with these links.
     */
    private ExpressionElement leftChild;
    private ExpressionElement rightChild;
    private ExpressionElement parentNode;
    /**
     * Starts true with no message; each failing check sets success to false and overwrites
     * errorMsg, so only the last message written on a node survives, and addElement ignores
     * further tokens on a node that has failed.
     */
    private boolean success = true;
    private String errorMsg;
    
    /**
     * Fixed at construction; parseValueType reads formulaType, whereas validate uses its own
     * formulaComponentType and formulaType arguments instead of these fields.
     */
    private String formulaComponentType;
    private String formulaType; 
    
    /**
     * Every node of one tree is expected to share these two strings, since parseValueType on each
     * child reads that child's own formulaType.
     */
    public ExpressionElement(String formulaComponentType, String formulaType) {
        this.formulaComponentType = formulaComponentType;
        this.formulaType = formulaType;
    }
    
    /**
     * Infers the result type of this subtree bottom-up: both children are resolved first and
     * recorded in the thread map, then the operator rules combine them, while leaves return their
     * preset valueType. Rule violations set success and errorMsg on this node, yet a type is still
     * returned, so callers must check isSuccess separately.
     */
    public ExpressionElementValueType parseValueType(){
        ExpressionElementValueType result = null;
        ExpressionElementValueType leftValueType = null;
        ExpressionElementValueType rightValueType = null;
        
        // The map lives in AppContext's thread context under EXPRESSION_VALUE_TYPE and is created
        // on first use, so every tree parsed on the same thread shares it; entries are keyed by
        // toString, so subtrees with identical text share one entry and the latest parse wins.
        @SuppressWarnings("unchecked")
        Map<String, ExpressionElementValueType> valueTypeMap = (Map<String, ExpressionElementValueType>)AppContext.getThreadContext("EXPRESSION_VALUE_TYPE");
        
        if(valueTypeMap == null){
            valueTypeMap = new HashMap<String, ExpressionElementValueType>();
            AppContext.putThreadContext("EXPRESSION_VALUE_TYPE", valueTypeMap);
        }
        
        // Children are parsed before this node's own rule runs; for a start bracket this covers
        // the inner expression and the closing bracket.
        if(leftChild != null){
            leftValueType = leftChild.parseValueType();
            valueTypeMap.put(leftChild.toString(), leftValueType);
        }
        if(rightChild != null){
            rightValueType = rightChild.parseValueType();
            valueTypeMap.put(rightChild.toString(), rightValueType);
        }
        
        switch(this.getType()){
            case operator:{
                switch(this.operator){
                    case plus:{
                        // Concatenation wins: if either operand is a string the sum is a string,
                        // e.g. numberValue + stringValue gives stringValue whatever the formula
                        // type; otherwise the formula type decides.
                        if(leftChild != null && rightChild != null){
                            if(ExpressionElementValueType.stringValue.equals(leftValueType) || 
                                    ExpressionElementValueType.stringValue.equals(rightValueType)){
                                return ExpressionElementValueType.stringValue;
                            }else {
                                // In a varchar formula every sum is a string, but adding two date
                                // or date-time values is still flagged as an error.
                                if("formulaType_varchar".equals(this.formulaType)){
                                	if(null != leftValueType && leftValueType.isDateOrDateTimeType()
                                			&& null != rightValueType && rightValueType.isDateOrDateTimeType()){
                                		this.success = false;
                                		this.errorMsg = ResourceUtil.getString("form.formual.validate.error.label1");
                                	}
                                    return ExpressionElementValueType.stringValue;
                                }else{
                                    // For the SQL, high-auth, BizCheck and noFunction condition
                                    // types a date on either side makes the sum a date (date +
                                    // number gives date), and two dates are flagged while date is
                                    // still returned; all other sums, including date + number
                                    // under other formula types, are numberValue.
                                    boolean formulaTypeBoolean = "conditionType_sql".equals(this.formulaType) ||
                                            "conditionType_hign_auth".equals(this.formulaType) ||
                                            "conditionType_BizCheck".equals(this.formulaType) ||
                                            "conditionType_noFunction".equals(this.formulaType); 
                                    
                                    boolean nodeBoolean1 = (null != leftValueType && leftValueType.isDateOrDateTimeType())
                                            || (null != rightValueType && rightValueType.isDateOrDateTimeType());
                                    boolean nodeBoolean2 = (null != leftValueType && leftValueType.isDateOrDateTimeType())
                                            && (null != rightValueType && rightValueType.isDateOrDateTimeType());
                                    if(formulaTypeBoolean && nodeBoolean1){
                                        if(nodeBoolean2){
                                            success = false;
                                            errorMsg = ResourceUtil.getString("form.formual.validate.error.label2");
                                        }
                                        return ExpressionElementValueType.date;
                                    }else{
                                        return ExpressionElementValueType.numberValue;
                                    }
                                }
                            }
                        }
                    }
                    // For an operator lacking a child, no group's both-children test passes, so
                    // control runs on through the later case labels down to not, which returns
                    // booleanValue when rightChild exists; with no rightChild the switch breaks
                    // and null is returned.
                    case minus:
                    case multiplication:
                    case division:{
                        if(leftChild != null && rightChild != null){
                            // Minus, multiplication and division reject string operands and then
                            // require numberValue on each side; later assignments overwrite
                            // earlier ones, so the message kept names the last failing operand
                            // checked, and numberValue is returned even after an error.
                            if(this.operator != ExpressionElementOperator.plus &&
                                    (ExpressionElementValueType.stringValue.equals(leftValueType) || 
                                            ExpressionElementValueType.stringValue.equals(rightValueType))){
                                success = false;
                                errorMsg = ResourceUtil.getString("form.formual.validate.error.label3");
                            }
                            
                            boolean left = ExpressionElementValueType.numberValue.equals(leftValueType);
                            boolean right = ExpressionElementValueType.numberValue.equals(rightValueType);
                            
                            if( !left ){
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.46", leftChild.toString());
                            }
                            
                            if( !right ){
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.46", rightChild.toString());
                            }
                            
                            return ExpressionElementValueType.numberValue;
                        }
                    }
                    case greaterThan:
                    case greaterThanOrEqual:
                    case lessThan:
                    case lessThanOrEqual:
                    case equal:
                    case equalSingle:
                    case notEqual:{
                        if(leftChild != null && rightChild != null){
                            // A right operand of type nullValue skips the type check here;
                            // validate decides which operators may take null. Otherwise types must
                            // match, except for any date/date-time pair and for a number-typed
                            // formField or function on the left against a string-typed userField
                            // on the right; e.g. numberValue against a stringValue literal fails
                            // and names both operands.
                            if(rightValueType != ExpressionElementValueType.nullValue){
                                boolean dateTypeBooean = (null != leftValueType && leftValueType.isDateOrDateTimeType()
                                        && null != rightValueType && rightValueType.isDateOrDateTimeType());
                                
                                if(!dateTypeBooean && leftValueType != rightValueType
                                		&& !((leftChild.getType() == ExpressionElementType.formField || leftChild.getType() == ExpressionElementType.function) 
                                				&& rightChild.getType() == ExpressionElementType.userField
                                				&& ExpressionElementValueType.numberValue == leftValueType 
                                				&& ExpressionElementValueType.stringValue == rightValueType)){
                                    success = false;
                                    errorMsg = ResourceUtil.getString("form.formual.validate.error.label4",
                                            leftChild.toString(), rightChild.toString());
                                }
                            }
                            
                            return ExpressionElementValueType.booleanValue;
                        }
                    }
                    case and:
                    case or:
                    case xor:{
                        // And, or and xor need booleanValue on both sides; each failing side
                        // overwrites errorMsg with its own text, and booleanValue is returned
                        // either way.
                        if(leftChild != null && rightChild != null){
                            boolean left = ExpressionElementValueType.booleanValue.equals(leftValueType);
                            boolean right = ExpressionElementValueType.booleanValue.equals(rightValueType);
                            if( !left ){
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.22", leftChild.toString());
                            }
                            
                            if( !right ){
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
                            }
                            
                            return ExpressionElementValueType.booleanValue;
                        }
                    }
                    case not:{
                        // Unary not has only a right operand, which must be boolean; the message
                        // joins this node's text with the operand's.
                        if(rightChild != null){
                            boolean left = ExpressionElementValueType.booleanValue.equals(rightValueType);
                            if( !left ){
                                success = false;
                                errorMsg = ResourceUtil.getString("workflow.branchValidate.48", this.toString()) + ",    " + ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
                            }
                            
                            return ExpressionElementValueType.booleanValue;
                        }
                    }
                }
                break;
            }
            // Literal, function, field and user-field leaves report the type assigned to them from
            // outside, so their types depend on whoever built the node having called setValueType.
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
            case numberFinal:{
                return valueType;
            }
            case function:{
                return valueType;
            }
            case formField:{
                return valueType;
            }
            case userField:{
            	return valueType;
            }
            // A start bracket reports the type of its inner expression; a bracket without a left
            // child reports its own valueType.
            case bracket:{
                if(leftChild != null){
                    return leftValueType;
                }else{
                    return valueType;
                }
            }
        }
        
        // Reached only through the break after the operator switch, so result is still null here.
        return result;
    }
    
    /**
     * 业务生成器中校验数据的连接目标
     */
    public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb)throws BusinessException {
    	// Gathers result beans for the whole subtree into one list; only binary operators with
    	// both children, function nodes and the default recursion contribute, so the operand of a
    	// unary operator is never visited.
    	List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
    	
    	switch(this.getType()){
    		case operator: {
    			if(this.operator.isFlag() && leftChild != null && rightChild != null ){
    				// The case checked is a form field compared with a string literal: the field
    				// bean attached by setValue(value, fb, ofb) decides how the literal's ids are
    				// checked, and with no bean attached the check is skipped while the children
    				// are still visited.
    				if(this.leftChild.getType() == ExpressionElementType.formField 
    						&& this.rightChild.getType() == ExpressionElementType.string){
    					FormFieldBean fieldBean = (FormFieldBean)this.leftChild.getExtraAttr(PARAM_FIELD_BEAN);
    					if(fieldBean != null){
    						String inputType = fieldBean.getFinalInputType();
    	    				//外部类型，则通过外部字段获取控件类型
    	    	    	    if(FormFieldComBean.FormFieldComEnum.OUTWRITE == fieldBean.getInputTypeEnum()){
    	    	    			inputType = fieldBean.getOutwriteFieldInputType().getKey();
    	    	    		}
    	    	    	    // Project fields go to the formApi4Cap3 bean looked up from
    	    	    	    // AppContext; other input types are checked only when they map to a
    	    	    	    // RedirectFieldComEnum and the literal passes validateString4Ids.
    	    	    	    if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType)){
    	    	    	    	FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
    	    	    	    	list.addAll(formApi4Cap3.validateProject4BizRedirect(fb, fieldBean, this.rightChild.value));
    	    	    	    }else{
    	    	    	    	FormValidateResultBean.RedirectFieldComEnum redirectEnum = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(inputType);
        	    				if(redirectEnum != null && FormulaFunctionUitl.validateString4Ids(this.rightChild.value, false)){
        	    					list.addAll(
        	    							FormulaFunctionUitl.validateMultOrgValueIsMatch4BizRedirect(fb, fieldBean, redirectEnum, this.rightChild.value));
        	                	}
    	    	    	    }    	                		
    					}    					
    				}
    				// Recursion runs for every binary operator with both children, whether or not
    				// the field check above applied.
    				list.addAll(this.leftChild.validate4BizRedirect(fb));
    				list.addAll(this.rightChild.validate4BizRedirect(fb));    				
    			}
    			
    			break;
    		}    		
    		case function: {
    			// The call text is split at the first '(': the name is what precedes it, and the
    			// parameters are everything after it up to but excluding the last character,
    			// trimmed; e.g. 'max( {x} )' gives name 'max' and parameters '{x}'. Text without
    			// '(' becomes a bare name with empty parameters.
    			int index = this.value.indexOf("(");
                String functionName = "" , paramString = "";
                if(index < 0){
                    functionName = this.value;
                    paramString = "";
                } else {
                    functionName = this.value.substring(0, index);
                    paramString = this.value.substring(index + 1, this.value.length() - 1).trim();   
                }
                // The function found by name checks its own parameter string; children of a
                // function node are not visited.
                list.addAll(FormulaFunctionUitl.getFunctionById(functionName).procValidateFormulaStr4BizImport(paramString, fb));
                break;
            }
    		default:{
    			// Brackets and leaves only pass the call on to whatever children they have.
    			if(this.leftChild != null){
    				list.addAll(this.leftChild.validate4BizRedirect(fb));
    			}
    			if( this.rightChild != null){
    				list.addAll(this.rightChild.validate4BizRedirect(fb));
    			}
                break;
            }
    	}
    	
    	return list;
    }
    
    /**
     * Looks up a template under form.baseinfo.formula.validate.translate. plus the key and fills
     * it with the given values; translateFormula passes operator.name(), so each operator needs a
     * resource entry with that suffix.
     */
    private String getI18nString(String key, String... values) {
    	return ResourceUtil.getStringByParams("form.baseinfo.formula.validate.translate." + key, values);
    }
    
	/**
	 * 替换字段公式
	 * @param formBean 表单对象
	 * @param data 数据
	 */
	public void replaceFieldWithValue(FormBean formBean, Map<String,Object> data)throws BusinessException {
		// Rewrites the tree in place, putting data values into function parameters and user
		// fields; operators and brackets only recurse, and formField and literal nodes are left as
		// they are.
		switch(this.getType()){
    		case operator:
    		case bracket: {
    			if(this.getLeftChild() != null) this.getLeftChild().replaceFieldWithValue(formBean, data);
    			if(this.getRightChild() != null) this.getRightChild().replaceFieldWithValue(formBean, data);
                break;
            }
    		
    		case function: {
    			int index = this.value.indexOf("(");
                String functionName = "" , paramString = "";
                if(index < 0){
                    functionName = this.value;
                    paramString = "";
                } else {
                    functionName = this.value.substring(0, index);
                    paramString = this.value.substring(index + 1, this.value.length() - 1).trim();   
                }
    		    // The function implementation returns the rewritten parameter text, which replaces
    		    // the old parameters.
    		    String result = FormulaFunctionUitl.getFunctionById(functionName).replaceFieldWithValue(paramString, formBean, data);
    		    // The rebuilt value always has the form name(result), so a function written
    		    // without parentheses, e.g. 'now', becomes 'now(' + result + ')'.
    		    this.value = functionName + "(" + result + ")";
                break;
            }
            case userField: {
            	// ExpressionUtil replaces the whole user-field text with its value for this form
            	// and data.
            	this.value = ExpressionUtil.replaceFieldWithValue(
                        this.value, formBean, data);
            	break;
            }
    	}
	}
    
    //将公式翻译为可读文本
    public String translateFormula(FormBean formBean)throws BusinessException {
        // Builds readable text bottom-up: each operator fills a localized template with its
        // operands' translations, left before right. Operator, function and bracket cases append
        // to sb and return it at the end, while string and default cases return directly.
        StringBuilder sb = new StringBuilder();
        switch(this.getType()){
            case operator:
                switch(this.operator){
                    // All binary cases make the same call; operator.name() alone picks the
                    // template, with the two operand translations as its parameters.
                    case plus:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case minus:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case multiplication:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case division:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case greaterThan:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case greaterThanOrEqual:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case lessThan:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case lessThanOrEqual:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case equal:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case equalSingle:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case notEqual:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case and:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case or:
                    case xor:{
                    	sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
                        break;
                    }
                    case not:
					// Not translates only its right operand, so its template takes one parameter.
					sb.append(getI18nString(operator.name(), rightChild.translateFormula(formBean)));
					break;
				default:
					break;
                }
                break;
            case string:
            	// The literal text null becomes the localized null label, and a value containing
            	// '::' is turned into an id or name by FormulaFunctionUitl; any other string falls
            	// through into default and is converted with Strings.toHTML.
            	if("null".equals(this.getValue())) return ResourceUtil.getString("form.formula.engin.null.label");//null特殊处理.
            	if(this.getValue().contains("::")) return FormulaFunctionUitl.getIdOrNameFromFormula(this.getValue(), true);
            // Although default is written before function and bracket, those labels are still
            // matched directly; only string and types without their own case reach it.
            default:
                return Strings.toHTML(this.getValue());
            case function:{
            	int index = this.value.indexOf("(");
                String functionName = "" , paramString = "";
                if(index < 0){
                    functionName = this.value;
                    paramString = "";
                } else {
                    functionName = this.value.substring(0, index);
                    paramString = this.value.substring(index + 1, this.value.length() - 1).trim();   
                }
                // Custom functions are shown as their name, a space and the raw parameter text,
                // without looking up a function implementation.
                if("selfFunction".equals(functionName)){//自定义函数
                	sb.append(functionName).append(" ").append(paramString);
                }else {
                	String s  = FormulaFunctionUitl.getFunctionById(functionName).translateFormula(paramString, formBean);
                    sb.append(s);
                }
            }
            	break;
            case bracket:
                // A start bracket renders as 【, its inner translation and then its right child,
                // the end bracket, which renders as 】, so a bracketed expression reads back as
                // 【inner text】.
                if(ExpressionElementBracket.startBracket == this.bracket){
                    sb.append("【").append(leftChild.translateFormula(formBean))
                        .append(rightChild.translateFormula(formBean));
                }else {
                    sb.append("】");
                }
                break;
        }
        return sb.toString();
    }
    
    
    /**
     * Extra-attribute key under which setValue(value, fb, ofb) stores a formField's FormFieldBean;
     * validate and validate4BizRedirect read it back and skip field-specific checks when it is
     * absent.
     */
    public static final String PARAM_FIELD_BEAN = "PARAM_FIELD_BEAN";
    /**
     * 校验元素的合法性
     * @param formBean 表单对象
     * @param oFormBean 老表单对象 可能为null
     * @return
     */
    public boolean validate(FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)throws BusinessException {
        // Checks this subtree depth-first, left before right, and stops at the first failure,
        // copying the failing child's success and errorMsg upward so the root carries the message.
        // Checks on a node run only after both of its children have passed.
        switch(this.getType()){
        case operator:
            // Binary operators need both operands; when the left is missing the message shows the
            // parent's text, if there is a parent, for context.
            if(this.operator.isFlag()){
                if(leftChild == null){
                    success = false;
                    errorMsg = (this.parentNode == null ? this.toString() : this.parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.17");
                    return false;
                }
                if(rightChild == null){
                    success = false;
                    errorMsg = this.toString() + ResourceUtil.getString("workflow.branchValidate.14");
                    return false;
                }
                // The child's own success flag, not the return value, decides whether to stop.
                leftChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
                if(!leftChild.success){
                    success = leftChild.isSuccess();
                    errorMsg = leftChild.getErrorMsg();
                    return false;
                }
                rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
                if(!rightChild.success){
                    success = rightChild.isSuccess();
                    errorMsg = rightChild.getErrorMsg();
                    return false;
                }
                // Operand types come from the thread map filled by an earlier parseValueType when
                // present; otherwise each child is parsed now.
                ExpressionElementValueType leftType = null;
                ExpressionElementValueType rightType = null;
                
                @SuppressWarnings("unchecked")
                Map<String, ExpressionElementValueType> valueTypeMap = (Map<String, ExpressionElementValueType>)AppContext.getThreadContext("EXPRESSION_VALUE_TYPE");
                
                if(valueTypeMap != null){
                    leftType = valueTypeMap.get(leftChild.toString());
                    rightType = valueTypeMap.get(rightChild.toString());
                }
                
                if(leftType == null)
                    leftType = leftChild.parseValueType();
                if(rightType == null)
                    rightType = rightChild.parseValueType();
                
                // These rules apply only to the SQL and noFunction condition formula types.
                if("conditionType_sql".equals(formulaType)
                        || "conditionType_noFunction".equals(formulaType)){
                    // Both patterns match an opening brace, the letter a or b, at least four
                    // digits and a dot, e.g. '{a1234.' or '{b5678.', anywhere in the operand's
                    // text.
                    Pattern aPattern =  Pattern.compile("\\{a\\d{4,}\\.");
                    Pattern bPattern =  Pattern.compile("\\{b\\d{4,}\\.");
                    //条件运算中不允许使用其他主表的字段
                    if(this.operator.isConditionType() && ( (leftChild.getType() == ExpressionElementType.formField &&
                                    aPattern.matcher(leftChild.toString()).find() 
                                        && !bPattern.matcher(rightChild.toString()).find()) || 
                                        (!bPattern.matcher(leftChild.toString()).find() 
                                                && aPattern.matcher(rightChild.toString()).find() && rightChild.getType() == ExpressionElementType.formField)
                                    )
                            ){
                        // Reached for a condition operator when a formField side matches the
                        // a-pattern and the other side lacks the b-pattern; e.g. '{a1234.x}'
                        // against a number literal fails, while against '{b5678.y}' it passes.
                        success = false;
                        errorMsg = ResourceUtil.getString("form.formula.validate.field.not.only.a");
                        return false;
                    }
                    // A user field on the left is accepted only when at least one side's type is
                    // numberValue.
                    if(leftChild.getType() == ExpressionElementType.userField &&
                            (leftType != ExpressionElementValueType.numberValue && rightType != ExpressionElementValueType.numberValue) ){
                        success = false;
                        errorMsg = ResourceUtil.getString("form.formual.validate.error.label5",
                                getValue());
                        return false;
                    }
                    
                    //不同子表的字段之间不允许进行相互比较
                    if(leftChild.getType() == ExpressionElementType.formField &&
                            rightChild.getType() == ExpressionElementType.formField 
                            && bPattern.matcher(leftChild.toString()).find()
                            && bPattern.matcher(rightChild.toString()).find()){
                        FormFieldBean leftFormFieldBean = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        FormFieldBean rightFormFieldBean = (FormFieldBean)rightChild.getExtraAttr(PARAM_FIELD_BEAN);
                        // Applies only when both fields have beans and neither is a master field;
                        // different owner table names fail, equal names pass.
                        if(leftFormFieldBean != null && ! leftFormFieldBean.isMasterField() && 
                                rightFormFieldBean != null && ! rightFormFieldBean.isMasterField()){
                            if(!leftFormFieldBean.getOwnerTableName().equals(rightFormFieldBean.getOwnerTableName())){
                                success = false;
                                errorMsg = this.leftChild.toString() + ResourceUtil.getString("form.formula.validate.field.and")+ 
                                        this.rightChild.toString() + ResourceUtil.getString("form.formula.validate.field.not.same.table");
                                return false; 
                            }
                        }
                    }
                }
                
                //条件组件的额外校验
                if("componentType_condition".equals(formulaComponentType)){
                	 // With a form field on the left and anything but a formField or userField on
                	 // the right, RADIO and SELECT input types are rejected; the field's final
                	 // input type is used directly, without the OUTWRITE mapping that
                	 // validate4BizRedirect applies.
                	 if(leftChild.getType() == ExpressionElementType.formField && rightChild.getType() != ExpressionElementType.formField && leftChild.getExtraAttr(PARAM_FIELD_BEAN) != null && ExpressionElementType.userField != rightChild.getType()){
                         FormFieldBean ffb = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                         FormFieldComBean.FormFieldComEnum fcb = FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFinalInputType());
                         if(fcb == FormFieldComBean.FormFieldComEnum.RADIO || fcb == FormFieldComBean.FormFieldComEnum.SELECT){
                        	 success = false;
                        	 errorMsg = ResourceUtil.getString("form.formual.validate.error.label6",
                        			 leftChild.toString());
                        	 return false;
                         }
                     }
                	 
                	 if( (rightChild.getType() == ExpressionElementType.systemvar || leftChild.getType() == ExpressionElementType.systemvar) 
                			 && this.operator == ExpressionElementOperator.equalSingle){
                		 // For equalSingle with a system variable on either side, each operand's
                		 // text loses its first and last character when longer than one and is
                		 // looked up by text; a match in the 'item' list fails, and the message
                		 // uses the 'text' entry of the same map.
                		 List list = (List<FormulaEnums.FormulaVar>)FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("item");
                		 FormulaEnums.FormulaVar right = FormulaEnums.FormulaVar.getEnumByText(rightChild.getValue().length() <=1 ? rightChild.getValue() : rightChild.getValue().substring(1, rightChild.getValue().length()-1));
                		 FormulaEnums.FormulaVar left = FormulaEnums.FormulaVar.getEnumByText(leftChild.getValue().length() <=1 ? leftChild.getValue() : leftChild.getValue().substring(1, leftChild.getValue().length()-1));
                		 if(list.contains(right) || list.contains(left)){
                			 success = false;
                        	 errorMsg = ResourceUtil.getString("form.formulavar.error.label", FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("text"));
                        	 return false;
                		 }
                	 }
                	 
                }
                
                // A null right operand is allowed only with equal, notEqual or equalSingle.
                if(rightType == ExpressionElementValueType.nullValue ){//表达式右边为null
                    if( this.operator != ExpressionElementOperator.equal && 
                            this.operator != ExpressionElementOperator.notEqual && 
                            this.operator != ExpressionElementOperator.equalSingle){
                        success = false;
                        errorMsg = ResourceUtil.getString("form.formual.validate.error.label7",
                                getValue());
                        return false;
                    }
                }else if( !"formulaType_varchar".equals(formulaType) &&
                		!(rightType.isDateOrDateTimeType() && leftType.isDateOrDateTimeType()) && !rightType.equals(leftType) 
                		&& !((leftChild.getType() == ExpressionElementType.formField || leftChild.getType() == ExpressionElementType.function) 
                				&& rightChild.getType() == ExpressionElementType.userField
        						&& ExpressionElementValueType.numberValue == leftType 
        						&& ExpressionElementValueType.stringValue == rightType)){
                    // Reached outside varchar formulas when operand types differ and are neither a
                    // date/date-time pair nor a number-typed formField or function against a
                    // string-typed userField; this holds for every binary operator, e.g.
                    // numberValue minus booleanValue fails.
                    success = false;
                    errorMsg = this.toString() + " "+ ResourceUtil.getString("form.formula.validate.field.operators")+" " 
                            + this.getValue() +" "+ ResourceUtil.getString("form.formula.validate.field.type.different");
                    return false;
                }
            }else{
                // Unary operators need only rightChild, which is validated recursively.
                if(rightChild == null){
                    success = false;
                    errorMsg = (this.parentNode == null ? this.toString() : this.parentNode.toString()) + 
                        ResourceUtil.getString("workflow.branchValidate.14");
                    return false;
                }
                rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
                if(!rightChild.success){
                    success = rightChild.isSuccess();
                    errorMsg = rightChild.getErrorMsg();
                    return false;
                }
            }
            break;
        // The zero test matches only all-zero text such as '0', '000' or '0.00'; '0.5', '.0' and
        // '0.' do not match, and a zero is rejected only as the right operand of a division.
        case numberFinal:{
        	//除数不能为0
        	if(this.getValue().matches("^0+(\\.0+)?$")//形如“0”或“00.00”的数字
        			&& this.getParentNode() != null && this.getParentNode().getRightChild().equals(this) && ExpressionElementOperator.division.equals(this.getParentNode().getOperator())){
        		success = false;
        		errorMsg = ResourceUtil.getString("workflow.branchValidate.42");
        		return false;
        	}
        	break;
        }
        // A function node has no children to check; its call text is split the same way as in
        // validate4BizRedirect.
        case function: {
            int index = this.value.indexOf("(");
            String functionName = "" , paramString = "";
            if(index < 0){
                functionName = this.value;
                paramString = "";
            } else {
                functionName = this.value.substring(0, index);
                paramString = this.value.substring(index + 1, this.value.length() - 1).trim();   
            }
            
            // The function implementation checks its own parameters; this node's success flag is
            // not changed on this path.
            FormulaFunctionUitl.getFunctionById(functionName).validate(paramString, formBean, oFormBean, formulaComponentType, formulaType);
            break;
            }
        case formField:
            // The field reference is checked against the current form and the old form, which may
            // be null.
            if(!FormulaFunctionUitl.isFormField(value, formBean, oFormBean, true)){
                errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+": " + value;
                success = false;
                return false;
            }
            break;
        case userField:
        	// User-field text must name a system variable or user field of the current form.
        	if(!FormulaFunctionUitl.isSysVarOrUserField(value, true, formBean, true)){
                errorMsg = ResourceUtil.getString("workflow.branchValidate.16")+": " + value;
                success = false;
                return false;
            }
            break;
        case bracket:
            //右括号无需校验
            if(ExpressionElementBracket.endBracket.equals(bracket)){
                return true;
            }           
            if( leftChild == null){//表达式缺少左元素
                    success = false;
                    errorMsg = (this.parentNode == null ? this.toString() : this.parentNode.toString()) + 
                        ResourceUtil.getString("workflow.branchValidate.47");
                    return false;
            }
            
            // A start bracket's right child is its closing bracket, so a missing one means the
            // bracket was never closed.
            if(rightChild == null){
                success = false;
                errorMsg = (this.parentNode == null ? this.toString() : this.parentNode.toString()) + 
                    ResourceUtil.getString("workflow.branchValidate.11");
                return false;
            }
            
            // The inner expression is validated first, then the closing bracket, which returns
            // true at once.
            leftChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
            if(!leftChild.success){
                success = leftChild.isSuccess();
                errorMsg = leftChild.getErrorMsg();
                return false;
            }
            rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
            if(!rightChild.success){
                success = rightChild.isSuccess();
                errorMsg = rightChild.getErrorMsg();
                return false;
            }
            
            break;
        }
        
        return true;
    }
    
    /**
     * Inserts the next token e, starting from this node; each type pair below either links e here,
     * rewires a parent slot, or forwards e up through parentNode until some node can take it.
     * Whichever node ends up with no parent is the top of the tree, and errors are recorded on
     * this node, never on e.
     */
    public void addElement(ExpressionElement e){
        if(e == null)
            return;
        // Once a node has failed, every later token added to it is dropped, so the first
        // structural error is the one kept.
        if(!this.success)
            return;
        switch(this.getType()){
        case operator:
            switch(e.getType()){
            case operator:
                //当前节点的优先级比新添加的元素的优先级高
                if(this.getOperator().getPriority() > e.getOperator().getPriority()){
                    if(this.getRightChild() == null){
                        this.setRightChild(e);
                    }else {
                        e.setLeftChild(this.getRightChild());
                        this.setRightChild(e);
                    }
                }else if(this.getOperator().getPriority() == e.getOperator().getPriority()){
                    if(this.parentNode != null){
                        if(this.equals(this.parentNode.getRightChild())){
                            this.parentNode.setRightChild(e);
                        }else {
                            this.parentNode.setLeftChild(e);
                        }
                    }
                    e.setLeftChild(this);
                }else if(this.parentNode == null){
                    e.setLeftChild(this);
                }else {
                    this.parentNode.addElement(e);
                }
                break;
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
            case numberFinal:{
                // An operand after an operator fills its right slot, replacing any right child
                // already there.
                this.setRightChild(e);
                break;
            }
            case function:
            case formField:
            case userField:{
                this.setRightChild(e);
                break;
            }
            case bracket:{
                // A start bracket becomes the right operand; an end bracket belongs to an
                // enclosing start bracket and so is forwarded upward, failing when there is no
                // parent.
                if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
                    this.setRightChild(e);
                }else if(this.parentNode == null){
                    success = false;
                    errorMsg = this.toString() + " "+ResourceUtil.getString("workflow.branchValidate.11");
                    return;
                }else {
                    this.parentNode.addElement(e);
                }
                break;
            }
            }
            break;
        case string:
        case dateFinal:
        case dateTimeFinal:
        case systemvar:
        case numberFinal:{
            switch(e.getType()){
            case operator:{
                // An operand followed by a binary operator: at the top, e becomes the parent;
                // under an operator, e is handed to that operator so the priority rules apply;
                // inside a bracket, e replaces the operand as the bracket's inner expression and
                // takes the operand as its left.
                if(e.getOperator().isFlag()){//双目运算符
                    if(this.parentNode == null){
                        e.setLeftChild(this);
                    }else {
                        switch(this.parentNode.getType()){
                        case operator:
                            this.parentNode.addElement(e);
                            break;
                        case bracket:
                            this.parentNode.setLeftChild(e);
                            e.setLeftChild(this);
                            break;
                        }
                        
                    }
                }else{//单目运算符不能跟在操作数之后
                    // A unary operator cannot follow an operand; the message shows the parent's
                    // text when there is one.
                    this.success = false;
                    this.errorMsg = (this.getParentNode() == null ? this.toString() : this.getParentNode().toString())+" "+
                        ResourceUtil.getString("workflow.branchValidate.14");
                    return;
                }
                break;
            }
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
            case numberFinal:{
                // Two operands in a row are rejected, and so is an operand followed by a start
                // bracket.
                success = false;
                errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                return;
            }
            case function:
            case formField:
            case userField:{
                success = false;
                errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                return;
            }
            case bracket:{
                // Only an end bracket may follow an operand, and it is forwarded upward to find
                // the start bracket it closes.
                if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
                    success = false;
                    errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                    return;
                }else if(this.parentNode == null){
                    success = false;
                    errorMsg = this.toString() + " "+ResourceUtil.getString("workflow.branchValidate.11");
                    return;
                }else {
                    this.parentNode.addElement(e);
                }
                break;
            }
            }
            break;
        }
        // Functions, form fields and user fields follow the same rules as the literal operands
        // above.
        case function:
        case formField:
        case userField:{
            switch(e.getType()){
            case operator:{
                if(e.getOperator().isFlag()){//双目运算符
                    if(this.parentNode == null){
                        e.setLeftChild(this);
                    }else {
                        switch(this.parentNode.getType()){
                        case operator:
                            this.parentNode.addElement(e);
                            break;
                        case bracket:
                            this.parentNode.setLeftChild(e);
                            e.setLeftChild(this);
                            break;
                        }
                        
                    }
                }else{//单目运算符不能跟在操作数之后
                    this.success = false;
                    this.errorMsg = (this.getParentNode() == null ? this.toString() : this.getParentNode().toString())+" "+
                        ResourceUtil.getString("workflow.branchValidate.14");
                    return;
                }
                break;
            }
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
            case numberFinal:{
                success = false;
                errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                return;
                
            }
            case function:
            case formField:
            case userField:{
                success = false;
                errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                return;
            }
            case bracket:{
                if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
                    success = false;
                    errorMsg = this.toString() + "    " +ResourceUtil.getString("workflow.branchValidate.15");
                    return;
                }else if(this.parentNode == null){
                    success = false;
                    errorMsg = this.toString() + " "+ResourceUtil.getString("workflow.branchValidate.11");
                    return;
                }else {
                    this.parentNode.addElement(e);
                }
                break;
            }
            }
            break;
        }
        case bracket:{
            switch(e.getType()){
            case operator:{
                // An operator after a closing bracket is forwarded to the parent, which for an end
                // bracket is the start bracket that owns it.
                if(this.getBracket().equals(ExpressionElementBracket.endBracket)){
                    if(this.parentNode == null){
                        success = false;
                        errorMsg = this.toString() + " "+ResourceUtil.getString("workflow.branchValidate.11");
                        return;
                    }else {
                        this.parentNode.addElement(e);
                    }
                }else{
                    // In a start bracket with no inner yet, the operator becomes the inner
                    // expression; with an inner but no closing bracket, e takes the inner as its
                    // left and becomes the new inner; once closed, the whole bracket becomes e's
                    // left operand at the top, or e goes up to the parent.
                    if(this.getLeftChild() == null){//括号内以运算符开头
                        this.setLeftChild(e);
                    }else if(this.getRightChild() == null){
                        e.setLeftChild(this.getLeftChild());
                        this.setLeftChild(e);
                    }else if(this.parentNode == null){
                        e.setLeftChild(this);
                    }else {
                        this.parentNode.addElement(e);
                    }
                }
                break;
            }
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
            case numberFinal:{
                // Only a start bracket accepts an operand, as its inner expression; an operand
                // after a closing bracket is an error.
                if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
                    this.setLeftChild(e);
                }else{
                    this.success = false;
                    this.errorMsg = (this.getParentNode() == null ? this.toString() : this.getParentNode().toString())+" "+ResourceUtil.getString("workflow.branchValidate.14");
                    return;
                }
                break;
            }
            case function:
            case formField:
            case userField:{
                if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
                    this.setLeftChild(e);
                }else{
                    this.success = false;
                    this.errorMsg = (this.getParentNode() == null ? this.toString() : this.getParentNode().toString())+" "+ResourceUtil.getString("workflow.branchValidate.14");
                    return;
                }
                break;
            }
            case bracket:{
                // Inside a start bracket, a new start bracket nests as the inner expression, and
                // an end bracket closes this bracket if still open or else goes up to close an
                // outer one. After an end bracket, a start bracket is an error and another end
                // bracket is forwarded upward.
                if(this.getBracket().equals(ExpressionElementBracket.startBracket)){
                    
                    if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
                        this.setLeftChild(e);
                    }else if(this.rightChild == null){
                        this.setRightChild(e);
                    }else if(this.parentNode == null){
                        this.success = false;
                        this.errorMsg = this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
                        return;
                    }else {
                        this.parentNode.addElement(e);
                    }
                }else{
                    if(e.getBracket().equals(ExpressionElementBracket.startBracket)){
                        this.success = false;
                        this.errorMsg = this.toString()+" "+ResourceUtil.getString("workflow.branchValidate.15");
                        return;
                    }else if(this.parentNode == null){
                        this.success = false;
                        this.errorMsg = this.toString()+"    "+ResourceUtil.getString("workflow.branchValidate.11");
                        return;
                    }else {
                        this.parentNode.addElement(e);
                    }
                }
                break;
            }
            }
            break;
        }
        }
    }
    
    /**
     * Renders the subtree with operators padded by single spaces, e.g. 'a + b'; a unary operator
     * gives a leading space because its left side is empty, and a start bracket prints its own
     * text, its inner text and its closing bracket's text. This text is also the key of the thread
     * map used by parseValueType and validate.
     */
    @Override
    public String toString(){
        switch(this.getType()){
        
        case operator:
            
            return (this.leftChild != null ? this.leftChild.toString() : "") + 
                " " + this.value + " " + (this.rightChild != null ? this.rightChild.toString() : "");            
        case string:
        case dateFinal:
        case dateTimeFinal:
        case systemvar:
        case numberFinal:{
            return this.value;
        }
        case function:
        case formField:
        case userField:
            return this.value;
        case bracket:
            if(this.bracket.equals(ExpressionElementBracket.startBracket))
                return value + (this.leftChild != null ? this.leftChild.toString() : "") + 
                    (this.rightChild != null ? this.rightChild.toString() : "");
            else {
                return this.value;
            }
        default:
            return "";
        }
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
    
    /**
     * @param value 元素值
     * @param fb 表单对象
     * @param ofb 老表单对象
     */
    public void setValue(String value, FormBean fb, FormBean ofb)throws BusinessException {
        // Must be called after setType, because the field bean is looked up and stored only when
        // the type is already formField.
        this.setValue(value);
        if(this.getType() == ExpressionElementType.formField){
            FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(value, fb, ofb, false);
            this.putExtraAttr(PARAM_FIELD_BEAN, ffb);
        }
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
    public void setLeftChild(ExpressionElement leftChild) {
        // Links both ways; passing null clears the slot but leaves the former child's parentNode
        // unchanged.
        this.leftChild = leftChild;
        if(leftChild != null)
            leftChild.setParentNode(this);
    }
    public ExpressionElement getRightChild() {
        return rightChild;
    }
    public void setRightChild(ExpressionElement rightChild) {
        // Same two-way linking as setLeftChild, used by addElement for operands, closing brackets
        // and nested operators.
        this.rightChild = rightChild;
        if(rightChild != null)
            rightChild.setParentNode(this);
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

    public String getFormulaComponentType() {
        return this.formulaComponentType;
    }
    
    public String getFormulaType() {
        return this.formulaType;
    }
}
