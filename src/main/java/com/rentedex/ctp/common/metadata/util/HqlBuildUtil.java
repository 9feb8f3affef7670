/*
 * Builds HQL strings by concatenation: select lists with optional aggregate functions, where/and
 * conditions on named parameters, and IN subqueries. getTableQueryHql combines buildQueryColumn
 * and buildQueryHql to produce a base query. Callers can append buildConditionHql fragments to it
 * and nest it with buildSubqueryHql. Table, column, alias and function names are inserted exactly
 * as given.
 */
package com.rentedex.ctp.common.metadata.util;

import com.rentedex.ctp.util.Strings;

import org.apache.commons.lang3.StringUtils;

public class HqlBuildUtil {

    /**
     * 通用查询
     *
     * @param isWhere 是否有where条件
     * @param alias 表别名
     * @param connector 条件符号
     * @param columnStr 列名
     * @return 条件hql片段，列名为空时返回空字符串
     */
    public static String buildConditionHql(boolean isWhere, String alias, String connector, String columnStr) {
        StringBuilder condSbr = new StringBuilder();
        // An empty column name yields "", so callers can append the result without checking it.
        if (StringUtils.isNotEmpty(columnStr)) {
            // isWhere tells whether this is the first condition: true starts it with " where ",
            // false with " and ".
            String condJoinStr = isWhere ? " where " : " and ";
            condSbr.append(condJoinStr);
            condSbr.append(alias).append(".").append(columnStr).append(" ");
            condSbr.append(connector);
            // The named parameter reuses the column name. For example, (false, "t", "in", "id")
            // gives " and t.id in (:id)", and (true, "t", "=", "name") gives " where t.name =
            // :name".
            if ("in".equals(connector)) {
                condSbr.append(" (:").append(columnStr).append(")");
            } else {
                condSbr.append(" :").append(columnStr);
            }
        }
        return condSbr.toString();
    }

    /**
     * 构建子查询hql
     *
     * @param primaryTableHql 主表的查询hql
     * @param ChildTableHql subquery查询的hql
     * @param condColumnName 条件列
     * @return String
     */
    public static String buildSubqueryHql(String primaryTableHql, String ChildTableHql, String condColumnName) {
        StringBuilder hqlSbr = new StringBuilder();
        hqlSbr.append(primaryTableHql);
        // Any lowercase "where" anywhere in the outer text counts as an existing clause; the test
        // is case-sensitive. For example, ("select t from T t", "select c.id from C c", "t.id")
        // gives "select t from T t where t.id in (select c.id from C c)".
        String condJoinStr = primaryTableHql.indexOf("where") > -1 ? " and " : " where ";
        hqlSbr.append(condJoinStr);
        hqlSbr.append(condColumnName);
        hqlSbr.append(" in (");
        hqlSbr.append(ChildTableHql);
        hqlSbr.append(")");
        return hqlSbr.toString();
    }

    /**
     * 获取表查询数据内容
     *
     * @param tableName 表名
     * @param columnName 列名，多个以逗号分隔
     * @param aliasStr 表别名
     * @param funcNames 函数名称，多个以逗号分隔
     */
    public static String getTableQueryHql(String tableName, String columnName, String aliasStr, String funcNames) {
        StringBuilder hqlSbr = new StringBuilder();
        StringBuilder columnStr = new StringBuilder();
        // The column list is built first and then wrapped into the statement. For example, ("Emp",
        // "age,name", "e", "max") gives "select max(e.age),e.name from Emp e".
        buildQueryColumn(columnName, aliasStr, columnStr, funcNames);
        // 构建表查询hql
        buildQueryHql(columnStr.toString(), tableName, aliasStr, hqlSbr);
        return hqlSbr.toString();
    }

    /**
     * 构建表内容查询hql
     *
     * @param columnStr 列名
     * @param tableName 表名
     * @param aliasStr 表别名
     * @param hqlSbr sbr
     */
    private static void buildQueryHql(String columnStr, String tableName, String aliasStr, StringBuilder hqlSbr) {
        // Clears the builder so it holds only this statement.
        if (hqlSbr.length() > 0) {
            hqlSbr.delete(0, hqlSbr.length());
        }
        hqlSbr.append("select ");
        hqlSbr.append(columnStr);
        hqlSbr.append(" from ");
        hqlSbr.append(tableName + " ");
        hqlSbr.append(aliasStr);
    }

    /**
     * 构建查询的列
     *
     * @param columnName 列名
     * @param aliasStr 表别名
     * @param columnSbr stringBuilder
     * @param funcNames 函数名称 max min
     */
    private static void buildQueryColumn(String columnName, String aliasStr, StringBuilder columnSbr, String funcNames) {
        // With no column names, the whole entity is selected through its alias, as in "select e
        // from Emp e".
        if (StringUtils.isEmpty(columnName)) {
            columnSbr.append(aliasStr);
        } else {
            StringBuilder columnStr = new StringBuilder();
            String[] columnNames = columnName.split(",");
            String[] funcNameArray = new String[0];
            if (Strings.isNotEmpty(funcNames)) {
                funcNameArray = funcNames.split(",");
            }
            for (int i = 0; i < columnNames.length; i++) {
                StringBuilder columnTempSbr = new StringBuilder();
                columnTempSbr.append(aliasStr);
                columnTempSbr.append(".");
                columnTempSbr.append(columnNames[i]);

                // Functions pair with columns by position. Columns beyond the end of the function
                // list stay bare, and extra function names are ignored.
                if (funcNameArray.length > 0 && funcNameArray.length > i) {
                    columnStr.append(funcNameArray[i]);
                    columnStr.append("(");
                    columnStr.append(columnTempSbr.toString());
                    columnStr.append(")");
                } else {
                    columnStr.append(columnTempSbr.toString());
                }
                columnStr.append(",");
            }
            // Strips the comma appended after the last column.
            columnSbr.append(columnStr.substring(0, columnStr.lastIndexOf(",")));
        }
    }

}
