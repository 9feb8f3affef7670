/*
 * Builds database-specific SQL fragments for report queries by picking a dialect from a product
 * name and splicing a caller-supplied column expression into the text. getDataSource reads the
 * connection metadata once and caches a DataSource in an instance field. The instance builders
 * then read that DataSource's name to choose between Oracle, PostgreSQL, SQL Server and a fallback
 * dialect. Every matcher lowercases the name and tests for a substring in a fixed order, so the
 * first match wins. The two static getDateTimeSql overloads do the same work from a plain name
 * string, and the static date-grouping one also recognizes a DM name and uses different SQL Server
 * and fallback month and day formats.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.data.bo.DataSource;
import com.rentedex.ctp.report.data.enums.DataSourceTypeEnum;
import com.rentedex.ctp.report.design.enums.DateTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;

/**
 * 数据源管理
 */
public class SourceManagerImpl implements SourceManager {

  /**
   * Shared logger; only the metadata failure in getDataSource writes to it.
   */
  private static final Log LOGGER = CtpLogFactory.getLog(SourceManagerImpl.class);

  /**
   * Cached result of getDataSource; it stays null until a database-type config succeeds, and once
   * set it is returned on every later call whatever config is passed.
   */
  private DataSource dataSource;

  @Override
  public String getJoinSql(DataSource dataSource, String joinType) throws BusinessException {
    // No join SQL is built here: every call gets null, whatever the join type.
    return null;
  }

  @Override
  public DataSource getDataSource(ReportCfg reportCfg) throws BusinessException {
    // The cache is filled at most once per instance; a non-database config leaves it null, so a
    // later call can still fill it.
    if (dataSource == null) {
      // Only the database source type is handled, and the match ignores case; reportCfg and its
      // query source config must be non-null.
      if (DataSourceTypeEnum.dataBase.getValue().equalsIgnoreCase(reportCfg.getQuerySourceCfg().getType())) {
        try {
          // The product name read here is what every fragment builder below matches against, so it
          // decides the SQL dialect.
          DatabaseMetaData dataBase = JDBCAgent.getConnection().getMetaData();
          dataSource = new DataSource();
          dataSource.setUrl(dataBase.getURL());
          dataSource.setName(dataBase.getDatabaseProductName());
        } catch (SQLException e) {
          LOGGER.error(e.getMessage());
          // Metadata failures are logged and rethrown wrapped in BusinessException.
          throw new BusinessException(e);
        }
        // Reached only on success, since the catch block always throws.
        dataSource.setType(DataSourceTypeEnum.dataBase.getValue());
      }
    }

    return dataSource;
  }

  @Override
  public String getDateTimeSql(DataSource dataSource, String dateType, String columnStr) throws BusinessException {
    // A dateType that matches no branch leaves the builder empty, so the caller gets an empty
    // string.
    StringBuilder sb = new StringBuilder();
    // These suffixes come from resource keys and are embedded between single quotes as SQL string
    // literals.
    String year = ResourceUtil.getString("report.year");
    String month = ResourceUtil.getString("report.month");
    String quarter = ResourceUtil.getString("report.quarter");
    // The name is matched as oracle, then postgresql, then sql server, and anything else falls to
    // the CONCAT form; a null name would throw.
    if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0) {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        // nvl2 returns the formatted text for a non-null column and a single space for null, so
        // empty dates group together under ' '.
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR FROM " + columnStr + ") AS VARCHAR2(10))||'" + year + "',' ')");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        // to_char with 'Q' gives the quarter digit 1 to 4, which is appended after the year text
        // and the year suffix.
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'" + year + "'||to_char(" + columnStr
          + ",'Q')||'" + quarter + "',' ')");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        // lpad pads the month to two digits, so month 3 becomes 03 and months sort in calendar
        // order as text.
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'" + year
          + "'||lpad(CAST(EXTRACT(MONTH  FROM " + columnStr + ") AS VARCHAR2(10)),2,'0')||'" + month + "',' ')");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        // The day form uses '-' separators and no resource suffixes, and both month and day are
        // zero-padded, for example day 7 of month 3 gives 03-07 after the year.
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'-'||" + "lpad(CAST(EXTRACT(MONTH  FROM "
          + columnStr + ") AS VARCHAR2(10)),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM " + columnStr + ") AS VARCHAR2(10)),2,'0'),' ')");
      }
    } else if (dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
      // Mirrors the Oracle branch, using CASE WHEN ... IS NOT NULL instead of nvl2 and unsized
      // VARCHAR casts.
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR FROM " + columnStr + ") AS VARCHAR)||'" + year + "' else ' ' end");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'" + year
          + "'||CAST(EXTRACT(QUARTER  FROM " + columnStr + ") AS VARCHAR)||'" + quarter + "' else ' ' end");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'" + year
          + "'||lpad(CAST(EXTRACT(MONTH  FROM " + columnStr + ") AS VARCHAR),2,'0')||'" + month + "' else ' ' end");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'-'||" + "lpad(CAST(EXTRACT(MONTH  FROM "
          + columnStr + ") AS VARCHAR),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM " + columnStr + ") AS VARCHAR),2,'0') else ' ' end");
      }
    } else if (dataSource.getName().toLowerCase().indexOf("sql server") >= 0) {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        // SQL Server joins strings with + and has no null guard here; DATEPART values are not
        // padded, so month 3 renders as 3 rather than 03.
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '" + year + "'");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '" + year + "' + CAST(DATEPART(q," + columnStr + ") as varchar) + '" + quarter
          + "'");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '" + year + "' + CAST(DATEPART(mm," + columnStr + ") as varchar) + '" + month
          + "'");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '-' + CAST(DATEPART(mm," + columnStr
          + ") as varchar) + '-' + CAST(DATEPART(dd," + columnStr + ") as varchar)");
      }
    } else {
      // Fallback for every other product name, MySQL included: CONCAT over CAST(... AS CHAR)
      // parts, with month and day left unpadded.
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR FROM " + columnStr + ") AS CHAR),'" + year + "')");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS CHAR),'" + year + "',CAST(EXTRACT(QUARTER  FROM " + columnStr
          + ") AS CHAR),'" + quarter + "')");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS CHAR),'" + year + "',CAST(EXTRACT(MONTH  FROM " + columnStr + ") AS CHAR),'"
          + month + "')");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS CHAR),'-',CAST(EXTRACT(MONTH  FROM " + columnStr
          + ") AS CHAR),'-',CAST(EXTRACT(DAY  FROM " + columnStr + ") AS CHAR))");
      }
    }
    return sb.toString();
  }

  @Override
  public String getDateTimeOrderSql(DataSource dataSource, String dateType, ColumnCfg columnCfg) throws BusinessException {
    // A missing column yields an empty clause, so callers can append the result without checking
    // it.
    if (columnCfg == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0
      || dataSource.getName().toLowerCase().indexOf("sql server") >= 0) {
      // These three dialects order by the column's short title as a double-quoted identifier, so
      // it must name a select-list alias or column with exactly that spelling and case.
      sb.append("order by \"" + columnCfg.getShortTitle() + "\"");
    } else {
      // Other dialects order by the qualified table code and column code instead.
      sb.append("order by " + columnCfg.getTableCode() + "." + columnCfg.getCode());
    }

    return sb.toString();
  }

  @Override
  public String getDateTimeSql(DataSource dataSource, String columnStr, boolean includeTime) throws BusinessException {
    StringBuilder sb = new StringBuilder();
    // Oracle and PostgreSQL share the to_char patterns; HH24:MI keeps the time to the minute on a
    // 24-hour clock.
    if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
      if (includeTime) {
        sb.append("to_char(" + columnStr + ",'YYYY-MM-DD HH24:MI')");
      } else {
        sb.append("to_char(" + columnStr + ",'YYYY-MM-DD')");
      }

    } else if (dataSource.getName().toLowerCase().indexOf("sql server") >= 0) {
      if (includeTime) {
        // Style 120 renders yyyy-mm-dd hh:mi:ss; the varchar(16) target cuts it to minutes, and
        // varchar(10) below cuts it to the date alone.
        sb.append("CONVERT(varchar(16)," + columnStr + ",120)");
      } else {
        sb.append("CONVERT(varchar(10)," + columnStr + ",120)");
      }
    } else if (dataSource.getName().toLowerCase().indexOf("mysql") >= 0) {
      if (includeTime) {
        sb.append("date_format(" + columnStr + ",'%Y-%m-%d %H:%i')");
      } else {
        sb.append("date_format(" + columnStr + ",'%Y-%m-%d')");
      }
    } else {
      // Any product not matched above, including one that passed the mysql test nowhere, gets the
      // column expression back unchanged.
      sb.append(columnStr);
    }
    return sb.toString();
  }

  @Override
  public String getToDateTimeSql(DataSource dataSource, String columnStr) throws BusinessException {
    StringBuilder sb = new StringBuilder();
    if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
      // Parses text back to a date using the same minute-precision pattern that the time-including
      // format emits; other dialects pass the expression through.
      sb.append("to_date(" + columnStr + ",'YYYY-MM-DD HH24:MI')");
    } else {
      sb.append(columnStr);
    }
    return sb.toString();
  }

  @Override
  public String getCastCharSql(DataSource dataSource, String columnStr) throws BusinessException {
    StringBuilder sb = new StringBuilder();
    // Only PostgreSQL gets an explicit VARCHAR cast; every other dialect returns the expression as
    // given.
    if (dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
      sb.append("CAST( " + columnStr + " AS VARCHAR)");
    } else {
      sb.append(columnStr);
    }
    return sb.toString();
  }

  @Override
  public String getCastCharSql(DataSource dataSource, String columnStr, int length) throws BusinessException {
    StringBuilder sb = new StringBuilder();
    if (dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
      // Emits the same unsized VARCHAR cast as the two-argument form.
      sb.append("CAST( " + columnStr + " AS VARCHAR)");
    } else {
      sb.append(columnStr);
    }
    return sb.toString();
  }

  /**
   * 获取日期查询字符串，供外部业务模块使用
   * 
   * @param dbName
   *          数据库类型：oracle、postgresql、mysql
   * @param dateType
   *          日期类型
   * @param columnStr
   *          字段列名
   * @return
   */
  public static String getDateTimeSql(String dbName, String dateType, String columnStr) {
    // Keyed on a raw name string instead of a DataSource, so it needs no cached metadata; the
    // empty-result rule for an unknown dateType still holds.
    StringBuilder sb = new StringBuilder();
    String year = ResourceUtil.getString("report.year");
    String month = ResourceUtil.getString("report.month");
    String quarter = ResourceUtil.getString("report.quarter");
    // dbName must be non-null; the order is oracle, postgresql, sql server, dm dbms, then the
    // fallback.
    if (dbName.toLowerCase().indexOf("oracle") >= 0) {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR FROM " + columnStr + ") AS VARCHAR2(10))||'" + year + "',' ')");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'" + year + "'||to_char(" + columnStr
          + ",'Q')||'" + quarter + "',' ')");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'" + year
          + "'||lpad(CAST(EXTRACT(MONTH  FROM " + columnStr + ") AS VARCHAR2(10)),2,'0')||'" + month + "',' ')");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append("nvl2(" + columnStr + ",CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR2(10))||'-'||" + "lpad(CAST(EXTRACT(MONTH  FROM "
          + columnStr + ") AS VARCHAR2(10)),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM " + columnStr + ") AS VARCHAR2(10)),2,'0'),' ')");
      }
    } else if (dbName.toLowerCase().indexOf("postgresql") >= 0) {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR FROM " + columnStr + ") AS VARCHAR)||'" + year + "' else ' ' end");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'" + year
          + "'||CAST(EXTRACT(QUARTER  FROM " + columnStr + ") AS VARCHAR)||'" + quarter + "' else ' ' end");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'" + year
          + "'||lpad(CAST(EXTRACT(MONTH  FROM " + columnStr + ") AS VARCHAR),2,'0')||'" + month + "' else ' ' end");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append("case when " + columnStr + " is not null then CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS VARCHAR)||'-'||" + "lpad(CAST(EXTRACT(MONTH  FROM "
          + columnStr + ") AS VARCHAR),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM " + columnStr + ") AS VARCHAR),2,'0') else ' ' end");
      }
    } else if (dbName.toLowerCase().indexOf("sql server") >= 0) {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '" + year + "'");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '" + year + "' + CAST(DATEPART(q," + columnStr + ") as varchar) + '" + quarter
          + "'");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        // CONVERT style 110 gives mm-dd-yyyy, and varchar(2) keeps only the two-digit month, so
        // month 3 yields the year, '-', then 03, with no resource suffixes, unlike the instance
        // version.
        sb.append("CAST(DATEPART(yy," + columnStr + ") as varchar) + '-' " + "+ CAST(CONVERT(VARCHAR(2)," + columnStr + ",110) as varchar) ");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        // Style 120 into varchar(10) keeps just the yyyy-mm-dd date.
        sb.append("convert(varchar(10)," + columnStr + ", 120)");
      }
    } else if (dbName.toLowerCase().indexOf("dm dbms") >= 0) {
      // DM is matched by this name substring only in this static builder.
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        // In MessageFormat a doubled single quote emits one literal quote, so this renders
        // to_char(column,'yyyy')||'year text'; a lone quote would instead open a quoted
        // MessageFormat section and drop the placeholders.
        sb.append(MessageFormat.format("to_char({0},''yyyy'')||''{1}''", columnStr, year));
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        // columnStr is passed twice, as {0} and {2}; the 'q' format gives the quarter digit.
        sb.append(MessageFormat.format("to_char({0},''yyyy'')||''{1}''||to_char({2},''q'')||''{3}''", columnStr, year, columnStr, quarter));
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        sb.append(MessageFormat.format("to_char({0},''yyyy'')||''{1}''||to_char({2},''MM'')||''{3}''", columnStr, year, columnStr, month));
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        sb.append(MessageFormat.format("to_char({0},''yyyy-mm-dd'')", columnStr));
      }
    } else {
      if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR FROM " + columnStr + ") AS CHAR),'" + year + "')");
      } else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
        sb.append("CONCAT(CAST(EXTRACT(YEAR  FROM " + columnStr + ") AS CHAR),'" + year + "',CAST(EXTRACT(QUARTER  FROM " + columnStr
          + ") AS CHAR),'" + quarter + "')");
      } else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
        // The month format embeds fixed literal characters in the pattern instead of the
        // resource-bundle month text used elsewhere; %m is zero-padded.
        sb.append("DATE_FORMAT(" + columnStr + ",'%Y年%m月')");
      } else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
        // The day output is zero-padded yyyy-mm-dd, matching the SQL Server style 120 result
        // above.
        sb.append("DATE_FORMAT(" + columnStr + ",'%Y-%m-%d')");
      }
    }
    return sb.toString();
  }

  /**
   * 获取日期时间查询字符串，供外部业务模块使用
   * 
   * @param dbName
   *          数据库类型：oracle、postgresql、mysql
   * @param columnStr
   *          列名
   * @param isTime
   *          是否包含时间
   * @return
   */
  public static String getDateTimeSql(String dbName, String columnStr, boolean isTime) {
    StringBuilder sb = new StringBuilder();
    // Same dialect choices and formats as the instance overload, but matched on dbName, which must
    // be non-null.
    if (dbName.toLowerCase().indexOf("oracle") >= 0 || dbName.toLowerCase().indexOf("postgresql") >= 0) {

      if (isTime) {
        sb.append("to_char(" + columnStr + ",'YYYY-MM-DD HH24:MI')");
      } else {
        sb.append("to_char(" + columnStr + ",'YYYY-MM-DD')");
      }
    } else if (dbName.toLowerCase().indexOf("sql server") >= 0) {
      if (isTime) {
        sb.append("CONVERT(varchar(16)," + columnStr + ",120)");
      } else {
        sb.append("CONVERT(varchar(10)," + columnStr + ",120)");
      }
    } else if (dbName.toLowerCase().indexOf("mysql") >= 0) {
      if (isTime) {
        sb.append("date_format(" + columnStr + ",'%Y-%m-%d %H:%i')");
      } else {
        sb.append("date_format(" + columnStr + ",'%Y-%m-%d')");
      }
    } else {
      sb.append(columnStr);
    }
    return sb.toString();
  }
}
