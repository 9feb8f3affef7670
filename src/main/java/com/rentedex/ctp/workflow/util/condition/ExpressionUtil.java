/*
 * Classifies single tokens of a workflow condition expression. For a token it decides whether it
 * is a bracket, operator, number literal, quoted string, form field or known function, what kind
 * of value it yields, and which operator constant a symbol maps to. Function recognition rests on
 * one shared, synchronized name map. init fills that map once from the public static methods of
 * WorkFlowFunctions and the form app manager's formula functions, then tops it up on every call
 * from the user-defined function registries. isFunction calls init itself, so callers need no
 * setup step before classifying tokens.
 */
package com.rentedex.ctp.workflow.util.condition;

import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.script.WorkFlowFunctions;
import com.rentedex.ctp.workflow.util.functions.UserDefinedFunctionUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionUtil {
    
    /**
     * Set on the first init call before any loading starts, so the reflective and form-manager
     * loading runs at most once, and is not repeated even if it threw.
     */
    private static boolean initFlag = false;
    
    /**
     * Function name to flag; only entries whose value is Boolean.TRUE count in isFunction. Entries
     * are added but never removed in this class, so a user-defined function dropped from its
     * registry is still recognised.
     */
    private static Map<String, Boolean> methodNameMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    
    /**
     * Returns the shared map itself, not a copy, so writes through it change what isFunction
     * reports; it stays empty until init has run at least once.
     */
    public static Map<String, Boolean> getAllMethodNameMap(){
        return methodNameMap;
    }

    public static Expression createExpression(String expression, Map<String, WorkflowFormFieldBO> fieldMap) {
        Expression e = new Expression();
        
        return e;
    }
    
    public static Expression createExpression(List<String> expressionElementList, Map<String, WorkflowFormFieldBO> fieldMap) {
        Expression e = new Expression();
        
        return e;
    }
    
    /**
     * A null name returns false, because the literal is the receiver of equals; the same holds for
     * the next two checks.
     */
    public static boolean isStartBracket(String name) {
        if ("(".equals(name)) {
            return true;
        }
        
        return false;
    }
    
    public static boolean isEndBracket(String name) {
        if (")".equals(name)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true for both the opening and the closing bracket.
     */
    public static boolean isLeftBracket(String name) {
        if ("(".equals(name) || ")".equals(name)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Classifies one token by its length and returns the element type, following the same decision
     * tree as getExpressionElementValueType branch for branch, so both must be edited together. A
     * null token throws NullPointerException at length(); a token matching no rule returns null.
     */
    public static ExpressionElementType getExpressionElementType(String elementString, Map<String, WorkflowFormFieldBO> fieldMap) {
        ExpressionElementType type = null;
        ExpressionElementValueType valueType = null;
        //判断字符形式
        if (elementString.length() == 1) {
            // Any one-character token that is not a bracket or a listed operator falls to default,
            // so "7" is numberFinal while "a", "=", "&" or "|" become string.
            switch (elementString.charAt(0)) {
                case '(':
                case ')':
                    type = ExpressionElementType.bracket;
                    valueType = ExpressionElementValueType.childValue;
                    break;
                case '>':
                case '<':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.booleanValue;
                    break;
                case '*':
                case '/':
                case '+':
                case '-':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.numberValue;
                    break;
                case '!':
                case '^':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.booleanValue;
                    break;
                default:
                    if (elementString.matches("\\d+")) {
                        type = ExpressionElementType.numberFinal;
                        valueType = ExpressionElementValueType.numberValue;
                    } else {
                        type = ExpressionElementType.string;
                        valueType = ExpressionElementValueType.stringValue;
                    }
                    break;
            }
        } else if (elementString.length() == 2) {
            // Two-character tokens are tried in order: comparison and logical operators, an empty
            // quoted literal, a registered two-letter function, then a number. So "-5" or "1."
            // become numberFinal, and "ab" with no such function returns null.
            if (">=".equals(elementString)
                    || "<=".equals(elementString)
                    || "==".equals(elementString)
                    || "!=".equals(elementString)
                    || "&&".equals(elementString)
                    || "||".equals(elementString)) {
                type = ExpressionElementType.operator;
                valueType = ExpressionElementValueType.booleanValue;
            } else if ("\"\"".equals(elementString) || "''".equals(elementString)) {
                try {
                    type = ExpressionElementType.string;
                    valueType = ExpressionElementValueType.stringValue;
                } catch (NumberFormatException e) {
                }
            } else if (isFunction(elementString)) {
                type = ExpressionElementType.function;
                // The value type of a function comes from the fixed numeric list in isNumberType;
                // every other registered function is treated as boolean.
                if (isNumberType(elementString)) {
                    valueType = ExpressionElementValueType.numberValue;
                } else {
                    valueType = ExpressionElementValueType.booleanValue;
                }
            } else {
                try {
                    Double.parseDouble(elementString);
                    type = ExpressionElementType.numberFinal;
                    valueType = ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                }
            }
        } else {
            // Longer tokens, and the empty string, are checked as function names before form
            // fields, so a field whose name equals a registered function is classified as a
            // function.
            if (isFunction(elementString)) {
                type = ExpressionElementType.function;
                if (isNumberType(elementString)) {
                    valueType = ExpressionElementValueType.numberValue;
                } else {
                    valueType = ExpressionElementValueType.booleanValue;
                }
            } else if (fieldMap != null && fieldMap.get(elementString) != null) {
                type = ExpressionElementType.formField;
                valueType = ExpressionElementValueType.numberValue;
            } else if (elementString.startsWith("{") && elementString.endsWith("}")) {
                String tempName = elementString.substring(1, elementString.length() - 1);
                if (fieldMap != null && fieldMap.get(tempName) != null) {
                    type = ExpressionElementType.formField;
                    valueType = ExpressionElementValueType.numberValue;
                }
            } else {
                // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so
                // these count as numberFinal too; the empty string fails here and in the quote
                // test below, giving null.
                try {
                    Double.parseDouble(elementString);
                    type = ExpressionElementType.numberFinal;
                    valueType = ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                    // Only a non-numeric token that starts and ends with the same quote kind is a
                    // string: "'abc'" qualifies, "'abc" returns null.
                    if ((elementString.startsWith("'") && elementString.endsWith("'")) || (elementString.startsWith("\"") && elementString.endsWith("\""))) {
                        type = ExpressionElementType.string;
                        valueType = ExpressionElementValueType.stringValue;
                    }
                }
            }
        }
        
        return type;
    }
    
    /**
     * Walks the same tree as getExpressionElementType but returns the value type. Brackets give
     * childValue. Comparison and logical operators and non-numeric functions give booleanValue.
     * Arithmetic operators, numbers, numeric functions and form fields give numberValue. Quoted
     * literals give stringValue, and unrecognised tokens give null.
     */
    public static ExpressionElementValueType getExpressionElementValueType(String elementString, Map<String, WorkflowFormFieldBO> fieldMap) {
        ExpressionElementType type = null;
        ExpressionElementValueType valueType = null;
        if (elementString.length() == 1) {
            switch (elementString.charAt(0)) {
                case '(':
                case ')':
                    type = ExpressionElementType.bracket;
                    valueType = ExpressionElementValueType.childValue;
                    break;
                case '>':
                case '<':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.booleanValue;
                    break;
                case '*':
                case '/':
                case '+':
                case '-':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.numberValue;
                    break;
                case '!':
                case '^':
                    type = ExpressionElementType.operator;
                    valueType = ExpressionElementValueType.booleanValue;
                    break;
                default:
                    if (elementString.matches("\\d+")) {
                        type = ExpressionElementType.numberFinal;
                        valueType = ExpressionElementValueType.numberValue;
                    } else {
                        type = ExpressionElementType.string;
                        valueType = ExpressionElementValueType.stringValue;
                    }
                    break;
            }
        } else if (elementString.length() == 2) {
            if (">=".equals(elementString)
                    || "<=".equals(elementString)
                    || "==".equals(elementString)
                    || "!=".equals(elementString)
                    || "&&".equals(elementString)
                    || "||".equals(elementString)) {
                type = ExpressionElementType.operator;
                valueType = ExpressionElementValueType.booleanValue;
            } else if ("\"\"".equals(elementString) || "''".equals(elementString)) {
                try {
                    type = ExpressionElementType.string;
                    valueType = ExpressionElementValueType.stringValue;
                } catch (NumberFormatException e) {
                }
            } else if (isFunction(elementString)) {
                type = ExpressionElementType.function;
                if (isNumberType(elementString)) {
                    valueType = ExpressionElementValueType.numberValue;
                } else {
                    valueType = ExpressionElementValueType.booleanValue;
                }
            } else {
                try {
                    Double.parseDouble(elementString);
                    type = ExpressionElementType.numberFinal;
                    valueType = ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                }
            }
        } else {
            if (isFunction(elementString)) {
                type = ExpressionElementType.function;
                if (isNumberType(elementString)) {
                    valueType = ExpressionElementValueType.numberValue;
                } else {
                    valueType = ExpressionElementValueType.booleanValue;
                }
            } else if (fieldMap != null && fieldMap.get(elementString) != null) {
                type = ExpressionElementType.formField;
                valueType = ExpressionElementValueType.numberValue;
            } else if (elementString.startsWith("{") && elementString.endsWith("}")) {
                String tempName = elementString.substring(1, elementString.length() - 1);
                if (fieldMap != null && fieldMap.get(tempName) != null) {
                    type = ExpressionElementType.formField;
                    valueType = ExpressionElementValueType.numberValue;
                }
            } else {
                try {
                    Double.parseDouble(elementString);
                    type = ExpressionElementType.numberFinal;
                    valueType = ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                    if ((elementString.startsWith("'") && elementString.endsWith("'")) || (elementString.startsWith("\"") && elementString.endsWith("\""))) {
                        type = ExpressionElementType.string;
                        valueType = ExpressionElementValueType.stringValue;
                    }
                }
            }
        }
        
        return valueType;
    }
    
    /**
     * Maps an operator symbol to its ExpressionElementOperator constant. Single "&", "|" and "="
     * map to their Single constants; any other symbol, or any token longer than two characters,
     * returns null, and a null symbol throws at length().
     */
    public static ExpressionElementOperator getExpressionElementOperator(String opreator) {
        ExpressionElementOperator type = null;
        if (opreator.length() == 1) {
            switch (opreator.charAt(0)) {
                case '+':
                    type = ExpressionElementOperator.plus;
                    break;
                case '-':
                    type = ExpressionElementOperator.minus;
                    break;
                case '*':
                    type = ExpressionElementOperator.multiplication;
                    break;
                case '/':
                    type = ExpressionElementOperator.division;
                    break;
                case '>':
                    type = ExpressionElementOperator.greaterThan;
                    break;
                case '<':
                    type = ExpressionElementOperator.lessThan;
                    break;
                case '!':
                    type = ExpressionElementOperator.not;
                    break;
                case '&':
                    type = ExpressionElementOperator.andSingle;
                    break;
                case '|':
                    type = ExpressionElementOperator.orSingle;
                    break;
                case '^':
                    type = ExpressionElementOperator.xor;
                    break;
                case '=':
                    type = ExpressionElementOperator.equalSingle;
                default:
                    break;
            }
        } else if (opreator.length() == 2) {
            if (">=".equals(opreator)) {
                type = ExpressionElementOperator.greaterThanOrEqual;
            } else if ("<=".equals(opreator)) {
                type = ExpressionElementOperator.lessThanOrEqual;
            } else if ("==".equals(opreator)) {
                type = ExpressionElementOperator.equal;
            } else if ("!=".equals(opreator)) {
                type = ExpressionElementOperator.notEqual;
            } else if ("&&".equals(opreator)) {
                type = ExpressionElementOperator.and;
            } else if ("||".equals(opreator)) {
                type = ExpressionElementOperator.or;
            }
        } 
        
        return type;
    }
    
    /**
     * Runs init on every call, so the lookup also sees user-defined functions registered since the
     * previous call; each call therefore takes the class lock held by init.
     */
    public static boolean isFunction(String name) {
        init();
        if (Boolean.TRUE.equals(methodNameMap.get(name))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 是否是数值函数
     */
    public static boolean isNumberType(String name) {
        // True only for a registered function whose name is in this fixed list of aggregate,
        // integer, date-part and date-difference functions; a listed name that is missing from the
        // map yields false.
        if (isFunction(name) 
                && ("sum".equals(name) || "aver".equals(name) || "max".equals(name) || "min".equals(name)
                        || "sumif".equals(name) || "averif".equals(name) || "maxif".equals(name) || "minif".equals(name)
                        || "getInt".equals(name) || "getMod".equals(name)
                        || "year".equals(name) || "month".equals(name) || "day".equals(name) || "weekday".equals(name)
                        || "differDate".equals(name) || "differDateTime".equals(name)
                        || "differDateByWorkDay".equals(name) || "differDateTimeByWorkDay".equals(name))) {
            return true;
        }
        return false;
    }
    
    /**
     * Narrower form of isNumberType covering only sum and aver, and likewise requiring the name to
     * be registered.
     */
    public static boolean isSumOrAver(String name){
    	if (isFunction(name) && ("sum".equals(name) || "aver".equals(name))) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Synchronized, so concurrent first callers cannot both run the one-time load. That load adds
     * each public static method name of WorkFlowFunctions and copies the form app manager's
     * formula map as is, including any false values; the user-defined part below runs on every
     * call.
     */
    public static synchronized void init() {
        if (!initFlag) {
            initFlag = true;
            putCache(WorkFlowFunctions.class);
            // A null manager, or a null map passed to putAll, throws here, and initFlag is already
            // true by this point.
            Map<String, Boolean> formFunctionMethodsMap = WorkflowFormDataMapInvokeManager.getAppManager("form").getFormulaFunctionMethodsMap();
            methodNameMap.putAll(formFunctionMethodsMap);
        }
        
        // The registries are read again on each call so functions defined at runtime become
        // recognised; only their keys are used, each mapped to true, and null or empty maps are
        // skipped.
        Map<String, Formula> customFunction = UserDefinedFunctionUtil.getUserDefinedFunctionMap();
        if(customFunction != null && customFunction.size() > 0){
        	for(Map.Entry<String, Formula> entry : customFunction.entrySet()){
        		methodNameMap.put(entry.getKey(), true);
        	}
        }
        Map<String, CtpFunction> customCtpFunction = UserDefinedFunctionUtil.getUserDefinedCtpFunctionMap();
        if(customCtpFunction != null && customCtpFunction.size() > 0){
        	for(Map.Entry<String, CtpFunction> entry : customCtpFunction.entrySet()){
        		methodNameMap.put(entry.getKey(), true);
        	}
        }
    }
    
    /**
     * getMethods lists public methods including inherited ones, so public static methods of
     * superclasses are registered too, and overloaded methods collapse into one key.
     */
    private static <T> void putCache(Class<T> clazz) {
        Method[] allMethodArray = clazz.getMethods();
        if (allMethodArray != null && allMethodArray.length > 0) {
            for (Method method : allMethodArray) {
                String name = method.getName();
                int modefiers = method.getModifiers();
                if (Modifier.isPublic(modefiers)
                        && Modifier.isStatic(modefiers)) {
                    methodNameMap.put(name, true);
                }
            }
        }
    }
}
