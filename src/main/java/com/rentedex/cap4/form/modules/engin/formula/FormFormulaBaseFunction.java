/*
 * Abstract base for formula and condition functions. Each subclass reports an id, an i18n name
 * key, a comma-joined component type, a formula type and a condition type. The canUse* checks
 * decide where a function may appear by substring-matching those strings. Formula-type checks
 * first require the formula component type, and condition-type checks first require the condition
 * component type. By default formula text passes through unchanged for Groovy and SQL. Subclasses
 * supply validation, the function type and the SQL where-clause builder.
 */
package com.rentedex.cap4.form.modules.engin.formula;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormQueryWhereClause;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class FormFormulaBaseFunction {
    /**
     * Component-type keys are matched by substring against getComponentType, so a subclass may
     * return one key or several joined with commas.
     */
    public static final String COMPONENTTYPE_FORMULA = "componentType_formula";//用于设置公式
    public static final String COMPONENTTYPE_CONDITION = "componentType_condition";//用于设置条件
    public static final String COMPONENTTYPE_EXTEND = "componentType_extend";//扩展的内容

    //公式函数
    /****************************************支持的类型*****************************************************/

    public static final String FORMULATYPE_NUMBER = "formulaType_number";//数字类型
    public static final String FORMULATYPE_VARCHAR = "formulaType_varchar";//字符串类型
    public static final String FORMULATYPE_DATE = "formulaType_date";//日期类型
    public static final String FORMULATYPE_DATETIME = "formulaType_datetime";//日期+时间类型
    public static final String FORMULATYPE_EXTEND_NUMBER = "formulaType_extend_number";//扩展的数字函数
    public static final String FORMULATYPE_EXTEND_VARCHAR = "formulaType_extend_varchar";//扩展的字符串函数


    //条件函数
    /****************************************支持的类型*****************************************************/
    public static final String CONDITIONTYPE_BIZCHECK = "conditionType_BizCheck";//条件中的业务校验类型
    public static final String CONDITIONTYPE_NOFUNCTION = "conditionType_noFunction";//条件中的不带function的类型
    public static final String CONDITIONTYPE_ALL = "conditionType_all";//条件中的所有的类型
    public static final String CONDITIONTYPE_FORMULA_SUB = "conditionType_formula_sub";//条件中的 formula_sub 公式扩展类型
    public static final String CONDITIONTYPE_SQL = "conditionType_sql";//一些sql的函数的类型
    public static final String CONDITIONTYPE_AUTOUPDATE = "conditionType_autoupdate";//自动更新的类型
    public static final String CONDITIONTYPE_HIGN_AUTH = "conditionType_hign_auth";

    /**
     * Ready-made comma-joined lists for subclasses to return from getComponentType or
     * getFormulaType, the same form getTypeString builds.
     */
    public static final String COMPONENTTYPE_FORMULA_CONDITION = COMPONENTTYPE_FORMULA + "," + COMPONENTTYPE_CONDITION;
    public static final String FORMULATYPE_NUMBER_VARCHAR = FORMULATYPE_NUMBER + "," + FORMULATYPE_VARCHAR;
    public static final String FORMULATYPE_DATE_DATETIME = FORMULATYPE_DATE + "," + FORMULATYPE_DATETIME;

    /**
     * Optional ordering value. It stays null until setSort is called and is only stored and
     * returned here.
     */
    private Integer  sort = null;

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public abstract String getId();

    public abstract String getI18nName();

    /**
     * Resolves the subclass's i18n key through ResourceUtil, so the display name follows the
     * current locale rather than being stored.
     */
    public String getName() {
        return ResourceUtil.getString(getI18nName());
    }
    /**
     * Defaults to the id, and getFunctionName4Groove defaults to this, so overriding getId alone
     * changes both names.
     */
    public String getFunctionName() {
        return getId();
    }

    public String getFunctionName4Groove() {
        return getFunctionName();
    }

    public abstract boolean canUse();

    public abstract String getComponentType();

    /**
     * A blank component type disables the function everywhere. Otherwise this is a substring test,
     * e.g. COMPONENTTYPE_FORMULA_CONDITION contains "componentType_condition", so both
     * canUseInCondition and canUseInFormula return true for it.
     */
    public boolean canUseInComponentType(String componentType){
        if(Strings.isBlank(getComponentType())){
            return false;
        }
        return getComponentType().contains(componentType);
    }


    public final boolean canUseInCondition(){
        return canUseInComponentType(COMPONENTTYPE_CONDITION);
    }


    public final boolean canUseInFormula(){
        return canUseInComponentType(COMPONENTTYPE_FORMULA);
    }

    public abstract String getFormulaType();


    /**
     * Two gates must both pass: the component type must include the formula key, and the non-blank
     * formula type must contain the requested key, e.g. FORMULATYPE_NUMBER_VARCHAR matches both
     * FORMULATYPE_NUMBER and FORMULATYPE_VARCHAR.
     */
    public boolean canUserInFormula(String formulaType){
        if(canUseInFormula()){//如果不能在公式里面使用,直接返回false
            if(Strings.isNotBlank(getFormulaType())) {
                return  getFormulaType().contains(formulaType);
            }else{
                return false;
            }
        }
        return false;
    }

    public final boolean canUseInNumberFormula(){
        return canUserInFormula(FORMULATYPE_NUMBER);
    }

    public final boolean canUseInVarcharFormula(){
        return canUserInFormula(FORMULATYPE_VARCHAR);
    }

    public final boolean canUseInDateFormula(){
        return canUserInFormula(FORMULATYPE_DATE);
    }

    public final boolean canUseInDateTimeFormula(){
        return canUserInFormula(FORMULATYPE_DATETIME);
    }




    public abstract String getConditionType();

    /**
     * Mirrors canUserInFormula for conditions: the condition component type is required first, and
     * a blank condition type yields false.
     */
    public boolean canUserInCondition(String conditionType){
        if(canUseInCondition()){//如果不能在条件里面使用,直接返回false
            if(Strings.isNotBlank(getConditionType())) {
                return  getConditionType().contains(conditionType);
            }else{
                return false;
            }
        }
        return false;
    }

    public boolean isSubFieldFunction(){
        return false;
    }
    public final boolean canUseInBizCheck(){
        return canUserInCondition(CONDITIONTYPE_BIZCHECK);
    }
    public final boolean canUseInNoFunction(){
        return canUserInCondition(CONDITIONTYPE_NOFUNCTION);
    }

    public final boolean canUseInAllFunction(){
        return canUserInCondition(CONDITIONTYPE_ALL);
    }

    public abstract boolean validate(String formulaStr, FormBean masterFormBean,FormBean subFormFormBean, String sourceType,String groupId) throws BusinessException;

    public String procFormulaStrForGroovy(String formulaStr){
        return formulaStr;
    }


    public String procFormulaStrForSQL(String formulaStr){
        return formulaStr;
    }

    public abstract FormulaEnums.FunctionType getFunctionType();


    /**
     * The default ignores the formula text; override when the type depends on how the function is
     * written.
     */
    public FormulaEnums.FunctionType getFunctionType(String formulaStr){
        return getFunctionType();
    }


    public boolean isConditionFunction() {
        return isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION);
    }

    /**
     * This is the negation of isConditionFunction, so any other function type, including a null
     * one, counts as a formula function.
     */
    public boolean isFormulaFunction() {
        return !isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION);
    }
    /**
     * Defaults to an empty list, meaning no import-time findings for this function.
     */
    public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String formulaStr, FormBean formBean) throws BusinessException{
        return new ArrayList<>();
    }

    public String translateFormula(String formulaStr,FormBean mainBean) throws BusinessException {
        return "";
    }

    public String replaceFieldWithValue(String formulaStr, FormBean formBean,Map<String,Object> params) throws BusinessException {
        return formulaStr;
    }
    /**
     * Compares enum constants by identity, so a null getFunctionType matches only a null argument.
     */
    public boolean isFunctionType(FormulaEnums.FunctionType ft){
        FormulaEnums.FunctionType ft1 = getFunctionType();
        return ft == ft1;
    }



    /**
     * A null array gives an empty string, and an empty call also joins to "". Joining
     * FORMULATYPE_NUMBER and FORMULATYPE_VARCHAR gives the same text as
     * FORMULATYPE_NUMBER_VARCHAR.
     */
    protected String getTypeString(String... types) {
        if(types == null){
            return "";
        }else{
            return StringUtils.join(types,",");
        }
    }

    /**
     * Strips one pair of enclosing single quotes, e.g. "'abc'" becomes "abc" and "''" becomes "".
     * The length check keeps a lone "'" unchanged, because its start and end are the same
     * character.
     */
    protected String getReallyString(String value) {
        if (Strings.isNotBlank(value) && value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * When a table name is needed, formBean must be non-null because it is dereferenced. A field
     * found by display name yields its owner table plus ".", and anything else yields "" so the
     * caller's column reference stays unqualified.
     */
    protected String getFieldOwnerTableName(boolean isNeedTableName,FormBean formBean, String displayName) {
        if (isNeedTableName) {
            FormFieldBean formFieldBean = formBean.getFieldBeanByName(displayName);
            if (formFieldBean != null) {
                return formFieldBean.getOwnerTableName() + ".";
            }
        }
        return "";
    }

    public abstract FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean masterBean, FormBean subBean, FormFormulaBean.FormulaFunctionBean functionBean, Map<String, FormulaEnums.FormulaVar> vars);

}
