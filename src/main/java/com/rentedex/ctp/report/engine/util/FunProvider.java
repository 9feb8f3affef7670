/*
 * Turns named condition functions such as like, in, include, enum comparison, date parts and date
 * differences into two outputs: SQL condition fragments through provider, and calls in a formula
 * script through parseFormula. A registry filled once at class load maps each function name to one
 * shared instance, and getFun hands it out. The subclasses hold no fields, so all state travels in
 * the arguments: the expression's token list, the design bean that resolves {table.field} names to
 * Field objects, and the maps that collect bind values or placeholder names. Most subclasses read
 * arguments from index 1 onward and use index 0 only in error messages, while TocharFun reads
 * index 0. Bind and placeholder names are numbered from the current size of the map being filled,
 * so one map must be reused across a statement for the names to stay distinct.
 */
package com.rentedex.ctp.report.engine.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.SysCondition;
import com.rentedex.ctp.report.engine.manager.QueryManagerImpl;
import com.rentedex.ctp.report.engine.sql.DateSQLProvider;
import com.rentedex.ctp.report.engine.util.formula.ConditionFunctions;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;

/**
 * Base type for every registered function; subclasses override provider, and those usable in
 * formulas also override parseFormula, whose default body appends nothing.
 */
public abstract class FunProvider {
    /**
     * Shared by all subclasses; the department lookups in InFun and IncludeFun log through it
     * before rethrowing.
     */
    protected static final Log logger =  CtpLogFactory.getLog(QueryManagerImpl.class);
    /**
     * Written only in the static initialiser below and only read by getFun afterwards, so every
     * caller of a given name gets the same instance.
     */
    private static Map<String, FunProvider> funCache = new HashMap<String, FunProvider>();
    static {
        // Keys are the function names exactly as they appear in expressions; getFun matches them
        // case-sensitively, so differDateTime and differDatetime are different keys.
        funCache.put("not_like", new NotLikeFun());
        funCache.put("like", new LikeFun());
        funCache.put("compareEnumValue", new CompareEnumValueFun());
        funCache.put("to_date", new ToDateFun());
        funCache.put("include", new IncludeFun());
        funCache.put("in", new InFun());
        funCache.put("differDate", new DifferDateFun());
        funCache.put("differDateTime", new DifferDatetimeFun());
        funCache.put("year", new YearFun());
        funCache.put("month", new MonthFun());
        funCache.put("day", new DayFun());
        funCache.put("weekday", new WeekdayFun());
        funCache.put("date", new DateFun());
        funCache.put("time", new TimeFun());
        funCache.put("to_char", new TocharFun());
        funCache.put("compNodePolicy", new CompNodePolicyFun());
    }

    /**
     * <p>Title       : getFun</p>
     * <p>Description : 获取解析器</p>
     * @param name
     * @return
     */
    public static FunProvider getFun(String name) {
        // Returns null for any name not registered above, so callers must check the result before
        // calling provider or parseFormula.
        return funCache.get(name);
    }

    /**
     * <p>Title       : provider</p>
     * <p>Description : 解析表达式</p>
     * @param fields 表达式字段
     * @param designBean 配制对象
     * @param params 表达式参数的值
     * @return
     */
    public abstract String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> params);

    /**
     * <p>Title       : parseFormula</p>
     * <p>Description : 解析公式条件表达式</p>
     * @param thisExp 表达式对象
     * @param bean 表达式配制bean
     * @param script 表达式转换后脚本 incloud（$V）
     * @param varKeys @V列表
     * @param sysVarKeys $V列表
     */
    public void parseFormula(SysCondition.Express thisExp,
            AbstractDesignBean bean, StringBuilder script, List<String> varKeys,
            Map<String, String> sysVarKeys) {
    
        
    }
    
    /**
     * @return Returns the orgManager.
     */
    protected static OrgManager orgManager() {
        // Looked up in the application context on each call rather than held in a field, so it
        // returns whatever bean is registered as orgManager at that moment.
        return (OrgManager)AppContext.getBean("orgManager");
    }

    /**
     * Same per-call lookup as orgManager, for the bean registered as enumManagerNew; only
     * CompareEnumValueFun uses it.
     */
    protected static EnumManager enumManager() {
        return (EnumManager)AppContext.getBean("enumManagerNew");
    }

    /**
     * <p>Title       : appendField</p>
     * <p>Description : 向脚本中追加普通字段</p>
     * @param script 表达式转换后脚本 incloud（$V）
     * @param varKeys @V列表
     * @param f1 普通字段
     */
    protected static void appendField(StringBuilder script, List<String> varKeys, String f1) {
        // The token for an ordinary field comes from ConditionUtils.getConditionKey, which also
        // receives varKeys; whatever it returns is appended to the script verbatim.
        String rs = ConditionUtils.getConditionKey(f1, varKeys);
        script.append(rs);
    }
    
    /**
     * <p>Title       : appendSysVar</p>
     * <p>Description : 向脚本中追加系统变量</p>
     * @param script 表达式转换后脚本 incloud（$V）
     * @param sysVarKeys $V列表
     * @param f2 $V字段
     */
    protected static void appendSysVar(StringBuilder script,
            Map<String, String> sysVarKeys, String f2) {
        String var = toFieldName(f2);
        // The index is the map size before insertion, so with two entries already present the
        // placeholder written is sys_var_name_2.
        String sysVarName = String.format("sys_var_name_%d", sysVarKeys.size());
        script.append(sysVarName);
        // The placeholder maps to the variable name with its brackets stripped, and the map grows
        // by one, so the next call gets the next index.
        sysVarKeys.put(sysVarName, var);
    }

    /**
     * <p>Title       : isSysField</p>
     * <p>Description : 是否系统变量 ex [系统变量名]</p>
     * @param var 表达式字段
     * @return
     */
    protected static boolean isSysField(String var) {
        // Anything wrapped in square brackets matches, even an empty [] pair; for example [now] is
        // a system variable and {t.amount} is not.
        if (var.matches("^\\[.*\\]$")) {
            return true;
        }
        return false;
    }

    /**
     * <p>Title       : isformField</p>
     * <p>Description : 是否表单变量 ex {masterTable.fieldName}</p>
     * @param var 表达式字段
     * @return
     */
    protected static boolean isformField(String var) {
        // Braces around one word, or two words joined by a single dot: {main.amount} and {amount}
        // match, but {a.b.c} and {a b} do not.
        if (var.matches("^\\{(\\w+(_\\w+)?(\\.\\w+(_\\w+)?)?)\\}$")) {
            return true;
        }
        return false;
    }

    /**
     * <p>Title       : isString</p>
     * <p>Description : 是否String值</p>
     * @param var 表达式值
     * @return
     */
    protected boolean isString(String var) {
        // The bare word null in any letter case is excluded before the quote test, but a quoted
        // 'null' still counts as a string.
        if ("null".equalsIgnoreCase(var)) {
            return false;
        }
        
        // True when the value starts and ends with one of the quote characters in the class; the
        // opening and closing characters need not be the same.
        if (var.matches("^[\"|'].*[\"|']$")) {
            return true;
        }
        return false;
    }

    /**
     * <p>Title       : isNullValue</p>
     * <p>Description : 是否空值</p>
     * @param var 表达式值
     * @return
     */
    protected boolean isNullValue(String var) {
        // Case-insensitive, so NULL and Null count too; surrounding spaces are not trimmed, so "
        // null" is not a null value.
        if ("null".equalsIgnoreCase(var)) {
            return true;
        }
        return false;
    }

    /**
     * <p>Title       : toFieldName</p>
     * <p>Description : 替换变量表达式搜字母闭合字符</p>
     * @param var 表达式值
     * @return
     */
    protected static  String toFieldName(String var) {
        // Strips the braces from a form field or the brackets from a system variable and returns
        // anything else unchanged; for example {main.amount} becomes main.amount and [now] becomes
        // now.
        return toFieldNameInternal(var);
    }

    /**
     * Whitelist of the seven comparison tokens accepted by CompareEnumValueFun; the operator is
     * copied into SQL and script text as written, so every other token has to be rejected.
     */
    private static boolean isCompareOperator(String op) {
        return "=".equals(op) || "<>".equals(op) || "!=".equals(op) || ">".equals(op)
                || "<".equals(op) || ">=".equals(op) || "<=".equals(op);
    }

    private static boolean isIdList(String ids) {
        // Limit -1 keeps trailing empty pieces, so a list such as 1,2, yields an empty last item
        // that fails the pattern and rejects the whole list.
        for (String id : ids.split(",", -1)) {
            // Each trimmed item must be optional minus signs and digits, then any number of
            // |-suffixes with optional digits: 12|34, 5| and -1 pass, while abc and an empty item
            // fail.
            if (!id.trim().matches("-*\\d+(\\|\\d*)*")) {
                return false;
            }
        }
        return true;
    }

    private static String toFieldNameInternal(String var) {
        // The form-field pattern is tested first; a value that matches neither pattern, such as a
        // quoted literal, is returned exactly as written.
        if (isformField(var)) {
            return var.substring(1, var.length() - 1);
        } else if (isSysField(var)) {
            return var.replaceAll("^\\[(.*)\\]$", "$1");
        }
        return var;
    }

    /**
     * <p>Title       : 字符串转换</p>
     * <p>Description : 类似 to_char(fields)</p>
     */
    public static class TocharFun extends FunProvider {

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // The database type is read from the application cache on every call; when it is
            // absent the call throws rather than picking a dialect.
            String dbName = (String) AppContext.getCache("DATABASE_NAME");
            if (dbName != null) {
                dbName = dbName.toLowerCase();
            }
            else{
                throw new RuntimeException("provider not inited ! ");
            }
            StringBuilder sql = new StringBuilder();

            // Matching uses the lower-cased name: exactly oracle, or any name containing dm, gets
            // TO_CHAR; exactly postgresql, or any name containing server, gets a varchar cast;
            // every other name gets a one-argument concat, for example mysql produces concat(t.x).
            if ("oracle".equals(dbName) || dbName.indexOf("dm") > -1) {
                sql.append(" TO_CHAR(").append(fields.get(0)).append(")");
            }else if ("postgresql".equals(dbName)) {
                sql.append(" cast(").append(fields.get(0)).append(" as varchar)");
            }
            else if (dbName.indexOf("server") != -1) {
                sql.append(" cast(").append(fields.get(0)).append(" as varchar)");
            }else {
                sql.append(" concat(").append(fields.get(0)).append(")");
            }
            return sql.toString();
        }
        
    }

    /**
     * <p>Title       : 时间处理</p>
     * <p>Description : 类似 time(fields)</p>
     */
    public static class TimeFun extends FunProvider {
        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // Expects a form field: table.field is split on the dot into the two keys for
            // designBean.getField, and a name without a dot throws ArrayIndexOutOfBoundsException
            // here.
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            // The time expression for the resolved column is built by the shared DateSQLProvider
            // instance.
            return DateSQLProvider.instance().time(f1);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // The script keeps the function name and passes its single argument as either a
            // numbered placeholder or a field key; no conversion happens at this stage.
            script.append(" time(");
            String f1 = thisExp.getField().get(1);
            // Only the bracket test decides the branch, so any argument that is not a system
            // variable, a quoted literal included, goes through appendField.
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
        
    }
    
    /**
     * <p>Title       : 日期处理</p>
     * <p>Description : 类似 date(fields)</p>
     */
    public static class DateFun extends FunProvider {
        @Override
        public String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> params) {
            // A system variable is resolved to its value now and turned into a date literal; a
            // form field is converted inside the query instead.
            if (isSysField(fields.get(1))) {
                String var = (String) SysVarProvider.getVar(toFieldName(fields.get(1)));
                // Only the first ten characters are kept, so a value of the form yyyy-MM-dd HH:mm
                // is cut to its yyyy-MM-dd prefix; a value shorter than ten characters makes
                // substring throw.
                return DateSQLProvider.instance().toDate(var.substring(0, 10), DateSQLProvider.FormatType.YMD);
            }
            // Same table.field lookup as TimeFun, with YMD as the fixed format.
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            return DateSQLProvider.instance().toDate(f1, DateSQLProvider.FormatType.YMD);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Same single-argument script shape as TimeFun, under the name date.
            script.append(" date(");
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
        
    }
    
    /**
     * <p>Title       : 星期处理</p>
     * <p>Description : 类似 weekday(fields)</p>
     */
    public static class WeekdayFun extends FunProvider {
        @Override
        public String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> params) {
            // For a system variable the weekday number is worked out in Java and returned as plain
            // integer text; for a form field the database computes it from the column.
            if (isSysField(fields.get(1))) {
                int var = SysVarProvider.weekday(toFieldName(fields.get(1)));
                return String.valueOf(var);
            }
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            return DateSQLProvider.instance().weekday(f1);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Same single-argument script shape as the other date-part functions, under the name
            // weekday.
            script.append(" weekday(");
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
    }
    
    /**
     * <p>Title       : 日期处理</p>
     * <p>Description : 类似 day(fields)</p>
     */
    public static class DayFun extends FunProvider {
        @Override
        public String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> params) {
            // As in WeekdayFun: a system variable gives an integer from SysVarProvider.day
            // returned as text, for example 7, while a form field gives an SQL day expression.
            if (isSysField(fields.get(1))) {
                int var = SysVarProvider.day(toFieldName(fields.get(1)));
                return String.valueOf(var);
            }
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            return DateSQLProvider.instance().day(f1);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Script form written under the name day; the placeholder or field key is chosen as in
            // TimeFun.
            script.append(" day(");
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
    }

    /**
     * <p>Title       : 月份处理</p>
     * <p>Description : 类似 month(fields)</p>
     */
    public static class MonthFun extends FunProvider {

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // A system variable gives the month number computed in Java, for example 3, written
            // straight into the condition; a form field is left to DateSQLProvider.month.
            if (isSysField(fields.get(1))) {
                int var = SysVarProvider.month(toFieldName(fields.get(1)));
                return String.valueOf(var);
            }
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            return DateSQLProvider.instance().month(f1);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Script form written under the name month with the same single-argument handling.
            script.append(" month(");
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
    }

    /**
     * <p>Title       : 年时处理</p>
     * <p>Description : 类似 year(fields)</p>
     */
    public static class YearFun extends FunProvider {

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // A system variable gives the year computed by SysVarProvider.year as integer text; a
            // form field is left to DateSQLProvider.year.
            if (isSysField(fields.get(1))) {
                int var = SysVarProvider.year(toFieldName(fields.get(1)));
                return String.valueOf(var);
            }
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
            return DateSQLProvider.instance().year(f1);
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Script form written under the name year with the same single-argument handling.
            script.append(" year(");
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(")");
        }
        
    }

    /**
     * <p>Title       : 时间差对比</p>
     * <p>Description : 类似 differDateTime(fields[1],fields[2])</p>
     */
    public static class DifferDatetimeFun extends FunProvider {

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // field1, field2
            String field1 = fields.get(1);
            String field2 = fields.get(2);
            
            // Each argument is either a system variable, resolved now to its string value, or a
            // form field resolved to a Field; the four branches pick the DateSQLProvider overload
            // for that combination.
            boolean b1 = isSysField(field1);
            boolean b2 = isSysField(field2);
            if (b1 && b2) { // 同时为系统变量
                // Both values are known in Java, so the difference is computed from two strings
                // with no column involved.
                return DateSQLProvider.instance().differDateTime(
                        (String) SysVarProvider.getVar(toFieldName(field1)), 
                        (String) SysVarProvider.getVar(toFieldName(field2)));
            } else if (b1 && !b2) {
                // Only the second argument is a column; the first is passed as its resolved value.
                String[] fieldNames = toFieldName(field2).split("\\.");
                Field field = designBean.getField(fieldNames[0], fieldNames[1]);
                return DateSQLProvider.instance().differDateTime(
                        (String) SysVarProvider.getVar(toFieldName(field1)), field);
            } else if (!b1 && b2) {
                // Mirror of the previous case: the first argument is the column and the second a
                // resolved value.
                String[] fieldNames = toFieldName(field1).split("\\.");
                Field field = designBean.getField(fieldNames[0], fieldNames[1]);
                return DateSQLProvider.instance().differDateTime(
                        field, (String) SysVarProvider.getVar(toFieldName(field2)));
            } else {
                // Both arguments are columns, and each needs a table.field name containing a dot.
                String[] fieldNames = toFieldName(field1).split("\\.");
                Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
                String[] fieldNames2 = toFieldName(field2).split("\\.");
                Field f2 = designBean.getField(fieldNames2[0], fieldNames2[1]);
                
                return DateSQLProvider.instance().differDateTime(f1, f2);
            }
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Two arguments separated by a comma, each handled like the single argument of the
            // date-part functions; placeholders are numbered in argument order, so a system
            // variable in the first slot gets the lower index.
            script.append(" differDatetime(");
           
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(",");
            String f2 = thisExp.getField().get(2);
            if (isSysField(f2)) {
                appendSysVar(script, sysVarKeys, f2);
            } else {
                appendField(script, varKeys, f2);
            }
            
            script.append(")");
        }
    }
    
    /**
     * <p>Title       : 日期对比</p>
     * <p>Description : 类似 differDate(fields[1],fields[2])</p>
     */
    public static class DifferDateFun extends FunProvider {

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // field1, field2
            String field1 = fields.get(1);
            String field2 = fields.get(2);
            // Same four-way dispatch as DifferDatetimeFun, but each branch calls
            // DateSQLProvider.differDate.
            boolean b1 = isSysField(field1);
            boolean b2 = isSysField(field2);
            if (b1 && b2) { // 同时为系统变量
                return DateSQLProvider.instance().differDate(
                        (String) SysVarProvider.getVar(toFieldName(field1)), 
                        (String) SysVarProvider.getVar(toFieldName(field2)));
            } else if (b1 && !b2) {
                String[] fieldNames = toFieldName(field2).split("\\.");
                Field field = designBean.getField(fieldNames[0], fieldNames[1]);
                return DateSQLProvider.instance().differDate(
                        (String) SysVarProvider.getVar(toFieldName(field1)), field);
            } else if (!b1 && b2) {
                String[] fieldNames = toFieldName(field1).split("\\.");
                Field field = designBean.getField(fieldNames[0], fieldNames[1]);
                return DateSQLProvider.instance().differDate(
                        field, (String) SysVarProvider.getVar(toFieldName(field2)));
            } else {
                String[] fieldNames = toFieldName(field1).split("\\.");
                Field f1 = designBean.getField(fieldNames[0], fieldNames[1]);
                String[] fieldNames2 = toFieldName(field2).split("\\.");
                Field f2 = designBean.getField(fieldNames2[0], fieldNames2[1]);
                
                return DateSQLProvider.instance().differDate(f1, f2);
            }
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            
            // Same two-argument script shape as DifferDatetimeFun, under the name differDate.
            script.append(" differDate(");
           
            String f1 = thisExp.getField().get(1);
            if (isSysField(f1)) {
                appendSysVar(script, sysVarKeys, f1);
            } else {
                appendField(script, varKeys, f1);
            }
            
            script.append(",");
            String f2 = thisExp.getField().get(2);
            if (isSysField(f2)) {
                appendSysVar(script, sysVarKeys, f2);
            } else {
                appendField(script, varKeys, f2);
            }
            
            script.append(")");
        }
        
    }
    
    /**
     * <p>Title       : in操作</p>
     * <p>Description : 类似 in(fields[2], fields[1]) 部门(fields[2]) 包含的（fields[1]) 值</p>
     */
    public static class InFun extends FunProvider {
        /**
         * Builds a membership condition; the roles of the two arguments depend on which one is a
         * system variable.
         */
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // When the first argument is a system variable, its value goes inside a LIKE pattern
            // against the second argument with braces removed, for example [dept] with {t.org}
            // gives t.org like '%value%'.
            if (isSysField(fields.get(1))) {
                return toFieldName(fields.get(2)) + " like '%"
                        + SysVarProvider.getVar(toFieldName(fields.get(1))) + "%'";
            } else if (isformField(fields.get(1))) {
                String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
                Field field = designBean.getField(fieldNames[0], fieldNames[1]);
                // like 部门
                if (isSysField(fields.get(2))
                        && (ReportConstants.FieldComType.DEPARTMENT
                                .getComName().equals(field.getFieldComType()) || ReportConstants.FieldComType.ACCOUNT
                                .getComName().equals(field.getFieldComType()))) {
                    Object var = SysVarProvider.getVar(toFieldName(fields
                            .get(2)));
                    if (var != null
                            && StringUtils.isNoneBlank(var.toString())) {
                        // Each number keeps its leading minus signs, loses any |-suffix and is
                        // quoted, so a value of 12|3,-4 becomes in('12','-4').
                        return toFieldName(fields.get(1))
                                + " in("
                                + var.toString().replaceAll(
                                        "((\\-)*\\d+)(\\|(\\d*))*",
                                        "'$1'") + ")";
                    } else {
                        // A null or blank variable gives a condition that matches no rows, not an
                        // empty IN list.
                        return " 1=0 ";
                    }
                } else {
                    // 部门字段
                    if (ReportConstants.FieldComType.DEPARTMENT
                            .getComName().equals(field.getFieldComType())) {
                        // Removes ::...:: markers and one pair of outer quotes, then splits on
                        // commas; for example '5,7|9' gives the items 5 and 7|9.
                        String[] departmentIds = fields.get(2).replaceAll("::[^:]+::",
                                "").replaceAll("[\"|'](.*)[\"|']", "$1").split(",");
                        List<Long> dids = new ArrayList<Long>();
                        for (String string : departmentIds) {
                            // An id|personid item contributes only its department id and no child
                            // departments.
                            if (string.indexOf("|") > -1) { //部门和人的情况: id|personid
                                dids.add(Long.parseLong(string.split("\\|")[0]));
                                continue;
                            }
                            // A plain id contributes itself plus every department
                            // getChildDepartments returns for it; an item that is not numeric
                            // throws NumberFormatException before the lookup.
                            Long parentdpId = Long.parseLong(string);
                            try {
                                dids.add(parentdpId);
                                List<V3xOrgDepartment> childDepartments = orgManager()
                                        .getChildDepartments(parentdpId, false);
                                for (V3xOrgDepartment v3xOrgDepartment : childDepartments) {
                                    dids.add(v3xOrgDepartment.getId());
                                }
                            } catch (BusinessException e) {
                                logger.error("", e);
                                // A lookup failure is logged and rethrown unchecked with the field
                                // text, so no partial IN list is returned.
                                throw new RuntimeException("获取部门出错！ "
                                        + fields.get(1));
                            }    
                        }
                        
                        // Every number is then quoted and duplicates are kept; for example items 5
                        // and 7|9, where 5 has one child 6, give in('5','6','7').
                        return toFieldName(fields.get(1)) + " in("
                            + Strings.join(dids, ",")
                                    .replaceAll("((\\-)*\\d+)","'$1'") + ")";
                    } else {
                        // Any other field type takes the cleaned literal list and validates it
                        // with isIdList, so only minus signs, digits, pipes and commas reach the
                        // SQL.
                        String ids = fields.get(2).replaceAll("::[^:]+::", "")
                                .replaceAll("[\"|'](.*)[\"|']", "$1");
                        if (!isIdList(ids)) {
                            throw new RuntimeException("错误的函数表达式！" + fields.get(0) + "("
                                    + fields.get(1) + "," + fields.get(2) + ")");
                        }
                        // Each run of digits with its leading minus signs is quoted, so 1,-2 gives
                        // in('1','-2').
                        return toFieldName(fields.get(1)) + " in("
                                + ids.replaceAll("((\\-)*\\d+)", "'$1'")
                                + ")";
                    }
                }
            }
            // Reached when the first argument is neither a system variable nor a form field.
            throw new RuntimeException("错误的函数表达式！" + fields.get(0) + "("
                    + fields.get(1) + "," + fields.get(2) + ")");
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // Writes in_function(target, source, mode, flag); the mode constant from
            // ConditionFunctions records which of the three provider cases matched, in the same
            // order as provider.
            List<String> fields = thisExp.getField();
            script.append(" in_function(");
            // With a system variable first, the arguments are swapped so the field comes first,
            // matching IN_MODE1; the trailing flag is written as false.
            if (isSysField(fields.get(1))) {
                appendField(script, varKeys, fields.get(2));
                
                script.append(",");
                appendSysVar(script, sysVarKeys, fields.get(1));
                script.append(",");
                script.append("\"").append(ConditionFunctions.IN_MODE1).append("\",");
                script.append("false"); // 不重要
            } else {
                appendField(script, varKeys, fields.get(1));
                script.append(",");
                
                String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
                Field field = bean.getField(fieldNames[0], fieldNames[1]);
                
                // Same department-or-account test as provider, which selects IN_MODE2 and passes
                // the variable as a placeholder.
                if (isSysField(fields.get(2)) && (ReportConstants.FieldComType.DEPARTMENT.getComName().equals(field.getFieldComType()) 
                        || ReportConstants.FieldComType.ACCOUNT.getComName().equals(field.getFieldComType()))) {
                    
                    appendSysVar(script, sysVarKeys, fields.get(2));
                    script.append(",");
                    script.append("\"").append(ConditionFunctions.IN_MODE2).append("\",");
                    script.append("false"); // 不重要
                } else {
                    // The literal list loses its markers and has its outer single or double quotes
                    // replaced by double quotes, so '5,7' becomes "5,7"; an unquoted list is
                    // written as it stands.
                    String var = fields.get(2).replaceAll("::[^:]+::",
                            "").replaceAll("[\"|'](.*)[\"|']", "\"$1\"");
                    script.append(var);
                    script.append(",");
                    
                    // The trailing flag is true only for a department field, not for an account
                    // field.
                    boolean isDep = ReportConstants.FieldComType.DEPARTMENT.getComName().equals(field.getFieldComType());
                    script.append("\"").append(ConditionFunctions.IN_MODE3).append("\",");
                    script.append(isDep);
                }
            }
        
            script.append(") ");
        }
        
    }
    
    /**
     * <p>Title       : 包含</p>
     * <p>Description : if fields[2] like "id1|id2" and field[3] like "id3|id4" and ....</p>
     */
    public static class IncludeFun extends FunProvider {
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // Requires a form field as first argument; unlike several other functions, it checks
            // for an unknown field and reports it by name.
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field field = designBean.getField(fieldNames[0], fieldNames[1]);
            if (field == null) {
                throw new RuntimeException("未知表单字段 ： " + fields.get(1));
            }
            
            // Removes markers and one pair of outer quotes; the greedy .+ keeps inner text intact,
            // so "3|4,5" becomes 3|4,5.
            String ids = fields.get(2).replaceAll("::[^:]+::",
                    "").replaceAll("('|\"){1}(.+)('|\"){1}", "$2");
            
            StringBuilder builder = new StringBuilder();
            // For a multi-department field every comma item must be present, so the per-item
            // conditions are joined with and.
            if (ReportConstants.FieldComType.MULTIDEPARTMENT.getComName().equals(field.getFieldComType())) {
                String[] orgIds =ids.split("\\,");
                for (int j = 0; j < orgIds.length; j++) {
                    // An item with a |-suffix is matched on its first id alone; a bare id also
                    // accepts any of its child departments through an or group.
                    String[] org = orgIds[j].split("\\|");
                    Long parentdpId = Long.parseLong(org[0]);
                    if (j > 0) {
                        builder.append(" and ");
                    }
                    if (org.length == 1) {
                        // For id 5 with children 6 and 7 this produces ( col like '%5%' or col
                        // like '%6%' or col like '%7%' ), where col is field.whereSql().
                        builder.append(" ( ").append(field.whereSql()).append(" like '%")
                        .append(parentdpId).append("%' ");
                        List<V3xOrgDepartment> childDepartments;
                        try {
                            childDepartments = orgManager()
                                    .getChildDepartments(parentdpId, false);
                        } catch (BusinessException e) {
                            logger.error("获取部门出错！", e);
                            throw new RuntimeException("获取部门出错！ "
                                    + fields.get(1));
                        }
                        for (V3xOrgDepartment v3xOrgDepartment : childDepartments) {
                            builder.append(" or ").append(field.whereSql()).append(" like '%")
                            .append(v3xOrgDepartment.getId()).append("%' ");
                        }
                        builder.append(" ) ");
                    } else {
                        builder.append(field.whereSql()).append(" like '%")
                            .append(parentdpId).append("%'");
                    }
                }
            } else {
                // Other field types take a validated id list and require each id to appear
                // somewhere in the column text.
                if (!isIdList(ids)) {
                    throw new RuntimeException("错误的函数表达式！" + fields.get(0) + "("
                            + fields.get(1) + "," + fields.get(2) + ")");
                }
                // Each number and its trailing commas become one like clause ending in and, and
                // the last and is then removed: 1,2 gives col like '%1%' and col like '%2%'.
                String likes = ids.replaceAll("(\\-*\\d+)\\,*", " " + field.whereSql() + " like '%$1%' and")
                        .replaceFirst("and$", "");
                builder.append(" ( ").append(likes).append(" ) ");
            }
        
            return builder.toString();
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            
            List<String> thisFields = thisExp.getField();
            // Writes include(fieldKey, "ids", isMultiDepartment); the ids are cleaned as in
            // provider and inner double quotes are escaped so they stay one script string literal.
            script.append(" include(");
            appendField(script, varKeys, thisFields.get(1));
            
            script.append(",");

            String[] fieldNames = toFieldName(thisFields.get(1)).split("\\.");
            Field field = bean.getField(fieldNames[0], fieldNames[1]);
            
            String ids = thisFields.get(2).replaceAll("::[^:]+::",
                    "").replaceAll("('|\"){1}(.+)('|\"){1}", "$2");
            
            script.append("\"").append(ids.replace("\"", "\\\"")).append("\"");
            script.append(",");
            
            // The final argument is written as the literal true or false.
            script.append(ReportConstants.FieldComType.MULTIDEPARTMENT.getComName().equals(field.getFieldComType()));
        
            script.append(") ");
        }
        
    }

    /**
     * <p>Title       : to_date</p>
     * <p>Description : fields[1] yyyy-mm-dd to_date</p>
     */
    public static class ToDateFun extends FunProvider {
        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // Strips one pair of outer quotes; the format is then chosen from the text length
            // alone.
            String date = fields.get(1).replaceAll("^[\"|'](.*)[\"|']$", "$1");
            DateSQLProvider.FormatType formatType = DateSQLProvider.FormatType.YMD;
            // A length of 16 selects YMD_HM, 19 selects YMD_HMS and 5 selects HM; every other
            // length, including the 10 of yyyy-MM-dd, stays YMD.
            if (date.length() == "yyyy-MM-dd HH:mm".length()) {
                formatType = DateSQLProvider.FormatType.YMD_HM;
            } else if (date.length() == "yyyy-MM-dd HH:mm:ss".length()) {
                formatType = DateSQLProvider.FormatType.YMD_HMS;
            } else if (date.length() == "HH:mm".length()) {
                formatType = DateSQLProvider.FormatType.HM;
            }
            return DateSQLProvider.instance().toDate(date, formatType);
        }

        /**
         * In a formula only the cleaned date text is written, as a double-quoted script literal
         * with no to_date( wrapper around it.
         */
        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            // 处理to_date中的日期
            script.append("\"").append(
                    thisExp.getField().get(1)
                            .replaceAll("::[^:]+::", "")
                            .replaceAll("('|\"){1}(.+)('|\"){1}", "$2"))
                    .append("\"");
            
        }
    }
    
    /**
     * <p>Title       : 枚举</p>
     * <p>Description : fields[1] >< 值</p>
     */
    public static class CompareEnumValueFun extends FunProvider {
        /* (non-Javadoc)
         * @see com.rentedex.ctp.report.engine.util.FunProvider#provider(java.util.List, com.rentedex.ctp.report.engine.bean.AbstractDesignBean, java.util.Map)
         */
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            // The field is resolved first so that later operator and value errors can show its SQL
            // expression.
            String[] fieldNames = toFieldName(fields.get(1)).split("\\.");
            Field field = designBean.getField(fieldNames[0], fieldNames[1]);
            if (field == null) {
                throw new RuntimeException("未知表单字段 ： " + fields.get(1));
            }
            String op = fields.get(2);
            String value = fields.get(3);
            // A null or unlisted operator is rejected before anything is built; surrounding spaces
            // are allowed and trimmed on the next line.
            if (op == null || !isCompareOperator(op.trim())) {
                throw new RuntimeException("sorry sql inject!" + field.whereSql() + " : " + op);
            }
            op = op.trim();
            // Only = and <> compare the stored column directly; every other listed operator, !=
            // included, compares enum values further down.
            if ("=".equals(op) || "<>".equals(op)) {
                // A null value turns = into is null and <> into is not null, so no bind parameter
                // is created.
                if (isNullValue(value)) {
                    if ("=".equals(op)) {
                        return
                             field.whereSql() + " is null";
                    } else {
                        return
                             field.whereSql() + " is not null";
                    }
                } else {
                    StringBuilder builder = new StringBuilder(" ( ");
                    // After markers are removed, a quoted value becomes a named bind parameter
                    // without its quotes, a plain number is inlined, and anything else is refused.
                    String cvalue = value.replaceAll("::[^:]+::", "").trim();
                    builder.append(field.whereSql()).append(" ").append(op).append(" ");
                    if (cvalue.matches("^[\"'].*[\"']$") && cvalue.length() >= 2) {
                        // The index follows the params size, so with three values already bound
                        // this one is bound as :sys_var_name_3.
                        String paramName = String.format("sys_var_name_%d", params.size());
                        params.put(paramName, cvalue.substring(1, cvalue.length() - 1));
                        builder.append(":").append(paramName);
                    } else if (cvalue.matches("-?\\d+(\\.\\d+)?")) {
                        builder.append(cvalue);
                    } else {
                        throw new RuntimeException("sorry sql inject!" + field.whereSql() + " : " + cvalue);
                    }
                    builder.append(" ");
                    // SQL <> is not true for a null column, so <> also admits null rows: ( col <>
                    // :p OR col is null ).
                    if ("<>".equals(op)) {
                        builder.append(" OR ").append(field.whereSql()).append(" is null ");
                    }
                    builder.append(" ) ");
                    return builder.toString();
                }
            } else {
                // A null value with any other operator gives a condition that no row can satisfy.
                if (isNullValue(value)) {
                    return "1 <> 1";
                }
                
                // Markers and outer quotes are removed; both branches below then need the result
                // to be a number.
                String fvalue = value.replaceAll("::[^:]+::", "")
                        .replaceAll("[\"|'](.*)[\"|']", "$1");
                // A system field compares its column directly and accepts only unsigned digits, so
                // operator > with value 5 gives col > 5.
                if (field.isSystemField()) {
                    if (!NumberUtils.isDigits(fvalue)) {
                        throw new RuntimeException("sorry sql inject!" +field.whereSql() + " : " + fvalue);
                    }
                    
                    return field.whereSql() + " " + op + " " + fvalue;
                } else {
                    // 枚举
                    CtpEnumItem item = enumManager().getEnumItem(Long.valueOf(fvalue));
                    // fvalue is taken as an enum item id; text that is not a number makes
                    // Long.valueOf throw, and an id with no stored item stops the build here.
                    if (item == null) {
                        throw new RuntimeException(" not find enum , enumid : " + fvalue);
                    }
                    // The item's own value, parsed as an int, is what the subquery compares, not
                    // the item id given in the expression.
                    int enumValue = Integer.parseInt(item.getValue());
                    
                    StringBuilder builder = new StringBuilder();
                    
                    // Keeps rows whose stored item belongs to the field's enum and has a numeric
                    // value that satisfies the operator against enumValue, for example > with
                    // value 2 selects items whose enumvalue is above 2.
                    builder.append(field.whereSql()).append(" ")
                                .append(" in ( select   t1.ID  from  CTP_ENUM_ITEM t1")
                                .append("   where  t1.REF_ENUMID = ").append(field.getEnumId())
                                .append(" and  CAST(t1.enumvalue as DECIMAL) ").append(op).append(enumValue).append(" ) ");
                    return builder.toString();
                }
            }
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            
            // Writes compareEnumValue(fieldKey, "op", value, isSystemField) after checking the
            // same operator whitelist used by provider.
            List<String> thisFields = thisExp.getField();
            script.append(" compareEnumValue(");
            appendField(script, varKeys, thisFields.get(1));
            
            script.append(",");

            String[] fieldNames = toFieldName(thisFields.get(1)).split("\\.");
            Field field = bean.getField(fieldNames[0], fieldNames[1]);

            String op = thisFields.get(2);
            String value = thisFields.get(3);
            String cvalue = value.replaceAll(
                    "::[^:]+::", "").replaceAll("('|\"){1}(.+)('|\"){1}", "$2");
            // Unlike provider, a quoted value is accepted only when its text is null or numeric,
            // because the value is written into the script without quotes.
            if (op == null || !isCompareOperator(op.trim())
                    || !(isNullValue(cvalue.trim()) || cvalue.trim().matches("-?\\d+(\\.\\d+)?"))) {
                throw new RuntimeException("错误的函数表达式！" + thisFields.get(0) + "("
                        + thisFields.get(1) + "," + op + "," + value + ")");
            }
            script.append("\"");
            script.append(op);
            script.append("\",");
            script.append(cvalue);
            script.append(",");
            script.append(field.isSystemField());
        
            script.append(") ");
        }
    }

    /**
     * <p>Title       : like</p>
     * <p>Description : 包含</p>
     */    
    public static class LikeFun extends FunProvider {
        /* (non-Javadoc)
         * @see com.rentedex.ctp.report.engine.util.FunProvider#provider(java.util.List, com.rentedex.ctp.report.engine.bean.AbstractDesignBean, java.util.Map)
         */
        public String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> sysVarKeys) {
            // The column is fields[1] with braces or brackets stripped, and the pattern is always
            // sent as a bind parameter named from the size of the map.
            StringBuilder sb = new StringBuilder(toFieldName(fields.get(1)));
            sb.append(" like ");
            // Drops the first and last characters, the quotes or brackets around the second
            // argument: 'abc' becomes abc and [now] becomes now; an argument shorter than two
            // characters throws.
            String var = fields.get(2).substring(1, fields.get(2).length() - 1);
            String sysVarName = String.format("sys_var_name_%d", sysVarKeys.size());
            // A bracketed argument is a system variable whose string value is fetched through
            // getFormulaVar; any other argument is used as literal text.
            if (fields.get(2).startsWith("[")) {
                sb.append(":").append(sysVarName);
                // The value goes through SQLWildcardUtil.escape and is then wrapped in % on both
                // sides, so abc is bound as %abc% when escape leaves it unchanged.
                sysVarKeys.put(sysVarName, "%" + SQLWildcardUtil.escape(String.valueOf(SysVarProvider.getFormulaVar(var,ReportConstants.ValueType.stringValue))) + "%");
            } else {
                sb.append(":").append(sysVarName);
                sysVarKeys.put(sysVarName, "%" + SQLWildcardUtil.escape(var) + "%");
            }
        
            return sb.toString();
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            
            // Writes like(fieldKey, arg); a system variable gets a numbered placeholder mapped to
            // its bare name, and a literal is double-quoted with inner double quotes escaped.
            List<String> thisFields = thisExp.getField();
            script.append(" like(");
            appendField(script, varKeys, thisFields.get(1));
            
            script.append(",");

            String var = thisFields.get(2).substring(1, thisFields.get(2).length() - 1);
            if (thisFields.get(2).startsWith("[")) {
                // The placeholder is built inline rather than through appendSysVar, but it gets
                // the same numbering and the same bracket-stripped name.
                String sysVarName = String.format("sys_var_name_%d", sysVarKeys.size());
                script.append(sysVarName);
                sysVarKeys.put(sysVarName, var);
            } else {
                script.append("\"").append(var.replace("\"", "\\\"")).append("\"");
            }
        
            script.append(") ");
        }
    }
    
    /**
     * <p>Title       : not like</p>
     * <p>Description : 不包含</p>
     */
    public static class NotLikeFun extends FunProvider {
        public String provider(List<String> fields, AbstractDesignBean designBean, Map<String, Object> sysVarKeys) {
            // Same pattern and bind-parameter handling as LikeFun, negated and wrapped in
            // parentheses.
            StringBuilder builder = new StringBuilder();
            builder.append(" ( ");
            builder.append(toFieldName(fields.get(1))).append(" not like ");
            String var = fields.get(2).substring(1, fields.get(2).length() - 1);
            String sysVarName = String.format("sys_var_name_%d", sysVarKeys.size());
            if (fields.get(2).startsWith("[")) {
                builder.append(":").append(sysVarName);
                sysVarKeys.put(sysVarName, "%" + SQLWildcardUtil.escape(String.valueOf(SysVarProvider.getFormulaVar(var, ReportConstants.ValueType.stringValue))) + "%");
            } else {
                builder.append(":").append(sysVarName);
                sysVarKeys.put(sysVarName, "%" + SQLWildcardUtil.escape(var) + "%");
            }
            // not like is not true for a null column, so null rows are added back with OR is null.
            builder.append(" OR ");
            builder.append(toFieldName(fields.get(1))).append(" is null ");
            builder.append(" ) ");
        
            return builder.toString();
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            
            List<String> thisFields = thisExp.getField();
            // Unlike LikeFun.parseFormula, the system-variable case goes through appendSysVar,
            // which gives the same placeholder and the same stored name.
            script.append(" not_like(");
            appendField(script, varKeys, thisFields.get(1));
            
            script.append(",");

            String var = thisFields.get(2).substring(1, thisFields.get(2).length() - 1);
            if (thisFields.get(2).startsWith("[")) {
                appendSysVar(script, sysVarKeys, thisFields.get(2));
            } else {
                script.append("\"").append(var.replace("\"", "\\\"")).append("\"");
            }
        
            script.append(") ");
        }
    }
    
    /**
     * <p>Title       : 节点权限</p>
     * <p>Description : 节点权限</p>
     */
    public static class CompNodePolicyFun extends FunProvider{

        @Override
        public String provider(List<String> fields,
                AbstractDesignBean designBean, Map<String, Object> params) {
            StringBuilder builder = new StringBuilder();
            builder.append(" ( ");
            // fields[3] and fields[4] are parallel bracketed lists with the outer characters
            // dropped: the i-th app key pairs with the i-th node policy.
            String[] apps = fields.get(3).substring(1, fields.get(3).length() - 1).split(",");
            // The policy list must have at least as many items as the app list, otherwise the loop
            // below throws ArrayIndexOutOfBoundsException.
            String[] nodePolicys = fields.get(4).substring(1, fields.get(4).length() - 1).split(",");
            
            // Groups the policies under their app key; because this is a HashMap, the order of the
            // or-ed groups in the SQL is not fixed.
            Map<String,List<String>> nps = new HashMap<String, List<String>>();
            for (int i = 0; i < apps.length; i++) {
                String app = apps[i];
                List<String> pps = nps.get(app);
                if (pps == null) {
                    pps = new ArrayList<String>();
                    nps.put(app, pps);
                }
                pps.add(nodePolicys[i]);
            }
            
            String fieldName = toFieldName(fields.get(1));
            // The table alias is the part before the first dot of the field name, and it qualifies
            // the APP and SUB_APP columns.
            String tableAliaName = fieldName.split("\\.")[0];
            
            // A single group opens no per-group parentheses; with several groups, each is wrapped
            // and joined to the others with or.
            int csize = nps.size();
            // Parameter names continue from the current params size as sys_con_N, and each one
            // binds the list of policies for its IN clause.
            int paramsIndex = params.size();
            int ci=0;
            for (Map.Entry<String, List<String>> entry : nps.entrySet()) {
                builder.append(csize==1 ? " " : (ci==0 ? " ( " : " or ( ") );
                String sys_con_1 = "sys_con_"+(paramsIndex++);
                builder.append(fieldName).append(" in(:").append(sys_con_1).append(") ");
                params.put(sys_con_1, entry.getValue());
                // An app key has the form app#sub: the part before # is the APP number and the
                // part after is one or more SUB_APP numbers joined by underscores, all parsed as
                // int.
                String[] appKeys = entry.getKey().split("#");
                
                builder.append("and ").append(tableAliaName).append(".APP = ").append(Integer.parseInt(appKeys[0]));
                String[] subAppKeyss = appKeys[1].split("_");
                // Several sub-apps are or-ed inside their own parentheses, so key 1#2_3 gives APP
                // = 1 and ( SUB_APP = 2 or SUB_APP = 3 ).
                builder.append(subAppKeyss.length==1 ? " and " : " and ( ");
                for (int i = 0; i < subAppKeyss.length; i++) {
                    if (i>0) {
                        builder.append(" or ");
                    }
                    builder.append(tableAliaName).append(".SUB_APP = ").append(Integer.parseInt(subAppKeyss[i]));
                }
                builder.append(subAppKeyss.length==1 ? " " : " )");
                // Closes the group opened at the top of the loop; this happens only when there is
                // more than one group.
                builder.append(csize==1 ? " " : ") ");
                ci++;
            }
            builder.append(" ) ");
            return builder.toString();
        }

        @Override
        public void parseFormula(SysCondition.Express thisExp, AbstractDesignBean bean,
                StringBuilder script, List<String> varKeys,
                Map<String, String> sysVarKeys) {
            List<String> thisFields = thisExp.getField();
            // Writes compNodePolicy(alias_app, alias_sub_app, fieldKey, apps, policies); the two
            // alias-derived names are bare identifiers, and fields[3] and fields[4] are copied
            // unchanged.
            script.append(" compNodePolicy(");
            
            String[] fieldNames = toFieldName(thisFields.get(1)).split("\\.");
            script.append(fieldNames[0]).append("_app");
            script.append(",");
            script.append(fieldNames[0]).append("_sub_app");
            script.append(",");
            appendField(script, varKeys, thisFields.get(1));
            script.append(",");
            script.append(thisFields.get(3));
            script.append(",");
            script.append(thisFields.get(4));
        
            script.append(") ");
        }
        
    }
}
