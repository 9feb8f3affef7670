/*
 * Builds, without running them, the SQL statements that add or drop plain column indexes on a
 * form's dynamic tables, choosing Oracle, SQL Server, MySQL or PostgreSQL syntax from
 * ReportDBUtils on each call. createTableIndexSql first collects structural indexes: sort on main
 * tables, and formmain_id plus sort on every other table. It then adds statements for single-field
 * unique field lists, found by comparing the new form definition with the old one. Each candidate
 * is looked up first with checkIndex, which runs a per-database catalogue query, and a statement
 * is produced only when the lookup disagrees with what is wanted. Index names are built by the
 * same rules in the lookup, create and drop code, so those three must stay in step.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.functions.Functions;

/**
 * 功能:动态表 非唯一键索引
 *
 */
public class FormTableIndexBean extends BasePO {

    private static final Log LOGGER = CtpLogFactory.getLog(FormTableIndexBean.class);

    /**
     * 创建 动态表索引 SQL
     */
    public List<String> createTableIndexSql(JDBCAgent jdbc, FormBean formBean, FormBean oldFormBean, boolean needCheckOldIndex) throws BusinessException {
        // The returned list keeps this order: structural index statements, then drops for removed
        // unique fields, then creates for added ones.
        List<String> listSQL = new ArrayList<>();
        mainSonTableIndexSql(jdbc, formBean, listSQL);
        createUniqueIndex(jdbc, listSQL, formBean, oldFormBean,needCheckOldIndex);
        return listSQL;
    }

    private void mainSonTableIndexSql(JDBCAgent jdbc, FormBean fb, List<String> listSQL) {
        List<FormTableBean> tables = fb.getTableList();
        for (FormTableBean ftb : tables) {
            // Null entries in the table list are skipped rather than failing the whole batch.
            if (null == ftb) {
                continue;
            }
            String tableName = ftb.getTableName();
            if (ftb.isMainTable()) {  //主表
                //排序 索引
                String columnName = "sort";
                makeTableIndexSql(jdbc, listSQL, tableName, columnName);
            } else { //子表 ( 主表ID字段索引 及 排序字段索引 )
                //主表ID 索引
                String columnName = "formmain_id";
                makeTableIndexSql(jdbc, listSQL, tableName, columnName);
                //排序字段索引
                columnName = "sort";
                makeTableIndexSql(jdbc, listSQL, tableName, columnName);
            }
        }
    }

    //检查该表  该字段是否需要建立索引 如果需要则创建索引
    private void makeTableIndexSql(JDBCAgent jdbc, List<String> listSQL, String tableName, String columnName) {
        //检查是否有索引 ( 该表 该字段 )
        if (!checkIndex(jdbc, tableName, columnName)) {
            //创建索引
            String sql = createColumnIndexSql(tableName, columnName);
            //加入执行语句集合
            if (null != sql && !"".equals(sql)) {
                // A failed lookup makes checkIndex report no index, so a check that errors still
                // yields a CREATE statement here.
                listSQL.add(sql);
            }
        }
    }


    /**
     * 功能:检查该表 该列是否建立了非唯一索引
     */
    public boolean checkIndex(JDBCAgent jdbc, String tableName, String columnName) {
        // True only when the lookup query runs and returns at least one row. An unsupported
        // database (null query), an empty result or any exception all give false.
        boolean hasIndex = false;
        String indexSql = searchIndexSql(tableName, columnName);
        boolean needClose=false;
        // With no agent passed in, a private JDBCAgent is opened for this one query and closed in
        // finally. A caller-supplied agent is left open.
        if(jdbc==null){
            jdbc=new JDBCAgent();
            needClose=true;
        }
        try {
            if (null != indexSql && !"".equals(indexSql)) {
                jdbc.execute(indexSql);
                ResultSet result = jdbc.getQueryResult();
                if (null != result && result.next()) {
                    hasIndex = true;
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers cannot tell a failed lookup from a
            // missing index.
            LOGGER.error("检测动态表:" + tableName + ",列:" + columnName + ",是否有索引出错:" + e.getMessage(), e);
        }finally {
            if(needClose) {
                jdbc.close();
            }
        }
        return hasIndex;
    }

    //检测是否有索引SQL
    private String searchIndexSql(String tableName, String columnName) {
        //检查是否有索引
        String indexSQL = null;
        // Each branch must look for the name createColumnIndexSql gives, otherwise an existing
        // index goes unseen and a CREATE for it is produced.
        if (ReportDBUtils.isOracleRuntime()) {
            StringBuilder sb =
                    new StringBuilder(
                            " SELECT index_name,index_type,table_name FROM user_indexes WHERE table_name=Upper('");
            sb.append(tableName).append("') ");
            if(null != columnName && !"".equals(columnName)) {
                columnName = columnName.trim();
                // For table formmain_12345678 and column sort, idx_formmain_12345678_sort has 26
                // characters and is kept. With column formmain_id it reaches 33, so the table name
                // up to its first underscore is cut, giving idx_12345678_formmain_id. A table name
                // without an underscore gives idx__column.
                String indexName = "idx_" + tableName + "_" + columnName;
                if (indexName.length() >= 30) {
                    indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
                }
                //因为兼容主子表外键 主子表创建的都是 sort字段 所以只要找FORMSON表  不关注什么字段
                if (tableName.toUpperCase().contains("FORMSON")) {
                    // The OR branch also accepts any index whose name contains FORMSON and
                    // FORMMAIN, ends in ID and does not start with IDX_, whatever column was asked
                    // for.
                    sb.append(" AND (index_name =Upper('").append(indexName).append("') or (index_name like '%FORMSON%' and index_name like '%FORMMAIN%' and index_name like'%ID'and index_name not like 'IDX_%'))");
                } else {
                    sb.append(" AND index_name =Upper('").append(indexName).append("')");
                }
            }
            indexSQL = sb.toString();
        } else if (ReportDBUtils.isSQLServerRuntime()) {
            // SQL Server joins the index, index-key, object and column catalogues, skips indid 0
            // and 255, and matches index idx_column on that column.
            StringBuilder sb =
                    new StringBuilder(
                            " SELECT  a.name, c.name ,d.name, d.colid " + " FROM   sysindexes  a  ")
                            .append(" JOIN   sysindexkeys   b   ON   a.id=b.id   AND   a.indid=b.indid  ")
                            .append(" JOIN   sysobjects   c   ON   b.id=c.id  ")
                            .append(" JOIN   syscolumns   d   ON   b.id=d.id   AND   b.colid=d.colid  ")
                            .append(" WHERE   a.indid   NOT IN(0,255)  ")
                            .append(" AND   c.name='").append(tableName).append("' ");
            if(null != columnName && !"".equals(columnName)) {
                columnName = columnName.trim();
                sb.append(" AND a.name='idx_").append(columnName).append("' ").append("AND d.name='").append(columnName).append("' ");
            }
            //具体数据会在调用检测方法时 打开查询结果集的
            indexSQL = sb.toString();
        } else if ( ReportDBUtils.isMySQLRuntime()) {
            // MySQL filters only by column_name, so any index on the column counts whatever its
            // name.
            StringBuilder sb =
                    new StringBuilder("  SHOW INDEX FROM ").append(tableName).append("  WHERE 1=1 ");
            if (null != columnName && !"".equals(columnName)) {
                sb.append(" AND column_name = '").append(columnName).append("' ");
            }
            indexSQL = sb.toString();
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            // PostgreSQL matches only the full idx_table_column name, never shortened, as its
            // createColumnIndexSql branch builds it.
            String indexName = "idx_" + tableName + "_" + columnName;
            StringBuilder sb =
                    new StringBuilder("select * from pg_stat_user_indexes where relname='");
            sb.append(tableName).append("' and indexrelname='").append(indexName).append("' ");
            indexSQL = sb.toString();
        }
        // Null when no supported database is detected, which checkIndex turns into false.
        return indexSQL;
    }

    //创建索引SQL
    public String createColumnIndexSql(String tableName, String columnName) {
        // Oracle uses idx_table_column, shortened as in searchIndexSql. PostgreSQL uses
        // idx_table_column unshortened. Every other database uses idx_column, the same name on
        // each table.
        StringBuilder sb = new StringBuilder();
        if (ReportDBUtils.isOracleRuntime()) {
            String indexName = "idx_" + tableName + "_" + columnName;
            if(indexName.length() >= 30){
                indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
            }
            sb.append(" CREATE INDEX ").append(indexName).append( " ON ").append(tableName);
        } else if (ReportDBUtils.isPostgreSQLRuntime()){
            String indexName = "idx_" + tableName + "_" + columnName;
            sb.append(" CREATE INDEX ").append(indexName).append( " ON ").append(tableName);
        }
        else {
            sb.append(" CREATE INDEX idx_").append(columnName).append(" ON ").append(tableName);
        }

        sb.append(" (").append(columnName).append(") ");
        return sb.toString();
    }


    /**
     * Only unique field lists with exactly one field are handled. With needCheckOldIndex false,
     * every such field is indexed and nothing is dropped. Example with the check on: old [[a],[b]]
     * and new [[a],[c],[d,e]] adds c, drops b, and ignores d and e. Creates use plain CREATE INDEX
     * from createColumnIndexSql.
     */
    private void createUniqueIndex(JDBCAgent jdbc, List<String> listSql, FormBean formBean, FormBean oldFormBean,boolean needCheckOldIndex) throws BusinessException {

        List<List<String>> newUniqueList =formBean.getUniqueFieldList();
        // A null oldFormBean counts as having no unique fields, so the drop list stays empty and
        // oldFormBean is never dereferenced below.
        List<List<String>> oldUniqueList = oldFormBean == null ? new ArrayList<List<String>>() : oldFormBean.getUniqueFieldList();

        List<String> addIndexList = new ArrayList<>();
        List<String> deleteIndexList = new ArrayList<>();
        for (List<String> temp : newUniqueList) {
            if(temp.size() == 1) {
                if (needCheckOldIndex) {
                    boolean hasCreate = false;
                    for (List<String> oldTemp : oldUniqueList) {
                        if (oldTemp.size() == 1 && oldTemp.contains(temp.get(0))) {
                            hasCreate = true;
                            break;
                        }
                    }

                    if (!hasCreate) {
                        addIndexList.add(temp.get(0));
                    }
                } else {
                    addIndexList.add(temp.get(0));
                }
            }
        }
        if(needCheckOldIndex) {
            for (List<String> temp : oldUniqueList) {
                if (temp.size() == 1) {
                    boolean contain = false;
                    for (List<String> newTemp : newUniqueList) {
                        if (newTemp.size() == 1 && newTemp.contains(temp.get(0))) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        deleteIndexList.add(temp.get(0));
                    }
                }
            }
        }
        // Each dropped field is resolved in the old form to find its owning table. Blank results,
        // meaning no index exists, are skipped.
        for (String field : deleteIndexList) {
            FormFieldBean formFieldBean = oldFormBean.getFieldBeanByName(field);
            String sql = dropColumnIndexSql(jdbc,formFieldBean.getOwnerTableName(),field);
            if(Strings.isNotBlank(sql)){
                listSql.add(sql);
            }
        }
        for (String field : addIndexList) {
            FormFieldBean formFieldBean = formBean.getFieldBeanByName(field);
            // String fields longer than 255 are not indexed. getFieldLength must hold a numeric
            // string, or parseInt throws NumberFormatException.
            if(formFieldBean.isStringField() && (Integer.parseInt(formFieldBean.getFieldLength()) > 255)){
                continue;
            }
            String sql = createColumnIndexSql(formFieldBean.getOwnerTableName(), field);
            if(Strings.isNotBlank(sql)){
                listSql.add(sql);
            }
        }

    }

    /**
     * Returns an empty string when checkIndex finds no index. Otherwise it drops idx_table_column
     * on Oracle (shortened as above) and PostgreSQL, table.idx_column on SQL Server, and
     * idx_column ON table on MySQL.
     */
    public String dropColumnIndexSql(JDBCAgent jdbc, String tableName, String columnName){
        StringBuilder sb = new StringBuilder();
        String indexName = columnName;
        //是否有索引
        if (!checkIndex(jdbc, tableName, columnName)){
            return "";
        }
        if (ReportDBUtils.isOracleRuntime()) {
             indexName = "idx_" + tableName + "_" + columnName;
            if(indexName.length() >= 30){
               indexName = "idx_" + Functions.substringAfter(tableName, "_") + "_" + columnName;
            }
            sb.append(" DROP INDEX ").append(indexName).append(" ");
        } else if (ReportDBUtils.isPostgreSQLRuntime()) {
            indexName = "idx_" + tableName + "_" + columnName;
            sb.append(" DROP INDEX ").append(indexName).append(" ");
        }else if(ReportDBUtils.isSQLServerRuntime()) {
            sb.append(" DROP INDEX ").append(tableName).append(".").append("idx_").append(indexName).append(" ");
        }else if(ReportDBUtils.isMySQLRuntime()) {
            sb.append(" DROP INDEX ").append("idx_").append(indexName).append(" ON ").append(tableName);
        }
        return sb.toString();
    }

}
