/*
 * Defines the shared base that every form formula or condition function extends: subclasses supply
 * an id, an i18n key, comma-separated type lists and validation or WHERE-clause logic. The
 * non-final canUse checks match those lists by substring search, and the final shortcut methods
 * pass fixed constants into them. The Groovy and SQL conversions return the formula unchanged
 * unless a subclass overrides them. The import hook returns an empty list and the export hook
 * returns an empty string. A few protected helpers join type lists, strip single quotes and prefix
 * field names with their owner table.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class FormFormulaBaseFunction {

    //组件类型(英文标识)：表单公式
    public static final String COMPONENTTYPE_FORMULA = "componentType_formula";
    //组件类型(英文标识)：表单条件
    public static final String COMPONENTTYPE_CONDITION = "componentType_condition";
    //组件类型(英文标识)：扩展
    public static final String COMPONENTTYPE_EXTEND = "componentType_extend";
    //公式类型(公式适用的字段类型)-- 数值型
    public static final String FORMULATYPE_NUMBER = "formulaType_number";
    //公式类型(公式适用的字段类型)-- 字符
    public static final String FORMULATYPE_VARCHAR = "formulaType_varchar";
    //公式类型(公式适用的字段类型)-- 日期(年月日)
    public static final String FORMULATYPE_DATE = "formulaType_date";
    //公式类型(公式适用的字段类型)-- 日期时间(年月日时分秒)
    public static final String FORMULATYPE_DATETIME = "formulaType_datetime";
    //公式类型(公式适用的字段类型)-- 数值扩展
    public static final String FORMULATYPE_EXTEND_NUMBER = "formulaType_extend_number";
    //公式类型(公式适用的字段类型)-- 字符扩展
    public static final String FORMULATYPE_EXTEND_VARCHAR = "formulaType_extend_varchar";
    //条件类型(表单条件的类型)-- 业务规则
    public static final String CONDITIONTYPE_BIZCHECK = "conditionType_BizCheck";
    //条件类型(表单条件的类型)-- 无函数
    public static final String CONDITIONTYPE_NOFUNCTION = "conditionType_noFunction";
    //条件类型(表单条件的类型)-- 全部
    public static final String CONDITIONTYPE_ALL = "conditionType_all";
    //条件类型(表单条件的类型)-- 公式子条件函数
    public static final String CONDITIONTYPE_FORMULA_SUB = "conditionType_formula_sub";
    //条件类型(表单条件的类型)-- 取SQL值函数
    public static final String CONDITIONTYPE_SQL = "conditionType_sql";
    //条件类型(表单条件的类型)-- 高级权限条件函数
    public static final String CONDITIONTYPE_HIGN_AUTH = "conditionType_hign_auth";

    /**
     * Both component types joined by a comma, so a function returning this from getComponentType
     * passes both canUseInFormula and canUseInCondition, because each check uses contains.
     */
    public static final String COMPONENTTYPE_FORMULA_CONDITION = "componentType_formula,componentType_condition";

    /**
     * Comma-joined number and varchar types. getTypeString(FORMULATYPE_NUMBER,
     * FORMULATYPE_VARCHAR) produces the same string.
     */
    public static final String FORMULATYPE_NUMBER_VARCHAR = "formulaType_number,formulaType_varchar";

    /**
     * Kept only for callers to read and write. Nothing in this class orders functions by it.
     */
    private Integer sort;

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public abstract String getId();

    public abstract String getI18nName();

    /**
     * @return 国际化后的函数名称
     */
    public String getName() {
        // The subclass supplies a resource key, and ResourceUtil turns it into the display name
        // for the current locale.
        return ResourceUtil.getString(this.getI18nName());
    }

    /**
     * 公式和条件中不带参数的函数名称
     *
     * @return
     */
    public String getFunctionName() {
        return getId();
    }

    /**
     * 用于groovy脚本的函数名称，默认与getFunctionName相同
     *
     * @return
     */
    public String getFunctionName4Groove() {
        return getFunctionName();
    }

    public abstract boolean canUse();

    public abstract String getComponentType();

    /**
     * A blank component type makes the function unusable everywhere, so the substring test below
     * never runs on null.
     */
    public boolean canUseInComponentType(String componentType) {
        if (Strings.isBlank(this.getComponentType())) {
            return false;
        }
        // This is a plain substring test, not an exact match on a list entry. For
        // "componentType_formula,componentType_condition", passing "componentType_condition"
        // returns true.
        return this.getComponentType().contains(componentType);
    }

    public final boolean canUseInCondition() {
        return this.canUseInComponentType(COMPONENTTYPE_CONDITION);
    }

    public final boolean canUseInFormula() {
        return this.canUseInComponentType(COMPONENTTYPE_FORMULA);
    }

    /**
     * 取公式所适用的公式字段，返回数值或者字符串
     *
     * @return
     */
    public abstract String getFormulaType();

    public boolean canUserInFormula(String formulaType) {
        // Usable only when the function is allowed in formulas at all and declares a non-blank
        // formula type. A condition-only function therefore fails even if its formula type
        // matches.
        if (!(this.canUseInFormula() && Strings.isNotBlank(this.getFormulaType()))) {
            return false;
        }
        // Substring matching has a side effect: "formulaType_date" occurs inside
        // "formulaType_datetime", so a function typed only "formulaType_datetime" also passes
        // canUseInDateFormula. "formulaType_number" does not occur inside
        // "formulaType_extend_number".
        return this.getFormulaType().contains(formulaType);
    }

    public final boolean canUseInNumberFormula() {
        return this.canUserInFormula(FORMULATYPE_NUMBER);
    }

    public final boolean canUseInVarcharFormula() {
        return this.canUserInFormula(FORMULATYPE_VARCHAR);
    }

    public final boolean canUseInDateFormula() {
        return this.canUserInFormula(FORMULATYPE_DATE);
    }

    public final boolean canUseInDateTimeFormula() {
        return this.canUserInFormula(FORMULATYPE_DATETIME);
    }

    /**
     * 取函数所适用的条件类型
     *
     * @return
     */
    public abstract String getConditionType();

    public boolean canUserInCondition(String conditionType) {
        // Same gate as the formula variant, but against the condition component type and
        // getConditionType.
        if (!(this.canUseInCondition() && Strings.isNotBlank(this.getConditionType()))) {
            return false;
        }
        return this.getConditionType().contains(conditionType);
    }

    /**
     * The default is false. Subclasses that work on sub-table fields override it.
     */
    public boolean isSubFieldFunction() {
        return false;
    }

    public final boolean canUseInBizCheck() {
        return this.canUserInCondition(CONDITIONTYPE_BIZCHECK);
    }


    public final boolean canUseInNoFunction() {
        return this.canUserInCondition(CONDITIONTYPE_NOFUNCTION);
    }

    public final boolean canUseInAllFunction() {
        return this.canUserInCondition(CONDITIONTYPE_ALL);
    }

    /**
     * 校验验证规则是否符合规范
     *
     * @param formulaStr 公式对应的函数字符串
     * @param appBean    所属模板
     * @param exp        函数表达式（例如COUNT(a=b)）
     */
    public abstract boolean validate(String formulaStr, FormBean appBean, FormBean formBean, String validateText, String exp) throws BusinessException;

    /**
     * 处理公式转换为groovy脚本可运行的String
     * 例如： 查询字段，js参数等特殊情况
     *
     * @param formulaStr 公式对应的函数字符串
     * @return
     */
    public String procFormulaStrForGroovy(String formulaStr) {
        return formulaStr;
    }

    /**
     * 处理公式转换为SQL语句可运行的String
     * 例如：查询字段，js参数等特殊情况
     *
     * @param formulaStr
     * @return
     */
    public String procFormulaStrForSQL(String formulaStr) {
        return formulaStr;
    }

    /**
     * 得到函数的形式
     *
     * @return FunctionType
     */
    public abstract FormulaEnums.FunctionType getFunctionType();

    /**
     * 根据参数得到函数的形式，默认与getFunctionType()相同
     *
     * @return FunctionType
     */
    public FormulaEnums.FunctionType getFunctionType(String fieldName) {
        // Subclasses can override this to pick the form from the field name. The no-argument
        // overload, which isFunctionType reads, is unaffected.
        return getFunctionType();
    }

    /**
     * 是否是条件函数
     *
     * @return
     */
    public boolean isConditionFunction() {
        return this.isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION);
    }

    /**
     * 是否是公式函数
     *
     * @return
     */
    public boolean isFormulaFunction() {
        // Any function type other than CONDITIONFUNCTION counts as a formula function, including a
        // null return from getFunctionType.
        return !(this.isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION));
    }

    /**
     * 到处组件或者外部数据导入时候一次性处理函数里所有的组件、用于校验
     *
     * @param formulaStr   公式或条件的函数字符串
     * @param appBean      组件归属的模板
     * @return List<FormulaValidateResultBean>
     */
    @SuppressWarnings("unused")
    public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String formulaStr, FormBean appBean) throws BusinessException {
        // The default finds nothing to check during import. Subclasses that reference components
        // override it to report them.
        return new ArrayList<FormulaValidateResultBean>();
    }

    /**
     * 导出的时候处理函数中所有组件、用于组件导出
     *
     * @return 处理后的公式字符串
     */
    @SuppressWarnings("unused")
    public String translateFormula(String formulaStr, FormBean appBean) throws BusinessException {
        // The default returns an empty string, not the input formula, so a subclass that keeps
        // this default contributes nothing to an export.
        return "";
    }

    /**
     * 判断函数形式是否为指定的形式
     *
     * @param ft
     * @return
     */
    public boolean isFunctionType(FormulaEnums.FunctionType ft) {
        FormulaEnums.FunctionType ft1 = getFunctionType();
        // Enum constants are singletons, so reference equality is enough. A null argument matches
        // only when getFunctionType also returns null.
        if (ft == ft1) {
            return true;
        }
        return false;
    }

    protected String getTypeString(String... types) {
        // A null varargs array yields an empty string. Otherwise the entries are joined with ","
        // into the format the contains-based checks expect.
        if (types == null) {
            return "";
        }
        return StringUtils.join(types, ",");
    }

    protected String getReallyString(String str) {
        if (Strings.isNotBlank(str)) {
            // The length check keeps a lone "'" from being stripped. "'abc'" becomes "abc", "''"
            // becomes an empty string, and "abc" or an unbalanced "'abc" comes back unchanged.
            if (str.length() > 1 && str.startsWith("'") && str.endsWith("'")) {
                return str.substring(1, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * 得到制定字段的表名 + "."
     *
     * @param isSubTable 是否需要表名
     * @param appBean    模板Bean
     * @param name       字段名
     * @return 表名 + "."，不需要或字段不存在时返回空串
     */
    @SuppressWarnings("unused")
    protected String getFieldOwnerTableName(boolean isSubTable, FormBean appBean, String name) {
        // When isSubTable is false, appBean is never touched and the result is "", so callers can
        // pass it unconditionally.
        if (isSubTable) {

            FormFieldBean fb = appBean.getFieldBeanByName(name);
            if (fb != null) {
                // For example, a field whose owner table is t1 gives "t1.", ready to prefix the
                // column name in generated SQL. An unknown field name gives "".
                return fb.getOwnerTableName() + ".";
            }
        }
        return "";

    }

    /**
     * 根据条件函数生成 Where语句
     *
     * @param isSubTable
     * @param appBean
     * @param formBean
     * @param fb
     * @param varmap
     * @return
     */
    public abstract FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isSubTable, FormBean appBean, FormBean formBean, FormFormulaBean.FormulaFunctionBean fb, Map<String, FormulaEnums.FormulaVar> varmap);

}
