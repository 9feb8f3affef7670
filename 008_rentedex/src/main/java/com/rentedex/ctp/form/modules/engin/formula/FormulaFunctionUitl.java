/*
 * Static helper for the form formula engine. On first use it builds shared registries of the
 * FormFormulaBaseFunction beans found in the application context, then hands out filtered, sorted
 * lists and regex alternations of their ids. It also turns date expressions into database-specific
 * SQL chosen by JDBCAgent.getDBType(). It checks formula operands: quoted strings, numbers, form
 * fields written as {…} or [f.…], system variables, and query or report user fields. Most field
 * checks build on getFormFieldBeanFromFormula. Further helpers validate id lists, dates and
 * arithmetic, and resolve imported names to organization or project ids.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaExtendSymbol;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FunctionType;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.project.domain.ProjectSummary;
import com.rentedex.v3x.project.manager.ProjectManager;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.taglibs.standard.functions.Functions;

import www.seeyon.com.utils.StringUtil;

/***
 * 
 * <功能描述> 函数工具类 <p/>
 * 
 */
public class FormulaFunctionUitl {
    /**
     * Orders functions by id length, longest first, so that in a regex alternation a longer id is
     * tried before a shorter id that is its prefix; for ids "abc" and "ab", "abc" sorts first.
     */
    static class BaseFunctionCompareById implements Comparator<FormFormulaBaseFunction> {
        @Override
        public int compare(FormFormulaBaseFunction o1, FormFormulaBaseFunction o2) {
            // Comparing length2 to length1 reverses the natural order: for o1 of length 5 and o2
            // of length 3, 3.compareTo(5) is negative, so o1 goes first.
            Integer length1 = o1.getId().length();
            Integer length2 = o2.getId().length();
            return length2.compareTo(length1);
        }

        /**
         * Lazily created shared instance. The comparator holds no state, so one object serves
         * every caller, and getInstance returns the same object after its first call.
         */
        private static BaseFunctionCompareById compare = null;

        private BaseFunctionCompareById() {
        };

        public static BaseFunctionCompareById getInstance() {
            if (compare == null) {
                compare = new BaseFunctionCompareById();
            }
            return compare;
        }
    }

    /**
     * Orders functions ascending by their getSort() value; each public list getter uses this to
     * return functions in display order.
     */
    static class BaseFunctionCompareBySort implements Comparator<FormFormulaBaseFunction> {
        @Override
        public int compare(FormFormulaBaseFunction o1, FormFormulaBaseFunction o2) {
            // Delegates to the natural ordering of the sort value's own type.
            return o1.getSort().compareTo(o2.getSort());
        }

        /**
         * Lazily created shared instance, built the same way as the by-id comparator above.
         */
        private static BaseFunctionCompareBySort compare = null;

        private BaseFunctionCompareBySort() {
        };

        public static BaseFunctionCompareBySort getInstance() {
            if (compare == null) {
                compare = new BaseFunctionCompareBySort();
            }
            return compare;
        }
    }

    /**
     * Used only by init to note that the function registry is being built.
     */
    private static final Logger LOGGER = Logger.getLogger(FormulaFunctionUitl.class);

    /**
     * 默认的日期字符串.
     */
    public static String DEFAULT_DATE = "1970-01-01";

    /**
     * 默认的日期时间字符串.
     */
    public static String DEFAULT_DATE_TIME = "1970-01-01 00:00:00";

    // 用于查询时，空值的替换..
    private static String ORACLE_DEFAULT_DATE = " to_date('" + DEFAULT_DATE + "','YYYY-MM-DD') ";
    /**
     * Fallbacks for NULL dates in generated SQL, concatenated once from DEFAULT_DATE when the
     * class loads. Each fragment starts and ends with a space, so it can be spliced between other
     * SQL tokens without gluing onto them.
     */
    private static String MYSQL_DEFAULT_DATE = " date_format('" + DEFAULT_DATE + "',"
            + "'%Y-%m-%d'" + ") ";
    /**
     * Converts the default date with style 120 into varchar(10), which keeps only the yyyy-mm-dd
     * part; this matches the form that type 5 of getYearMonthDay produces on this database.
     */
    private static String SQLSERVER_DEFAULT_DATE = " convert(varchar(10),'" + DEFAULT_DATE + "',120) ";

    /**
     * NULL fallbacks for the hour:minute text produced by type 6 of getYearMonthDay. The oracle/dm
     * dbms branch uses a plain literal, and the other two build the same "00:00" value.
     */
    private static String ORACLE_DEFAULT_TIME = " '00:00' ";
    /**
     * Formats DEFAULT_DATE at midnight with %H:%i, giving "00:00" as the MySQL time fallback.
     */
    private static String MYSQL_DEFAULT_TIME = " date_format('" + DEFAULT_DATE + " 00:00','%H:%i') ";
    /**
     * Converts with style 108 into varchar(5), which keeps just hh:mi.
     */
    private static String SQLSERVER_DEFAULT_TIME = " convert(varchar(5),'00:00',108) ";

    /**
     * Every registered function keyed by id, whether or not canUse() is true; getFunctionById
     * reads it. The field stays null until init runs.
     */
    private static Map<String, FormFormulaBaseFunction> formulaFunctionMap = null;
    /**
     * Only functions whose canUse() is true. Because init assigns this field, its being non-null
     * is the marker that init has already run.
     */
    private static Map<String, FormFormulaBaseFunction> formulaFunctionMap4canUse = null;
    /**
     * Usable functions that allow conditions, in bean iteration order; getFunctionByConditionType
     * filters and sorts copies of it.
     */
    private static List<FormFormulaBaseFunction> formulaFunctionList4InCondition = null;
    /**
     * Usable functions that allow formulas, in bean iteration order; getFunctionByFormulaType
     * filters and sorts copies of it.
     */
    private static List<FormFormulaBaseFunction> formulaFunctionList4InFormula = null;
    /**
     * All registered functions, usable or not. getFunctionIdString4Reg passes this list itself to
     * getFunctionIdsString4Reg, which sorts it in place by id length.
     */
    private static List<FormFormulaBaseFunction> formulaFunctionList = null;
    /**
     * Matches yyyy-MM-dd. Months 01, 03, 05, 07, 08, 10 and 12 allow days up to 31, months 04, 06,
     * 09 and 11 up to 30, and 02 up to 29. Whether February 29 falls in a leap year is checked
     * afterwards in isValidDate.
     */
    private static final Pattern DatePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9]))$");
    /**
     * The same date, then one space and HH:mm, with hours 00–23 and minutes 00–59. There is no
     * seconds part, so "2024-02-29 13:05" matches and "2024-02-29 13:05:00" does not.
     */
    private static final Pattern DateTimePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9])) ([0-1][0-9]|2[0-3]):[0-5][0-9]$");

    /**
     * Builds the registry once. The method is synchronized, and after the first run it returns at
     * once, so concurrent first callers wait instead of building twice. A function can land in
     * both the condition list and the formula list. If two beans share an id, the maps keep
     * whichever comes later in iteration, while the lists keep both.
     */
    public static synchronized void init() {
        if (formulaFunctionMap4canUse != null) {
            return;
        }
        LOGGER.info("初始化计算式函数");
        formulaFunctionMap = new HashMap<String, FormFormulaBaseFunction>();
        formulaFunctionMap4canUse = new HashMap<String, FormFormulaBaseFunction>();
        formulaFunctionList4InCondition = new ArrayList<FormFormulaBaseFunction>();
        formulaFunctionList4InFormula = new ArrayList<FormFormulaBaseFunction>();
        formulaFunctionList = new ArrayList<FormFormulaBaseFunction>();
        // All beans of the type come from the application context; the order of this map decides
        // the order of every list until a getter sorts a copy.
        Map<String, FormFormulaBaseFunction> beans = AppContext.getBeansOfType(FormFormulaBaseFunction.class);
        for (Map.Entry<String, FormFormulaBaseFunction> entity : beans.entrySet()) {
            FormFormulaBaseFunction value = entity.getValue();
            formulaFunctionMap.put(value.getId(), value);
            formulaFunctionList.add(value);
            // Only usable functions are offered for conditions and formulas. Unusable ones still
            // enter formulaFunctionMap and formulaFunctionList, so getFunctionById and the
            // id-regex helpers also see them.
            if (value.canUse()) {
                formulaFunctionMap4canUse.put(value.getId(), value);
                if (value.canUseInCondition()) {
                    formulaFunctionList4InCondition.add(value);
                }

                if (value.canUseInFormula()) {
                    formulaFunctionList4InFormula.add(value);
                }
            }
        }
    }

    /***
     * 
     * 由ID找出FormFormulaBaseFunction .
     * 
     * @param functionId
     * @return
     */
    public static FormFormulaBaseFunction getFunctionById(String functionId) {
        // Looks in the full map, so a function whose canUse() is false is still returned; an
        // unknown id gives null.
        init();
        FormFormulaBaseFunction function = formulaFunctionMap.get(functionId);
        return function;
    }

    /***
     * 
     * 由控件类型值过滤数据.
     * 
     * @param componentType
     * @return
     */
    public static List<FormFormulaBaseFunction> getFunctionByComponentType(String componentType) {
        // Scans only usable functions, keeps those that accept the component type, and returns a
        // new list sorted by sort value, leaving the registry untouched.
        init();
        List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
        FormFormulaBaseFunction value = null;
        for (Map.Entry<String, FormFormulaBaseFunction> et : formulaFunctionMap4canUse.entrySet()) {
            value = et.getValue();
            if (value.canUseInComponentType(componentType)) {
                list.add(value);
            }
        }
        Collections.sort(list, BaseFunctionCompareBySort.getInstance());
        return list;
    }

    /***
     * 
     * 由条件类型值过滤数据.
     * 
     * @param conditionType
     * @return
     */
    public static List<FormFormulaBaseFunction> getFunctionByConditionType(String conditionType) {
        // Starts from the condition-capable list, keeps entries that accept conditionType, and
        // returns a fresh list sorted by sort value.
        init();
        List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
        for (FormFormulaBaseFunction et : formulaFunctionList4InCondition) {
            if (et.canUserInCondition(conditionType)) {
                list.add(et);
            }
        }
        Collections.sort(list, BaseFunctionCompareBySort.getInstance());
        return list;
    }

    /***
     * 
     * 由公式类型值过滤数据.
     * 
     * @param formulaType
     * @return
     */
    public static List<FormFormulaBaseFunction> getFunctionByFormulaType(String formulaType) {
        // Starts from the formula-capable list, keeps entries that pass the type test for
        // formulaType, and returns a fresh list sorted by sort value.
        init();
        List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
        for (FormFormulaBaseFunction et : formulaFunctionList4InFormula) {
            if (et.canUserInCondition(formulaType)) {
                list.add(et);
            }
        }
        Collections.sort(list, BaseFunctionCompareBySort.getInstance());
        return list;
    }

    // 所有函数ID
    private static String sortNameString = "";

    /**
     * The first call with a non-blank result stores the alternation for all registered functions;
     * every later call returns the stored text without rebuilding it.
     */
    public static String getFunctionIdString4Reg(boolean needBracket) {
        init();
        if (Strings.isNotBlank(sortNameString)) {
            return sortNameString;
        }
        sortNameString = getFunctionIdsString4Reg(formulaFunctionList, needBracket);
        return sortNameString;
    }

    // 子表函数ID
    private static String subFieldFunctionIds = "";

    /**
     * init is reached through getSubFieldFunction, so this method needs no separate init call
     * before it reads the registry.
     */
    public static String getSubFieldFunctionIdsString4Reg(boolean needBracket) {
        if (Strings.isNotBlank(subFieldFunctionIds)) {
            return subFieldFunctionIds;
        }
        subFieldFunctionIds = getFunctionIdsString4Reg(getSubFieldFunction(false), needBracket);
        return subFieldFunctionIds;
    }

    /**
     * Picks functions flagged as sub-table functions from every registered function, usable or
     * not. When needSort is true, they are ordered longest id first.
     */
    public static List<FormFormulaBaseFunction> getSubFieldFunction(boolean needSort) {
        init();
        List<FormFormulaBaseFunction> list = new ArrayList<FormFormulaBaseFunction>();
        for (FormFormulaBaseFunction formFormulaBaseFunction : formulaFunctionList) {
            if (formFormulaBaseFunction.isSubFieldFunction()) {
                list.add(formFormulaBaseFunction);
            }
        }
        if (needSort) {
            Collections.sort(list, BaseFunctionCompareById.getInstance());
        }
        return list;

    }

    /**
     * Joins the ids into one regex group, longest first. For ids "ab" and "abc" with needBracket
     * false, the order becomes "abc","ab", giving "abc|ab|" and then "(abc|ab)"; with needBracket
     * true it gives "((abc)|(ab))". Ids go in as they stand, without regex quoting. The passed
     * list itself is reordered.
     */
    public static String getFunctionIdsString4Reg(List<FormFormulaBaseFunction> funcList, boolean needBracket) {
        // 长字符串先匹配..所以需要排序
        Collections.sort(funcList, BaseFunctionCompareById.getInstance());
        String sortNameString = "";
        for (FormFormulaBaseFunction function : funcList) {
            if (needBracket) {
                sortNameString += "(" + function.getId() + ")|";
            } else {
                sortNameString += function.getId() + "|";
            }
        }
        // Any id appended leaves at least two characters, so this drops the trailing "|" and wraps
        // the whole; an empty list gives "".
        if (Strings.isNotBlank(sortNameString) && sortNameString.length() > 1) {
            sortNameString = "(" + sortNameString.substring(0, sortNameString.length() - 1) + ")";
        }
        return sortNameString;
    }

    /**
     * Keeps registered functions, usable or not, for which isFunctionType(type) is true, in
     * registry order and unsorted.
     */
    public static List<FormFormulaBaseFunction> getFormulaFunctionListByFunctionType(FunctionType type, boolean needBracket) {
        init();
        List<FormFormulaBaseFunction> funcList = new ArrayList<FormFormulaBaseFunction>();
        for (FormFormulaBaseFunction formFormulaBaseFunction : formulaFunctionList) {
            if (formFormulaBaseFunction.isFunctionType(type)) {
                funcList.add(formFormulaBaseFunction);
            }
        }
        return funcList;
    }

    /**
     * The list is sorted by id length inside getFunctionIdsString4Reg before the ids are joined.
     */
    public static String getFunctionIdsString4RegByFunctionType(FunctionType type, boolean needBracket) {
        List<FormFormulaBaseFunction> funcList = getFormulaFunctionListByFunctionType(type, needBracket);
        return getFunctionIdsString4Reg(funcList, needBracket);
    }

    /***
     * 
     * 将日期表达式替换为用于查询的
     * 
     * oracle 日期 to_date(yyyy-MM-dd,'YYYY-MM-DD')
     * 
     * @param formula
     * @return
     */
    public static String replaceFormula2SQL4ToDate(String formula) {
        // The outer check looks for the to_date symbol's key, while the pattern matches the
        // literal text "to_date(" followed by an argument without parentheses. On oracle or dm
        // dbms a format mask is added: an argument of 18 characters ("yyyy-MM-dd HH:mm".length() +
        // 2, a quoted date-time) gets 'YYYY-MM-DD HH24:MI', and anything else gets 'YYYY-MM-DD'.
        // On other databases the whole call is replaced by its bare argument, so
        // to_date('2024-01-05') becomes '2024-01-05'.
        if (formula.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) >= 0) {
            Pattern pattern = Pattern.compile("to_date\\(([^()]*)\\)");
            Matcher matcher = pattern.matcher(formula);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String group1 = matcher.group(1);
                if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    String fmt = "'YYYY-MM-DD'";
                    if (group1.length() == ("yyyy-MM-dd HH:mm".length() + 2)) {
                        fmt = "'YYYY-MM-DD HH24:MI'";
                    }
                    group1 = FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + group1 + "," + fmt + ")";
                }
                // group1 is used as a Matcher replacement string, so a $ or backslash inside it is
                // read as a group reference or escape rather than literal text.
                matcher.appendReplacement(sb, group1);
            }
            // Copies the text after the last match; without this, everything after the final
            // to_date call would be lost.
            matcher.appendTail(sb);
            formula = sb.toString();
        }
        return formula;

    }

    /***
     * 验证表达式是否有【,】.
     * 
     * @param exp
     * @throws BusinessException
     */
    public static void checkComma(String exp) throws BusinessException {
        // Any expression without a comma, including an empty one, fails with the localized
        // message.
        if (exp.indexOf(",") == -1) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.have.comma"));
        }
    }

    /***
     * 
     * type=1 getYear type=2 getMonth type=3 getDay type=4 getWeek type=5
     * getDate type=6 getTime
     * 
     * otherwise return ''
     * 
     * @param obj
     * @param type
     * @return
     */
    public static String getYearMonthDay(Object obj, int type) {
        // Only a String input yields SQL; other objects and any type outside 1–6 give "". The time
        // text first passes through replaceFormula2SQL4ToDate, so embedded to_date literals fit
        // the database. The database is chosen by a type containing "server", exactly "oracle" or
        // "dm dbms", or exactly "mysql".
        String val = "";
        if (obj instanceof String) {
            String time = (String) obj;
            time = replaceFormula2SQL4ToDate(time);
            if (type == 1) {
                // Types 1–3 start from a plain EXTRACT, which stays when no database branch
                // matches. For time T on mysql, type 1 gives " ifnull(EXTRACT(year FROM T),0) ",
                // so a NULL date yields 0.
                val = "EXTRACT(year FROM " + time + ")";
                if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = " isnull(DATEPART(year, " + time + "),0) ";
                } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    val = " NVL(EXTRACT(year FROM " + time + "),0) ";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = " ifnull(EXTRACT(year FROM " + time + "),0) ";
                }
            } else if (type == 2) {
                val = "EXTRACT(month FROM " + time + ")";
                if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = "isnull(DATEPART(month, " + time + "),0)";
                } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    val = " NVL(EXTRACT(month FROM " + time + "),0) ";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = " ifnull(EXTRACT(month FROM " + time + "),0) ";
                }
            } else if (type == 3) {
                val = "EXTRACT(day FROM " + time + ")";
                if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = " isnull(DATEPART(day, " + time + "),0) ";
                } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    val = " NVL(EXTRACT(day FROM " + time + "),0) ";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = " ifnull(EXTRACT(day FROM " + time + "),0) ";
                }
            } else if (type == 4) {
                // Each branch subtracts 1 from the database's weekday number, and NULL gives 0. On
                // mysql, DAYOFWEEK numbers Sunday as 1, so Sunday becomes 0 and Saturday 6; the
                // other two follow their session's first-day setting. No generic fallback exists
                // here, so an unmatched database gives "".
                if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    val = " NVL(to_char(" + time + ",'D')-1,0)";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = " ifnull(DAYOFWEEK(" + time + ")-1,0) ";
                } else if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = " isnull(DATEPART(weekday, " + time + ")-1,0) ";
                }
            } else if (type == 5) {
                if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    // Type 5 keeps only the date part. On oracle/dm dbms it formats and reparses,
                    // so the result is a date value; the mysql and server branches return
                    // yyyy-mm-dd text. Each branch falls back to the matching default date
                    // fragment.
                    val = FormulaEnums.FunctionSymbol.to_date.getKey() + "(to_char(" + time + ",'YYYY-MM-DD'),'YYYY-MM-DD')";
                    val = " NVL(" + val + "," + ORACLE_DEFAULT_DATE + ")";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = "DATE_FORMAT(" + time + ",'%Y-%m-%d')";
                    val = "ifnull(" + val + "," + MYSQL_DEFAULT_DATE + ")";
                } else if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = "convert(varchar(10)," + time + ",120)";
                    val = "isnull(" + val + "," + SQLSERVER_DEFAULT_DATE + ")";
                }
            } else if (type == 6) {
                if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                    // Type 6 gives 24-hour hour:minute text, with the "00:00" fragments above as
                    // the NULL fallback for each database.
                    val = "to_char(" + time + ",'hh24:mi')";
                    val = "NVL(" + val + "," + ORACLE_DEFAULT_TIME + ")";
                } else if ("mysql".equals(JDBCAgent.getDBType())) {
                    val = "DATE_FORMAT(" + time + ",'%H:%i')";
                    val = "ifnull(" + val + "," + MYSQL_DEFAULT_TIME + ")";
                } else if (JDBCAgent.getDBType().indexOf("server") != -1) {
                    val = "convert(varchar(5)," + time + ",108)";
                    val = "isnull(" + val + "," + SQLSERVER_DEFAULT_TIME + ")";
                }
            }
        }
        return val;
    }

    /***
     * 是否简单.
     * 
     * @param str
     * @return
     */
    public static boolean isSimpleString(String str, boolean needException) throws BusinessException {
        // True only when the trimmed text is wrapped in single quotes with none inside. For
        // example, "'abc'" is true, "'a'b'" is false, and a lone "'" is false. "''" strips to an
        // empty inner text and counts as a string. When the check fails and needException is true,
        // the method throws instead of returning false.
        String s = str.trim();
        if (Strings.isNotBlank(s) && !"'".equals(s) && s.startsWith("'") && s.endsWith("'")) {
            // 只有一个'的也不算是字符串
            s = s.substring(1, s.length() - 1);
            if (!s.contains("'")) {
                return true;
            }
        }
        if (needException == true) {
            throw new BusinessException("存在未定义变量！");
        }
        return false;
    }

    /**
     * Blank text after trimming counts as a valid number; otherwise StringUtil.isDouble decides. A
     * failure throws when needException is true.
     */
    public static boolean isSimpleNumber(String str, boolean needException) throws BusinessException {
        String s = str.trim();
        if (Strings.isBlank(s)) {
            return true;
        }
        if (StringUtil.isDouble(s)) {
            return true;
        }
        if (needException == true) {
            throw new BusinessException("不是有效数字：" + s);
        }
        return false;
    }

    /***
     * 
     * 是否是表单字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isFormField(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException {
        // With needException true an unknown field throws inside the lookup, so false comes back
        // only in the quiet mode.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
        if (ffb != null) {
            return true;
        }
        return false;

    }

    /***
     * 只能是表单字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isOnlyFormField(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException {
        // Only the braced {…} form is accepted here. The [f.…] form, which the lookup itself
        // allows, and any other text throw the localized "only form field" exception whatever
        // needException is.
        String s = str.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
            if (ffb != null) {
                return true;
            }
            return false;
        }
        throw new BusinessException(ResourceUtil.getString("form.formula.validate.only.is.formfield"));
    }

    /***
     * 
     * 是否特殊字段. FormFieldComEnum.SELECT FormFieldComEnum.RADIO
     * FormFieldComEnum.CHECKBOX
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param checkRelation
     *            此字段为关联时，是否判断原字段的类型
     * @param checkOutwrite
     *            此字段为外部获取时，是否判断原字段的类型
     * @param needException
     * @param specilFormFieldType
     * @return
     * @throws BusinessException
     */
    public static boolean isSpecilFormFieldType(String fieldName, FormBean fb, FormBean ofb, boolean checkRelation, boolean checkOutwrite, boolean needException, FormFieldComEnum... specilFormFieldType) throws BusinessException {
        // Resolves the name with getFormFieldBeanFromFormula, then runs the type test below on the
        // resulting bean.
        FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, ofb, needException);
        return isSpecilFormFieldType(fieldBean, fb, ofb, checkRelation, checkOutwrite, needException, specilFormFieldType);
    }

    /**
     * Tests run in this order: the field's own input type; if checkRelation, the real field from
     * findRealFieldBean, and with checkOutwrite that real field's outwrite input type when it is
     * OUTWRITE; finally, with checkOutwrite, the field's own outwrite type when it is OUTWRITE. A
     * null or empty type list returns false before the field is read.
     */
    public static boolean isSpecilFormFieldType(FormFieldBean fieldBean, FormBean fb, FormBean ofb, boolean checkRelation, boolean checkOutwrite, boolean needException, FormFieldComEnum... specilFormFieldType) throws BusinessException {
        if (specilFormFieldType == null || specilFormFieldType.length == 0) {
            return false;
        }
        // The varargs array is viewed as a list only so contains can test enum membership.
        List<FormFieldComEnum> list = Arrays.asList(specilFormFieldType);
        FormFieldComEnum inputType = fieldBean.getInputTypeEnum();

        if (list.contains(inputType)) {
            return true;
        }
        if (checkRelation) {
            inputType = fieldBean.findRealFieldBean().getInputTypeEnum();
            if (list.contains(inputType)) {
                return true;
            }

            if (checkOutwrite && fieldBean.findRealFieldBean().getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
                if (list.contains(fieldBean.findRealFieldBean().getOutwriteFieldInputType())) {
                    return true;
                }
            }
        }
        if (checkOutwrite && fieldBean.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
            if (list.contains(fieldBean.getOutwriteFieldInputType())) {
                return true;
            }
        }

        return false;

    }

    /***
     * 由表达式获取字段定义..
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @return
     * @throws BusinessException
     */
    public static FormFieldBean getFormFieldBeanFromFormula(String str, FormBean fb, FormBean ofb, boolean needException) throws BusinessException {
        // Accepts "{…}" or a "[…]" containing "f.", strips the outer pair and trims. With the dot
        // symbol, fieldName is the text after its first occurrence. An "a" prefix searches fb by
        // fieldName, then by the whole text, then by a MasterTableField matching fieldName, and
        // does nothing when fb is null. A "b" prefix searches ofb by fieldName, or fb by the whole
        // text when ofb is null, then MasterTableField. Other prefixes try the whole text, then
        // fieldName. Without the dot, fb is searched by the whole text, then MasterTableField.
        String s = str.trim();
        FormFieldBean ffb = null;
        if (Strings.isNotBlank(str) && ((s.startsWith("{") && s.endsWith("}")) || (s.contains("f.") && s.startsWith("[") && s.endsWith("]")))) {
            s = s.substring(1, s.length() - 1).trim();
            if (s.contains(FormulaExtendSymbol.dot.getKey())) {
                String fieldName = s.substring(s.indexOf(FormulaExtendSymbol.dot.getKey()) + 1);
                if (s.startsWith("a")) {
                    if (fb != null) {
                        ffb = fb.getFieldBeanByDisplay(fieldName);
                        if (ffb == null) {
                            ffb = fb.getFieldBeanByDisplay(s);
                        }
                        if (ffb == null) {
                            Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(fieldName);
                            if (mtf != null) {
                                ffb = mtf.getFormFieldBean();
                            }
                        }
                    }
                } else if (s.startsWith("b")) {
                    if (ofb != null) {
                        ffb = ofb.getFieldBeanByDisplay(fieldName);
                    } else {
                        ffb = fb.getFieldBeanByDisplay(s);
                    }
                    if (ffb == null) {
                        Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(fieldName);
                        if (mtf != null) {
                            ffb = mtf.getFormFieldBean();
                        }
                    }
                } else {
                    ffb = fb.getFieldBeanByDisplay(s);
                    if (ffb == null) {
                        ffb = fb.getFieldBeanByDisplay(fieldName);
                    }
                }
            } else {
                ffb = fb.getFieldBeanByDisplay(s);
                if (ffb == null) {
                    Enums.MasterTableField mtf = Enums.MasterTableField.getEnumByText(s);
                    if (mtf != null) {
                        ffb = mtf.getFormFieldBean();
                    }
                }
            }
        }
        // Unrecognized shapes, blank input and failed lookups all reach here with ffb null; the
        // message carries the stripped text, or the trimmed input when no shape matched.
        if (ffb == null && needException == true) {
            throw new BusinessException("未知的表单字段名称：" + s);
        }
        return ffb;
    }

    /***
     * 是否是子表字段
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @param msg
     * @return
     * @throws BusinessException
     */
    public static boolean isSubField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // A master-table field throws msg, or a default message, only when needException is true;
        // in the quiet mode the method returns false for it instead.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
        if (ffb.isMasterField() && needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是子表字段！");
        }
        return !ffb.isMasterField();
    }

    /******
     * 是否是日期时间型的字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isDateTimeField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // True only when the field resolves and its type equals the DATETIME key; an unknown name
        // yields false in the quiet lookup.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
        if (ffb != null && ffb.getFieldType().equals(FieldType.DATETIME.getKey())) {
            return true;
        }
        if (needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是日期时间型字段！");
        }
        return false;
    }

    /******
     * 是否是日期型的字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isTimeStampField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // Same pattern as the DATETIME check, but compared against the TIMESTAMP key.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, needException);
        if (ffb != null && ffb.getFieldType().equals(FieldType.TIMESTAMP.getKey())) {
            return true;
        }
        if (needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是日期型字段！");
        }
        return false;
    }

    /***
     * 日期字段或者日期时间字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @param msg
     * @return
     * @throws BusinessException
     */
    public static boolean isDateTimeOrTimeStampField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // Both inner checks run with needException false, so neither throws for a wrong type or an
        // unknown name. Only this method decides whether to throw msg or its default message.
        if (isTimeStampField(str, fb, ofb, false, msg)) {
            return true;
        }
        if (isDateTimeField(str, fb, ofb, false, msg)) {
            return true;
        }
        if (needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是日期或者日期时间型字段！");
        }
        return false;
    }

    /******
     * 是否是数字型的字段.
     * 
     * @param paramSet
     * @param fb
     * @param ofb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isNumberField(Set<String> paramSet, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // Every name must resolve, because the lookup always throws for an unknown name, and must
        // be DECIMAL. The loop stops at the first non-number, either throwing or returning false.
        // An empty set returns true.
        boolean result = true;
        for (String str : paramSet) {
            FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
            if (ffb.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                continue;
            }
            if (needException == true) {
                if (Strings.isNotBlank(msg)) {
                    throw new BusinessException(msg);
                }
                throw new BusinessException(str + "不是数字型字段！");
            }
            result = false;
            break;
        }
        
        return result;
    }

    /***
     * DatePart表达式校验.
     * 
     * @param exp
     * @param formBean
     * @param oFormBean
     * @param msg
     * @return
     * @throws BusinessException
     */
    public static boolean validate4DatePart(String exp, FormBean formBean, FormBean oFormBean, String msg) throws BusinessException {
        // Accepts a date or date-time field, or a system variable (user fields are not counted);
        // anything else throws msg, so the method never returns false.
        if (!isDateTimeOrTimeStampField(exp, formBean, oFormBean, false, null) && !isSysVarOrUserField(exp, false, formBean, false)) {
            throw new BusinessException(msg);
        }
        return true;
    }

    /***
     * if表达式校验.
     * 
     * @param exp
     * @param formBean
     * @param oFormBean
     * @param msg
     * @return
     * @throws BusinessException
     */
    public static boolean validate4ifFunction(String exp, FormBean formBean, FormBean oFormBean, String validate4Field, String[] msg, String formulaType) throws BusinessException {
        // 第一个字段是不是子表的必须验证..
        String fieldName = exp.substring(0, exp.indexOf(","));
        // exp must hold "field,condition" with at least one comma, because the field part is cut
        // at the first comma. A master-table field throws through isSubField. For a sub-table
        // field the whole exp must contain no bracketed system variable (msg[3]). The condition
        // must use only fields of one sub-table (msg[0] to msg[2]) and then pass
        // validateCondition, so msg needs four entries.
        if (isSubField(fieldName, formBean, oFormBean, true, validate4Field)) {
            if (validateExpContainSysVar(exp, formBean, true)) {
                throw new BusinessException(msg[3]);
            }
            validateExpHasDifferentSubTableField(exp.substring(exp.indexOf(",") + 1), formBean, oFormBean, true, true, msg);
            FormulaValidate.validateCondition(exp.substring(exp.indexOf(",") + 1), formBean, oFormBean, formulaType);
        }
        return true;
    }

    public static List<FormulaValidateResultBean> validateFormula4BizImport4ifFunction(String exp, FormBean formBean) throws BusinessException {
        // Without a comma, indexOf gives -1, so the whole expression is passed on as the
        // condition.
        String condition = exp.substring(exp.indexOf(",") + 1);
        return FormulaValidate.validateFormula4BizRedirect(condition, formBean);
    }

    /***
     * 是否是合法日期.
     * 
     * @param date
     * @return
     */
    public static boolean isValidDate(String date) {
        // null is invalid and "" is valid. Otherwise the text must match DatePattern, and February
        // 29 also needs a leap year. 1900 (divisible by 100 but not 400) and 2023 (not divisible
        // by 4) fail, while 2000 and 2024 pass.
        boolean result = true;
        if (date == null) {
            result = false;
        }
        // 验证字符串是否为空
        else if ("".equals(date)) {
            result = true;
        } else if (DatePattern.matcher(date).matches()) {
            String[] elements = date.split("[-]");
            // 判断日期为29号的情况
            if ("02".equals(elements[1]) && "29".equals(elements[2])) {
                int year = Integer.parseInt(elements[0]);

                // 闰年 时间格式为yyyy ，其中可以被4整除，并且不能被100整除。,或者可以被400整除
                if (year % 100 == 0 && year % 400 != 0) {
                    result = false;
                }
                if (year % 100 != 0 && year % 4 != 0) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /***
     * 是否是合法日期时间.
     * 
     * @param datetime
     * @return
     */
    public static boolean isValidDateTime(String datetime) {
        boolean result = true;
        if (datetime == null) {
            result = false;
        } else if ("".equals(datetime)) {
            // 验证字符串是否为空
            result = true;
        } else if (DateTimePattern.matcher(datetime).matches()) {
            // The first ten characters are the date part; rechecking them rejects values the
            // pattern lets through, such as "2023-02-29 10:00".
            if (!isValidDate(datetime.substring(0, 10))) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /***
     * 是否是单组织机构字段..
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @return
     * @throws BusinessException
     */
    public static boolean isSingleOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // The lookup always throws for an unknown name. The field passes when either its final
        // input type or its outwrite field input type is single-org.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
        if (FormFieldComEnum.getEnumByKey(ffb.getFinalInputType()).isSingleOrg()
                || ffb.getOutwriteFieldInputType().isSingleOrg()) {
            return true;
        }
        if (needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是单组织机构型字段！");
        }
        return false;
    }

    /***
     * 是否是多组织机构字段..
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @return
     * @throws BusinessException
     */
    public static boolean isMultOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // Same as the single-org check, but tests isMultiOrg on the final and outwrite input
        // types.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
        if (FormFieldComEnum.getEnumByKey(ffb.getFinalInputType()).isMultiOrg()
                || ffb.getOutwriteFieldInputType().isMultiOrg()) {
            return true;
        }
        if (needException == true) {
            if (Strings.isNotBlank(msg)) {
                throw new BusinessException(msg);
            }
            throw new BusinessException(str + "不是多组织机构型字段！");
        }
        return false;
    }

    /***
     * 是否是有效值的id串，可以包含外单位人员的id..
     * 
     * @param str
     * @return
     * @throws BusinessException
     */
    public static boolean validateString4Ids(String str) throws BusinessException {
        // Convenience form that throws a BusinessException instead of returning false.
        return validateString4Ids(str, true);
    }

    /**
     * Removes every "::name::" segment, then one pair of outer quotes; any quote left fails. Each
     * comma-separated piece must parse as a long, after cutting at the first "|" when the piece
     * holds "|1" (an id from another account). For example, "'123::X::,456|1::Y::'" becomes
     * "123,456|1", which checks 123 and 456, so the result is true. An empty input or piece fails
     * Long.parseLong.
     */
    public static boolean validateString4Ids(String str, boolean needException) throws BusinessException {
        // 处理单选人员字段
        String s = str.replaceAll("::[^:]*::", "");
        if (s.startsWith("'") && s.endsWith("'")) {
            s = s.substring(1, s.length() - 1);
        }
        if (s.contains("'")) {
            if (needException == true) {
                throw new BusinessException(str + "不是有效的id 串！");
            }
            return false;
        }
        String[] ids = s.split(",");
        for (String string : ids) {
            try {
                // 外单位id格式：外单位id|1
                if (string.contains("|1")) {
                    string = string.substring(0, string.indexOf("|"));
                }
                Long.parseLong(string);
            } catch (Exception e) {
                if (needException == true) {
                    throw new BusinessException(str + "不是有效的id 串！", e);
                }
                return false;
            }
        }

        return true;
    }

    /***
     * 由字符串解析出id,name..
     * 
     * @param exp
     * @return
     */
    public static String[] splitIdAndName(String exp) {
        // For "'12::Abc::", id is "'12". Removing it leaves "::Abc::", cutting at the last colon
        // gives "::Abc:", and removing the colons gives "Abc". The id loses its leading quote, so
        // the result is {"12","Abc"}. replace drops every occurrence of the id text, not only the
        // prefix. Text without "::" returns itself with an empty name.
        if (exp.contains("::")) {
            String id = exp.substring(0, exp.indexOf("::"));
            String name = exp.replace(id, "");
            if (id.startsWith("'")) {
                id = id.substring(1);
            }
            name = name.substring(0, name.lastIndexOf(":")).replace(":", "");
            return new String[] { id, name };
        }
        return new String[] { exp, "" };
    }

    /***
     * 由公式表达式的ui值解析出其ID(或名称)..
     * 
     * @param exp
     * @param isName
     *            true name false id
     * @return
     */
    public static String getIdOrNameFromFormula(String exp, boolean isName) {
        // A bracketed system variable returns its inner text as is. Otherwise each comma-separated
        // entry is split, and either the ids or the HTML-escaped names are joined with commas, so
        // "1::A::,2::B::" gives "1,2" or "A,B". The trailing comma is cut off.
        if (exp.startsWith("[") && exp.endsWith("]")) {
            String str = exp.substring(1, exp.length() - 1);
            if (FormulaUtil.isSystemVarByText(str)) {
                return str;
            }
        }
        String[] exps = exp.split(",");
        StringBuilder sb = new StringBuilder();
        for (String e : exps) {
            String[] temp = splitIdAndName(e);
            sb.append(isName ? Strings.toHTML(temp[1]) : temp[0]).append(",");
        }
        if (sb.length() != 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /***
     * 验证项目的ui值是否一致--业务导入用.
     * 
     * @param fb
     * @param fieldBean
     * @param ids
     * @return
     */
    public static List<FormulaValidateResultBean> validateProject4BizRedirect(FormBean fb, FormFieldBean fieldBean, String ids) throws BusinessException {
        // Ids failing the quiet id check give an empty list; otherwise there is exactly one
        // result. The project is looked up by the bean's old value text in the current account. No
        // match marks the value for redirect, and a match sets the new value in "id::name::" form.
        // The redirect script is set either way.
        List<FormulaValidateResultBean> resultBeans = new ArrayList<FormulaValidateResultBean>();
        if (validateString4Ids(ids, false)) {
            ProjectManager projectManager = (ProjectManager) AppContext.getBean("projectManager");
            FormulaValidateResultBean bean = new FormulaValidateResultBean(fieldBean, ids);
            bean.getOldValueKey();
            String name;
            name = bean.getOldValueValue();
            ProjectSummary summary = projectManager.getProjectByName(name, AppContext.currentAccountId());
            if (summary == null) {
                bean.setNeedRedirect(true);
            } else {
                bean.setNewValue(summary.getId() + "::" + summary.getProjectName() + "::");
            }
            bean.setJsFunction("redrectProject(this,true)");
            resultBeans.add(bean);
        }
        return resultBeans;
    }

    /***
     * 验证组织机构的ui值是否一致--业务导入用.
     * 
     * @param fb
     * @param fieldName
     * @param ids
     * @return
     */
    public static List<FormulaValidateResultBean> validateMultOrgValueIsMatch4BizRedirect(FormBean fb, String fieldName, String ids) throws BusinessException {
        // Resolves the field quietly without a second form. The redirect kind comes from the input
        // type, then the final input type, then the outwrite field input type. No field or no kind
        // gives an empty list.
        FormFieldBean fieldBean = getFormFieldBeanFromFormula(fieldName, fb, null, false);
        if (fieldBean != null) {
            FormValidateResultBean.RedirectFieldComEnum en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getInputType());
            if (en == null) {
                // 关联外部的根据最终类型处理..
                en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getFinalInputType());
                if (en == null) {
                    en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(fieldBean.getOutwriteFieldInputType().getKey());
                }
            }
            if (en != null) {
                return validateMultOrgValueIsMatch4BizRedirect(fb, fieldBean, en, ids);
            }
        }
        return new ArrayList<FormulaValidateResultBean>();
    }

    /***
     * 验证组织机构的ui值是否一致--业务导入用.
     * 
     * @param fb
     * @param fieldBean
     * @param en
     * @param ids
     * @return
     * @throws BusinessException
     */
    public static List<FormulaValidateResultBean> validateMultOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, FormValidateResultBean.RedirectFieldComEnum en, String ids) throws BusinessException {
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
        // Each comma-separated piece is checked separately, giving one result per piece in input
        // order.
        String[] id = ids.split(",");
        for (String string : id) {
            list.add(validateOrgValueIsMatch4BizRedirect(fb, fieldBean, en, string));
        }
        return list;
    }

    /***
     * 验证组织机构的ui值是否一致--业务导入用.
     * 
     * @param fb
     * @param fieldBean
     * @param en
     * @param ids
     * @return
     * @throws BusinessException
     */
    public static FormulaValidateResultBean validateOrgValueIsMatch4BizRedirect(FormBean fb, FormFieldBean fieldBean, FormValidateResultBean.RedirectFieldComEnum en, String ids) throws BusinessException {
        // Searches entities of the kind's class by the old value text in the current account. When
        // that finds nothing, it tries each account from getAllAccounts until one gives a hit. The
        // first entity found wins.
        FormulaValidateResultBean bean = new FormulaValidateResultBean(fieldBean, ids);
        bean.getOldValueKey();
        String name;
        name = bean.getOldValueValue();

        OrgManager manager = (OrgManager) AppContext.getBean("orgManager");

        List<? extends V3xOrgEntity> entities = manager.getEntitiesByName(en.getExtendClass(), name, AppContext.currentAccountId());
        if (Strings.isEmpty(entities)) {
            // 其它单位
            List<V3xOrgAccount> acclist = manager.getAllAccounts();
            for (V3xOrgAccount account : acclist) {
                entities = manager.getEntitiesByName(en.getExtendClass(), name, account.getId());
                if (Strings.isNotEmpty(entities)) {
                    break;
                }
            }
        }
        if (Strings.isEmpty(entities)) {
            bean.setNeedRedirect(true);
        } else {
            V3xOrgEntity entity = entities.get(0);
            // For an entity from another account, the shown old value gets that account's short
            // name in parentheses, so the user can see where the match came from.
            if (entity.getOrgAccountId().longValue() != AppContext.currentAccountId()) {
                bean.setOldValueValue(entity.getName() + "(" + manager.getAccountById(entity.getOrgAccountId()).getShortName() + ")");
            }
            // The new value uses the same "id::name::" form that splitIdAndName and
            // validateString4Ids read.
            bean.setNewValue(entity.getId() + "::" + entity.getName() + "::");
        }
        bean.setJsFunction(en.getJsFunction4Redirect());
        return bean;
    }

    /***
     * 
     * 是否是组织机构家字段.(包含单组织机构字段和多组织机构字段)
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param needException
     * @param msg
     * @return
     * @throws BusinessException
     */
    public static boolean isOrgField(String str, FormBean fb, FormBean ofb, boolean needException, String msg) throws BusinessException {
        // Uses getFinalInputType(true), and isOrg covers both single and multi org types. An
        // unknown name always throws in the lookup.
        FormFieldBean ffb = getFormFieldBeanFromFormula(str, fb, ofb, true);
        if (!FormFieldComEnum.getEnumByKey(ffb.getFinalInputType(true)).isOrg()) {
            if (needException == true) {
                if (Strings.isNotBlank(msg)) {
                    throw new BusinessException(msg);
                }
                throw new BusinessException(str + "不是组织机构型字段！");
            }
            return false;

        }
        return true;
    }

    /**
     * <p/>
     * 
     * 判断表达式中的字段是不是同一个子表字段，是否只包含子表字段.
     * 
     * @param str
     * @param fb
     * @param ofb
     * @param onlySubField
     * @param needException
     * @return
     * @throws BusinessException
     */
    public static boolean validateExpHasDifferentSubTableField(String str, FormBean fb, FormBean ofb, boolean onlySubField, boolean needException, String[] msg) throws BusinessException {
        // Each default message applies only when msg is null; otherwise msg[0] to msg[2] are used.
        String msg0 = (msg == null) ? "不存在子表字段！" : msg[0];
        String msg1 = (msg == null) ? "存在不是同一个子表的字段!" : msg[1];
        String msg2 = (msg == null) ? "不能存在非重复表字段!" : msg[2];

        // Each {…} group must resolve, or the lookup throws. With onlySubField, a master field
        // throws msg2. Every field must share the owner table of the first field found, or msg1 is
        // thrown. An expression with no braced field throws msg0. The method either returns true
        // or throws.
        Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
        Matcher m = p.matcher(str);
        boolean containFied = false;
        String subTableName = null;
        while (m.find()) {
            String group = m.group().trim();
            FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, true);
            if (ffb.isMasterField() && onlySubField) {
                throw new BusinessException(msg2);
            }
            containFied = true;
            if (Strings.isBlank(subTableName)) {
                subTableName = ffb.getOwnerTableName();
            } else {
                if (!subTableName.equals(ffb.getOwnerTableName())) {
                    throw new BusinessException(msg1);
                }
            }
        }
        if (!containFied) {
            throw new BusinessException(msg0);
        }
        return true;
    }

    /**
     * 表达式中是不是包含系统变量.
     * 
     * @param str
     * @param fb
     * @param needException
     * @return
     * @throws BusinessException
     */
    public static boolean validateExpContainSysVar(String str, FormBean fb, boolean needException) throws BusinessException {
        // Scans each […] group and returns true at the first system variable; user fields are not
        // counted, and no group matching gives false.
        Pattern p = Pattern.compile("(\\[[^\\]]*\\])");
        Matcher m = p.matcher(str);
        while (m.find()) {
            String group = m.group().trim();
            boolean isSysVar = isSysVarOrUserField(group, false, fb, false);
            if (isSysVar) {
                return true;
            }
        }
        return false;
    }

    /***
     * 由表达式获取字段定义..
     * 
     * @param str
     * @param fb
     * @param ofb
     * @return
     * @throws BusinessException
     */
    public static List<FormFieldBean> findFieldBeanFromExpression(String str, FormBean fb, FormBean ofb) throws BusinessException {
        // Unresolved braced groups are skipped silently; repeated fields are kept, in order of
        // appearance.
        Pattern p = Pattern.compile("(\\{[^\\}]*\\})");
        Matcher m = p.matcher(str);
        List<FormFieldBean> list = new ArrayList<FormFieldBean>();
        while (m.find()) {
            String group = m.group().trim();
            FormFieldBean ffb = getFormFieldBeanFromFormula(group, fb, ofb, false);
            if (ffb != null) {
                list.add(ffb);
            }
        }
        return list;
    }

    /***
     * 由表达式获取系统变量.
     * 
     * @param str
     * @param fb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isSysVarOrUserField(String str, boolean needUserField, FormBean fb, boolean needException) throws BusinessException {
        // User fields are checked first and only when needUserField is true; with needException
        // true, a miss there throws before system variables are checked.
        String s = str.trim();
        if (needUserField && isUserField(s, fb, needException) == true) {
            return true;
        }
        if (getFormulaVarFromFormula(s, fb, needException) != null) {
            return true;
        }
        return false;
    }

    /***
     * 由表达式获取系统变量.
     * 
     * @param str
     * @param fb
     * @param needException
     * @throws BusinessException
     */
    public static FormulaVar getFormulaVarFromFormula(String str, FormBean fb, boolean needException) throws BusinessException {
        // The square brackets are optional. The system variable is recognized by its text through
        // FormulaUtil.isSystemVarByText and returned as its FormulaVar enum.
        String value = str.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        if (Strings.isNotBlank(value) && FormulaUtil.isSystemVarByText(value)) {
            return FormulaVar.getEnumByKeyOrText(value);
        }
        if (needException == true) {
            throw new BusinessException("未知的系统变量名称名称：" + value);
        }
        return null;
    }

    /***
     * 由表达式获取自定义字段.
     * 
     * @param str
     * @param fb
     * @param needException
     * @throws BusinessException
     */
    public static boolean isUserField(String str, FormBean fb, boolean needException) throws BusinessException {
        // Text holding "f." is treated as a form field: the part after the first "." is looked up
        // by display name in fb. Any other text must equal the name of a user field in one of fb's
        // queries or reports. A null fb or blank text falls through to the failure path.
        String value = str.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        if (fb != null && Strings.isNotBlank(value)) {
            if (value.contains("f.")) {
                String fieldDisplay = value.substring(value.indexOf(".") + 1);
                FormFieldBean field = fb.getFieldBeanByDisplay(fieldDisplay);
                if (field != null) {
                    return true;
                }
            } else {
                List<FormQueryBean> formQueryBeans = fb.getFormQueryList();

                if (Strings.isNotEmpty(formQueryBeans)) {
                    for (FormQueryBean formQueryBean : formQueryBeans) {
                        List<FormUserFieldBean> formUserFieldBeanList = formQueryBean.getUserFieldList();
                        if (formUserFieldBeanList != null) {
                            for (FormUserFieldBean formUserFieldBean : formUserFieldBeanList) {
                                if (value.equals(formUserFieldBean.getName())) {
                                    return true;
                                }
                            }
                        }

                    }
                }

                List<FormReportBean> formReportBeans = fb.getFormReportList();

                if (Strings.isNotEmpty(formReportBeans)) {
                    for (FormReportBean formReportBean : formReportBeans) {
                        List<FormUserFieldBean> formUserFieldBeanList = formReportBean.getUserFieldList();

                        if (Strings.isNotEmpty(formUserFieldBeanList)) {
                            for (FormUserFieldBean formUserFieldBean : formUserFieldBeanList) {
                                if (value.equals(formUserFieldBean.getName())) {
                                    return true;
                                }
                            }
                        }

                    }
                }

            }
        }
        if (needException == true) {
            throw new BusinessException("未知的系统变量名称名称：" + value);
        }
        return false;
    }

    /***
     * 由表达式获取自定义字段.
     * 
     * @param str
     * @param fb
     * @param queryOrReportId
     */
    public static FormUserFieldBean getFormUserFieldBean(String str, FormBean fb, String queryOrReportId) {
        // Queries are searched before reports. A query or report is included when queryOrReportId
        // is blank, when it equals that item's id, or when the current user id equals that id. A
        // user id of -1 switches that last test off, and the && binds before the ||. The first
        // name match is returned.
        String value = str.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
        }
        long userId = AppContext.currentUserId();
        if (fb != null && Strings.isNotBlank(value)) {
            List<FormQueryBean> formQueryBeans = fb.getFormQueryList();
            if (Strings.isNotEmpty(formQueryBeans)) {
                for (FormQueryBean formQueryBean : formQueryBeans) {
                    if (userId != -1 && userId == formQueryBean.getId() || Strings.isBlank(queryOrReportId) || (Strings.isNotBlank(queryOrReportId) && queryOrReportId.equals(formQueryBean.getId().toString()))) {
                        List<FormUserFieldBean> formUserFieldBeanList = formQueryBean.getUserFieldList();
                        if (formUserFieldBeanList != null) {
                            for (FormUserFieldBean formUserFieldBean : formUserFieldBeanList) {
                                if (value.equals(formUserFieldBean.getName())) {
                                    return formUserFieldBean;
                                }
                            }
                        }
                    }

                }
            }
            List<FormReportBean> formReportBeans = fb.getFormReportList();
            if (Strings.isNotEmpty(formReportBeans)) {
                for (FormReportBean formReportBean : formReportBeans) {
                    // Reports are matched by the id of their report definition, not of the report
                    // bean itself.
                    Long reportId = formReportBean.getReportDefinition().getId();
                    if (userId != -1 && userId == reportId || Strings.isBlank(queryOrReportId) || (Strings.isNotBlank(queryOrReportId) && queryOrReportId.equals(reportId.toString()))) {
                        List<FormUserFieldBean> formUserFieldBeanList = formReportBean.getUserFieldList();

                        if (Strings.isNotEmpty(formUserFieldBeanList)) {
                            for (FormUserFieldBean formUserFieldBean : formUserFieldBeanList) {
                                if (value.equals(formUserFieldBean.getName())) {
                                    return formUserFieldBean;
                                }
                            }
                        }
                    }
                }
            } else {
                return null;
            }
        }
        return null;

    }

    /**
     * if函数的表达式位groovy准备
     * 
     * @param formulaStr
     * @return
     */
    public static String procFormulaStr4Groovy4IfFunction(String formulaStr) {
        // 处理if参数，参数1和参数2加双引号
        String group2 = formulaStr.trim();
        // Splits at the first comma and wraps each side in double quotes. For example, " f , a>1 "
        // trims to "f , a>1", which becomes "\"f \",\" a>1\"". Inner quotes are not escaped, and
        // text without a comma makes substring fail.
        int index = group2.indexOf(",");
        String field = group2.substring(0, index);
        String condition = group2.substring(index + 1);
        field = "\"" + field + "\"";
        condition = "\"" + condition + "\"";
        String replaceString = field + "," + condition;// 将参数1和参数2 用逗号连接起来
        return replaceString;
    }

    public static String change2ToUpper4Number(String formulaStr) {
        StringBuilder sb = new StringBuilder();
        // Wraps the text as a quoted call, so "{x}" becomes "'toUpper4Number({x})'".
        sb.append("'toUpper4Number(").append(formulaStr).append(")'");
        return sb.toString();
    }

    public static void checkAllAndExsitNest(String formulaStr) throws BusinessException {
        // matches() needs the whole string to be one all(…) or exist(…) call whose argument has at
        // most one level of inner parentheses; only then does it throw. So "all(a)" throws, while
        // "x+all(a)" and "all(f(g(a)))" do not.
        Pattern pattern = Pattern.compile("(all|exist)\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)");
        Matcher matcher = pattern.matcher(formulaStr);
        if (matcher.matches()) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.allexsit.nest"));
        }
    }

    /**
     * 验证四则运算的合法性
     * 
     * @param funName
     * @param srcFormulaStr
     * @throws BusinessException
     */
    public static Set<String> procArithmeticFunParam(String funName, String srcFormulaStr) throws BusinessException {
        // Blank input throws. Each {…} is replaced by "1" only to check the shape:
        // "{a}*2+(3-{b})/4" becomes "1*2+(3-1)/4" and passes, while "{a}%2" or any whitespace
        // fails. Each distinct field then gets a random decimal, is renamed field0, field1 and so
        // on, and the formula is evaluated. Any exception, or a result that is not a Number,
        // throws. The distinct field tokens are returned.
        Set<String> set = new HashSet<String>();
        String fieldPatter = "\\{[^}]*\\}"; // 正则表达式获取所有表单字段
        String patternMatch = "^[\\d\\+\\-\\*\\/\\(\\)\\.]+$"; // 预处理之后应该匹配的字符串
        if (Strings.isBlank(srcFormulaStr)) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.not.null", funName));
        }
        Pattern p = Pattern.compile(fieldPatter);
        Matcher m = p.matcher(srcFormulaStr);
        StringBuffer sf = new StringBuffer();
        Map<String, Object> valueMap = new HashMap<String, Object>();
        while (m.find()) {
            String field = m.group();
            if (!valueMap.containsKey(field)) {
                valueMap.put(field, FormulaUtil.getRandomValue(FieldType.DECIMAL.getKey()));
            }
            String replaceField = "1"; // 用1代替所有的字段
            m.appendReplacement(sf, replaceField);
        }
        m.appendTail(sf); // 字段替换之后的公式
        // The set is the HashMap's key view, so its order, and with it which field gets which
        // fieldN name, is not defined.
        set = valueMap.keySet();
        boolean matchResult = Pattern.matches(patternMatch, sf); // 判断公式是否是正确的四则运算公式
        if (!matchResult) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
        }
        // 开始执行四则运算，判断公式逻辑的合法性
        Object result = null;
        Map<String, Object> formulaMap = new HashMap<String, Object>();
        int index = 0;
        String formulaStr = srcFormulaStr;
        for (String key : valueMap.keySet()) {
            String newKey = "field" + index;
            // String.replace is literal and swaps every occurrence of that field token at once.
            formulaStr = formulaStr.replace(key, newKey);
            formulaMap.put(newKey, valueMap.get(key));
            index++;
        }

        try {
            result = FormulaUtil.doResult(formulaStr, formulaMap);
        } catch (Exception e) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
        }
        // A null result passes; only a non-null result that is not a Number is rejected.
        if (result != null && (!(result instanceof Number))) {
            throw new BusinessException(ResourceUtil.getString("form.formula.validate.arithmetic", funName));
        }
        return set;
    }

    public static void main(String[] args) {

    }

    /**
     * First looks in formBean by exact name. Failing that, for a name starting with "b" it tries
     * each table of the relation form. It builds the prefix "b" plus the text after the table
     * name's first "_", so "t_abc" gives "babc". It strips the prefix plus one character, so
     * "babc.f1" gives "f1", and searches the whole relation form. The first hit wins. A table name
     * without "_" gives the prefix "b", and a name shorter than the prefix makes substring fail.
     */
    public static FormFieldBean getFormFieldBean(String fieldName, FormBean relationFormBean, FormBean formBean) {
        // 获取字段信息
        FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
        if (formFieldBean == null && fieldName.startsWith("b") && relationFormBean != null) {
            List<FormTableBean> tables = relationFormBean.getTableList();
            for (FormTableBean table : tables) {
                String tablePrefix = new StringBuilder("b").append(Functions.substringAfter(table.getTableName(), "_")).toString();
                String realFieldName = fieldName.substring(tablePrefix.length() + 1);
                formFieldBean = relationFormBean.getFieldBeanByName(realFieldName);
                if (formFieldBean != null) {
                    break;
                }
            }
        }
        return formFieldBean;
    }

    /**
     * Wraps column SQL with a NULL fallback chosen by field type. TIMESTAMP and DATETIME fall back
     * to the default date fragment, DECIMAL to 0, and everything else, including a null field, to
     * ''. For instance, a decimal column "t.c" on oracle becomes " NVL(t.c,0) ". An unmatched
     * database type returns sourceSql unchanged.
     */
    public static String getFieldSqlForNull(String sourceSql, FormFieldBean realformFieldBean) {
        String value = sourceSql;
        if (realformFieldBean != null && (realformFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey()) || realformFieldBean.getFieldType().equals(FieldType.DATETIME.getKey()))) {
            if (JDBCAgent.getDBType().indexOf("server") != -1) {
                value = " isnull(" + sourceSql + "," + SQLSERVER_DEFAULT_DATE + ") ";
            } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                value = " NVL(" + sourceSql + "," + ORACLE_DEFAULT_DATE + ") ";
            } else if ("mysql".equals(JDBCAgent.getDBType())) {
                value = " ifnull(" + sourceSql + "," + MYSQL_DEFAULT_DATE + ") ";
            }
        } else if (realformFieldBean != null && realformFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())) {
            if (JDBCAgent.getDBType().indexOf("server") != -1) {
                value = " isnull(" + sourceSql + ",0) ";
            } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                value = " NVL(" + sourceSql + ",0) ";
            } else if ("mysql".equals(JDBCAgent.getDBType())) {
                value = " ifnull(" + sourceSql + ",0) ";
            }
        } else {
            if (JDBCAgent.getDBType().indexOf("server") != -1) {
                value = " isnull(" + sourceSql + ",'') ";
            } else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
                value = " NVL(" + sourceSql + ",'') ";
            } else if ("mysql".equals(JDBCAgent.getDBType())) {
                value = " ifnull(" + sourceSql + ",'') ";
            }
        }
        return value;
    }
}
