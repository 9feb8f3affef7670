/*
 * Builds CREATE INDEX statements for a form's dynamic tables, skipping any index the live database
 * already has. createTableIndexSql walks the form's tables. Main tables get an index on sort, and
 * sub tables get one on formmain_id and then on sort. Each candidate goes through
 * makeTableIndexSql, which checks a shared key map and then asks checkIndex, via a
 * dialect-specific catalog query from searchIndexSql, whether an index exists; only when none is
 * found does a statement from createColumnIndexSql join the shared result list. Index names follow
 * per-dialect rules, and dropColumnIndexSql builds the matching DROP statement. Statements are
 * only returned here, never executed.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.functions.Functions;

/**
 * 创建动态表索引bean
 *
 */
public class FormTableIndexBean extends BasePO {
    
    private static final Log LOGGER = CtpLogFactory.getLog(FormTableIndexBean.class);

    /**
     * 创建动态表索引SQL
     * @param jdbc
     * @param fb
     * @return
     */
    public List createTableIndexSql(JDBCAgent jdbc, FormBean fb) {
        // Result list shared by every makeTableIndexSql call, in table order, with formmain_id
        // before sort for each sub table.
        List listSQL = new ArrayList();
        // Starts empty and only ever receives Main_Son keys in this path, so the Query and Report
        // checks in makeTableIndexSql find nothing and every candidate reaches checkIndex.
        Map mapIndexs = new HashMap();
        try {
            // Any exception is only logged, and the statements gathered before the failure are
            // still returned, so the list can be partial.
            this.mainSonTableIndexSql(jdbc, fb, listSQL, mapIndexs);

        } catch (Exception e) {
            LOGGER.error("创建动态表索引出错:" + e.getMessage());
        }
        return listSQL;
    }
    
    /**
     * 创建主表，从表系统固有字段索引
     * @param jdbc
     * @param fb
     * @param listSQL
     * @param mapIndexs
     * 
     */
    private void mainSonTableIndexSql(JDBCAgent jdbc, FormBean fb, List listSQL, Map mapIndexs) {
        // Prefix for the keys recorded in mapIndexs, e.g. Main_Son.formson_0001.sort.
        String bizType = "Main_Son";
        // 取得主从表list
        List<FormTableBean> tables = fb.getTableList();
        for (FormTableBean ftb : tables) {
            // Null entries in the table list are skipped.
            if (null != ftb) {
                String tableName = ftb.getTableName();
                String columnName = "";
                if (ftb.isMainTable()) {
                    columnName = "sort";
                    this.makeTableIndexSql(jdbc, listSQL, mapIndexs, bizType, tableName, columnName, "系统固定排序字段");
                } else {
                    // Sub tables index the main-row foreign key first and then sort, so their two
                    // statements are added in that order.
                    columnName = "formmain_id";
                    this.makeTableIndexSql(jdbc, listSQL, mapIndexs, bizType, tableName, columnName, "系统固定外键字段");
                    columnName = "sort";
                    this.makeTableIndexSql(jdbc, listSQL, mapIndexs, bizType, tableName, columnName, "系统固定排序字段");
                }
            }
        }
    }
    
    /**
     * 创建索引SQL
     * @param jdbc
     * @param listSQL
     * @param mapIndexs
     * @param bizType
     * @param tableName
     * @param columnName
     * @param value
     */
    private void makeTableIndexSql(JDBCAgent jdbc, List listSQL, Map mapIndexs, String bizType, String tableName, String columnName, String value) {
        // Key combines business type, table and column, so a column already recorded for one
        // business is not indexed again.
        String key = ""; // 一条字段如果被不同业务使用同一列作索引只执行一次
        key = bizType + "." + tableName + "." + columnName;
        String keyQuery = "Query." + tableName + "." + columnName; // 防止系统业务和查询业务同时用一个索引字段
        String keyReport = "Report." + tableName + "." + columnName; // 防止系统业务和报表业务同时用一个索引字段
        // The label depends only on whether the lower-cased table name contains formmain_. It is
        // stored in mapIndexs and never appears in the SQL.
        if (tableName.toLowerCase().contains("formmain_")) {
            value = "[主表]" + value;
        } else {
            value = "[从表]" + value;
        }
        // A column already claimed by the query or report business is left alone, because that
        // business owns the index.
        if (null == mapIndexs.get(keyQuery) && null == mapIndexs.get(keyReport)) {
            // checkIndex also returns false when its query fails or the dialect has no lookup
            // query, so in those cases a CREATE statement is still added.
            if (!this.checkIndex(jdbc, tableName, columnName)) {
                String sql = this.createColumnIndexSql(tableName, columnName);
                if (null != sql && !"".equals(sql)) {
                    listSQL.add(sql);
                }
            }
        }
        // Recorded even when no statement was added, e.g. because the index already existed.
        mapIndexs.put(key, value);
    }
    
    
    /**
     * 字段创建索引SQL
     * 
     * @param tableName
     * @param columnName
     * @return
     */
    public String createColumnIndexSql(String tableName, String columnName) {
        // CREATE INDEX indexName ON TableName(columnName)
        StringBuilder sb = new StringBuilder();
        if (ReportDBUtils.isOracleRuntime()) {
            // Oracle name is idx_table_column. The same rule is used in searchIndexSql and
            // dropColumnIndexSql, so lookups and drops hit the index created here.
            String indexName = "idx_" + tableName + "_" + columnName;
            // At 30 characters or more, the part of the table name up to its first underscore is
            // dropped. Table formson_12345678 with formmain_id gives
            // idx_formson_12345678_formmain_id (32 chars), which becomes idx_12345678_formmain_id
            // (24 chars).
            if (indexName.length() >= 30) {
                indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
            }
            sb.append(" CREATE INDEX ").append(indexName).append(" ON ").append(tableName);
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            // PostgreSQL uses the full idx_table_column name with no length cut, and
            // searchIndexSql looks up this exact name.
            String indexName = "idx_" + tableName + "_" + columnName;
            sb.append(" CREATE INDEX ").append(indexName).append(" ON ").append(tableName);
        } else {
            // Every other dialect uses idx_column with no table part, the name the SQL Server
            // lookup and the SQL Server and MySQL drops expect.
            sb.append(" CREATE INDEX idx_").append(columnName).append(" ON ").append(tableName);
        }
        // Column list is added for all dialects, e.g. " CREATE INDEX idx_formson_0001_sort ON
        // formson_0001 (sort) ".
        sb.append(" (").append(columnName).append(") ");

        return sb.toString();
    }

    /**
     * 判断是否存在索引
     * 
     * @param jdbc
     * @param tableName
     * @param columnName
     * @return
     */
    public boolean checkIndex(JDBCAgent jdbc, String tableName, String columnName) {
        boolean hasIndex = false;
        String indexSql = this.searchIndexSql(tableName, columnName);
        // The agent is closed here only when this method opened it; an agent passed in by the
        // caller stays open.
        boolean needClose = false;
        if (jdbc == null) {
            jdbc = new JDBCAgent();
            needClose = true;
        }
        try {
            // A null or empty query (Sybase, DM or an unrecognised dialect) skips the lookup and
            // reports no index.
            if (null != indexSql && !"".equals(indexSql)) {
                jdbc.execute(indexSql);
                ResultSet result = jdbc.getQueryResult();
                // Any returned row counts as an existing index.
                if (null != result && result.next()) {
                    hasIndex = true;// 有索引
                }
            }
        } catch (Exception e) {
            // Errors are logged with their stack trace and the method reports false.
            LOGGER.error( "检测动态表:" + tableName + ",列:" + columnName + ",是否有索引出错:" + e.getMessage(),e);
        } finally {
            if (needClose) {
                jdbc.close();
            }
        }
        return hasIndex;
    }

    /**
     * 检索索引SQL
     * 
     * @param tableName
     * @param columnName
     * @return
     */
    private String searchIndexSql(String tableName, String columnName) {
        /** Oracle **/
        if (ReportDBUtils.isOracleRuntime()) {// oracle
            // Oracle compares against user_indexes, which stores names in upper case, hence
            // Upper() on both table and index names.
            StringBuilder sb = new StringBuilder(" SELECT index_name,index_type,table_name FROM user_indexes WHERE table_name=Upper('")
                    .append(tableName).append("') ");
            // 防止系统业务和查询业务同时用一个索引字段
            if (null != columnName && !"".equals(columnName)) {
                columnName = columnName.trim();
                // Same naming and 30-character shortening as createColumnIndexSql, so the lookup
                // matches the name that method would create.
                String indexName = "idx_" + tableName + "_" + columnName;
                if (indexName.length() >= 30) {
                    indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
                }
                // For sub tables, a second pattern also counts: a name containing FORMSON and
                // FORMMAIN, ending in ID and not starting with IDX_. This applies whatever the
                // column is.
                if (tableName.toUpperCase().contains("FORMSON")) {// 从表
                    sb.append(" AND (index_name =Upper('").append(indexName)
                            .append("') or (index_name like '%FORMSON%' and index_name like '%FORMMAIN%' and index_name like'%ID'and index_name not like 'IDX_%'))");
                } else {// 主表
                    sb.append(" AND index_name =Upper('").append(indexName).append("')");
                }
            }
            return sb.toString();
        } else if (ReportDBUtils.isSQLServerRuntime()) {
            /** SqlServer **/
            StringBuilder sb = new StringBuilder(" SELECT  a.name, c.name ,d.name, d.colid  FROM   sysindexes  a  ")
                    .append(" JOIN   sysindexkeys   b   ON   a.id=b.id   AND   a.indid=b.indid  ")// 索引关键字表
                    .append(" JOIN   sysobjects   c   ON   b.id=c.id  ")// 系统表
                    .append(" JOIN   syscolumns   d   ON   b.id=d.id   AND   b.colid=d.colid  ")// 列表
                    .append(" WHERE   a.indid   NOT IN(0,255)  ") // 索引表规则过滤
                    .append(" AND   c.name='").append(tableName).append("' "); // 创建索引表
            // 防止系统业务和查询业务同时用一个索引字段
            if (null != columnName && !"".equals(columnName)) {
                columnName = columnName.trim();
                // SQL Server requires both the idx_column index name and the indexed column name
                // to match.
                String indexName = "idx_" + columnName;
                sb.append(" AND a.name='").append(indexName).append("' ").append("AND d.name='").append(columnName).append("' ");
            }
            return sb.toString();

        } else if (ReportDBUtils.isMySQLRuntime()) {
            // MySQL
            StringBuilder sb = new StringBuilder("  SHOW INDEX FROM ").append(tableName).append("  WHERE 1=1 ");
            // 防止系统业务和查询业务同时用一个索引字段
            if (null != columnName && !"".equals(columnName)) {
                sb.append(" AND column_name = '").append(columnName).append("' ");
            }
            return sb.toString();

        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            // PostgreSQL
            String indexName = "idx_" + tableName + "_" + columnName;
            StringBuilder sb = new StringBuilder("select * from pg_stat_user_indexes where relname='");
            sb.append(tableName).append("' and indexrelname='").append(indexName).append("' ");
            return sb.toString();

        } else if (JDBCAgent.getDBType().toLowerCase().contains("sybase") || ReportDBUtils.isDMSQLRuntime()) {
            // sybase、达梦暂不检索
        }
        return null;
    }


    /**
     * 字段删除索引SQL
     * 
     * @param tableName
     * @param columnName
     * @return
     */
    public String dropColumnIndexSql(String tableName, String columnName) {
        // DROP INDEX indexName
        StringBuilder sb = new StringBuilder();

        // Starts as the bare column name. SQL Server and MySQL prefix it with idx_ below, while
        // Oracle and PostgreSQL replace it with the table-qualified name.
        String indexName = columnName;
        if (ReportDBUtils.isOracleRuntime()) {// oracle
            indexName = "idx_" + tableName + "_" + columnName;
            if (indexName.length() >= 30) {
                indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
            }
            // Oracle shortens the name with the same rule as createColumnIndexSql so the DROP
            // targets the created index.
            sb.append(" DROP INDEX ").append(indexName).append(" ");
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            indexName = "idx_" + tableName + "_" + columnName;
            sb.append(" DROP INDEX ").append(indexName).append(" ");
        } else if (ReportDBUtils.isSQLServerRuntime()) {
            // SQL Server form is table.idx_column.
            sb.append(" DROP INDEX ").append(tableName).append(".").append("idx_").append(indexName).append(" ");
        } else if (ReportDBUtils.isMySQLRuntime()) {
            // MySQL form is DROP INDEX idx_column ON table.
            sb.append(" DROP INDEX ").append(("idx_") + indexName).append(" ON ").append(tableName);
        }

        // Any other dialect gets an empty string.
        return sb.toString();
    }
    
}
