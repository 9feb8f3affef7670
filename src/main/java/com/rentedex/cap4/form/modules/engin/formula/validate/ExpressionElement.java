/*
 * Models a parsed formula as a binary tree of ExpressionElement nodes, and checks, types, rewrites
 * and renders that tree. A caller feeds tokens into addElement one at a time. addElement places
 * each operator by comparing priorities and links nodes through leftChild, rightChild and
 * parentNode; a start bracket holds its contents as left child and its closing bracket as right
 * child. parseValueType infers value types bottom-up and caches each child's type in a per-thread
 * map under "EXPRESSION_VALUE_TYPE", keyed by the child's toString text, and validate reads that
 * map back before inferring again. validate, validate4BizRedirect, replaceFieldWithValue and
 * translateFormula each recurse over the same tree, and problems are recorded on the node as
 * success and errorMsg.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 解析后的公式对象，可以是字符串常量或是变量
 *
 */
public class ExpressionElement extends BasePO {
    private static final long serialVersionUID = -8171032927182294821L;
	/**
	 * Kind of node. Nearly every method switches on it, so it must be set before setValue or
	 * addElement is used on this node.
	 */
	private ExpressionElementType type;
    /**
     * Raw token text: an operator's symbol, a literal, a field reference or a whole function call
     * with its argument list. toString and several error messages print it as it stands.
     */
    private String value;
    /**
     * Preset type for leaf nodes. parseValueType returns it unchanged for literals, variables,
     * fields and functions, and for a bracket whose group is empty.
     */
    private ExpressionElementValueType valueType;
    
    private ExpressionElementOperator operator;
    /**
     * Whether a bracket node opens or closes a group; only read when type is bracket.
     */
    private ExpressionElementBracket bracket;
    /**
     * For an operator these are the operands, and a unary operator (isFlag false) uses only
     * rightChild. For a start bracket, leftChild is the group's content and rightChild is its
     * closing bracket node.
     */
    private ExpressionElement leftChild;
    private ExpressionElement rightChild;
    /**
     * Back-link kept in step by setLeftChild and setRightChild. addElement climbs it to hand a
     * token to an enclosing node, and error messages use the parent's text for context.
     */
    private ExpressionElement parentNode;
    /**
     * Starts true. addElement, parseValueType and validate only ever set it to false. Once it is
     * false, addElement ignores any further tokens given to this node.
     */
    private boolean success = true;
    private String errorMsg;
    /**
     * Copied from the constructor. parseValueType reads formulaType from here, while the validate
     * overloads use their own parameters of the same names instead.
     */
    private String formulaComponentType;
    private String  formulaType;
    /**
     * Key under which a form-field node's FormFieldBean is stored among the node's extra
     * attributes. The setValue overloads write it, and the validation methods read it and skip a
     * check or fall back when it is absent.
     */
    public final static String  PARAM_FIELD_BEAN = "PARAM_FIELD_BEAN";
    /**
     * Finds "{a" followed by at least four digits and a dot, so it matches inside "{a0001.x}" but
     * not inside "{a12.x}". The b pattern is the same with "b". validate uses both patterns to see
     * which prefix each side of a comparison refers to.
     */
    private Pattern aPatternValidate = Pattern.compile("\\{a\\d{4,}\\.");
    private Pattern bPatternValidate = Pattern.compile("\\{b\\d{4,}\\.");
    
    /**
     * Only the two formula kinds are set here. Type, value, operator or bracket, and the links are
     * all filled in afterwards through the setters.
     */
    public ExpressionElement(String formulaComponentType,  String formulaType){
    	this.formulaComponentType = formulaComponentType;
    	this.formulaType = formulaType;
    }
    
    /**
     * Infers the value type of this subtree, children first, and sets success and errorMsg on this
     * node when operand types clash. Suppose an operator is missing a required child. Each case's
     * guard then fails and control falls through the following cases to the break, so null is
     * returned. Bracket and leaf nodes return a type without any checks.
     */
    public ExpressionElementValueType parseValueType() {
        ExpressionElementValueType result = null;
        ExpressionElementValueType leftValueType = null;
        ExpressionElementValueType rightValueType = null;
        
        // The per-thread map is created on first use and left in the thread context. Later
        // validate calls on the same thread can then take cached child types instead of walking
        // the subtree again.
        @SuppressWarnings("unchecked")
		Map<String, ExpressionElementValueType> valueTypeMap = (Map<String, ExpressionElementValueType>) AppContext.getThreadContext("EXPRESSION_VALUE_TYPE");
        if(valueTypeMap == null){
        	valueTypeMap = new HashMap<String, ExpressionElementValueType>();
        	AppContext.putThreadContext("EXPRESSION_VALUE_TYPE", valueTypeMap);
        }
        
        // Both children are typed before this node, and each result is cached under the child's
        // toString text. Two identical subexpressions therefore share one entry.
        if (leftChild != null){
            leftValueType = leftChild.parseValueType();
            valueTypeMap.put(leftChild.toString(), leftValueType);
        }
        if (rightChild != null){
        	rightValueType = rightChild.parseValueType();
        	valueTypeMap.put(rightChild.toString(), rightValueType);
        }
        
        switch (getType()){
            case operator:
                boolean left, right;
                boolean formulaTypeBoolean, nodeBoolean1, nodeBoolean2 ;
                switch (operator){
                    // Plus doubles as concatenation. A string on either side makes the result a
                    // string before any date handling is looked at; for example, a string field
                    // plus 5 yields stringValue with no error.
                    case plus:
                        
                        if(leftChild!=null&&rightChild!=null){
                            if((ExpressionElementValueType.stringValue.equals(leftValueType) 
                                    || ExpressionElementValueType.stringValue.equals(rightValueType))){ 
                                 return ExpressionElementValueType.stringValue; 
                            };
                           
                            // In a text formula the result stays a string. Two date or date-time
                            // operands are still flagged as an error here.
                            if("formulaType_varchar".equals(formulaType)) {
                            	if(leftValueType !=null &&leftValueType.isDateOrDateTimeType() && rightValueType!=null && rightValueType.isDateOrDateTimeType()){ // 日期变量（视为没返回值）+ 日期变量（取值后变量为日期）  之间是加号                          	
                            		success = false;
                            		errorMsg = ResourceUtil.getString("form.formual.validate.error.label1");
                            	}           
                                return ExpressionElementValueType.stringValue;
                            } else {                                                       
                                // This applies to the four condition formula kinds. A date on
                                // either side makes the sum a date, and two dates together also
                                // yield date but with an error. Any other plus, including one
                                // outside these kinds, is numeric: number plus number gives
                                // numberValue.
                                formulaTypeBoolean =  ("conditionType_sql".equals(formulaType) || "conditionType_hign_auth".equals(formulaType) || "conditionType_BizCheck".equals(formulaType) || "conditionType_noFunction".equals(formulaType)) ;
                                nodeBoolean1 = ((null!=leftValueType && leftValueType.isDateOrDateTimeType()) || (null!=rightValueType && rightValueType.isDateOrDateTimeType()));// 一边是日期变量（视为没返回值）                         
                                nodeBoolean2 =  (null!=leftValueType && leftValueType.isDateOrDateTimeType() && null != rightValueType && rightValueType.isDateOrDateTimeType());// 另外一边也是日期变量（取值后变量为日期）
                              
                                if(formulaTypeBoolean && nodeBoolean1){  //日期类型时返回日期
                                	if(nodeBoolean2){//日期 加法  必须有函数                               	
                                		success = false;
                                		errorMsg = ResourceUtil.getString("form.formual.validate.error.label2");
                                	}                                   
                                    return ExpressionElementValueType.date;
                                }else{
                                	return ExpressionElementValueType.numberValue;
                                }
                            }
                                                    
                        }
                    // Arithmetic needs two numeric operands. Each failing side overwrites
                    // errorMsg, so when both sides are wrong only the right-hand message remains.
                    // numberValue is returned regardless, so that parent nodes can go on checking.
                    case minus:
                    case multiplication:
                    case division:
                        if(leftChild!=null&&rightChild!=null){
                            if((operator != ExpressionElementOperator.plus) 
                                    && (ExpressionElementValueType.stringValue.equals(leftValueType) 
                                            || ExpressionElementValueType.stringValue.equals(rightValueType))){
                            	success = false;
                            	errorMsg = ResourceUtil.getString("form.formual.validate.error.label3");
                            	
                            }
                            left = ExpressionElementValueType.numberValue.equals(leftValueType);
                            right = ExpressionElementValueType.numberValue.equals(rightValueType);                         
                            if (!left){
                            	success = false;
                            	errorMsg = ResourceUtil.getString("workflow.branchValidate.46", leftChild.toString());  
                            }
                            if (!right) {
                            	success = false;
                            	errorMsg = ResourceUtil.getString("workflow.branchValidate.46", rightChild.toString());
                            }
                            return ExpressionElementValueType.numberValue;
                        }
                    // A comparison yields booleanValue. It is accepted when the right side is
                    // nullValue, both sides are dates or date-times, both types are equal, or a
                    // numeric form field or function meets a string user field. Otherwise both
                    // operands' texts go into the message. For example, a date field against a
                    // date-time constant passes, while a number field against a string constant
                    // fails.
                    case greaterThan:
                    case greaterThanOrEqual:
                    case lessThan:
                    case lessThanOrEqual:
                    case equal:
                    case equalSingle:
                    case notEqual:
                        if (leftChild!=null&&rightChild!=null){
                            if (!(rightValueType == ExpressionElementValueType.nullValue) && !(null!=leftValueType && leftValueType.isDateOrDateTimeType() && null != rightValueType && rightValueType.isDateOrDateTimeType()) 
                                    && !(leftValueType == rightValueType)
                                    && !((leftChild.getType() ==ExpressionElementType.formField || leftChild.getType() ==ExpressionElementType.function)
                                            && rightChild.getType() == ExpressionElementType.userField
                                            && ExpressionElementValueType.numberValue == leftValueType
                                            && ExpressionElementValueType.stringValue == rightValueType)
                                    ){
                            	success = false;
                            	errorMsg = ResourceUtil.getString("form.formual.validate.error.label4" ,leftChild.toString(), rightChild.toString());
                              
                            }
                            return ExpressionElementValueType.booleanValue;
                        }
                    // Logical operators require booleans on both sides. As with arithmetic, the
                    // right-hand message wins when both sides fail.
                    case and:
                    case or:
                    case xor:
                        if (leftChild!=null&&rightChild!=null){
                            left = ExpressionElementValueType.booleanValue.equals(leftValueType);
                            right = ExpressionElementValueType.booleanValue.equals(rightValueType);
                            if (!left) {
                                success = false;
                            	errorMsg=  ResourceUtil.getString("workflow.branchValidate.22", leftChild.toString());
                            }
                            if (!right){
                            	
                            	success = false;
                            	errorMsg=  ResourceUtil.getString("workflow.branchValidate.22",rightChild.toString());
                            }
                            return ExpressionElementValueType.booleanValue;
                        }
                    // Unary not has only a right operand. Its message joins this node's whole text
                    // with the operand's text.
                    case not:
                        if (rightChild!=null){
                            right = ExpressionElementValueType.booleanValue.equals(rightValueType);
                            if (!right){
                            	success = false;
                            	errorMsg=  ResourceUtil.getString("workflow.branchValidate.48", this.toString())+",    "+ResourceUtil.getString("workflow.branchValidate.22",rightChild.toString());
                            }
                            return ExpressionElementValueType.booleanValue;
                        }
                }
                break;
            case string:
                return valueType;
            case dateFinal:
            case dateTimeFinal:
            	return valueType;
            case systemvar:
                return valueType;
            case numberFinal:
                return valueType;
            case function:
                return valueType;
            case formField:
                return valueType;
            case userField:
                return valueType;
            // A bracket takes the type of its contents, which sit in leftChild.
            case bracket:
                if (leftChild != null){
                    return leftValueType;
                }
                return valueType;
        }
        // Reached only from the operator branch when no case returned, which gives callers a null
        // type.
        return result;
    }
    
    /**
     * For each binary comparison of a form field against a string constant, the string is checked
     * as an ID list and then passed with the field bean to
     * validateMultiOrgValueIsMatch4BizRedirect, and all returned results are collected.
     * magicFields supplies the field bean when the node carries none. An operator with isFlag
     * false adds nothing, and its subtree is not visited.
     */
    public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb, Map<String, FormFieldBean> magicFields) throws BusinessException{
        
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();

        switch (getType()){
            case operator:
                // The local check covers only a form field on the left and a string on the right.
                // Both children are recursed into afterwards for every binary operator, so nested
                // comparisons are collected too.
                if (operator.isFlag() && leftChild!=null && rightChild!=null){
                    if(leftChild.getType() == ExpressionElementType.formField && rightChild.getType() == ExpressionElementType.string){
                        FormFieldBean fieldBean =(FormFieldBean) leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        if(fieldBean == null) {//pc魔方控件取不到如(部门、组织单元等)，需要id转换取表单字段
                        	// The fallback key is the left node's raw value text.
                        	fieldBean =  magicFields.get(leftChild.getValue());
                        }                       
                        if(fieldBean != null) {
                            String inputType = fieldBean.getFinalInputType();
                            //能获取到字段并是相应的枚举类型
                            BusinessEnums.RedirectFieldComEnum en= BusinessEnums.RedirectFieldComEnum.getEnumByKey(inputType);
                            // Only fields whose final input type maps to a RedirectFieldComEnum
                            // key are matched. Other field kinds add no results here, but their
                            // operator's children are still visited below.
                            if(en != null){
                                // The string must first pass validateString4Ids with false as its
                                // second argument. A string that fails it adds no results.
                                if(FormulaFunctionUitl.validateString4Ids(rightChild.value,false)){                           

                                    list.addAll(FormulaFunctionUitl.validateMultiOrgValueIsMatch4BizRedirect(fb, fieldBean, en, rightChild.value));
                                 
                                }
                            }
                            
                        }
                   
                    }
                    list.addAll(leftChild.validate4BizRedirect(fb, magicFields));
                    list.addAll(rightChild.validate4BizRedirect(fb, magicFields));
                }
                break;
            case function:
                // Splits a call at the first "(". The name is the text before it, and the
                // parameters run up to the last character, which is dropped as the closing
                // bracket. For example, "f(x, y)" gives name "f" and parameters "x, y". A value
                // with no "(" is all name, with empty parameters.
                int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                }else{
                    functionName=value.substring(0,index);
                    paramString = value.substring(index+1,value.length()-1).trim();
                }
            
                // Each function's handler, looked up by name, runs its own import check on the raw
                // parameter text.
                list.addAll(FormulaFunctionUitl.getFunctionById(functionName).procValidateFormulaStr4BizImport(paramString, fb));
                
                break;
             // Brackets, fields and literals add nothing themselves, only through their children.
             default:
                if (leftChild!=null){
                    list.addAll(leftChild.validate4BizRedirect(fb, magicFields));
                }
                if (rightChild!=null){
                    list.addAll(rightChild.validate4BizRedirect(fb, magicFields));
                }
                break;
        }

        return list;
    }

    
      /**
       * Same walk as the overload above, but without a fallback map, so a form-field node that has
       * no stored FormFieldBean is skipped.
       */
      public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException{
        
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();

        
        switch (getType()){
            case operator:
                if (operator.isFlag() && leftChild!=null && rightChild!=null){
                    if(leftChild.getType()==ExpressionElementType.formField 
                            && rightChild.getType()==ExpressionElementType.string){// 字段==字符串
                        FormFieldBean fieldBean =(FormFieldBean) leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        if(fieldBean!= null){
                            String inputType = fieldBean.getFinalInputType();
                            //能获取到字段并是相应的枚举类型
                            BusinessEnums.RedirectFieldComEnum en=BusinessEnums.RedirectFieldComEnum.getEnumByKey(inputType);
                            if(en!=null){
                                if(FormulaFunctionUitl.validateString4Ids(rightChild.value,false)){                            
                                    list.addAll(FormulaFunctionUitl.validateMultiOrgValueIsMatch4BizRedirect(fb, fieldBean, en, rightChild.value));
                                    
                                }
                            }
                            
                        }
                    }
                    // Children are visited for every binary operator, even when the local check
                    // did not apply.
                    list.addAll(leftChild.validate4BizRedirect(fb));
                    list.addAll(rightChild.validate4BizRedirect(fb));
                }
                break;
            case function:
                int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                }else{
                    functionName=value.substring(0,index);
                    paramString = value.substring(index+1,value.length()-1).trim();
                }
            
                list.addAll(FormulaFunctionUitl.getFunctionById(functionName).procValidateFormulaStr4BizImport(paramString, fb));
                break;
            default:
                if (leftChild!=null){
                    list.addAll(leftChild.validate4BizRedirect(fb));
                }
                if (rightChild!=null){
                    list.addAll(rightChild.validate4BizRedirect(fb));
                }
                break;
        }

        return list;
    }
    
    /**
     * Looks up a translation template whose key is the fixed prefix plus the given suffix, filling
     * in the values in order. translateFormula passes an operator's enum name as the suffix.
     */
    private String getI18nString(String key,String... values) {
        return(ResourceUtil.getStringByParams("form.baseinfo.formula.validate.translate."+key,values));
    }

    /**
     * Substitutes runtime data into this subtree in place. User-field nodes have their value
     * rewritten, function nodes have their parameter text rewritten by the function's handler, and
     * operators and brackets just recurse. Form-field and literal nodes are left as they are, and
     * toString afterwards shows the new values.
     */
    public void replaceFieldWithValue(FormBean formBean, Map<String, Object> data) throws BusinessException{
        switch (getType()){
            case operator:
            case bracket:
                if (getLeftChild() != null) {
                    getLeftChild().replaceFieldWithValue(formBean, data);
                }
                if (getRightChild() != null) {
                    getRightChild().replaceFieldWithValue(formBean, data);
                }
                break;
            case function:
                int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                }else{
                    functionName=value.substring(0,index);
                    paramString = value.substring(index+1,value.length()-1).trim();
                }
            
                // The handler gets the raw parameters together with the form and the data map, and
                // returns the rewritten parameter text.
                String result = FormulaFunctionUitl.getFunctionById(functionName).replaceFieldWithValue(paramString, formBean, data);
                // The node keeps its call form with only the argument text replaced. For example,
                // "f(x)" with a handler result of "5" becomes "f(5)".
                value = functionName+"("+result+")";
                
                break;     
            case userField:
                // User-field text is replaced by ExpressionUtil using the form and the data map.
                value =  ExpressionUtil.replaceFieldWithValue(value, formBean, data);
                break;
            default:
                break;
        }
    }
    
    /**
     * Renders this subtree as localized, readable text. Binary operators need both children, and
     * unary not needs a right child, because each child's text is passed straight into the
     * operator's template.
     */
    public String translateFormula(FormBean formBean) throws BusinessException{
    	StringBuilder sb = new StringBuilder();
        switch (getType()){
            case operator:
                switch (operator){
                    case plus:
                    case minus:
                    case multiplication:
                    case division:
                    case greaterThan:
                    case greaterThanOrEqual:
                    case lessThan:
                    case lessThanOrEqual:
                    case equal:
                    case equalSingle:
                    case notEqual:
                    case and:
                    case or:
                    case xor:
                        sb.append(getI18nString(operator.name(),leftChild.translateFormula(formBean),rightChild.translateFormula(formBean)));
                        return sb.toString();
                    case not:
                        sb.append(getI18nString(operator.name(),rightChild.translateFormula(formBean)));
                        return sb.toString();
                }
                break;
            case string:
            	// The literal "null" shows as a localized null label, and a string containing "::"
            	// is resolved through getIdOrNameFromFormula. Any other string falls through into
            	// default.
            	if("null".equals(getValue())) {
            		return ResourceUtil.getString("form.formula.engin.null.label");
            	}
            	else if(getValue().contains("::")) {
            		return FormulaFunctionUitl.getIdOrNameFromFormula(getValue(), true); 
            	}            	
            // Literals, fields and variables are shown as their raw text escaped for HTML.
            default:
            	return Strings.toHTML(getValue());
            case function:
            	int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                } else {
                	functionName=value.substring(0,index);
                	paramString = value.substring(index+1,value.length()-1).trim();
                }
                
                // The function handler renders its own call from the raw parameter text and the
                // form.
                String s = FormulaFunctionUitl.getFunctionById(functionName).translateFormula(paramString, formBean);	
        		
        		sb.append(s);
				break;
            // A start bracket prints '【', then its translated contents, then its right child.
            // Through addElement that right child is the closing bracket node, which returns '】'.
            case bracket:
                if (ExpressionElementBracket.startBracket == bracket){
                	
                    sb.append('【').append(leftChild.translateFormula(formBean)).append(rightChild.translateFormula(formBean));
                    
                }else {
                	// A closing bracket renders as the closing mark on its own.
                	return "】";
                }
                break;
        }
        return sb.toString();
    }

   
    /**
     * 验证公式正确性
     * @throws BusinessException 
     */
    public boolean validate(FormBean formBean, FormBean oFormBean,String formulaComponentType, String formulaType) throws BusinessException{
        // Checks the tree top-down and stops at the first problem. The failing node sets success
        // and errorMsg, and each ancestor copies them from the child and returns false. The
        // boolean results of the child calls are ignored, since the parent reads the child's
        // success field instead. Nothing here sets success back to true, so a node that failed
        // stays failed on a later call.
        switch (getType()){
            case operator:
                if (operator.isFlag()){
                    // For a binary operator, a missing left operand is reported against the
                    // parent's text when there is a parent, while a missing right operand is
                    // reported against this node's own text.
                    if (leftChild == null){
                    	success = false;
                    	errorMsg = (parentNode ==null ? toString() : parentNode.toString())+ResourceUtil.getString("workflow.branchValidate.17");
                    	return false;
                    } else if (rightChild == null){                    	
                    	success = false;
                    	errorMsg = toString()+ResourceUtil.getString("workflow.branchValidate.14");
                    	return false;
                    } else {
                        // Left is checked before right, so only the first failure in left-to-right
                        // order is reported.
                        leftChild.validate(formBean, oFormBean,formulaComponentType, formulaType);                      	
                        if (!leftChild.success){
                        	success = leftChild.isSuccess();
                        	errorMsg = leftChild.getErrorMsg();
                        	return false;
                        }
                        rightChild.validate(formBean,oFormBean,formulaComponentType, formulaType);
                        if (!rightChild.success){
                        	success = rightChild.isSuccess();
                        	errorMsg = rightChild.getErrorMsg();
                        	return false;
                        }
                        ExpressionElementValueType leftType = null, rightType = null;
                        
                        // Child types come from the per-thread cache filled by parseValueType. If
                        // an entry is missing, or there is no map at all, the child's type is
                        // inferred now, which also fills the cache.
                        @SuppressWarnings("unchecked")
						Map<String, ExpressionElementValueType> valueTypeMap = (Map<String, ExpressionElementValueType>) AppContext.getThreadContext("EXPRESSION_VALUE_TYPE");
                        if(valueTypeMap != null ){
                        	leftType = valueTypeMap.get(leftChild.toString());
                        	rightType = valueTypeMap.get(rightChild.toString());
                        }
                        
                        if(leftType == null){
                        	leftType = leftChild.parseValueType();
                        }
                        if(rightType == null){
                        	rightType = rightChild.parseValueType();
                        }
                        
                        /*
                         * 同一个表单  同一张表，取A、取B才能生效。
                         * */
                        if("conditionType_sql".equals(formulaType) || "conditionType_noFunction".equals(formulaType)) {
                        	// The SQL and no-function condition kinds add prefix and table rules.
                        	// A condition operator may not compare a form field matching the a
                        	// pattern with a side that has no b-pattern match, in either order.
                        	// For example, "{a0001.x}" against a constant is rejected, while
                        	// against a side containing "{b0001.y}" it passes.
                        	if(operator.isConditionType() &&
                        			((leftChild.getType() == ExpressionElementType.formField && aPatternValidate.matcher(leftChild.toString()).find() && !bPatternValidate.matcher(rightChild.toString()).find()) 
                        			|| (!bPatternValidate.matcher(leftChild.toString()).find() && aPatternValidate.matcher(rightChild.toString()).find() && rightChild.getType() == ExpressionElementType.formField))) {
	                        	success = false;
	                        	errorMsg = ResourceUtil.getString("form.formula.validate.field.not.only.a");
	                        	return false;
                        	}
                        	
                        	// A user field on the left passes this rule only when at least one
                        	// side is numeric.
                        	if(leftChild.getType() == ExpressionElementType.userField && leftType!=ExpressionElementValueType.numberValue && rightType!=ExpressionElementValueType.numberValue) {
                        		success = false;
                        		errorMsg = ResourceUtil.getString("form.formual.validate.error.label5",getValue());
                        		return false;
                        	}
                        
                        	// 主子表加减法
                        	if((leftChild.getType() == ExpressionElementType.formField) && ( rightChild.getType() == ExpressionElementType.formField)
                        		&&	bPatternValidate.matcher(leftChild.toString()).find() 
                        			&& bPatternValidate.matcher(rightChild.toString()).find()) {
                        		// The table rule applies when both sides are b-pattern form
                        		// fields. If both beans are known and neither is a master field,
                        		// the two must share the same owner table. Master fields, or
                        		// fields with no stored bean, skip this check.
                        		FormFieldBean leftFormFieldBean = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		FormFieldBean rightFormFieldBean = (FormFieldBean)rightChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		if(leftFormFieldBean !=null && !leftFormFieldBean.isMasterField() && rightFormFieldBean != null && !rightFormFieldBean.isMasterField()){ // 左右字段  都是子表的情况下 表名必须相等
                        			if(!leftFormFieldBean.getOwnerTableName().equals(rightFormFieldBean.getOwnerTableName())) {
                        				success = false;
                        				errorMsg = leftChild.toString() +ResourceUtil.getString("form.formula.validate.field.and") + rightChild.toString() + ResourceUtil.getString("form.formula.validate.field.not.same.table");
                        				return false;
                        			}
                        		}
                        	
                        	} 
                        }
                        // 只判断单选、下拉框是否能赋值
                        if("componentType_condition".equals(formulaComponentType)){
                        	// For condition components, a radio or select form field on the left
                        	// may only be compared with a form field or a user field. Its stored
                        	// bean is non-null here by the guard.
                        	if(ExpressionElementType.formField == leftChild.getType() && leftChild.getExtraAttr(PARAM_FIELD_BEAN)!=null && ExpressionElementType.formField != rightChild.getType() && ExpressionElementType.userField != rightChild.getType()){// 左边的值不是字段 右边不是字段的ID   不能给单选下拉框赋值  左字段，子表
                        		FormFieldBean ffb = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		FormFieldComEnum fcb = FormFieldComEnum.getEnumByKey(ffb.getFinalInputType());
                        		if(fcb == FormFieldComEnum.RADIO || fcb == FormFieldComEnum.SELECT){
                        			success = false;
                        			errorMsg =  ResourceUtil.getString("form.formual.validate.error.label6",leftChild.toString());
                        			return false;
                        		}
                        	}
                        	
                        	//部分系统变量不支持equalSingle操作符
                        	
                        	if(((rightChild.getType() == ExpressionElementType.systemvar) || ( leftChild.getType() == ExpressionElementType.systemvar))
                         		   && (operator == ExpressionElementOperator.equalSingle)){
                        		// equalSingle is refused when either side names a listed system
                        		// variable. Both sides' values are looked up by text, with the
                        		// first and last characters removed when the value is longer than
                        		// one character, so "{x}" is looked up as "x".
                        		List list = (List) FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("item");	
                        		FormulaEnums.FormulaVar right = FormulaEnums.FormulaVar.getEnumByText( rightChild.getValue().length() <=1 ?  rightChild.getValue() : rightChild.getValue().substring(1, rightChild.getValue().length()-1) );
                        		FormulaEnums.FormulaVar left = FormulaEnums.FormulaVar.getEnumByText( leftChild.getValue().length() <=1 ?  leftChild.getValue() : leftChild.getValue().substring(1, leftChild.getValue().length()-1) );
                        		if(list.contains(right) || list.contains(left)){
                        			success = false;
                        			errorMsg =  ResourceUtil.getString("form.formulavar.error.label", FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("text"));
                        			return false;
                        		}
                        	}
                      		                      
                        }
                        
                        // Final type agreement. A null right side is allowed only with equal,
                        // notEqual or equalSingle. Otherwise the pair passes if the formula is a
                        // text formula, both sides are dates or date-times, both types match, or a
                        // numeric field or function meets a string user field. Any other pair
                        // fails, and the message includes the operator's symbol.
                        if (rightType == ExpressionElementValueType.nullValue){
                            if (operator == ExpressionElementOperator.equal||operator == ExpressionElementOperator.notEqual||operator == ExpressionElementOperator.equalSingle){
                                
                            } else {
                            	success = false;
                            	errorMsg = ResourceUtil.getString("form.formual.validate.error.label7",getValue());
                            	return false;
                            }

                        }else if (("formulaType_varchar").equals(formulaType) || 
                              (rightType.isDateOrDateTimeType() && leftType.isDateOrDateTimeType()) || 
                                rightType.equals(leftType) || 
                                ((leftChild.getType() ==ExpressionElementType.formField || leftChild.getType()==ExpressionElementType.function) 
                                        && rightChild.getType() == ExpressionElementType.userField 
                                        && ExpressionElementValueType.numberValue == leftType
                                        && ExpressionElementValueType.stringValue == rightType
                                        )){
                            // 左右类型一致  或者字段和系统变量匹配
                        }else{
                            success = false;
                        	errorMsg = toString()+" "+ResourceUtil.getString("form.formula.validate.field.operators")+ " " +getValue()+" "+ResourceUtil.getString("form.formula.validate.field.type.different");
                        	return false;
                        }
                    }
                } else {
                    // A unary operator needs only its right operand, which is validated and
                    // propagated the same way.
                    if (rightChild == null){
                        success = false;
                        errorMsg = (parentNode ==null ? toString() : parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.14");
                        return false;
                    } else {
                        rightChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                        if (!rightChild.success){
                        	success = rightChild.isSuccess();
                        	errorMsg = rightChild.getErrorMsg();
                        	return false;
                        }
                    }
                }
                break;
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
                break;
            case numberFinal:
                // A zero literal such as "0", "000" or "0.00" is rejected only as the divisor of a
                // division. As a dividend, or anywhere else, it is accepted.
                if (value.matches("^0+(\\.0+)?$")
                    &&parentNode!=null&&parentNode.getRightChild().equals(this)
                    &&ExpressionElementOperator.division.equals(parentNode.getOperator())){
                	success = false;
                	errorMsg = ResourceUtil.getString("workflow.branchValidate.42");
                	return false;
                }
                break;
            case function:
            	int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                } else {
	                functionName=value.substring(0,index);
	                paramString = value.substring(index+1,value.length()-1).trim();
                }
            
                // The function's handler validates its raw parameter text against both forms, and
                // nothing it returns is checked here.
                FormulaFunctionUitl.getFunctionById(functionName).validate(paramString, formBean,oFormBean, formulaComponentType, formulaType);
                break;
            case formField:
            	// A field reference must be resolved by isFormField against both forms.
            	if(!FormulaFunctionUitl.isFormField(value, formBean, oFormBean, true)){
            		errorMsg =ResourceUtil.getString("workflow.branchValidate.16") +": "+ value;
            	    success = false;
            	    return false;
            	}
                break;
            case userField:
                if(!FormulaFunctionUitl.isSysVarOrUserField(value, true, formBean,true)){
                	errorMsg = ResourceUtil.getString("workflow.branchValidate.16") +": "+ value;
                    success = false;
                    return false;
                }
                break;
            case bracket:
            	// A closing bracket passes on its own. A start bracket needs both its contents
            	// (left) and its closing bracket (right), and then validates each of them in that
            	// order.
            	if(ExpressionElementBracket.endBracket.equals(bracket)) {// 右括号不验证
            		return true;
            	}
                if (leftChild==null){
                    success = false;
                    errorMsg = (parentNode ==null ? toString() : parentNode.toString())+ResourceUtil.getString("workflow.branchValidate.47");
                    return false;
                } else if (rightChild==null){
                    success = false;
                    errorMsg = (parentNode ==null ? toString() : parentNode.toString())+ResourceUtil.getString("workflow.branchValidate.11");
                    return false;
                } else {
                    leftChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                    if (!leftChild.success){
                    	success = leftChild.isSuccess();
                    	errorMsg = leftChild.getErrorMsg();
                    	return false;
                    }
                    rightChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                    if (!rightChild.success){
                    	success = rightChild.isSuccess();
                    	errorMsg = rightChild.getErrorMsg();
                    	return false;
                    }
                }
                break;
        }
        
        return true;
    }
    
    /**
     * 验证公式正确性
     * @throws BusinessException 
     */
    public boolean validate(FormBean formBean, Map<String, FormFieldBean> oFormBean,String formulaComponentType, String formulaType) throws BusinessException{
        // Same checks as the FormBean overload, except that the second form is a map of field
        // beans keyed by field reference without braces. That map is used when a form field cannot
        // be found in formBean.
        switch (getType()){
            case operator:
                if (operator.isFlag()){
                    if (leftChild==null){
                    	success = false;
                    	errorMsg = (parentNode ==null ? toString() : parentNode.toString()) +ResourceUtil.getString("workflow.branchValidate.17");
                    	return false;
                    } else if (rightChild==null){
                    	success = false;
                    	errorMsg = toString()+ResourceUtil.getString("workflow.branchValidate.14");
                    	return false;
                    } else {
                        leftChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                    	if (!leftChild.success){
                        	success = leftChild.isSuccess();
                        	errorMsg = leftChild.getErrorMsg();
                        	return false;
                        }
                    	rightChild.validate(formBean,oFormBean,formulaComponentType, formulaType);
                        if (!rightChild.success){
                        	success = rightChild.isSuccess();
                        	errorMsg = rightChild.getErrorMsg();
                        	return false;
                        }
                        ExpressionElementValueType leftType = null, rightType = null;
                        
                        @SuppressWarnings("unchecked")
						Map<String, ExpressionElementValueType> valueTypeMap = (Map<String, ExpressionElementValueType>) AppContext.getThreadContext("EXPRESSION_VALUE_TYPE");
                        if(valueTypeMap != null ){
                        	leftType = valueTypeMap.get(leftChild.toString());
                        	rightType = valueTypeMap.get(rightChild.toString());
                        }
                        
                        if(leftType == null){
                        	leftType = leftChild.parseValueType();
                        }
                        if(rightType == null){
                        	rightType = rightChild.parseValueType();
                        }
                        
                        /*
                         * 同一个表单  同一张表，取A、取B才能生效。
                         * */
                        if("conditionType_sql".equals(formulaType) || "conditionType_noFunction".equals(formulaType)) {
                        	if(operator.isConditionType() &&
                        			((leftChild.getType() == ExpressionElementType.formField && aPatternValidate.matcher(leftChild.toString()).find() && !bPatternValidate.matcher(rightChild.toString()).find()) 
                        			|| (!bPatternValidate.matcher(leftChild.toString()).find() && aPatternValidate.matcher(rightChild.toString()).find() && rightChild.getType() == ExpressionElementType.formField))) {
                        		
	                        	success = false;
	                        	errorMsg = ResourceUtil.getString("form.formula.validate.field.not.only.a");
	                        	return false;
                        	}
                        	
                        	if(leftChild.getType() == ExpressionElementType.userField && leftType!=ExpressionElementValueType.numberValue && rightType!=ExpressionElementValueType.numberValue) {
                        		success = false;
                        		errorMsg = ResourceUtil.getString("form.formual.validate.error.label5",getValue());
                        		return false;
                        	}
                        
                        	// 主子表加减法
                        	if((leftChild.getType() == ExpressionElementType.formField) && ( rightChild.getType() == ExpressionElementType.formField)
                        		&&	bPatternValidate.matcher(leftChild.toString()).find() 
                        			&& bPatternValidate.matcher(rightChild.toString()).find()) {
                        		FormFieldBean leftFormFieldBean = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		FormFieldBean rightFormFieldBean = (FormFieldBean)rightChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		if(leftFormFieldBean !=null && !leftFormFieldBean.isMasterField() && rightFormFieldBean != null && !rightFormFieldBean.isMasterField()){ // 左右字段  都是子表的情况下 表名必须相等
                        			if(!leftFormFieldBean.getOwnerTableName().equals(rightFormFieldBean.getOwnerTableName())) {
                        				success = false;
                        				errorMsg = leftChild.toString() +ResourceUtil.getString("form.formula.validate.field.and") + rightChild.toString() + ResourceUtil.getString("form.formula.validate.field.not.same.table");
                        				return false;
                        			}
                        		}
                        	
                        	}
                        }
                        
                        // 只判断单选、下拉框是否能赋值
                        if("componentType_condition".equals(formulaComponentType)){
                        	
                        	// The conditions are the same as in the other overload, only tested in
                        	// a different order.
                        	if(leftChild.getType() == ExpressionElementType.formField && rightChild.getType() != ExpressionElementType.formField  && leftChild.getExtraAttr(PARAM_FIELD_BEAN)!=null && ExpressionElementType.userField != rightChild.getType()){// 左边的值不是字段 右边不是字段的ID   不能给单选下拉框赋值  左字段，子表
                        		FormFieldBean ffb = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
                        		FormFieldComEnum fcb = FormFieldComEnum.getEnumByKey(ffb.getFinalInputType());
                        		if(fcb == FormFieldComEnum.RADIO || fcb == FormFieldComEnum.SELECT){
                        			success = false;
                        			errorMsg =  ResourceUtil.getString("form.formual.validate.error.label6",leftChild.toString());
                        			return false;
                        		}
                        	}
                        	
                        	//部分系统变量不支持equalSingle操作符
                        	
                        	if(((rightChild.getType() == ExpressionElementType.systemvar) || ( leftChild.getType() == ExpressionElementType.systemvar))
                       		   && (operator == ExpressionElementOperator.equalSingle)){
                      		List list = (List) FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("item");	
                      		FormulaEnums.FormulaVar right = FormulaEnums.FormulaVar.getEnumByText( rightChild.getValue().length() <=1 ?  rightChild.getValue() : rightChild.getValue().substring(1, rightChild.getValue().length()-1) );
                      		FormulaEnums.FormulaVar left = FormulaEnums.FormulaVar.getEnumByText( leftChild.getValue().length() <=1 ?  leftChild.getValue() : leftChild.getValue().substring(1, leftChild.getValue().length()-1) );
                      		if(list.contains(right) || list.contains(left)){
                      			success = false;
                      			errorMsg =  ResourceUtil.getString("form.formulavar.error.label", FormulaEnums.FormulaVar.getSystemNotSportSingleEqual().get("text"));                                                         			
                      			return false;
		                      }
                        	}
                        
                        }
                        
                        if (rightType == ExpressionElementValueType.nullValue){
                        	if (operator == ExpressionElementOperator.equal
				                || operator == ExpressionElementOperator.notEqual
				                || operator == ExpressionElementOperator.equalSingle){
				                
					        }else {
					            success = false;
					            errorMsg = ResourceUtil.getString("form.formual.validate.error.label7",getValue());
					            return false;
					        }
                        }else if (("formulaType_varchar").equals(formulaType) || 
                                (rightType.isDateOrDateTimeType() && leftType.isDateOrDateTimeType()) || 
                                  rightType.equals(leftType) || 
                                  ((leftChild.getType() ==ExpressionElementType.formField || leftChild.getType()==ExpressionElementType.function) 
                                          && rightChild.getType() == ExpressionElementType.userField 
                                          && ExpressionElementValueType.numberValue == leftType
                                          && ExpressionElementValueType.stringValue == rightType
                                          )){
                              // 左右类型一致  或者字段和系统变量匹配
                          }else{
                              success = false;
                              errorMsg = toString()+" "+ResourceUtil.getString("form.formula.validate.field.operators")+ " " +getValue()+" "+ResourceUtil.getString("form.formula.validate.field.type.different");
                              return false;
                          }
                    }
                } else {
                    if (rightChild==null){
                        success = false;
                        errorMsg = (parentNode ==null ? toString() : parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.14");
                        return false;
                    } else {
                        rightChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                        if (!rightChild.success){
                        	success = rightChild.isSuccess();
                        	errorMsg = rightChild.getErrorMsg();
                        	return false;
                        }
                    }
                }
                break;
            case string:
            case dateFinal:
            case dateTimeFinal:
            case systemvar:
                break;
            case numberFinal:
                // 除数为0的情况
                if (value.matches("^0+(\\.0+)?$")
                    &&parentNode!=null&&parentNode.getRightChild().equals(this)
                    &&ExpressionElementOperator.division.equals(parentNode.getOperator())){
                	success = false;
                	errorMsg = ResourceUtil.getString("workflow.branchValidate.42");
                	return false;
                }
                break;
            case function:
            	
            	int index = value.indexOf("(");
                String functionName="";
                String paramString="";
                if(index<0){
                    functionName=value;
                    paramString="";
                } else {
	                functionName=value.substring(0,index);
	                paramString = value.substring(index+1,value.length()-1).trim();
                }
                break;
            case formField:
            	// A field not found in formBean alone is looked up in the map with its braces
            	// removed, so "{x}" is checked as key "x".
            	boolean isExists = FormulaFunctionUitl.isFormField(value, formBean, null, false);
            	if(!isExists){
            		isExists=oFormBean.containsKey( value.replace("{","").replace("}","")) ;
            	}
            	if(!isExists){
            		errorMsg = ResourceUtil.getString("workflow.branchValidate.16") +": "+ value;
                    success = false;
                    return false;
            	}
                break;
            case userField:
                if(!FormulaFunctionUitl.isSysVarOrUserField(value, true, formBean,true)){
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": "+ value;
                    success = false;
                    return false;
                }
                break;
            case bracket:
            	if(ExpressionElementBracket.endBracket.equals(bracket)) {// 右括号不验证
            		return true;
            	}
                if (leftChild==null){
                    success = false;
                    errorMsg = (parentNode ==null ? toString() : parentNode.toString())+ResourceUtil.getString("workflow.branchValidate.47");
                    return false;
                } else if (rightChild==null){
                    success = false;
                    errorMsg = (parentNode ==null ? toString() : parentNode.toString())+ ResourceUtil.getString("workflow.branchValidate.11");
                    return false;
                } else {
                    leftChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                    if (!leftChild.success){
                    	success = leftChild.isSuccess();
                    	errorMsg = leftChild.getErrorMsg();
                    	return false;
                    }
                    rightChild.validate(formBean, oFormBean,formulaComponentType, formulaType);
                    if (!rightChild.success){
                    	success = rightChild.isSuccess();
                    	errorMsg = rightChild.getErrorMsg();
                    	return false;
                    }
                }
                break;
        }
        
        return true;
    }

    //加入字符到公式对象树中
    public void addElement(ExpressionElement e) {
        // Places the next token e relative to this node, rewiring children so that operator
        // priority and brackets shape the tree. e may end up above this node, below it, or be
        // handed on to an ancestor.
        if (e==null) return;
        // Once this node has failed, later tokens are dropped, so its first error message is kept.
        if (!success) return;
        switch (getType()){
            case operator:
                switch (e.getType()){
                    case dateFinal:
                	case dateTimeFinal:
                    case numberFinal:
                    case formField:
                    case string:
                    case bracket:
                    case function:
                    case systemvar:
                    case userField:
                        // After an operator, an operand or an opening bracket becomes its right
                        // operand, replacing any right child already there. A closing bracket ends
                        // the operand position and is passed up to the parent. With no parent
                        // there is no group for it to close, and that is an error.
                        if (e.getType() == ExpressionElementType.bracket && !e.getBracket().equals(ExpressionElementBracket.startBracket)){
                            if (parentNode!=null){
                                parentNode.addElement(e);
                            } else {
                            	success = false;
                            	errorMsg =  toString() +  " " + ResourceUtil.getString("workflow.branchValidate.11");
                            	return ;
                            }
                        } else {
                            setRightChild(e);
                        }
                        break;
                    case operator:
                        // When this node's priority number is greater than e's, e binds tighter. e
                        // goes under this node as its right child and takes the current right
                        // operand as its left. For example, with priority 2 here and 1 for e, a
                        // OP2 b followed by OP1 gives a OP2 (b OP1 …).
                        if (getOperator().getPriority() > e.getOperator().getPriority()){
                            if (getRightChild() == null) {
                                setRightChild(e);
                            } else {
                                e.setLeftChild(getRightChild());
                                setRightChild(e);
                            }
                        } else if (getOperator().getPriority() == e.getOperator().getPriority()){
                            if (parentNode!=null){
                                if (this.equals(parentNode.getRightChild())){
                                    parentNode.setRightChild(e);
                                } else {
                                    parentNode.setLeftChild(e);
                                }    
                            }
                            e.setLeftChild(this);
                            
                        } else {
                            // A smaller priority number here means this node binds tighter. At the
                            // root, e becomes the new top with this node as left operand;
                            // otherwise the parent repeats the comparison.
                            if (parentNode == null ){
                                e.setLeftChild(this);
                            }else {
                                parentNode.addElement(e);
                            }
                        }
                        break;
                }
                break;
            case dateFinal:
            case dateTimeFinal:
            case numberFinal:
            case formField:
            case string:
            case function:
            case systemvar:
            case userField:
                switch (e.getType()){
                    case string:
                    case dateFinal:
                    case dateTimeFinal:
                    case numberFinal:
                    case formField:
                    case function:
                    case systemvar:
                    case userField:
                        // Two operands in a row, with no operator between them, are rejected.
                        success = false;
                        errorMsg = toString() +"    "+  ResourceUtil.getString("workflow.branchValidate.15");
                        return ;
                    case operator:
                        // A binary operator after an operand takes that operand as its left. At
                        // the root, e adopts this node; under an operator, the parent decides
                        // placement by priority; under a bracket, e replaces this node as the
                        // bracket's content. A unary operator may not follow an operand.
                        if (e.getOperator().isFlag()){
                            if (parentNode==null){
                                e.setLeftChild(this);
                            } else {
                                switch (parentNode.getType()){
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
                        	success = false;
                            errorMsg = (getParentNode() ==null ? toString() : getParentNode().toString())+" " + ResourceUtil.getString("workflow.branchValidate.14");
                        	return;
                        }
                        break;
                    case bracket:
                        // After an operand, a closing bracket is passed up so that the matching
                        // start bracket can take it. An opening bracket directly after an operand
                        // is rejected.
                        if (!e.getBracket().equals(ExpressionElementBracket.startBracket)){
                            if (parentNode==null){
                                success = false;
                                errorMsg = toString() +  " " + ResourceUtil.getString("workflow.branchValidate.11");
                            	return ;
                            } else {
                                parentNode.addElement(e);
                            }
                        } else {
                            success = false;
                            errorMsg = toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
                            return ;
                        }
                        break;
                }
                break;
            case bracket:
                switch (e.getType()){
                    case string:
                    case dateFinal:
                    case dateTimeFinal:
                    case numberFinal:
                    case formField:
                    case function:
                    case systemvar:
                    case userField:
                        // An operand inside a start bracket becomes its content. An operand placed
                        // directly on a closing bracket is rejected, with the message built from
                        // the parent's text.
                        if (getBracket().equals(ExpressionElementBracket.startBracket)){
                            setLeftChild(e);
                        } else {
                        	success = false;
                            errorMsg = getParentNode().toString() + " " + ResourceUtil.getString("workflow.branchValidate.14");
                        	return;
                        }
                        break;
                    case operator:
                        // An operator after a closing bracket goes to that bracket's parent.
                        // Inside a start bracket, the operator becomes the content when the group
                        // is empty. While the group is still open, it adopts the existing content
                        // as its left operand. Once the group is closed, it climbs like any
                        // operator placed after an operand.
                        if (getBracket().equals(ExpressionElementBracket.endBracket)){
                            if (parentNode==null){
                            	success = false;
                            	errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
                            	return ;
                            } else {
                                parentNode.addElement(e);
                            }
                        } else {
                            if (getLeftChild()==null){
                                setLeftChild(e);
                            } else if (getRightChild()==null){
                                e.setLeftChild(getLeftChild());
                                setLeftChild(e);
                            } else if (parentNode==null){
                                e.setLeftChild(this);
                            } else {
                                parentNode.addElement(e);
                            }
                        }
                        break;
                    case bracket:
                        // A nested opening bracket becomes the content. The first closing bracket
                        // becomes rightChild and closes the group. A further closing bracket
                        // belongs to an outer group, so it is passed up, or rejected at the root.
                        if (getBracket().equals(ExpressionElementBracket.startBracket)){
                            if (e.getBracket().equals(ExpressionElementBracket.startBracket)){
                                setLeftChild(e);
                            } else {
                                if (rightChild==null){
                                    setRightChild(e);
                                } else if (parentNode==null){
                                	success = false;
                                	errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
                                	return;
                                } else {
                                    parentNode.addElement(e);
                                }
                            }
                        } else {
                            // After a closing bracket, an opening bracket is rejected, and another
                            // closing bracket is passed up to the enclosing group.
                            if (e.getBracket().equals(ExpressionElementBracket.startBracket)){
                            	success = false;
                           		errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.15");
                           		return;
                            } else {
                                if (parentNode==null){
                                	success = false;
                                    errorMsg = toString() +"    "+ ResourceUtil.getString("workflow.branchValidate.11");
                                	return;
                                } else {
                                    parentNode.addElement(e);
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Rebuilds the source-like text of the subtree, which serves as the key of the per-thread type
     * cache and as the text of error messages. An operator prints as left, space, symbol, space,
     * right, with a missing operand printed as empty text. A start bracket prints its own value,
     * its contents and its closing node's value, with no spaces added.
     */
    @Override
    public String toString(){
        switch (getType()){
            case operator:
                return (leftChild != null ? leftChild.toString() : "")+" "+value+" "+(rightChild!=null ? rightChild.toString() : "");
            case dateFinal:
            case dateTimeFinal:
            case numberFinal:
            case formField:
            case string:
            case function:
            case systemvar:
            case userField:
                return value;
            case bracket:
                if (bracket.equals(ExpressionElementBracket.startBracket)){
                    return value+(leftChild != null ? leftChild.toString() : "")+(rightChild!=null ? rightChild.toString() : "");
                } else {
                    return value;
                }
        }
        return "";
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
     * Sets the text and, for a form-field node, resolves the FormFieldBean from the two forms and
     * stores it under PARAM_FIELD_BEAN. The type must be set beforehand, because for any other
     * kind of node nothing is stored.
     */
    public void setValue(String value, FormBean fb, FormBean ofb) throws BusinessException {
        setValue(value);
        if (getType()==ExpressionElementType.formField){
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

    /**
     * Also points the new child's parentNode here, which addElement relies on when it climbs the
     * tree. A child that is replaced keeps its old parentNode link.
     */
    public void setLeftChild(ExpressionElement leftChild) {
        this.leftChild = leftChild;
        if (leftChild!=null){
            leftChild.setParentNode(this);
        }
    }

    public ExpressionElement getRightChild() {
        return rightChild;
    }

    /**
     * Same back-link rule as setLeftChild.
     */
    public void setRightChild(ExpressionElement rightChild) {
        this.rightChild = rightChild;
        if (rightChild!=null){
            rightChild.setParentNode(this);
        }
    }

    public ExpressionElement getParentNode() {
        return parentNode;
    }

    /**
     * Does not register this node as a child of the parent; the child setters make the two-way
     * link.
     */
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
		return formulaComponentType;
	}

	public String getFormulaType() {
		return formulaType;
	}

    /**
     * Like the form-resolving setValue, but the caller supplies the field bean directly, and only
     * form-field nodes store it.
     */
    public void setValue(String currentElementString, FormFieldBean ffb) {
    	setValue(currentElementString);
        if (getType()==ExpressionElementType.formField){
        	putExtraAttr(PARAM_FIELD_BEAN, ffb);
        }
	}
}
