package com.rentedex.ctp.report.engine.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * Runs an SQLCriterion as plain SQL with named parameters: select "expression as key" from the first
 * table joined to the others, where, group by, order by. With a union mode the sub criteria are joined by
 * it and the outer select reads their columns by key.
 */
public class SQLDaoImpl implements SQLDao {

    @Override
    public List<Map<String, Object>> findBy(SQLCriterion c) {
        return query(toSql(c), c.getParams());
    }

    @Override
    public SQLEntity getSQLEntity(SQLCriterion c) {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : c.getParams().entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return new SQLEntity(toSql(c), values);
    }

    @Override
    public FlipInfo findBy(SQLCriterion c, FlipInfo fi) {
        String sql = toSql(c);
        Map<String, Object> params = c.getParams();
        if (fi == null) {
            fi = new FlipInfo();
            fi.setData(query(sql, params));
            return fi;
        }
        if (fi.isNeedTotal()) {
            fi.setTotal(((Number) query("select count(*) c from (" + sql + ") t_count", params).get(0).get("c")).intValue());
        }
        params.put("sqlDaoFirst", Math.max(0, (fi.getPage() - 1) * fi.getSize()));
        params.put("sqlDaoSize", fi.getSize());
        fi.setData(query(sql + " limit :sqlDaoFirst, :sqlDaoSize", params));
        return fi;
    }

    private List<Map<String, Object>> query(String sql, Map<String, ?> params) {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.executeNamedSql(sql, params);
            return agent.resultSetToList(false);
        } catch (SQLException e) {
            throw new RuntimeException(sql, e);
        } finally {
            agent.close();
        }
    }

    String toSql(SQLCriterion c) {
        boolean union = StringUtils.isNotBlank(c.getUnionMode()) && !c.getSubSqlCriterions().isEmpty();
        StringBuilder sql = new StringBuilder("select ");
        if (c.isDistinct()) {
            sql.append("distinct ");
        }
        int i = 0;
        for (Map.Entry<String, String> s : c.getSelects().entrySet()) {
            String expr = union || StringUtils.isBlank(s.getValue()) ? (union ? s.getKey() : "null") : s.getValue();
            sql.append(i++ > 0 ? ", " : "").append(expr).append(union ? "" : " as " + s.getKey());
        }
        sql.append(" from ");
        if (union) {
            String op = "union".equalsIgnoreCase(c.getUnionMode()) ? " union " : " union all ";
            sql.append("(");
            for (int j = 0; j < c.getSubSqlCriterions().size(); j++) {
                sql.append(j > 0 ? op : "").append(toSql(c.getSubSqlCriterions().get(j)));
            }
            sql.append(") t_union");
        } else {
            for (JoinTable t : c.getJoinTables()) {
                if (t.getJoinType() != null) {
                    sql.append(" ").append(t.getJoinType().getValue()).append(" ");
                } else if (t != c.getJoinTables().get(0)) {
                    sql.append(", ");
                }
                sql.append(t.getTableName()).append(" ").append(StringUtils.defaultString(t.getAliasTableName()));
                if (t.getConnect() != null && !t.getConnect().isEmpty()) {
                    int k = 0;
                    for (SimpleField[] on : t.getConnect()) {
                        sql.append(k++ > 0 ? " and " : " on ").append(on[0].whereSql()).append(" = ").append(on[1].whereSql());
                    }
                }
                if (StringUtils.isNotBlank(t.getExtraSql())) {
                    sql.append(" ").append(t.getExtraSql());
                }
            }
        }
        sql.append(c.getWhereSql().sql());
        if (!c.getGroups().isEmpty()) {
            sql.append(" group by ").append(StringUtils.join(c.getGroups().values(), ", "));
        }
        if (!c.getOrders().isEmpty()) {
            i = 0;
            sql.append(" order by ");
            for (Map.Entry<String, String> o : c.getOrders().entrySet()) {
                sql.append(i++ > 0 ? ", " : "").append(o.getKey()).append(" ").append(StringUtils.defaultString(o.getValue()));
            }
        }
        return sql.toString();
    }
}
