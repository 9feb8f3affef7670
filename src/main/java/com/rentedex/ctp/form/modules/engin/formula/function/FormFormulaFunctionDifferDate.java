/*
 * Implements differDate, which gives the number of days between two date arguments as
 * database-specific SQL. procFormulaStrForSQL splits raw formula text on commas.
 * procFormulaStrForWhereClauseSQL reads its two arguments from a parsed bean list. Both pass each
 * argument through getFormulaVar to turn it into a SQL date expression, then pick a subtraction
 * form from JDBCAgent.getDBType(). validate checks the argument count and kinds, translateFormula
 * builds display text, and replaceFieldWithValue substitutes form data when both arguments
 * reference fields.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormFormulaFunctionDifferDate extends FormFormulaBaseFunction {
    public String getId() {
        return "differDate";
    }

    public String getI18nName() {
        return "form.compute.differDate.label";
    }

    public boolean canUse() {
        return true;
    }

    public String getComponentType() {
        return "componentType_formula,componentType_condition";
    }

    public String getFormulaType() {
        return "formulaType_number";
    }

    public String getConditionType() {
        return getTypeString(new String[] { "conditionType_formula_sub",
                "conditionType_sql", "conditionType_BizCheck",
                "conditionType_noFunction" });
    }

    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
    }

    /**
     * Needs at least one comma, because param[1] is read without a length check; arguments after
     * the second are ignored. If the database type matches none of the branches, the input text is
     * returned unchanged.
     */
    public String procFormulaStrForSQL(String sql) {
        String formulaStr = sql;

        String param[] = formulaStr.split(",");
        param[0] = param[0].trim();
        param[1] = param[1].trim();
        String value1 = getFormulaVar(param[0], false, null);
        String value2 = getFormulaVar(param[1], false, null);
        // Oracle and DM subtract the two dates directly. MySQL uses datediff(first, second). Any
        // type containing "server" uses DATEDIFF(dd, second, first), which reverses the argument
        // order so the result is still first minus second.
        if (("oracle").equals(JDBCAgent.getDBType())
                || ("dm dbms").equals(JDBCAgent.getDBType()))
            sql = "(" + value1 + "-" + value2 + ")";
        else if (("mysql").equals(JDBCAgent.getDBType()))
            sql = "datediff(" + value1 + "," + value2 + ")";
        else if (("postgresql").equals(JDBCAgent.getDBType())){
			// On PostgreSQL a value containing a hyphen, such as a quoted date literal, gets the
			// "date " prefix so the subtraction works on date values and not on text.
			if(value1.indexOf("-") != -1){
				value1 = "date " + value1;
			}
			
			if(value2.indexOf("-") != -1){
				value2 = "date " + value2;
			}
			
			sql = "(" + value1 + "-" + value2 + ")";
        }else if (JDBCAgent.getDBType().indexOf("server") != -1)
            sql = "DATEDIFF(dd," + value2 + "," + value1 + ")";

        return sql;
    }

    /**
     * Turns one argument into a SQL date expression in four steps. First, a known FormulaVar key
     * is replaced by its quoted value. Second, field references get their owner table prefix.
     * Third, to_date calls are rewritten per database. Fourth, on Oracle or DM, a non-field value
     * not already inside to_date is wrapped in one.
     */
    private String getFormulaVar(String fomulaVarKey, boolean isNeedTableName, FormBean formBean) {
        FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(fomulaVarKey);
        if (var != null) {
            fomulaVarKey = "'" + var.getValue() + "'";
        }
        boolean isField = false;
        // Text containing "field" or the start_date or modify_date keys is treated as a column. On
        // Oracle and DM it is passed through to_char and back to to_date, which drops the time
        // part so that whole days are subtracted.
        if (fomulaVarKey.indexOf("field") >= 0
                || fomulaVarKey.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0
                || fomulaVarKey.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {//表里边的字段
        	String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, fomulaVarKey);
            fomulaVarKey = masterTableName + fomulaVarKey;
            if (("oracle").equals(JDBCAgent.getDBType())
                    || ("dm dbms").equals(JDBCAgent.getDBType()))
                fomulaVarKey = FormulaEnums.FunctionSymbol.to_date.getKey() + "(to_char("+fomulaVarKey+",'YYYY-MM-DD'),'YYYY-MM-DD')";
            isField = true;
        }
        
        if (fomulaVarKey.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) >= 0) {
            // Only to_date calls with no parentheses inside are matched. The Oracle field wrapper
            // from the step above contains to_char(...), so it is left untouched here.
            Pattern pattern = Pattern.compile("to_date\\(([^()]*)\\)");
            Matcher matcher = pattern.matcher(fomulaVarKey);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String group1 = matcher.group(1);
                if (("oracle").equals(JDBCAgent.getDBType())
                        || ("dm dbms").equals(JDBCAgent.getDBType())) {
                    String fmt = "'YYYY-MM-DD'";
                    // "yyyy-MM-dd HH:mm" has 16 characters, plus 2 for the quotes gives 18. An
                    // 18-character quoted value therefore gets the minute-precision format, and
                    // anything else gets the date-only format.
                    if (group1.length() == ("yyyy-MM-dd HH:mm".length() + 2))
                        fmt = "'YYYY-MM-DD HH24:MI'";
                    if (group1.indexOf("field") >= 0
                            || group1.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0
                            || group1.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {
                    	String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, group1);
                    	group1 = masterTableName + group1;//表里边的字段
                    }
                    group1 = FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + group1 + "," + fmt + ")";
                }else{
                    if (group1.indexOf("field") >= 0
                            || group1.indexOf(Enums.MasterTableField.start_date.getKey()) >= 0
                            || group1.indexOf(Enums.MasterTableField.modify_date.getKey()) >= 0) {
                    	String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, group1);
                		group1 = masterTableName + group1;
                	}
                }
                // group1 is passed as a replacement string, so Matcher interprets any '$' or '\'
                // inside it.
                matcher.appendReplacement(sb, group1);
            }
            matcher.appendTail(sb);
            fomulaVarKey = sb.toString();
        }
        // Skips values already built as fields in step two. For the rest, quotes are removed
        // before the length test, so a 16-character value selects the 'YYYY-MM-DD HH24:MI' format.
        if ((!isField)&&(("oracle").equals(JDBCAgent.getDBType())
                || ("dm dbms").equals(JDBCAgent.getDBType()))){
            String fmt = "'YYYY-MM-DD'";
            String value = fomulaVarKey.replace("'", "");
            if (value.length() == ("yyyy-MM-dd HH:mm".length() + 2))
                fmt = "'YYYY-MM-DD HH24:MI'";
            if(fomulaVarKey.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey())<0)
                fomulaVarKey = FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + fomulaVarKey + "," + fmt + ")";
        }

        return fomulaVarKey;
    }

    public boolean validate(String exp, FormBean formBean,
            FormBean oFormBean, String formulaComponentType,
            String formulaType) throws BusinessException {
        // Exactly two comma-separated parameters are required. Each must be a date, datetime or
        // timestamp field, or a system variable or user field, and otherwise a BusinessException
        // names the failing position.
        String params[] = exp.split(",");
        if (params.length != 2)
            throw new BusinessException("differDate 函数参数数量不对！");

        if (!FormulaFunctionUitl.isDateTimeOrTimeStampField(params[0], formBean,
                oFormBean, false, null)
                && !FormulaFunctionUitl.isSysVarOrUserField(params[0], false, formBean, false))
            throw new BusinessException("differDate 函数第一个参数不是日期、日期时间型字段或者日期变量！");

        if (!FormulaFunctionUitl.isDateTimeOrTimeStampField(params[1], formBean,
                oFormBean, false, null)
                && !FormulaFunctionUitl.isSysVarOrUserField(params[1], false, formBean, false))
            throw new BusinessException("differDate 函数第二个参数不是日期、日期时间型字段或者日期变量！");

        return true;
    }
    
    @Override
    public String translateFormula(String formula, FormBean formBean)
            throws BusinessException {
        // Example: "a,b" yields "a 与 b 之差", keeping any spaces around the parts.
        String[] fields = formula.split(",");
        return fields[0]+" 与 "+fields[1]+" 之差";
    }

    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
            boolean isNeedTableName, FormBean formBean,
            FormBean relationFormBean,
            FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
            Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        // The two arguments are read from list positions 1 and 3. Each is read as a data field
        // bean if it is one, and is otherwise cast to a value bean, so any other bean type throws
        // ClassCastException.
        List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
        boolean isFirstField = list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
        boolean isThirdField = list.get(3) instanceof FormFormulaBean.FormulaDataFieldBean;
        String param0Value = "";
        String param1Value = "";
        if(isFirstField){
            FormFormulaBean.FormulaDataFieldBean param0 = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
            param0Value = param0.getValue();
        }else{
            FormFormulaBean.FormulaValueBean param0 = (FormFormulaBean.FormulaValueBean)list.get(1);
            param0Value = param0.getValue();
        }
        
        if(isThirdField){
            FormFormulaBean.FormulaDataFieldBean param1 = (FormFormulaBean.FormulaDataFieldBean)list.get(3);
            param1Value = param1.getValue();
        }else{
            FormFormulaBean.FormulaValueBean param1 = (FormFormulaBean.FormulaValueBean)list.get(3);
            param1Value = param1.getValue();
        }
        
        // Unlike procFormulaStrForSQL, this path asks getFormulaVar for table-qualified column
        // names from formBean.
        String value1 = getFormulaVar(param0Value, true, formBean);
        String value2 = getFormulaVar(param1Value, true, formBean);
        
        String sql = "";
        if (("oracle").equals(JDBCAgent.getDBType())
                || ("dm dbms").equals(JDBCAgent.getDBType()))
            sql = "(" + value1 + "-" + value2 + ")";
        else if (("mysql").equals(JDBCAgent.getDBType()))
            sql = "datediff(" + value1 + "," + value2 + ")";
        else if (("postgresql").equals(JDBCAgent.getDBType()))
            sql = "age(" + value1 + "," + value2 + ")";
        else if (JDBCAgent.getDBType().indexOf("server") != -1)
            sql = "DATEDIFF(dd," + value2 + "," + value1 + ")";
        
        FormQueryWhereClause whereClause = new FormQueryWhereClause();
        whereClause.setAllSqlClause(sql);
        
        return whereClause;
    }
    
    @Override
    public String replaceFieldWithValue(String formula, FormBean formBean,
            Map<String, Object> data) throws BusinessException {
        // Text before the first comma is kept untrimmed and the rest is trimmed. A formula with no
        // comma makes substring(0, -1) throw StringIndexOutOfBoundsException.
        String firstParmeter = formula.substring(0, formula.indexOf(","));
        String secondeParmeter = formula.substring(formula.indexOf(",")+1).trim();
        // Substitution happens only when both parameters contain "f."; otherwise the formula is
        // returned exactly as given.
        if (firstParmeter.contains("f.")&&secondeParmeter.contains("f.")) {
            return ExpressionUtil.replaceFieldWithValue(firstParmeter, formBean, data)+","+ExpressionUtil.replaceFieldWithValue(secondeParmeter, formBean, data);
        }
        return formula;
    }

}
