/*
 * Builds parenthesized SQL condition fragments for report filters, choosing the fragment shape
 * from a form field's control type and a condition-operator key. getType_Kj_Sql is the single
 * public entry point and dispatches to one private builder per group of control types; date and
 * datetime types go to ReportDateComUtil instead. Each builder resolves the operator through
 * FormulaEnums.ConditionSymbol, doubles single quotes in the value, and concatenates column,
 * operator and quoted value. Negative and less-than style operators add an "or column is null"
 * branch so rows with no value still match. All methods are static and keep no state between
 * calls.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ReportFormFieldComUtil {

    //通用型字段查询
    public static String getType_Kj_Sql(String dsColumn, String operVal, String dsColumnVal,String inputType){
        String sql = new String();
        //控件类型
        FormFieldComBean.FormFieldComEnum fieldEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(inputType);
        // Control types that reach no special case, including any not listed, get the generic
        // text-style builder through default.
        switch (fieldEnum){
            case TEXT:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            case TEXTAREA:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            case CHECKBOX:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            case RADIO:
                sql = getRadioSql(dsColumn,operVal,dsColumnVal);
                break;
            case SELECT:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            // Date types are delegated entirely, so the operator handling for them lives in
            // ReportDateComUtil, not here.
            case EXTEND_DATE:
                sql = ReportDateComUtil.getDateSql(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_DATETIME:
                sql = ReportDateComUtil.getDateTimeSql(dsColumn,operVal,dsColumnVal);
                break;
            case FLOWDEALOPITION:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            case LABLE:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            case LINE_NUMBER:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
                break;
            // Relation and project fields only support equality and inequality; any other operator
            // falls back to an exact match.
            case RELATIONFORM:
                sql = getRelation_Default(dsColumn,operVal,dsColumnVal);
                break;
            case RELATION:
                sql = getRelation_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_PROJECT:
                sql = getRelation_Default(dsColumn,operVal,dsColumnVal);
                break;
                //单人选择
            case EXTEND_MEMBER:
                // Single-select org fields (member, account, post, level) share one builder;
                // department gets its own because of its extra flag segment.
                sql = getExtend_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_MULTI_MEMBER:
                sql = getExtend_Multi_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_ACCOUNT:
                sql = getExtend_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_MULTI_ACCOUNT:
                sql = getExtend_Multi_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_DEPARTMENT:
                sql = getExtend_Org_Department(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_MULTI_DEPARTMENT:
                sql = getExtend_Multi_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_POST:
                sql = getExtend_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_MULTI_POST:
                sql = getExtend_Multi_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_LEVEL:
                sql = getExtend_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            case EXTEND_MULTI_LEVEL:
                sql = getExtend_Multi_Org_Default(dsColumn,operVal,dsColumnVal);
                break;
            default:
                sql = getBase_Default(dsColumn,operVal,dsColumnVal);
        }
        return sql;
    }

    //转义单引号，避免值拼入SQL后破坏语句
    private static String escapeSql(String value){
        // Doubling each single quote keeps a value such as O'Neil inside its literal as 'O''Neil'.
        // A null value passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 默认值基础控件的查询，如:文本框
     * @param dsColumn
     * @param operVal
     * @param dsColumnVal
     * @return
     */
    private static String getBase_Default(String dsColumn, String operVal, String dsColumnVal){
        // dsColumn is appended unquoted and unescaped, so callers must pass a ready column
        // expression; only the value is escaped.
        StringBuilder sql = new StringBuilder();
        // Escaping happens before the switch so every branch appends the same escaped value. A
        // null value makes StringBuilder write the text null, giving for example col ='null'.
        dsColumnVal = escapeSql(dsColumnVal);
        FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (symbol){
            case equal:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case notEqual:
                sql.append("(");
                sql.append(dsColumn).append(" <> '").append(dsColumnVal).append("'");
                // notEqual also matches NULL rows, because in SQL col <> 'x' is not true when col
                // is NULL; the same reason applies to lessThan, lessAndEqual and not_like.
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case greatThan:
                sql.append("(");
                sql.append(dsColumn).append(" > '").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case greatAndEqual:
                sql.append("(");
                sql.append(dsColumn).append(" >= '").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case lessThan:
                sql.append("(");
                sql.append(dsColumn).append(" < '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case lessAndEqual:
                sql.append("(");
                sql.append(dsColumn).append(" <= '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case like:
                sql.append("(");
                // The value is wrapped in % on both sides for a substring match; any % or _ inside
                // the value itself still acts as a wildcard.
                sql.append(dsColumn).append(" like ").append("'%").append(dsColumnVal).append("%' ");
                sql.append(")");
                break;
            case not_like:
                sql.append("(");
                sql.append(dsColumn).append(" not like ").append("'%").append(dsColumnVal).append("%' ");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            default:
                //其他类型全量匹配
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
        }
        return sql.toString();
    }


    /**
     * Builds an equality or inequality match on the stored relation value; every other operator
     * resolves to the exact-match default.
     */
    private static String getRelation_Default(String dsColumn, String operVal, String dsColumnVal){
        StringBuilder sql = new StringBuilder();
        dsColumnVal = escapeSql(dsColumnVal);
        FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (symbol){
            case equal:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case notEqual:
                sql.append("(");
                sql.append(dsColumn).append(" <> '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            default:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
        }
        return sql.toString();
    }

    /**
     * 单人员干菜，默认查询条件
     * @param dsColumn
     * @param operVal
     * @param dsColumnVal
     * @return
     */
    private static String getExtend_Org_Default(String dsColumn, String operVal, String dsColumnVal){
        StringBuilder sql = new StringBuilder();
        //人员字段为 branch|memberId 需要切掉前面部分
        dsColumnVal = escapeSql(dsColumnVal.split("[|]")[1]);

        FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (symbol){
            case equal:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case notEqual:
                sql.append("(");
                sql.append(dsColumn).append(" <> '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            default:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
        }
        return sql.toString();
    }
    /**
     * Works on a comma-separated list of "prefix|id" items and compares the column against the ids
     * alone.
     */
    private static String getExtend_Multi_Org_Default(String dsColumn, String operVal, String dsColumnVal){
        StringBuilder sql = new StringBuilder();
        //如果是多个人员数据，则切割数据，并且将人员id提取出来变成sql字符
        String[] members = dsColumnVal.split("[,]");
        List<String> memberIds = new ArrayList<>();
        for(String mem:members){
            String memberId = escapeSql(mem.split("[|]")[1]);
            memberIds.add(memberId);
        }
        FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (symbol){
            case equal:
                sql.append("(");
                // equal compares the column with the ids rejoined by commas, so for [1, 2] the
                // fragment is (col ='1,2'), which depends on order and on an exact list.
                sql.append(dsColumn).append(" ='").append(Strings.join(memberIds,",")).append("'");
                sql.append(")");
                break;
            case notEqual:
                sql.append("(");
                sql.append(dsColumn).append(" <> '").append(Strings.join(memberIds,",")).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            // include requires every id to appear somewhere in the column: [1, 2] gives (col like
            // '%1%'  and col like '%2%' ). The last item gets no trailing "and".
            case include:
                sql.append("(");
                for(int i=0;i<memberIds.size();i++){
                    if(i<memberIds.size()-1){
                        sql.append(dsColumn).append(" like ").append("'%").append(memberIds.get(i)).append("%' ")
                                .append(" and ");
                    }else{
                        sql.append(dsColumn).append(" like ").append("'%").append(memberIds.get(i)).append("%' ");
                    }
                }
                sql.append(")");
                break;
            default:
                sql.append("(");
                sql.append(dsColumn).append(" ='").append(Strings.join(memberIds,",")).append("'");
                sql.append(")");
        }
        return sql.toString();
    }

    /**
     * 单部门干菜，默认查询条件
     * @param dsColumn
     * @param operVal
     * @param dsColumnVal
     * @return
     */
    private static String getExtend_Org_Department(String dsColumn, String operVal, String dsColumnVal){
        StringBuilder sql = new StringBuilder();
        //部门字段为 branch|departmentId 需要切掉前面部分
        String[] dep = dsColumnVal.split("[|]");
        // Example: "x|7|1" has three parts with flag "1", so the column is compared with 7
        // directly. Anything else, such as "x|7|0" or "x|7", is handed to
        // FormUtil.getDepartmentsLogicString with the escaped id, the column and the raw operator
        // key. dep[1] is read on both paths, so the value needs at least one "|".
        if(dep.length==3&&"1".equals(dep[2])){
            dsColumnVal = escapeSql(dep[1]);
            //部门字段,只选择本部门时
            FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
            switch (symbol){
                case equal:
                    sql.append("(");
                    sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                    sql.append(")");
                    break;
                case notEqual:
                    sql.append("(");
                    sql.append(dsColumn).append(" <> '").append(dsColumnVal).append("'");
                    sql.append(" or ").append(dsColumn).append(" is null ");
                    sql.append(")");
                    break;
                default:
                    sql.append("(");
                    sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                    sql.append(")");
            }
        }else{
            //包含下级部门
            sql.append(FormUtil.getDepartmentsLogicString(escapeSql(dep[1]),dsColumn,operVal));
        }
        return sql.toString();
    }

    /**
     * Treats the radio value as a list of options separated by the ideographic comma 、 and builds
     * one like clause per option.
     */
    private static String getRadioSql(String dsColumn, String operVal, String dsColumnVal){
        StringBuilder sql = new StringBuilder();
        FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        //单选存入多个值，默认使用、进行分割
        String[] value = escapeSql(dsColumnVal).split("、");
        switch (symbol){
            // like joins the option clauses with "or", so a row matches if it contains any option:
            // (col like '%A%'  or col like '%B%' ).
            case like:
                sql.append("(");
                for(int i=0;i<value.length;i++){
                    if(i<value.length-1){
                        sql.append(dsColumn).append(" like ").append("'%").append(value[i]).append("%' ")
                                .append(" or ");
                    }else{
                        sql.append(dsColumn).append(" like ").append("'%").append(value[i]).append("%' ");
                    }
                }
                sql.append(")");
                break;
            // not_like joins with "and" so the row must contain none of the options, then appends
            // "or col is null". Since AND binds tighter than OR, NULL rows match whatever the
            // options are.
            case not_like:
                sql.append("(");
                for(int i=0;i<value.length;i++){
                    if(i<value.length-1){
                        sql.append(dsColumn).append(" not like ").append("'%").append(value[i]).append("%' ")
                                .append(" and ");
                    }else{
                        sql.append(dsColumn).append(" not like ").append("'%").append(value[i]).append("%' ");
                    }
                }
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            // Every operator other than like and not_like, equal included, falls back to the same
            // any-option substring match as like.
            default:
                sql.append("(");
                for(int i=0;i<value.length;i++){
                    if(i<value.length-1){
                        sql.append(dsColumn).append(" like ").append("'%").append(value[i]).append("%' ")
                                .append(" or ");
                    }else{
                        sql.append(dsColumn).append(" like ").append("'%").append(value[i]).append("%' ");
                    }
                }
                sql.append(")");
        }
        return sql.toString();
    }

}
