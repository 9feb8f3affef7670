/*
 * Evaluates form formulas and conditions as Groovy scripts, and provides the string rewriting and
 * test-data helpers used to check expressions before they are saved. doResult and isMatch put a
 * block of static imports in front of the expression, store the data map in the thread context and
 * evaluate it through ScriptEvaluator. preExcFormula and preExcCondition validate an expression,
 * load it into a FormFormulaBean, build sample values with getPreDataMap and run it through those
 * evaluators, turning any exception into a returned message. The remaining static helpers use
 * regular expressions to rewrite expression and SQL text: serial-number calls, null comparisons,
 * form-state conditions and user-field values.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FormulaUtil {
    private final static Logger LOGGER = Logger.getLogger(FormulaUtil.class);

    /**
     * Static imports placed in front of every evaluated expression, so formulas can call date,
     * organization, formula and workflow functions by bare name; each import ends with a semicolon
     * so the wrapped expression can follow directly.
     */
    private static String functionLib = "import static com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction.*;"
            + "import static com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction.*;"
            + "import static com.rentedex.ctp.form.modules.engin.formula.FormulaFunction.*;"
            + "import static com.rentedex.ctp.workflow.script.WorkFlowFunctions.*;";

    public static Object doResult(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
        // All braces are removed, so placeholders written as {name} become plain names resolved
        // from dataMap; braces inside string literals are removed too.
        formulaStr = formulaStr.replace("{", "");
        formulaStr = formulaStr.replace("}", "");

        Object value = null;
        try {
            // The key is the same one the two-argument isMatch uses, so formula functions running
            // on this thread can read the current data map during evaluation.
            AppContext.putThreadContext("FormulaFunction_contextKey1", dataMap);
            value = ScriptEvaluator.getInstance().eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr),
                    dataMap);
            if (value == null) {
                return null;
            }
            if (value instanceof String) {
                // String results have two placeholder markers turned back into carriage return and
                // line feed characters.
                value = value.toString().replaceAll("@@SEEYON_V5_huiche@@", "\r");
                value = value.toString().replaceAll("@@RENTEDEX_V5_huanghang@@", "\n");
            }
            // Accepted result types are returned unchanged, except that NaN and infinities are
            // returned as BigDecimal zero; for example, a Double Infinity from 1.0/0 yields 0.
            if (value instanceof BigDecimal || value instanceof Long || value instanceof Integer
                    || value instanceof Double || value instanceof Date || value instanceof Boolean) {
                // 解决错误表达式nan/Infinity /-Infinity的情况
                if ("nan".equalsIgnoreCase(String.valueOf(value))
                        || "Infinity".equalsIgnoreCase(String.valueOf(value))
                        || "-Infinity".equalsIgnoreCase(String.valueOf(value))) {
                    return new BigDecimal("0");
                } else {
                    return value;
                }
            } else if (value instanceof String) {
                return value;
            } else {
                // This exception is caught by the block below and wrapped again, so callers see a
                // BusinessException whose cause is this one.
                throw new BusinessException("return value error" + value);
            }
        } catch (Exception e) {
            // 公式计算时异常
            LOGGER.error(e.getMessage(), e);
            // Script errors, cast failures and the unsupported-type case all reach the caller as a
            // logged BusinessException.
            throw new BusinessException(e);
        }
    }

    public static boolean isMatch(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
        return isMatch(formulaStr, dataMap, "FormulaFunction_contextKey1");
    }

    /**
     * Returns false when formulaStr or dataMap is null, and true when the formula is blank once
     * braces are removed; otherwise it returns the script's Boolean result.
     */
    public static boolean isMatch(String formulaStr, Map<String, Object> dataMap, String contextKey)
            throws BusinessException {
        if (formulaStr != null && dataMap != null) {
            formulaStr = formulaStr.replace("{", "");
            formulaStr = formulaStr.replace("}", "");
            if (formulaStr.trim().isEmpty()) {
                return true;
            }
            try {
                AppContext.putThreadContext(contextKey, dataMap);
                // A non-Boolean result fails the cast, and a null result fails when it is unboxed
                // on return; both end up as BusinessException through the catch block.
                Boolean result = (Boolean) ScriptEvaluator.getInstance()
                        .eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr), dataMap);
                // The context entry is removed only after the evaluation has finished without
                // error.
                AppContext.removeThreadContext(contextKey);
                return result;
            } catch (Exception e) {
                // 公式计算时异常
                LOGGER.error(e.getMessage(), e);
                throw new BusinessException(e);
            }
        }
        return false;
    }

    /**
     * Compiles codeText as a Groovy class with a new class loader on each call, creates an
     * instance with its no-argument constructor and calls functionName on it.
     */
    public static Object doGroovyCode(String functionName, String codeText, Object[] paramArray)
            throws BusinessException {
        // 自定义函数的实现
        ClassLoader parent = FormulaUtil.class.getClassLoader();
        GroovyClassLoader loader = new GroovyClassLoader(parent);
        GroovyObject groovyObject = null;
        Object returnValue = null;
        try {
            Class<?> groovyClass = loader.parseClass(codeText);
            groovyObject = (GroovyObject) groovyClass.newInstance();
            // paramArray is wrapped in a one-element array so that the whole array arrives as one
            // argument instead of being spread across the method's parameters.
            returnValue = groovyObject.invokeMethod(functionName, new Object[] { paramArray });
            return returnValue;
        } catch (Exception e) {
            throw new BusinessException(ResourceUtil.getString("form.formula.engin.customfun.error"), e);
        }
    }

    /**
     * Orders condition strings with the "if" entry first, the "else" entry last and all others
     * between them in list order; for example, entries else:C, if:A, other:B give "ABC". A later
     * "if" or "else" entry replaces an earlier one.
     */
    public static String getConditionFormulaStr(List<FormConditionActionBean> list) {
        StringBuilder sb = new StringBuilder();
        String firstStr = "";
        String lastStr = "";
        try {
            if (list != null) {
                for (FormConditionActionBean formCondition : list) {
                    if (formCondition != null) {
                        if (null != formCondition.getKeyword() && "if".equals(formCondition.getKeyword().trim())) {
                            firstStr = formCondition.getConditionFormulaStr();
                        } else if (null != formCondition.getKeyword()
                                && "else".equals(formCondition.getKeyword().trim())) {
                            lastStr = formCondition.getConditionFormulaStr();
                        } else {
                            sb.append(formCondition.getConditionFormulaStr());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the pieces gathered so far are still joined and returned.
            LOGGER.error("组装高级条件式时异常", e);
        }
        return firstStr + sb.toString() + lastStr;
    }

    // 判断结果公式中是否含有字符串，或动作公式中是否含有文本、长文本、日期类型字段
    public static boolean isExistStringInFormula(List<FormConditionActionBean> list) throws BusinessException {
        boolean isExist = false;
        // Matches one single- or double-quoted literal, including an empty one such as ''.
        String checkPattern = "(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")";// 正则表达式过滤字符串
        Pattern p = Pattern.compile(checkPattern);
        // First pass: any quoted literal in a result formula is enough.
        for (FormConditionActionBean formCondition : list) {
            Matcher m = p.matcher(formCondition.getResultFormula());
            if (m.find()) {// 含有字符串
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // 含有文本或日期或长文本
            boolean isBreak = true;
            for (FormConditionActionBean formCondition : list) {
                if (!isBreak) {
                    break;
                }
                FormFormulaBean ffb = formCondition.getActionFormulaBean();
                // Actions without a formula bean, or without fields, are skipped.
                Set<FormFieldBean> fields = ffb == null ? null : ffb.getInFormulaFormFieldBean();
                if (null != fields) {
                    for (FormFieldBean field : fields) {
                        if (field.getFieldType().equals(Enums.FieldType.LONGTEXT.getKey())// 长文本
                                || field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())// 文本
                                || field.getFieldType().equals(Enums.FieldType.DATETIME.getKey())// 日期
                                || field.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {// 日期时间
                            isBreak = false;
                            isExist = true;
                            break;
                        }

                    }
                }
            }
        }
        return isExist;
    }

    // 判断字段是否存在于所设高级设置中
    public static boolean isFieldExistFormula(List<FormConditionActionBean> list, String fieldName) {
        StringBuilder formulaStr = new StringBuilder();
        for (FormConditionActionBean fcab : list) {
            if (null != fcab && fcab.getConditionFormulaBean() != null) {
                formulaStr.append(fcab.getConditionFormulaBean().getFormulaForGroove4Judge());
            }
            if (null != fcab && fcab.getActionFormulaBean() != null) {
                formulaStr.append(fcab.getActionFormulaBean().getFormulaForGroove4Judge());
            }
        }
        // A plain substring search over all judge formulas joined together, so a name that is the
        // prefix of another field name also counts as present.
        if (formulaStr.toString().indexOf(fieldName) != -1) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在运算符、条件符等符号中
     * 
     * @param str
     * @return
     */
    public static boolean isFormulaSymbol(String str) {
        return FormulaEnums.FormulaSymbol.getEnumByKey(str) != null;
    }

    /**
     * Like the other is...Symbol and isSystemVar predicates, this reports whether the string
     * resolves to a constant of the matching FormulaEnums enumeration.
     */
    public static boolean isFormulaExtendSymbol(String str) {
        return FormulaEnums.FormulaExtendSymbol.getEnumByKey(str) != null;
    }

    public static boolean isConditionSymbol(String str) {
        return FormulaEnums.ConditionSymbol.getEnumByKey(str) != null;
    }

    public static boolean isLogicSymbol(String str) {
        return FormulaEnums.LogicSymbol.getEnumByKey(str) != null;
    }

    public static boolean isFunctionSymbol(String str) {
        return FormulaEnums.FunctionSymbol.getEnumByKey(str) != null;
    }

    public static boolean isSystemVarByKey(String str) {
        return FormulaEnums.FormulaVar.getEnumByKey(str) != null;
    }

    public static boolean isSystemVarByText(String str) {
        return FormulaEnums.FormulaVar.getEnumByText(str) != null;
    }

    /**
     * 反射调用静态方法
     * 
     * @param className 类全限定类名
     * @param methodName 调用的方法名
     * @return 方法返回值
     */
    public static Object invokeStaticMethod(String className, String methodName) throws RuntimeException {
        Object o = null;
        try {
            Class c = Class.forName(className); // 得到类的class
            // A null parameter-type array selects the public no-argument method; the receiver
            // passed to invoke is ignored because the method is static.
            Method m = c.getMethod(methodName, (Class[]) null); // 得到无参方法
            o = m.invoke(c, (Object[]) null); // 执行方法并返回结果值
            return o;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // The caught exception is logged, then replaced with a RuntimeException that names the
            // class and the method.
            throw new RuntimeException("非法反射访问:" + className + "." + methodName);
        }
    }

    /**
     * Never throws; returns "success" or a localized prefix followed by the error message in
     * quotes.
     */
    public static String preExcFormula(String formulaStr, String formulaType, FormBean formBean, FormBean oFormBean,
            boolean allowSubFieldAloneUse, boolean checkSubFieldMethod) {
        String msg = "success";
        // 序列号函数替换为空字符串
        formulaStr = formulaStr.replaceAll("serialNumber\\s*\\(\\s*([^()]*)\\)\\s*", "''");
        try {
            FormulaValidate.validateFormula(formulaStr, formBean, oFormBean, formulaType, checkSubFieldMethod);
            // With a second form bean, the only check is whether the formula returns a number with
            // random values in place of its placeholders.
            if (oFormBean != null) {
                return checkFormula4EchoSetting(formBean, oFormBean, formulaStr);
            } else {
                FormFormulaBean formulaBean = new FormFormulaBean(formBean);
                formulaBean.loadFromFormula(formulaStr);

                validateFormulaValueLength(formulaBean);

                Set<FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBean();
                String str = formulaBean.getExecuteFormulaForGroove();
                // 对页面传过来的：序列号的类型整理
                str = str.replace(FormulaEnums.DataFieldType.serialNumber.getKey(), "serialNumber");
                // Runs against sample values; typeIsMatch then rejects non-numbers when a numeric
                // formula is expected.
                Object returnValue = doResult(str, getPreDataMap(formulaType, fieldList, allowSubFieldAloneUse));
                typeIsMatch(formulaType, returnValue);
            }
        } catch (Exception e) {
            msg = ResourceUtil.getString("form.formula.engin.formula.check.label") + "\"" + e.getMessage() + "\"";
            LOGGER.error("计算式设置异常！", e);
        }
        return msg;
    }

    /**
     * Only "formulaType_number" restricts the result, which must then be a Number; a null value or
     * a blank type always passes. The exception message is a resource key and is not resolved.
     */
    public static void typeIsMatch(String formulaType, Object value) throws BusinessException {
        // 验证返回结果是否为数字
        if (Strings.isNotBlank(formulaType) && value != null) {
            // 数值型类型校验返回值，文本类型返回数字字符校验不限制
            if ("formulaType_number".equals(formulaType) && !(value instanceof Number)) {
                throw new BusinessException("form.formula.engin.formula.check.typeisnumber");
            }
        }
    }

    public static String preExcCondition(String formulaStr, String formulaType, FormBean formBean, FormBean oFormBean,
            boolean allowSubFieldAloneUse, boolean checkSubFieldMethod, String queryOrReportId) {
        String msg = "success";
        // "= 替换为 >"
        try {
            FormulaValidate.validateCondition(formulaStr, formBean, oFormBean, formulaType, checkSubFieldMethod,
                    queryOrReportId);
            // SQL-type conditions are only validated, never evaluated.
            if (!"conditionType_sql".equals(formulaType)) {
                // Every = not preceded by < or > becomes >, and then <> becomes >; for example, "a
                // = 1 and b <> 2" becomes "a > 1 and b > 2", while >= and <= stay unchanged.
                formulaStr = formulaStr.replaceAll("(?<![<>])=", ">");
                formulaStr = formulaStr.replace("<>", ">");
                FormFormulaBean formulaBean = new FormFormulaBean(formBean);
                formulaBean.loadFromFormula(formulaStr);

                validateFormulaValueLength(formulaBean);

                Set<FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBean();
                // The Boolean result is discarded; the check only needs the evaluation to finish
                // without an exception.
                isMatch(formulaBean.getExecuteFormulaForGroove(),
                        getPreDataMap(formulaType, fieldList, allowSubFieldAloneUse));
            }
        } catch (Exception e) {
            msg = ResourceUtil.getString("form.formula.engin.formula.check.label") + "\"" + e.getMessage() + "\"";
            LOGGER.error("条件式设置异常！", e);
        }
        return msg;
    }

    /**
     * 表达式长度检查
     * 
     * @param formulaBean
     * @return
     * @throws BusinessException
     */
    public static boolean validateFormulaValueLength(FormFormulaBean formulaBean) throws BusinessException {
        // Returns true only for a null bean; otherwise it throws when any value literal is longer
        // than 20000 characters and returns false if none is.
        if (formulaBean == null) {
            return true;
        }
        for (FormFormulaBean.FormulaBaseBean fbb : formulaBean.getFormulaBeanList()) {
            if (fbb instanceof FormFormulaBean.FormulaValueBean) {
                String value = ((FormFormulaBean.FormulaValueBean) fbb).getValue();
                if (!StringUtil.checkNull(value) && value.length() > 20000) {
                    throw new BusinessException(
                            ResourceUtil.getString("form.formula.engin.formulaset.length.error"));
                }

            }
        }

        return false;
    }

    /**
     * Maps each name an expression may refer to onto a test value: form fields first, then system
     * data fields, then formula variables, so a later entry overwrites an earlier one with the
     * same name.
     */
    public static Map<String, Object> getPreDataMap(String formulaType, Set<FormFieldBean> fieldList,
            boolean allowSubFieldAloneUse) throws BusinessException {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        for (FormFieldBean field : fieldList) {
            Object obj = field.getFormulaValue4Test(formulaType);
            // 数字类型字段的测试值不是数字时，用随机数字代替
            if (obj != null && !(obj instanceof Number)
                    && Enums.FieldType.DECIMAL.getKey().equals(field.getFieldType())) {
                obj = getRandomValue(field.getFieldType());
            }
            if (field.isMasterField()) {
                returnMap.put(field.getName(), obj);
            } else {
                // Sub-table fields become a two-element list holding the same value twice, so
                // expressions over sub-table rows receive a list, unless sub-table fields may
                // stand alone as single values.
                if (allowSubFieldAloneUse) {
                    returnMap.put(field.getName(), obj);
                } else {
                    List<Object> list = new ArrayList<Object>();
                    list.add(obj);
                    list.add(obj);
                    returnMap.put(field.getName(), list);
                }
            }
        }
        // 系统字段
        for (FormulaEnums.SystemDataField e : FormulaEnums.SystemDataField.values()) {
            returnMap.put(e.getKey(), e.getFormFieldBean().getFormulaValue4Test(formulaType));
        }
        // 变量定义
        for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
            returnMap.put(e.getFormFieldBean().getName(),
                    e.getFormFieldBean().getFormulaValue(e.getValue(), formulaType));
            // For these three date variables the value computed above is replaced by one computed
            // from the character '1'.
            if (e == FormulaEnums.FormulaVar.date_dec_thisDay || e == FormulaEnums.FormulaVar.date_dec_thisMonth
                    || e == FormulaEnums.FormulaVar.date_dec_thisYear) {// 用'1'替换数字
                returnMap.put(e.getFormFieldBean().getName(),
                        e.getFormFieldBean().getFormulaValue('1', formulaType));
            }
        }
        return returnMap;
    }

    /**
     * Returns a fixed digit string for text fields, an Integer from 0 to 99 for decimals, the
     * current Date for date and timestamp fields, and null for any other type.
     */
    public static Object getRandomValue(String fieldType) {
        Object value = null;
        if (fieldType.equals(Enums.FieldType.VARCHAR.getKey()) || fieldType.equals(Enums.FieldType.LONGTEXT.getKey())) {
            value = "353453413123";
        } else if (fieldType.equals(Enums.FieldType.DECIMAL.getKey())) {
            Random ran = new Random();
            value = ran.nextInt(100);
        } else if (fieldType.equals(Enums.FieldType.DATETIME.getKey())) {
            value = new Date();
        } else if (fieldType.equals(Enums.FieldType.TIMESTAMP.getKey())) {
            value = new Date();
        }
        return value;
    }

    public static String convertNum2Str(String formulaStr) {
        String str = "";
        // Quotes every number that is followed by + or by the end of the text, unless it is
        // preceded by "field" and up to ten digits; for example, "field0001 + 12 + 3.5" becomes
        // "field0001 + '12' + '3.5'", so + joins strings.
        Pattern pattern = Pattern.compile("(?<!field\\d{0,10})([0-9]+(\\.[0-9]+)?)(?=(\\s*\\+|$))");
        Matcher matcher = pattern.matcher(formulaStr);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String group1 = matcher.group(1);
            matcher.appendReplacement(sb, "'" + group1 + "'");
        }
        matcher.appendTail(sb);
        str = sb.toString();
        return str;
    }

    /**
     * Looks up every serial-number call of the form key('name') through the serialNumberManager
     * bean and returns the value for the last match; it returns an empty string when nothing
     * matches, and a failed lookup keeps the value already found.
     */
    public static String replaceSN(String value) {
        String sn = "";
        SerialNumberManager serialNumberManager = (SerialNumberManager) AppContext.getBean("serialNumberManager");
        String formulaPattern = FormulaEnums.DataFieldType.serialNumber.getKey() + "\\s*\\(\\s*'([^()]*?)'\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(value);
        while (m.find()) {
            String snName = m.group(1);
            try {
                sn = serialNumberManager.getSerialNumberValue(snName);
            } catch (Exception e) {
            }
        }
        return sn;
    }

    // needCalc 作为序列号函数的第二个参数写入表达式
    public static String procSerialNumber(String formulaStr, boolean needCalc) {
        // Adds needCalc as a second argument to each serial-number call; with needCalc false,
        // key('A') becomes key('A',false).
        String formulaPattern = FormulaEnums.DataFieldType.serialNumber.getKey() + "\\s*\\(\\s*'([^()]*?)'\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(formulaStr);

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String snName = m.group(1);

            String replaceString = FormulaEnums.DataFieldType.serialNumber.getKey() + "('" + snName + "'," + needCalc
                    + ")";
            m.appendReplacement(sb, replaceString);
        }
        m.appendTail(sb);

        return sb.toString();
    }

    // 从条件式中取出表单数据状态值（state、finishedflag、ratifyflag）
    public static Map<String, String> getFormDataState(String formulaStr) {
        Map<String, String> map = new HashMap<String, String>();
        // Splits on " and " and " or ", each needing whitespace on both sides, then splits each
        // condition at its comparison operator and keeps only conditions with exactly two sides.
        String[] conditions = formulaStr.split("\\sand\\s|\\sor\\s");
        for (String condition : conditions) {
            String[] str = condition.trim().split(">=|<=|<>|>|<|=");
            if (str != null && str.length == 2) {
                String field = str[0].trim();// 表字段名
                String value = str[1].trim();// 字段值
                // 判断字段是否是表单状态、流程状态、核定状态
                if (field.indexOf(Enums.MasterTableField.state.getKey()) > -1) {
                    map.put(Enums.MasterTableField.state.getKey(),
                            (map.get(Enums.MasterTableField.state.getKey()) == null ? "" : map
                                    .get(Enums.MasterTableField.state.getKey()) + ",") + value);
                } else if (field.indexOf(Enums.MasterTableField.finishedflag.getKey()) > -1) {
                    map.put(Enums.MasterTableField.finishedflag.getKey(),
                            (map.get(Enums.MasterTableField.finishedflag.getKey()) == null ? "" : map
                                    .get(Enums.MasterTableField.finishedflag.getKey()) + ",")
                                    + value);
                } else if (field.indexOf(Enums.MasterTableField.ratifyflag.getKey()) > -1) {
                    map.put(Enums.MasterTableField.ratifyflag.getKey(),
                            (map.get(Enums.MasterTableField.ratifyflag.getKey()) == null ? "" : map
                                    .get(Enums.MasterTableField.ratifyflag.getKey()) + ",")
                                    + value);
                }
            }
        }
        return map;
    }

    public static String procUserFiled4SQL(String sql, Map<String, String> userFieldMap) {
        String returnSql = sql;
        String[] conditions = sql.split("\\sand\\s|\\sor\\s");
        for (String condition : conditions) {
            // "not like" is found before "like" because the match at the earlier "n" wins; a
            // condition without an operator has no second part and fails at str[1].
            String[] str = condition.trim().split("(>=)|(<=)|(<>)|(>)|(<)|(=)|(like)|(not like)");// 逐个取条件判断，
            String field = str[0];// 表字段名
            String value = str[1];// 字段值
            // 操作数
            String opt = condition.substring(condition.indexOf(field) + field.length(), condition.indexOf(value));
            for (Map.Entry<String, String> entry : userFieldMap.entrySet()) {
                String userFieldName = entry.getKey();// 待比较值
                String userFieldValue = entry.getValue();// 实际值
                // 当条件为用户属性时
                if (userFieldName.trim().equals(value.trim())) {
                    // A user value of '' turns the condition into 1=1; a comma-separated value
                    // becomes an in clause, so dept = userDept with userDept mapped to '1','2'
                    // becomes dept in ('1','2').
                    if ("''".equals(userFieldValue)) {
                        returnSql = returnSql.replace(field + opt + value, "1=1");
                    } else if (userFieldValue.indexOf(",") >= 0) {
                        returnSql = returnSql.replace(field + opt + value, field + " in (" + userFieldValue + ")");
                    } else {
                        // For like conditions the quotes are removed from the value and it is
                        // wrapped as '%value%'.
                        if (opt.indexOf("like") >= 0) {
                            userFieldValue = userFieldValue.replace("'", "");
                            returnSql = returnSql.replace(field + opt + value, field + opt + " '%" + userFieldValue
                                    + "%' ");
                        } else {
                            returnSql = returnSql.replace(field + opt + value, field + opt + userFieldValue);
                        }
                    }
                }
            }
        }
        return returnSql;
    }

    // 将表单数据状态相关的条件替换为1=1
    public static String procFormState(String sql) {
        String returnSql = sql;
        String[] conditions = sql.split("\\sand\\s|\\sor\\s");
        for (String condition : conditions) {
            String[] str = condition.trim().split(">=|<=|<>|>|<|=|like");// 逐个取条件判断，
            String field = str[0];// 表字段名
            String value = str[1];// 字段值
            // 操作数
            String opt = condition.substring(condition.indexOf(field) + field.length(), condition.indexOf(value));
            // 判断字段是否是表单状态、流程状态、核定状态
            if (field.equals(Enums.MasterTableField.state.getKey())
                    || field.equals(Enums.MasterTableField.finishedflag.getKey())
                    || field.equals(Enums.MasterTableField.ratifyflag.getKey())) {
                returnSql = returnSql.replace(field + opt + value, "1=1");
            }
        }
        return returnSql;
    }

    /**
     * Rewrites SQL null tests with case-insensitive matching: = 'isnull' and = null become is
     * null, and = 'isnotnull' and <> null become is not null; for example, "a = 'IsNull'" becomes
     * "a is null ".
     */
    public static String procReplaceNull(String sql) {
        String regNull1 = "(\\s=\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
        String regNotNull1 = "(\\s=\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";
        String regNull2 = "(\\s=\\s*(n|N)(u|U)(l|L)(l|L))";
        String regNotNull2 = "(\\s<>\\s*(n|N)(u|U)(l|L)(l|L))";
        return sql.replaceAll(regNotNull1, " is not null ").replaceAll(regNotNull2, " is not null ").replaceAll(regNull1,
                " is null ").replaceAll(regNull2, " is null");
    }

    /**
     * Groovy form of the quoted tests: == 'isnull' becomes == null and == 'isnotnull' becomes !=
     * null.
     */
    public static String procReplaceNullToGroove(String sql) {
        String regNull1 = "(\\s==\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
        String regNotNull1 = "(\\s==\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";
        return sql.replaceAll(regNotNull1, " != null ").replaceAll(regNull1, " == null ");

    }


    public static String procReplaceNullToGrooveFuction(String str) {
        if (Strings.isBlank(str)) {
            return str;
        }
        StringBuffer res = new StringBuffer();
        // Matches a field named "field" plus four digits, compared by == or != with null, which
        // may be quoted and may carry "is" and "not".
        Pattern p = Pattern
                .compile("(field[0-9]{4})\\s*(==|!=)\\s*'?(is|IS|iS|Is)?\\s*((n|N)(o|O)(t|T))?\\s*((n|N)(u|U)(l|L)(l|L))'?");
        Matcher m = p.matcher(str);
        while (m.find()) {
            String group1 = m.group(1);// fieldxxxx
            String group2 = m.group(2);// ==|!=
            String group4 = m.group(4);// not

            String funStr = null;
            // != without "not", or == with "not", gives isNotNull; so "field0001 == 'is not null'"
            // becomes isNotNull('field0001') and "field0003 == null" becomes isNull('field0003').
            if (("!=".equals(group2) && group4 == null) || ("==".equals(group2) && group4 != null)) {
                funStr = "isNotNull";
            } else {
                funStr = "isNull";
            }
            m.appendReplacement(res, funStr + "('" + group1 + "')");
        }
        m.appendTail(res);
        return res.toString();

    }

    public static void main(String[] args) {
    }

    public static boolean isNumeric(String str) {
        if (StringUtil.checkNull(str)) {
            return false;
        }
        int i = str.length();
        // Scans backwards while characters are digits, '-' or '.'; the scan stops at the first
        // other character, which is never a digit, so the result is true exactly when every
        // character passes, e.g. "-1.2" gives true and "1a" gives false.
        do {
            if (--i < 0) {
                break;
            }
        } while (Character.isDigit(str.charAt(i)) || "-".equals(String.valueOf(str.charAt(i)))
                || ".".equals((String.valueOf(str.charAt(i)))));
        return (i < 0 || Character.isDigit(str.charAt(i)));
    }


    /**
     * 更具最大整数位数和小数位数数，拼接最大值(9)字符串
     * 
     * @param num 最大整数个数
     * @param digit 小数部分位数
     * @return
     */
    public static String getMaxDecimal(int num, int digit) {
        // For example, (3, 2) gives "999.99" and (0, 2) gives ".99"; with digit 0 or less no
        // decimal point is added.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++) {
            sb.append("9");
        }
        if (digit > 0) {
            sb.append(".");
            for (int i = 0; i < digit; i++) {
                sb.append("9");
            }
        }
        return sb.toString();
    }

    /**
     * 表单选项中触发事件 表达式设置校验是否能正常返回数字
     *
     * @param formula
     * @return
     */
    public static String checkFormula4EchoSetting(FormBean formBean, FormBean oFormBean, String formula) {
        // Returns "success" for a blank formula or a numeric result, and an "error:" message
        // otherwise.
        String msg = "success";
        if (!Strings.isBlank(formula)) {
            Random rand = new Random();
            int randomNum = rand.nextInt(100);
            String reg = "\\{[^}]+\\}";
            try {
                // Every {...} placeholder gets the same random integer from 0 to 99 and the
                // formula runs with an empty data map; with 7, "{a}*2" becomes "7*2", which gives
                // 14 and passes.
                Object o = doResult(formula.replaceAll(reg, randomNum + ""), new HashMap<String, Object>());
                if (!(o instanceof Number)) {
                    msg = "error:表单式返回结果不是数字!";
                }
            } catch (BusinessException e) {
                msg = "error:\"" + e.getMessage() + "\"";
            }
        }

        return msg;
    }

}
