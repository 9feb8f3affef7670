/*
 * Classifies the text pieces of a condition formula into ElementType values and answers
 * operator-category questions about them. Function names come from a static map filled once, on
 * the first isFunction call. The sources are the public static methods of WorkFlowFunctions, the
 * form formula function map and the two user-defined function maps. getElementType consults this
 * map before anything else except fixed operators, so function names win over form fields and
 * literals. The other operator checks only compare text to fixed symbols; isDoubleOperator and
 * isSumOrAver also consult the function map first.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 元素类型工具类
 */
public class ElementTypeUtil {
    /**
     * Set once init has started. The map is then never reloaded for the life of the class, so
     * later changes to the source maps are not picked up here.
     */
    private static boolean initFlag = false;
    private static Map<String, Boolean> methodNameMap = new HashMap<String, Boolean>();

    /**
     * 字符串元素是不是函数名称
     *
     * @param elementVal
     * @return
     */
    public static boolean isFunction(String elementVal) {
        init();
        // Only a TRUE entry counts; a null name, or a name mapped to FALSE, returns false.
        if (Boolean.TRUE.equals(methodNameMap.get(elementVal))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSumOrAver(String elementVal) {
        // isFunction runs first, so null returns false before the switch, which would throw on a
        // null string. "sum" and "aver" count only when they are registered names.
        if (isFunction(elementVal)) {
            switch (elementVal) {
                case "sum":
                case "aver":
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断是否是双操作符
     *
     * @param elementVal
     * @return
     */
    public static boolean isDoubleOperator(String elementVal) {
        // A registered function name is never treated as an operator. Single "=", "&" and "|"
        // count here, though getElementType maps them to placeholder kinds; "!" alone returns
        // false, matching its count of 1 in ElementType.
        if (isFunction(elementVal)) {
            return false;
        }
        if (elementVal != null && elementVal.length() > 0) {
            if (elementVal.length() == 1) {
                switch (elementVal.charAt(0)) {
                    case '+':
                    case '-':
                    case '*':
                    case '/':
                    case '=':
                    case '>':
                    case '<':
                    case '&':
                    case '|':
                    case '^':
                        return true;
                }
            } else {
                if (">=".equals(elementVal)
                        || "<=".equals(elementVal)
                        || "==".equals(elementVal)
                        || "!=".equals(elementVal)
                        || "&&".equals(elementVal)
                        || "||".equals(elementVal)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是四则运算之一
     *
     * @param elementVal
     * @return
     */
    public static boolean isSizeyunsuanOperator(String elementVal) {
        // Only one-character text qualifies, so "+=" or "--" returns false.
        if (elementVal != null && elementVal.length() > 0 && elementVal.length() == 1) {
            switch (elementVal.charAt(0)) {
                case '+':
                case '-':
                case '*':
                case '/':
                    return true;
            }
        }
        return false;
    }

    /**
     * 是否是比较运算符 > < >= <= == !=
     *
     * @param elementVal
     * @return
     */
    public static boolean isEqualsssOperator(String elementVal) {
        // A lone "=" is not a comparison here; only "==" is.
        if (elementVal != null && elementVal.length() > 0) {
            if (elementVal.length() == 1) {
                switch (elementVal.charAt(0)) {
                    case '>':
                    case '<':
                        return true;
                }
            } else {
                if (">=".equals(elementVal)
                        || "<=".equals(elementVal)
                        || "==".equals(elementVal)
                        || "!=".equals(elementVal)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * &&、||、^ 是逻辑运算之一
     *
     * @param elementVal
     * @return
     */
    public static boolean isLuojiOperator(String elementVal) {
        // Single "&" and "|" return false, while "^" counts as logical even though it is one
        // character.
        if (elementVal != null && elementVal.length() > 0) {
            if ("&&".equals(elementVal)
                    || "||".equals(elementVal)
                    || "^".equals(elementVal)) {
                return true;
            }
        }
        return false;
    }

    // 取非
    public static boolean isNotOperator(String elementVal) {
        if ("!".equals(elementVal)) {
            return true;
        }
        return false;
    }

    //左括号
    public static boolean isStartBracket(String elementVal) {
        if ("(".equals(elementVal)) {
            return true;
        }
        return false;
    }

    // 右括号
    public static boolean isEndBracket(String elementVal) {
        if (")".equals(elementVal)) {
            return true;
        }
        return false;
    }

    public static boolean isExistFunction(String elementVal) {
        if ("exist".equals(elementVal)) {
            return true;
        }
        return false;
    }

    /**
     * elementVal must not be null, because its length is read first. Returns null when no kind
     * matches, e.g. for an empty string or an unknown name.
     */
    public static ElementType getElementType(String elementVal, Map<String, WorkflowFormFieldBO> fieldMap) {
        ElementType elementType = null;
        // One-character text is never a function, form field or string. A letter such as "a"
        // returns null even when fieldMap has it, and only a digit becomes numberFinal.
        if (elementVal.length() == 1) {
            switch (elementVal.charAt(0)) {
                case '+':
                    elementType = ElementType.plus;
                    break;
                case '-':
                    elementType = ElementType.minus;
                    break;
                case '*':
                    elementType = ElementType.multiplication;
                    break;
                case '/':
                    elementType = ElementType.division;
                    break;
                case '>':
                    elementType = ElementType.greaterThan;
                    break;
                case '<':
                    elementType = ElementType.lessThan;
                    break;
                // 占位
                case '=':
                    elementType = ElementType.equalSingle;
                    break;
                case '&':
                    elementType = ElementType.andSingle;
                    break;
                case '|':
                    elementType = ElementType.orSingle;
                    break;
                case '^':
                    elementType = ElementType.xor;
                    break;
                case '!':
                    elementType = ElementType.not;
                    break;
                case '(':
                    elementType = ElementType.startBracket;
                    break;
                case ')':
                    elementType = ElementType.endBracket;
                    break;
                default:
                    if (elementVal.matches("\\d+")) {
                        elementType = ElementType.numberFinal;
                    }
                    break;
            }
        } else if (elementVal.length() == 2) {
            // Two-character text that is not an operator is checked as a function name, form field,
            // quoted string such as "''", or a number that Double.parseDouble accepts, e.g. "12" or "-1".
            if (">=".equals(elementVal)) {
                elementType = ElementType.greaterThanOrEqual;
            } else if ("<=".equals(elementVal)) {
                elementType = ElementType.lessThanOrEqual;
            } else if ("==".equals(elementVal)) {
                elementType = ElementType.equal;
            } else if ("!=".equals(elementVal)) {
                elementType = ElementType.notEqual;
            } else if ("&&".equals(elementVal)) {
                elementType = ElementType.and;
            } else if ("||".equals(elementVal)) {
                elementType = ElementType.or;
            } else if (isFunction(elementVal)) {
                elementType = ElementType.function;
            } else if (fieldMap != null && fieldMap.get(elementVal) != null) {
                elementType = ElementType.formField;
            } else if ((elementVal.startsWith("'") && elementVal.endsWith("'"))
                    || (elementVal.startsWith("\"") && elementVal.endsWith("\""))) {
                elementType = ElementType.stringFinal;
            } else {
                // 判断字符串是不是数字
                try {
                    Double.parseDouble(elementVal);
                    elementType = ElementType.numberFinal;
                } catch (NumberFormatException nfe) {
                    // 不做考虑
                }
            }
        } else if (isFunction(elementVal)) {
            elementType = ElementType.function;
        } else if (fieldMap != null && fieldMap.get(elementVal) != null) {
            elementType = ElementType.formField;
        } else {
            // 代码块1(字符串类型表达式在此判断)
            if (elementVal.startsWith("{") && elementVal.endsWith("}")) {
                String tempName = elementVal.substring(1, elementVal.length() - 1);
                if (fieldMap != null && fieldMap.get(tempName) != null) {
                    elementType = ElementType.formField;
                }
            } else if (elementVal.startsWith("'") && elementVal.endsWith("'")) {
                elementType = ElementType.stringFinal;
            } else if (elementVal.startsWith("\"") && elementVal.endsWith("\"")) {
                elementType = ElementType.stringFinal;
            } else {
                // 判断字符串是不是数字
                try {
                    // Double.parseDouble also accepts text such as "1e3", "3.5" or "NaN", and each
                    // of these becomes numberFinal; "'abc'" stops earlier as stringFinal.
                    Double.parseDouble(elementVal);
                    elementType = ElementType.numberFinal;
                } catch (NumberFormatException nfe) {
                    // 不做考虑
                }
            }
            // 代码块1 end
        }
        return elementType;
    }

    /**
     * Synchronized so only one thread loads the map. The flag is set before loading, so the body
     * runs at most once per class load, even if a step throws.
     */
    public static synchronized void init() {
        if (!initFlag) {
            initFlag = true;

            putCache(WorkFlowFunctions.class);

            //表单公式函数
            Map<String, Boolean> formFunctionMethodsMap = WorkflowFormDataMapInvokeManager.getAppManager("form").getFormulaFunctionMethodsMap();
            // putAll copies the form map's values as well as its names. A name that map marks
            // FALSE overrides a TRUE from WorkFlowFunctions, and isFunction then rejects it.
            methodNameMap.putAll(formFunctionMethodsMap);

            //用户录入的函数
            Map<String, Formula> customFunction = UserDefinedFunctionUtil.getUserDefinedFunctionMap();
            if (customFunction != null && customFunction.size() > 0) {
                for (Map.Entry<String, Formula> entry : customFunction.entrySet()) {
                    // User-defined names are stored as TRUE whatever they held before, overriding
                    // the form map for the same name.
                    methodNameMap.put(entry.getKey(), Boolean.TRUE);
                }
            }

            Map<String, CtpFunction> customCtpFunction = UserDefinedFunctionUtil.getUserDefinedCtpFunctionMap();
            if (customCtpFunction != null && customCtpFunction.size() > 0) {
                for (Map.Entry<String, CtpFunction> entry : customCtpFunction.entrySet()) {
                    methodNameMap.put(entry.getKey(), Boolean.TRUE);
                }
            }
        }
    }

    private static <T> void putCache(Class<T> clazz) {
        // getMethods returns public methods including inherited ones, so public static methods of
        // superclasses are registered too, and overloads collapse into one name.
        Method[] allMethodArray = clazz.getMethods();
        if (allMethodArray != null && allMethodArray.length > 0) {
            for (Method method : allMethodArray) {
                String name = method.getName();
                int modefiers = method.getModifiers();
                // The static check leaves out instance methods, including those inherited from
                // Object.
                if (Modifier.isPublic(modefiers) && Modifier.isStatic(modefiers)) {
                    methodNameMap.put(name, Boolean.TRUE);
                }
            }
        }
    }
}
