/*
 * Declares the SQL-building steps for report queries that depend on the kind of data source. Given
 * a DataSource, an implementation returns a full query string assembled from SqlCfg entries and
 * parameters. It also returns fragments for table joins, date formatting and ordering, date
 * conversion, and casts between character and numeric forms.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.data.bo.DataSource;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.schedule.po.SqlCfg;

import java.util.List;
import java.util.Map;

public interface SourceManager {
    /**
     * Resolves the data source for a report configuration. Every other method here takes the
     * returned value as its first argument to choose its SQL text.
     */
    public DataSource getDataSource(ReportCfg reportCfg) throws BusinessException;

    /**
     * 返回拼装后的SQL语句，过滤唯一ID
     *
     * @param alias  表的别名，用以识别唯一ID字段
     */
    public String getQuerySql(DataSource dataSource, List<SqlCfg> sqlCfgList, Map params, String alias) throws BusinessException;

    /**
     * 根据数据源类型，获取表连接SQL
     */
    public String getJoinSql(DataSource dataSource, String tableName) throws BusinessException;

    /**
     * 根据数据源类型，获取对于日期字段的排序字段
     */
    public String getDateTimeSql(DataSource dataSource, String fieldName, String format) throws BusinessException;

    /**
     * 根据数据源类型，获取对于日期分组字段的排序字段
     */
    public String getDateTimeOrderSql(DataSource dataSource, String fieldName, ColumnCfg cfg) throws BusinessException;

    /**
     * 根据数据源类型，获取对于日期字段
     */
    public String getDateTimeSql(DataSource dataSource, String fieldName, boolean isHour) throws BusinessException;

    /**
     * 根据数据源类型，获取对于日期字段的转换SQL
     */
    public String getToDateTimeSql(DataSource dataSource, String dateTime) throws BusinessException;

    /**
     * 根据数据库类型，转换为对应的字符串形式
     *
     * @throws BusinessException
     */
    public String getCastCharSql(DataSource dataSource, String fieldName) throws BusinessException;

    /**
     * 根据数据库类型，转换字符串形式的字段到对应的数字字段
     *
     * @throws BusinessException
     */
    public Object getCastCharSql(DataSource dataSource, String fieldName, int length) throws BusinessException;


}
