/*
 * Classifies formula tokens: boolean predicates test a string against fixed operator sets, and
 * getElementType maps a single token to an ElementType. It does so using the token's length, the
 * function registry in ExpressionUtil and an optional map of form fields. A separate one-time init
 * scans FormulaFunction by reflection and records the names of its public static methods in a
 * static map. Both the init flag and the name map are static, so every caller shares them.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunction;
import com.rentedex.ctp.util.Strings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ElementTypeUtil {
    private final static Log          LOGGER       = CtpLogFactory.getLog(ElementTypeUtil.class);

    /**
     * The flag is set before the cache is filled, so only the first init call scans
     * FormulaFunction.
     */
    private static boolean            initFlag     = false;
    /**
     * Keys are method names with the value TRUE; overloads of one name collapse into a single
     * entry.
     */
    private static Map<String, Boolean> methodNameMap = new HashMap<String, Boolean>();

    public static boolean isFunction(String name) {
        return ExpressionUtil.isFunction(name);
    }

    /**
     * Returns true only when ExpressionUtil reports the name as a function and it is exactly "sum"
     * or "aver", compared case-sensitively.
     */
    public static boolean isSumOrAver(String name) {
        if (isFunction(name)) {
            if ("sum".equals(name) || "aver".equals(name)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 校验是否是符号运算符和比较运算符
     */
    public static boolean isDoubleOperator(String name) {
        if (!Strings.isNotBlank(name))
            return false;
        // Single characters cover arithmetic, comparison and the single-character logical signs;
        // "!" alone is not included, while "<>" is accepted among the two-character forms.
        if (1 == name.length()) {
            char c = name.charAt(0);
            switch (c) {
                case '+':
                case '-':
                case '*':
                case '/':
                case '>':
                case '<':
                case '=':
                case '&':
                case '|':
                case '^':
                    return true;
                default:
                    break;
            }
        } else if (2 == name.length()) {
            if (">=".equals(name) || "<=".equals(name) || "==".equals(name) || "!=".equals(name) || "<>".equals(name)
                            || "&&".equals(name) || "||".equals(name)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 校验是否是四则运算符
     */
    public static boolean isSizeyunsuanOperator(String name) {
        // Only the four single-character signs pass; "++" or "+=" returns false.
        if (null != name && name.length() > 0) {
            if (name.length() == 1) {
                switch (name.charAt(0)) {
                    case '+':
                    case '-':
                    case '*':
                    case '/':
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /*
     * 校验是否是比较运算符
     */
    public static boolean isEqualsssOperator(String name) {
        if (null != name && name.length() > 0) {
            if (name.length() == 1) {
                switch (name.charAt(0)) {
                    case '>':
                    case '<':
                        return true;
                    default:
                        break;
                }
            } else {
                // A string of two or more characters passes only if it is one of these four exact
                // operators; neither "=" nor "<>" counts as a comparison operator here.
                if (">=".equals(name) || "<=".equals(name) || "==".equals(name) || "!=".equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 校验是否是逻辑运算符
     */
    public static boolean isLuojiOperator(String name) {
        if (null != name && name.length() > 0) {
            // Single & and | are not logical operators here, but ^ is.
            if ("&&".equals(name) || "||".equals(name) || "^".equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotOperator(String name) {
        if ("!".equals(name)) {
            return true;
        }
        return false;
    }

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

    public static boolean isExistFunction(String name) {
        if ("exist".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * name must not be null. Tokens are classified by length first: one- and two-character tokens
     * are decided only by the operator tables and number parsing, so they never reach the function
     * or field checks.
     */
    public static ElementType getElementType(String name, Map<String, FormFieldBean> fieldMap) {
        ElementType type = null;
        if (name.length() == 1) {
            switch (name.charAt(0)) {
                case '+':
                    type = ElementType.plus;
                    break;
                case '-':
                    type = ElementType.minus;
                    break;
                case '*':
                    type = ElementType.multiplication;
                    break;
                case '/':
                    type = ElementType.division;
                    break;
                case '>':
                    type = ElementType.greaterThan;
                    break;
                case '<':
                    type = ElementType.lessThan;
                    break;
                case '=':
                    type = ElementType.equalSingle;
                    break;
                case '&':
                    type = ElementType.andSingle;
                    break;
                case '|':
                    type = ElementType.orSingle;
                    break;
                case '^':
                    type = ElementType.xor;
                    break;
                case '!':
                    type = ElementType.not;
                    break;
                case '(':
                    type = ElementType.startBracket;
                    break;
                case ')':
                    type = ElementType.endBracket;
                    break;
                default:
                    // Any other single character is a number only if it is a digit; for example
                    // "7" gives numberFinal, while "x" gives null without logging.
                    if (name.matches("\\d+"))
                        type = ElementType.numberFinal;
                    break;
            }
        } else if (name.length() == 2) {
            if (">=".equals(name)) {
                type = ElementType.greaterThanOrEqual;
            } else if ("<=".equals(name)) {
                type = ElementType.lessThanOrEqual;
            } else if ("==".equals(name)) {
                type = ElementType.equal;
            } else if ("!=".equals(name)) {
                type = ElementType.notEqual;
            } else if ("&&".equals(name)) {
                type = ElementType.and;
            } else if ("||".equals(name)) {
                type = ElementType.or;
            } else {
                // A two-character token that is not an operator is tried as a number: "12" gives
                // numberFinal, while "ab" logs the parse error and returns null.
                try {
                    Double.parseDouble(name);
                    type = ElementType.numberFinal;
                } catch (NumberFormatException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

        } else if (isFunction(name)) {
            // Longer tokens are checked in a fixed order (function name, raw field name, braced
            // field name, quoted string, then number), and the first match wins.
            type = ElementType.function;
        } else if (null != fieldMap && null != fieldMap.get(name)) {
            type = ElementType.formField;
        } else if (name.startsWith("{") && name.endsWith("}")) {
            // Braces are stripped before the lookup, so "{amount}" is a field when the map holds
            // "amount"; an unmatched braced name yields null without logging.
            String tempName = name.substring(1, name.length() - 1);
            if (null != fieldMap && null != fieldMap.get(tempName)) {
                type = ElementType.formField;
            }
        } else if (name.startsWith("'") && name.endsWith("'")) {
            // Quotes at both ends are enough; the content between them is not checked.
            type = ElementType.stringFinal;
        } else if (name.startsWith("\"") && name.endsWith("\"")) {
            type = ElementType.stringFinal;
        } else {
            try {
                // As a last resort, anything not matched above is parsed as a double; a failure is
                // logged and yields null.
                Double.parseDouble(name);
                type = ElementType.numberFinal;
            } catch (NumberFormatException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return type;
    }

    /**
     * Must run before methodNameMap is expected to hold the FormulaFunction names; repeated calls
     * do nothing.
     */
    public static void init() {
        if (!initFlag) {
            initFlag = true;
            putCache(FormulaFunction.class);
        }
    }

    private static <T> void putCache(Class<T> clazz) {
        // getMethods returns public methods including inherited ones, so inherited public static
        // methods are recorded too.
        Method[] allMethodArray = clazz.getMethods();
        if (null != allMethodArray && allMethodArray.length > 0) {
            for (Method method : allMethodArray) {
                String name = method.getName();
                int modefiers = method.getModifiers();
                if (Modifier.isPublic(modefiers) && Modifier.isStatic(modefiers)) {
                    methodNameMap.put(name, Boolean.TRUE);
                }
            }
        }
    }

}
