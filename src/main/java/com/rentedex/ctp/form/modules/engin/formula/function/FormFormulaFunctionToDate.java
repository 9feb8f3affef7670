/*
 * Implements the internal to_date formula function, which is hidden from the UI because canUse is
 * false, and turns date or date-time arguments into forms the database can compare. validate and
 * getFunctionType accept either a date or date-time field, or a literal that parses as a date or a
 * date-time. procFormulaStrForSQL unwraps an existing to_date(...) call and rewraps the text in
 * database-specific syntax chosen through JDBCAgent.getDBType(). procFormulaStrForWhereClauseSQL
 * either binds literal or variable values as a parameter, typed by database, or emits a
 * table-qualified column.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * <p>Title       :  to_date(日期或日期时间) 宏控件引擎公式定义 不在界面使用，只提供给内部使用</p>
 * <p>Description: 将日期，日期时间的参数通过to_date()处理，转换为数据库可比较的形式 </p>
 *
 */
public class FormFormulaFunctionToDate extends FormFormulaBaseFunction{
  private static final Log LOGGER = CtpLogFactory.getLog(FormFormulaFunctionToDate.class);

  @Override
  public String getId() {
    return "to_date";
  }

  @Override
  public String getI18nName() {
    return "clacType.Duplicateform.todate";
  }

  @Override
  public boolean canUse() {
    return false;
  }
  
  @Override
  public String getComponentType() {
    return "componentType_condition";
  }

  @Override
  public String getFormulaType() {
    // A null formula type means this function declares no formula type.
    return null;
  }

  @Override
  public String getConditionType() {
    return getTypeString(new String[] {"conditionType_formula_sub",
                                        "conditionType_BizCheck",
                                        "conditionType_sql",
                                        "conditionType_noFunction"});
  }

  @Override
  public FormulaEnums.FunctionType getFunctionType() {
    return FormulaEnums.FunctionType.FORMULA_DATE;
  }
  
  public FormulaEnums.FunctionType getFunctionType(String params) {
    params = getReallyString(params);
    // A blank argument falls back to the base class; otherwise the date check runs before the
    // date-time check, and text matching neither gives null.
    if(Strings.isBlank(params)){
      return super.getFunctionType(params);
    }else{
      if(FormulaFunctionUitl.isValidDate(params)){
        return FormulaEnums.FunctionType.FORMULA_DATE;
      }else if(FormulaFunctionUitl.isValidDateTime(params)){
        return FormulaEnums.FunctionType.FORMULA_DATETIME;
      }
    }
    return null;
  }

  @Override
  public boolean validate(String formulaStr, FormBean formBean, FormBean oFormBean,
                          String formulaComponentType, String formulaType) throws BusinessException {
    
    String exp = getReallyString(formulaStr);
    FormFieldBean fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(exp, formBean, oFormBean, false);
    if(fieldBean != null){
      // The default message says the text is not a valid date or date-time control; when the
      // expression contains the letter "a" it says instead that it is not a date or date-time
      // control of table a.
      String msg = exp + " 不是有效的日期或日期时间控件！";
      if(exp.contains("a")){
        msg = exp + " 不是a表日期或日期时间控件！";
      }
      FormFieldBean rffb = fieldBean.findRealFieldBean();
      // The type check uses the real field bean, so a field that resolves to another field is
      // judged by the target's type. Only TIMESTAMP and DATETIME pass.
      if(!Enums.FieldType.TIMESTAMP.getKey().equals(rffb.getFieldType()) && !Enums.FieldType.DATETIME.getKey().equals(rffb.getFieldType())){
        throw new BusinessException(msg);
      }
    }else if(!FormulaFunctionUitl.isValidDate(exp) && !FormulaFunctionUitl.isValidDateTime(exp)){
      throw new BusinessException(exp + " 不是有效的日期，日期时间！");
    }
    
    return true;
  }

  @Override
  public String procFormulaStrForSQL(String sql) {
    String group1 = sql;
    // Null input is returned as null before any string work.
    if(null == sql) {
      return group1;
    }
    if(sql.contains(FormulaEnums.FunctionSymbol.to_date.getKey())) {
      // Keeps only the text between the first left and first right parenthesis, so to_date(x)
      // becomes x.
      group1 = sql.substring(sql.indexOf(FormulaEnums.FormulaExtendSymbol.leftSmallBracket.getKey())+1, sql.indexOf(FormulaEnums.FormulaExtendSymbol.rightSmallBracket.getKey()));
    }
    if("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
      String fmt = "'YYYY-MM-DD'";
      // "yyyy-MM-dd HH:mm" has 16 characters, and the 2 quotes make 18. A quoted 16-character
      // date-time therefore gets the hour and minute format, and any other length gets the
      // date-only format.
      if(group1.length() == "yyyy-MM-dd HH:mm".length() + 2) {
        fmt = "'YYYY-MM-DD HH24:MI'";
      }
      group1 = FormulaEnums.FunctionSymbol.to_date.getKey() + "(" + group1 + "," + fmt + ")";
    } else if(JDBCAgent.getDBType().indexOf("server") != -1) {
      String fmt = "110";
      if(group1.length() >= "yyyy-MM-dd HH:mm".length()) {
        fmt = "0";
      }
      group1 = "CONVERT(VARCHAR(100)," + group1 + "," + fmt + ")";
    }
    
    // On any other database type the text is returned after unwrapping only, with no conversion
    // added.
    return group1;
  }
  
  public String translateFormula(String formula, FormBean formBean) throws BusinessException{
    return formula;
  }
  
  @Override
  public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
      boolean isNeedTableName,
      FormBean formBean, 
      FormBean relationFormBean,
      FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
      Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
    FormQueryWhereClause whereClause = new FormQueryWhereClause();
    List<Object> queryParams = new ArrayList<Object>();
    List<FormFormulaBean.FormulaBaseBean> formulaList = formulaFunctionBean.getList();
    
    //下标1的位置存放参数
    boolean isFirstField = formulaList.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
    //to_date 后的日期值
    String dateValueStr = "";
    //是否是数值：手动填写或者变量表达式
    boolean isValue = false;
    if(isFirstField){//是字段
      FormFormulaBean.FormulaDataFieldBean dateValue = (FormFormulaBean.FormulaDataFieldBean)formulaList.get(1);
      dateValueStr = dateValue.getValue();
      FormulaEnums.FormulaVar var = formulaVarMap.get(dateValueStr);
      if(null != var) {
        dateValueStr = var.getValue();
        isValue = true;
      }
    }else{// 是值
      FormFormulaBean.FormulaValueBean dateValue = (FormFormulaBean.FormulaValueBean)formulaList.get(1);
      dateValueStr = dateValue.getValue();
      isValue = true;
    }
    // A blank field name or value gives null, so no where clause is built.
    if(Strings.isBlank(dateValueStr)) {
      return null;
    }
    if(isValue) {
      boolean hasFunc = false;
      boolean isDate = false;//是否是日期类型
      // An already wrapped to_date(...) value is reduced to the text inside the first pair of
      // parentheses before the quotes are removed.
      if(dateValueStr.contains(FormulaEnums.FunctionSymbol.to_date.getKey())) {
        hasFunc = true;
        dateValueStr = dateValueStr.substring(
            dateValueStr.indexOf(FormulaEnums.FormulaExtendSymbol.leftSmallBracket.getKey())+1,dateValueStr.indexOf(FormulaEnums.FormulaExtendSymbol.rightSmallBracket.getKey()));
      }
      //去掉单引号
      dateValueStr = dateValueStr.replaceAll("'", "");
      // After the quotes are removed, 10 characters (yyyy-MM-dd) is treated as a date and padded
      // with midnight, and 16 characters gets ":00" appended. Both then fit the yyyy-MM-dd
      // HH:mm:ss pattern used on the next line.
      if(dateValueStr.length() == 10) {//日期类型
        isDate = true;
        dateValueStr = dateValueStr + " 00:00:00";
      } else if(dateValueStr.length() == 16) {//日期时间类型
        dateValueStr = dateValueStr + ":00";
      }
      Date date = Datetimes.parseNoTimeZone(dateValueStr, "yyyy-MM-dd HH:mm:ss");
      // MySQL receives a formatted string, date-only when the input had 10 characters; other
      // databases receive the parsed Date object.
      if("mysql".equals(JDBCAgent.getDBType())) {
        //mysql 以格式化后的字符串作为参数
        if(isDate) {
          queryParams.add(DateUtil.format(date, "yyyy-MM-dd"));
        } else {
          queryParams.add(DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
        }
      } else {
        queryParams.add(date);
      }
      // The clause is a single placeholder, and the one parameter added above fills it.
      whereClause.setAllSqlClause(" ? ");
      whereClause.setQueryParams(queryParams);
      return whereClause;
    } else {
      // A field with no variable becomes a table-qualified column, padded with spaces, and needs
      // no query params.
      String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, dateValueStr);
      String sql = masterTableName + dateValueStr;
      whereClause.setAllSqlClause(" " + sql + " ");
      return whereClause;
    }
  }
  
  @Override
  public String replaceFieldWithValue(String formula, FormBean formBean, Map<String,Object> data) throws BusinessException{
    // Field substitution is delegated entirely to ExpressionUtil.
    return ExpressionUtil.replaceFieldWithValue(formula, formBean, data);
  }
}
