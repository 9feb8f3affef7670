/*
 * Builds parenthesised SQL WHERE fragments that compare a data-source column with a value of the
 * current user's organisation context. getType_Org_Sql resolves the value key through
 * FormulaEnums.FormulaVar and routes it by kind: values that can hold a comma-separated list of
 * ids go to getOrg_Multi_Default, and every other kind goes to getOrg_Default. Both builders turn
 * the operator key into a FormulaEnums.ConditionSymbol and emit one clause per operator. Single
 * quotes in values are doubled by quoteLiteralContent before they are placed inside SQL string
 * literals.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.v3x.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ReportOrgComUtil {

    /**
     * 条件中获取组织口径和员工口径sql
     * @param dsColumn 数据源 带别名
     * @param operVal 操作符 查看FormulaEnums.ConditionSymbol
     * @param dsColumnVal 通配符  <param name="org_currentUserId">当前用户ID</param>
     */
    public static String getType_Org_Sql(String dsColumn, String operVal, String dsColumnVal) {

        String sql = new String();

        // The incoming key is replaced by the enum's getValue() result, and that value, not the
        // key, is what ends up in the SQL.
        FormulaEnums.FormulaVar formulaEnum = FormulaEnums .FormulaVar.getEnumByKey(dsColumnVal);
        dsColumnVal = formulaEnum.getValue();
        // If the key lookup yields null, this switch throws NullPointerException, because
        // switching on a null enum does so in Java.
        switch (formulaEnum) {
            case org_currentUserId:// 当前用户ID
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserDepartmentId:// 当前用户部门ID
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserPostId:// 当前用户岗位ID
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserJobLevelId:// 当前用户职务级别ID
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserUnitId:// 当前用户单位ID
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserIncludeChildDepartmentId:// 当前用户部门及下级部门ID‘,’
                // From here to the leader-department case, each variable can hold several ids
                // joined by commas, so it needs an in/not in style clause.
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserIncludeChildUnitId:// 当前用户单位及下级单位ID‘,’
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserManagerDepartmentId: // 当前用户管理部门ID‘,’
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserIncludeChildManagerDepartmentId: // 当前用户管理部门及下级部门ID‘,’
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserLeaderDepartmentId: // 当前用户分管部门ID‘,’
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserIncludeChildLeaderDepartmentId: // 当前用户分管部门及下级部门ID‘,’
                sql = getOrg_Multi_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserTrueName:// 当前用户名称
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserLoginName:// 当前用户登录名
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserState:// 当前用户状态
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserType:// 当前用户类别
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserDepartment:// 当前用户部门名称
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserPost:// 当前用户岗位名称
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserJobLevel:// 当前用户职务级别名称
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserUnit:// 当前用户单位名称
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserUnitCode:// 当前用户单位代码
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserDepartmentCode:// 当前用户部门代码
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserCode: // 当前用户代码
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            case org_currentUserPostCode: // 当前用户岗位代码
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
            default:
                // Any kind not listed, like every single-value case above, is compared as one
                // literal.
                sql = getOrg_Default(dsColumn, operVal, dsColumnVal);
                break;
        }
        return sql;
    }

    private static String quoteLiteralContent(String value) {
        // Doubling each single quote keeps the value inside one SQL string literal, so O'Neil
        // becomes O''Neil; null is passed through and would be appended as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    private static String getOrg_Default(String dsColumn, String operVal, String dsColumnVal) {
        StringBuilder sql = new StringBuilder();
        // Escaping happens before any branch, so every operator below embeds the escaped value,
        // while dsColumn is emitted verbatim as the column expression.
        dsColumnVal = quoteLiteralContent(dsColumnVal);
        FormulaEnums.ConditionSymbol sybol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        // As with the value key, a null operator enum here throws NullPointerException.
        switch (sybol) {
            case equal:    //等于
                sql.append("(");
                // For example, column t.dept, operator equal and value 12 give (t.dept ='12').
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case notEqual: // 不等于
                sql.append("(");
                sql.append(dsColumn).append(" <> '").append(dsColumnVal).append("'");
                // Negative or "less" comparisons also match rows whose column is null, since a SQL
                // comparison with null is never true and such rows would otherwise drop out.
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case greatThan:    //  大于
                sql.append("(");
                sql.append(dsColumn).append(" > '").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case greatAndEqual:// 大于等于
                sql.append("(");
                sql.append(dsColumn).append(" >= '").append(dsColumnVal).append("'");
                sql.append(")");
                break;
            case lessThan: //小于
                sql.append("(");
                sql.append(dsColumn).append(" < '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case lessAndEqual: // 小于等于
                sql.append("(");
                sql.append(dsColumn).append(" <= '").append(dsColumnVal).append("'");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case like: // 模糊查询
                sql.append("(");
                // like and include emit the same contains-style pattern, and neither adds the null
                // check.
                sql.append(dsColumn).append(" like ").append("'%").append(dsColumnVal).append("%' ");
                sql.append(")");
                break;
            case not_like: // 不包含
                sql.append("(");
                sql.append(dsColumn).append(" not like ").append("'%").append(dsColumnVal).append("%' ");
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case include:  // 包含
                sql.append("(");
                sql.append(dsColumn).append(" like ").append("'%").append(dsColumnVal).append("%' ");
                sql.append(")");
                break;
            default:
                sql.append("(");
                // An unrecognised operator falls back to plain equality, without the null clause.
                sql.append(dsColumn).append(" ='").append(dsColumnVal).append("'");
                sql.append(")");
                break;
        }

        return sql.toString();
    }

    private static String getOrg_Multi_Default(String dsColumn, String operVal, String dsColumnVal) {
        StringBuilder sql = new StringBuilder();
        List<String> orgIdList = new ArrayList<String>();
        // A blank value leaves the id list empty, which the code below handles separately.
        if (Strings.isNotBlank(dsColumnVal)) {
            // The regex [,] is a literal comma, so the value is not trimmed per piece;
            // String.split drops trailing empty pieces, so "1,2," yields two ids.
            String[] orgIds = dsColumnVal.split("[,]");
            for (int i = 0; i < orgIds.length; i++) {
                // Each id is escaped first and then wrapped in quotes, so list entries look like
                // '1'.
                orgIdList.add(new StringBuilder("'").append(quoteLiteralContent(orgIds[i])).append("'").toString());
            }
        }
        // With no ids, the list becomes a single empty literal, giving "col in ('')" instead of
        // the invalid "in ()".
        String con = orgIdList.size() > 0 ? Strings.join(orgIdList, ",") : "''";
        FormulaEnums.ConditionSymbol sybol = FormulaEnums.ConditionSymbol.getEnumByKey(operVal);
        switch (sybol) {
            case equal:    //等于
                sql.append("(");
                // For example, value "1,2" with equal gives (t.dept in ('1','2')).
                sql.append(dsColumn).append(" in (").append(con).append(")");
                sql.append(")");
                break;
            case notEqual: // 不等于
                sql.append("(");
                sql.append(dsColumn).append(" not in (").append(con).append(")");
                // As in the single-value builder, not in is widened to include null columns.
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            case like: // 模糊查询
                sql.append("(");
                if (orgIdList.size() > 0) {
                    for (int i = 0; i < orgIdList.size(); i++) {
                        if (i < orgIdList.size() - 1) {
                            // substring(1, length - 1) strips the quotes added above and keeps the
                            // escaped content, so "1,2" gives (t.dept like '%1%' or t.dept like
                            // '%2%'), matching any id.
                            sql.append(dsColumn).append(" like ").append("'%").append(orgIdList.get(i).substring(1, orgIdList.get(i).length() - 1)).append("%'").append(" or ");
                        } else {
                            sql.append(dsColumn).append(" like ").append("'%").append(orgIdList.get(i).substring(1, orgIdList.get(i).length() - 1)).append("%'");
                        }
                    }
                } else {
                    // With no ids, this compares the column with an empty literal.
                    sql.append(dsColumn).append(" like ").append("''");
                }
                sql.append(")");
                break;
            case not_like: // 不包含
                sql.append("(");
                if (orgIdList.size() > 0) {
                    for (int i = 0; i < orgIdList.size(); i++) {
                        if (i < orgIdList.size() - 1) {
                            // Patterns are joined with and, so every id must be absent. Because
                            // SQL gives AND higher precedence than OR, the null clause appended
                            // below groups as (all not like) or column is null.
                            sql.append(dsColumn).append(" not like ").append("'%").append(orgIdList.get(i).substring(1, orgIdList.get(i).length() - 1)).append("%'").append(" and ");
                        } else {
                            sql.append(dsColumn).append(" not like ").append("'%").append(orgIdList.get(i).substring(1, orgIdList.get(i).length() - 1)).append("%'");
                        }
                    }
                } else {
                    sql.append(dsColumn).append(" not like ").append("''");
                }
                sql.append(" or ").append(dsColumn).append(" is null ");
                sql.append(")");
                break;
            default:
                sql.append("(");
                // Operators without a list form, such as greatThan, fall back to in, the same
                // clause as equal.
                sql.append(dsColumn).append(" in (").append(con).append(")");
                sql.append(")");
                break;
        }

        return sql.toString();
    }

}
