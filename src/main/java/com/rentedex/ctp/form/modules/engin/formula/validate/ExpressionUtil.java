/*
 * Classifies single tokens of a form formula in three ways: by syntactic role (function, operator,
 * bracket, number, string, form field, user field, system variable), by the kind of value the
 * token yields, and by the operator it denotes. It also replaces a form field reference with its
 * quoted value taken from a data map. The classifiers test the token's text and look up registered
 * functions and form fields through FormulaFunctionUitl. When no rule matches they return null,
 * and the caller decides what an unknown token means. The role and value-type methods run their
 * checks in different orders, so the same short token can be classified differently by each.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ExpressionUtil {
    /**
     * Used only to record number-parse failures for two-character tokens; other failed parses are
     * not logged.
     */
    private static final Log LOGGER = CtpLogFactory.getLog(ExpressionUtil.class);
    
    /**
     * Checks for a registered function first, then branches on length: one character, two
     * characters, or longer. Returns null for anything unmatched, e.g. "ab" (logged) or "abc" (not
     * logged). A braced token that resolves to no field throws instead of returning null.
     */
    public static ExpressionElementType getExpressionElementType(String elementString, FormBean formBean, FormBean oFormBean) throws BusinessException {
        ExpressionElementType type = null;
        // This check runs before the length tests, so a one- or two-character function id is typed
        // as a function rather than as an operator or number.
        if (isFunction(elementString)){
            type =  ExpressionElementType.function;
        } else if(elementString.length() == 1) { 
           switch (elementString.charAt(0)) {
               case '*' : type =  ExpressionElementType.operator;  break;
               case '(' : type =  ExpressionElementType.bracket;  break;
               case ')' : type =  ExpressionElementType.bracket; break;
               case '+' : type =  ExpressionElementType.operator; break;
               case '-' : type =  ExpressionElementType.operator;   break;
               case '/' : type =  ExpressionElementType.operator;   break;
               case '=' : type =  ExpressionElementType.operator; break;
               case '<' : type =  ExpressionElementType.operator; break;
               case '>' : type =  ExpressionElementType.operator; break;
               case '^' : type =  ExpressionElementType.operator;    break;
               case '!' : type =  ExpressionElementType.operator;   break;
               default : {
                   // On a one-character string "\\d+" matches exactly one digit, so "7" becomes
                   // numberFinal and "x" stays null.
                   if (elementString.matches("\\d+"))
                       type =  ExpressionElementType.numberFinal;
               }break;
           }
        } else if(elementString.length() == 2) {
            if (">=".equals(elementString) || "<=".equals(elementString) || "<>".equals(elementString)
                    || "==".equals(elementString) || "!=".equals(elementString) || "&&".equals(elementString) || "||".equals(elementString)) {
                type =  ExpressionElementType.operator;
            } else if ("\"\"".equals(elementString) || "''".equals(elementString)) {
                type =  ExpressionElementType.string;
            } else if("or".equals(elementString)) {
                type =  ExpressionElementType.operator;
            } else {
                // Catches two-character numbers such as "12" or "1."; a failed parse is logged at
                // error level and the type stays null.
                try {
                    Double.parseDouble(elementString);
                    type =  ExpressionElementType.numberFinal;
                } catch (NumberFormatException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } else {
            if(elementString.startsWith("[")&&elementString.endsWith("]")) 
            {
                // Strips the brackets and tests the inner text as a system variable name; any
                // other bracketed text, e.g. "[abc]", is a userField.
                String tempName = elementString.substring(1, elementString.length()-1);
                if(FormulaUtil.isSystemVarByText(tempName))  type =  ExpressionElementType.systemvar;
                else type =  ExpressionElementType.userField;
            } else if("null".equals(elementString)) {
                type =  ExpressionElementType.string;
            } else if("and".equals(elementString)) {
                type =  ExpressionElementType.operator;
            } else if("not".equals(elementString)) {
                type =  ExpressionElementType.operator;
            } else if(elementString.startsWith("{") && elementString.endsWith("}")) {
                // Both form beans are passed to the lookup; an unresolved braced reference is a
                // validation error carrying the token in its message.
                FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean, oFormBean, false);
                if(ffb==null)	throw new BusinessException(ResourceUtil.getString("form.formula.validate.field.not.found", elementString));
                type =  ExpressionElementType.formField;
            } else {
                try {
                    Double.parseDouble(elementString);
                    type =  ExpressionElementType.numberFinal;
                } catch (NumberFormatException e) {
                    // && binds tighter than ||, so the token must open and close with the same
                    // quote character; "'abc\"" matches neither pair and leaves the type null.
                    if(elementString.startsWith("'") && elementString.endsWith("'") || elementString.startsWith("\"") && elementString.endsWith("\"")){
                    	type =  ExpressionElementType.string;
                    }
                }
            }
        }
        return type;
    }
    
    /**
     * Unlike getExpressionElementType, length is checked before function lookup, so a
     * one-character function id gets the single-character mapping. Two-character function ids skip
     * to the function branch because of the isFunction guard. queryOrReportId is only used to
     * resolve bracketed user fields.
     */
    public static ExpressionElementValueType getExpressionElementValueType(String elementString,
            FormBean formBean, FormBean oFormBean, String queryOrReportId) throws BusinessException {
        ExpressionElementValueType valueType = null;
        if (elementString.length() == 1) {
            // Arithmetic operators map to numberValue, comparison and the '^' and '!' operators to
            // booleanValue, and brackets to childValue.
            switch (elementString.charAt(0)) {
                case '*' : valueType =  ExpressionElementValueType.numberValue;break;
                case '(' : valueType =  ExpressionElementValueType.childValue;break;
                case ')' : valueType =  ExpressionElementValueType.childValue;break;
                case '+' : valueType =  ExpressionElementValueType.numberValue;break;
                case '-' : valueType =  ExpressionElementValueType.numberValue;break;
                case '/' : valueType =  ExpressionElementValueType.numberValue;break;
                case '=' : valueType =  ExpressionElementValueType.booleanValue;break;
                case '<' : valueType =  ExpressionElementValueType.booleanValue;break;
                case '>' : valueType =  ExpressionElementValueType.booleanValue;break;
                case '^' : valueType =  ExpressionElementValueType.booleanValue;break;
                case '!' : valueType =  ExpressionElementValueType.booleanValue;break;
                // Every other single character gets a value type here: a digit is numberValue and
                // anything else is stringValue, so this branch never yields null.
                default : {
                    if (elementString.matches("\\d+")) {
                        valueType =  ExpressionElementValueType.numberValue;
                    } else {
                        valueType =  ExpressionElementValueType.stringValue;
                    }
                }break;
            }
        } 
        else if (elementString.length() == 2 && !isFunction(elementString)) {
            // "or" is grouped with the symbolic two-character boolean operators here.
            if (">=".equals(elementString) || "or".equals(elementString) || "<=".equals(elementString) || "<>".equals(elementString)
                    || "==".equals(elementString) || "!=".equals(elementString) || "&&".equals(elementString)
                    || "||".equals(elementString) ) {
                valueType =  ExpressionElementValueType.booleanValue;
            } else if ("\"\"".equals(elementString) || "''".equals(elementString)) {
                valueType =  ExpressionElementValueType.stringValue;
            } else {
                try {
                    Double.parseDouble(elementString);
                    valueType =  ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                    LOGGER.error(e.getMessage(), e);
                }
                
            }
        }
        else if(isFunction(elementString))  {
            // The value type comes from the key of the function's declared type; getFunctionType
            // is called with null.
            valueType =  ExpressionElementValueType.getElementValueTypeByName(FormulaFunctionUitl.getFunctionById(elementString).getFunctionType(null).getKey());
        }else {
            if(elementString.startsWith("[")&&elementString.endsWith("]")) {
                String sysvar = elementString.substring(1, elementString.length()-1);
                // A bracketed token is tried as a system variable first, then as a form field if
                // it contains "f.", and otherwise as a user field.
                FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(sysvar);
                if(var!=null)	valueType =  ExpressionElementValueType.getElementValueTypeByName(var.getFieldType());
                else if(elementString.contains("f."))	{
                        // An unresolved "f." reference leaves the value type null rather than
                        // throwing.
                        FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean, oFormBean, false);
                        if(ffb!=null)	valueType =  ExpressionElementValueType.getElementValueTypeByName(ffb.getFieldType());
                }else {
                	FormUserFieldBean formUserFieldBean = FormulaFunctionUitl.getFormUserFieldBean(elementString, formBean, queryOrReportId);
                    if(formUserFieldBean != null){
                    	valueType =  ExpressionElementValueType.getElementValueTypeByName(formUserFieldBean.getInputType());
                    }
                    // Only the user-field branch falls back to stringValue when the lookup or type
                    // mapping gives nothing.
                    if(valueType == null)			valueType =  ExpressionElementValueType.stringValue;
                }
            }else if("null".equals(elementString)) {
                // The literal null has its own value type here, while getExpressionElementType
                // types the same token as string.
                valueType =  ExpressionElementValueType.nullValue;
            }  else if("and".equals(elementString)) {
                valueType =  ExpressionElementValueType.booleanValue;
            } else if("not".equals(elementString)) {
                valueType =  ExpressionElementValueType.booleanValue;
            } 
            else if(elementString.startsWith("{")&&elementString.endsWith("}")) {
                    // Unlike getExpressionElementType, a missing field does not throw here; the
                    // value type simply stays null.
                    FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean, oFormBean, false);
                    if(ffb != null)	valueType =  ExpressionElementValueType.getElementValueTypeByName(ffb.getFieldType());
            } 
            else {
                // Same fallback as the role classifier: a number first, then a quoted literal,
                // otherwise null.
                try {
                    Double.parseDouble(elementString);
                    valueType =  ExpressionElementValueType.numberValue;
                } catch (NumberFormatException e) {
                    if(elementString.startsWith("'") && elementString.endsWith("'") || elementString.startsWith("\"") && elementString.endsWith("\"")){
                    	valueType =  ExpressionElementValueType.stringValue;
                    }
                }
            }
        }
        return valueType;
    }
    
    /**
     * Maps operator text to its enum, folding synonyms: "!=" and "<>" to notEqual, "||" and "or"
     * to or, "&&" and "and" to and, "!" and "not" to not. Single '&' and '|' map to their own
     * single-character variants. Unknown text returns null.
     */
    public static ExpressionElementOperator getExpressionElementOperator(String opreator) {
        ExpressionElementOperator type = null;
        if (opreator.length() == 1) {
           switch (opreator.charAt(0)) {
               case '*' : type =  ExpressionElementOperator.multiplication;  break;
               case '+' : type =  ExpressionElementOperator.plus;  break;
               case '-' : type =  ExpressionElementOperator.minus;  break;
               case '/' : type =  ExpressionElementOperator.division;  break;
               case '=' : type =  ExpressionElementOperator.equalSingle;  break;
               case '<' : type =  ExpressionElementOperator.lessThan;  break;
               case '>' : type =  ExpressionElementOperator.greaterThan;  break;
               case '^' : type =  ExpressionElementOperator.xor;  break;
               case '!' : type =  ExpressionElementOperator.not; break;
               case '&' : type =  ExpressionElementOperator.andSingle; break;
               case '|' : type =  ExpressionElementOperator.orSingle; break;
               default : break;
           }
        } else if (opreator.length() == 2) {
            if (">=".equals(opreator)) {
                type =  ExpressionElementOperator.greaterThanOrEqual;
            } else if ("<=".equals(opreator)) {
                type =  ExpressionElementOperator.lessThanOrEqual;
            } else if("==".equals(opreator)) {
                type =  ExpressionElementOperator.equal;
            } else if ("!=".equals(opreator) ||"<>".equals(opreator)) {
                type =  ExpressionElementOperator.notEqual;
            } else if("&&".equals(opreator)) {
                type =  ExpressionElementOperator.and;
            } else if ("||".equals(opreator) || "or".equals(opreator)) {
                type =  ExpressionElementOperator.or;
            } 
            
        } else {
            // Of the longer tokens only the word forms "not" and "and" are recognized; "or" is
            // already handled in the two-character branch.
            if("not".equals(opreator)) 
                type =  ExpressionElementOperator.not;
            else if("and".equals(opreator)) 
                type =  ExpressionElementOperator.and;
        }
        return type;
    }
    
    public static boolean isFunction(String name){
        // Blank input returns false without a lookup.
        if(Strings.isBlank(name)){
            return false;
        }
        // The name is trimmed first, so a function id padded with spaces still counts as a
        // function.
        FormFormulaBaseFunction ffbf = FormulaFunctionUitl.getFunctionById(name.trim());
        if(ffbf != null){
            return true;
            
        }
        return false;
    }
    
    /**
     * 根据字段值替换Map
     */
    public static String replaceFieldWithValue(String field,FormBean fb,Map<String, Object> data) throws BusinessException {
        // The field is resolved against fb alone, with no second form bean. Text that is not a
        // known field is returned unchanged, so non-field tokens pass through.
        FormFieldBean fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(field, fb,null,false);
        if (fieldBean == null)
            return field;
        // The data map is keyed by the field's name, not by the formula text passed in.
        Object value = data.get(fieldBean.getName());
        if (value == null)
            return "null";
        String v = value.toString();
        if (value instanceof Date) {
            Date date = (Date) value;
            // The field type key is compared case-insensitively. DATETIME fields format to minute
            // precision and TIMESTAMP fields to the date alone; any other Date uses Date.toString.
            if (Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType())) {
                v = DateUtil.format(date, "yyyy-MM-dd HH:mm");
            }
            else if (Enums.FieldType.TIMESTAMP.getKey().equalsIgnoreCase(fieldBean.getFieldType())) {
                v = DateUtil.format(date, "yyyy-MM-dd");
            }
            else {
                v = date.toString();
            }
        }
        // Every non-null value is wrapped in single quotes, e.g. the Integer 42 becomes "'42'", so
        // later classification sees it as a quoted string literal.
        return "'" + v + "'";
    }
}
