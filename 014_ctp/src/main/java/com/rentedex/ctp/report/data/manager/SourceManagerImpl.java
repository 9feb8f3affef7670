/*
 * Builds SQL text fragments for a report engine, tailored to the database in use. The database is
 * identified by searching the lower-cased product name held in a DataSource, or a plain name
 * string in the static methods, for substrings such as "oracle", "postgresql" and "sql server".
 * The first branch that matches wins, and other names get a generic form. getDataSource reads that
 * product name once from JDBC metadata and keeps it in an instance field. getQuerySql picks a
 * configured query and fills its :name placeholders with SQL literals, while the other methods
 * return date, ordering and cast expressions wrapped around a caller-supplied column expression.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.data.bo.DataSource;
import com.rentedex.ctp.report.data.enums.DataSourceTypeEnum;
import com.rentedex.ctp.report.design.enums.DateTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.schedule.po.SqlCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 数据源适配器非接口
 */
public class SourceManagerImpl implements SourceManager {
    private static final Logger LOGGER = Logger.getLogger(SourceManagerImpl.class);
    /**
     * Cached result of the first successful database lookup in getDataSource, shared by later
     * calls on the same instance; the other methods use their DataSource argument, not this field.
     */
    private DataSource                   dataSource;

    /**
     * Returns null whatever the data source and join type.
     */
    @Override
    public String getJoinSql(DataSource dataSource, String joinType) throws BusinessException {
        return null;
    }

    /**
     * Builds a DataSource only while the cache is empty and the query source type equals the
     * dataBase enum value, ignoring case. Because of the short-circuit &&, reportCfg is not read
     * at all once the cache is filled. If nothing was ever built and the type is not database, the
     * result is null.
     */
    @Override
    public DataSource getDataSource(ReportCfg reportCfg) throws BusinessException {

        if ((dataSource == null)&& (DataSourceTypeEnum.dataBase.getValue().equalsIgnoreCase(reportCfg.getQuerySourceCfg().getType()))) {
            try {
                // The product name read here becomes the DataSource name that every dialect test
                // in this class searches.
                java.sql.Connection conn = JDBCAgent.getConnection();
                DatabaseMetaData dbMetaData = conn.getMetaData();

                dataSource = new DataSource();
                dataSource.setUrl(dbMetaData.getURL());
                dataSource.setName(dbMetaData.getDatabaseProductName());

            }
            catch (SQLException e) {
                LOGGER.error(e.getMessage());
                // The SQLException message is logged and the exception is rethrown wrapped in a
                // BusinessException, so callers only need to handle BusinessException.
                throw new BusinessException(e);
            }
            // Reached only when no exception was thrown, so the type is set only after the
            // metadata reads succeed.
            dataSource.setType(DataSourceTypeEnum.dataBase.getValue());
        }
        return dataSource;
    }

    /**
     * Renders a date column as text at year, quarter, month or day granularity, using the resource
     * strings under report.year, report.month and report.quarter as unit labels. A dateType that
     * matches none of the four enum values leaves the builder empty, so the result is "". For
     * example, Oracle with year and column t.d gives nvl2(t.d,CAST(EXTRACT(YEAR FROM t.d) AS
     * VARCHAR2(10))||'<year label>',' ').
     */
    @Override
    public String getDateTimeSql(DataSource dataSource, String dateType, String columnStr) throws BusinessException {
        StringBuilder sb = new StringBuilder();
        String year = ResourceUtil.getString("report.year");
        String month = ResourceUtil.getString("report.month");
        String quarter = ResourceUtil.getString("report.quarter");
        // The Oracle and PostgreSQL branches return a single space for a null column (nvl2 or case
        // when); the SQL Server and fallback branches apply no such null test.
        if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0) {
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS VARCHAR2(10))||'").append(year).append("',' ')").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                
                // to_char(col,'Q') gives the quarter digit, so 2021-05-10 renders as 2021<year
                // label>2<quarter label>.
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'").append(year).append("'||to_char(").append(columnStr).append(",'Q')||'").append(quarter).append("',' ')")
                        .toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                // lpad pads the month to two digits, so May renders as 2021<year label>05<month
                // label>.
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'").append(year).append("'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0')||'").append(month).append("',' ')").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                // The day form uses dashes instead of labels and pads month and day, giving
                // 2021-05-10.
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'-'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0'),' ')").toString());
            }
        }
        else if (dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
            
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                // Same output as the Oracle branch, with CASE WHEN in place of nvl2 and an unsized
                // VARCHAR cast.
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("'||CAST(EXTRACT(QUARTER  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(quarter).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(") AS VARCHAR),2,'0')||'").append(month).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'-'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(") AS VARCHAR),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM ").append(columnStr).append(") AS VARCHAR),2,'0') else ' ' end").toString());
            }
        }
        else if (dataSource.getName().toLowerCase().indexOf("sql server") >= 0) {
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                // SQL Server concatenates strings with +, and DATEPART parts are not padded, so
                // May renders as 5 rather than 05.
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(") as varchar) + '").append(year).append("'").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(") as varchar) + '").append(year).append("' + CAST(DATEPART(q,").append(columnStr).append(
                    ") as varchar) + '").append(quarter).append("'").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(") as varchar) + '").append(year).append("' + CAST(DATEPART(mm,").append(columnStr).append(
                    ") as varchar) + '").append(month).append("'").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                // Without padding, 10 May 2021 renders as 2021-5-10.
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(
                    ") as varchar) + '-' + CAST(DATEPART(mm,").append(columnStr)
                        .append(
                            ") as varchar) + '-' + CAST(DATEPART(dd,").append(columnStr).append(") as varchar)")
                        .toString());
            }
        }
        else {
            // Generic branch built from CONCAT and CAST(... AS CHAR). Parts are not padded and
            // carry no null test.
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS CHAR),'").append(year).append("')").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS CHAR),'").append(year).append("',CAST(EXTRACT(QUARTER  FROM ").append(
                    columnStr).append(") AS CHAR),'").append(quarter).append("')").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS CHAR),'").append(year).append("',CAST(EXTRACT(MONTH  FROM ").append(
                    columnStr).append(") AS CHAR),'").append(month).append("')").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS CHAR),'-',CAST(EXTRACT(MONTH  FROM ").append(
                    columnStr).append(") AS CHAR),'-',CAST(EXTRACT(DAY  FROM ").append(columnStr).append(") AS CHAR))").toString());
            }
        }
        return sb.toString();
    }

    /**
     * Chooses the query text in two steps. Entries with an empty query are skipped, and so are
     * entries whose name is set but differs from queryName; an unnamed entry is a candidate for
     * any queryName. Every remaining candidate overwrites orginQuery at the name check, before the
     * dialect check runs, so the result is the query of the last candidate in list order. If no
     * entry qualifies, the result is "".
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public String getQuerySql(DataSource dataSource, List<SqlCfg> sqlList, Map params, String queryName) throws BusinessException {
        // 可能只有通用sql，也可能有适配sql
        String orginQuery = "";
        for (SqlCfg sqlCfg : sqlList) {
            if (StringUtil.checkNull(sqlCfg.getQuery())) {
                continue;
            }
            if (StringUtil.checkNull(sqlCfg.getName())) {
                orginQuery = sqlCfg.getQuery();
            }
            else {
                if (sqlCfg.getName().equals(queryName)) {
                    orginQuery = sqlCfg.getQuery();
                }
                else {
                    continue;
                }
            }
            if (StringUtil.checkNull(sqlCfg.getDialect())) {
                // 通用sql
                orginQuery = sqlCfg.getQuery();
            }
            else {
                // 专用sql
                if (dataSource.getName().toLowerCase().indexOf(sqlCfg.getDialect().toLowerCase()) >= 0) {
                    orginQuery = sqlCfg.getQuery();
                }
            }
        }
        // With no parameters the chosen text is returned unchanged, placeholders included.
        if (params == null) {
            return orginQuery;
        }
        // 组合参数

        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // A collection becomes a comma-joined list of literals; for example [3, "it's"]
            // becomes 3,'it''s', which suits IN (:ids).
            if (entry.getValue() instanceof Collection) {
                String collectStr = "";
                for (Object object : (Collection) entry.getValue()) {
                    collectStr = new StringBuilder(collectStr).append(toSqlLiteral(object.toString())).append(",").toString();
                }
                // Drops the trailing comma. With an empty collection the string is "", so
                // substring(0, -1) throws StringIndexOutOfBoundsException.
                collectStr = collectStr.substring(0, collectStr.length() - 1);
                orginQuery = orginQuery.replaceAll(Pattern.quote(new StringBuilder(":").append((String) entry.getKey()).toString()) + "(?!\\w)", Matcher.quoteReplacement(collectStr));
            }
            else {
                // A scalar is inserted raw only when each comma-separated piece passes the decimal
                // check, so "1,2" stays 1,2; otherwise it is quoted, and it's becomes 'it''s'.
                if (noNeedQuotes(entry.getValue().toString())) {
                    orginQuery = orginQuery.replaceAll(Pattern.quote(new StringBuilder(":").append((String) entry.getKey()).toString()) + "(?!\\w)", Matcher.quoteReplacement(entry.getValue().toString()));
                }
                else {
                    // 字符串参数中的单引号需转义
                    orginQuery = orginQuery.replaceAll(Pattern.quote(new StringBuilder(":").append((String) entry.getKey()).toString()) + "(?!\\w)", Matcher.quoteReplacement(new StringBuilder("'").append(entry.getValue().toString().replace("'", "''")).append("'").toString()));
                }
            }
        }

        return orginQuery;
    }
    
    /**
     * Applies the same raw-or-quoted rule as scalar parameters to one collection element; doubling
     * single quotes keeps the value inside one SQL string literal.
     */
    private String toSqlLiteral(String value) {
        if (noNeedQuotes(value)) {
            return value;
        }
        // 字符串参数中的单引号需转义
        return new StringBuilder("'").append(value.replace("'", "''")).append("'").toString();
    }

    /**
     * True only when every comma-separated piece is accepted by ReportUtils.strIsDecimal. The
     * method returns false as soon as one piece is rejected, and also when any exception is
     * thrown, including on a null string.
     */
    private boolean noNeedQuotes(String str){
        // Never changed, so any string that reaches the end of the loop yields true.
        boolean result = true;
        try{
            for(String strSingle:Arrays.asList(str.split(","))){
               if(!ReportUtils.strIsDecimal(strSingle)){
                   return false;
               }   
            } 
        }catch(Exception e){
            return false;
        }
        return result;
    }

    /**
     * Builds an ORDER BY clause for a column configuration; a null columnCfg gives "". Oracle,
     * PostgreSQL and SQL Server names order by the double-quoted shortTitle, and any other name
     * orders by tableCode.code, for example order by t.created.
     */
    @Override
	public String getDateTimeOrderSql(DataSource dataSource, String dateType,
			ColumnCfg columnCfg) throws BusinessException {
    	if (columnCfg == null){
    		return "";
    	}
    	StringBuilder sb = new StringBuilder();
    	
		if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0 || dataSource.getName().toLowerCase().indexOf("sql server") >= 0) {
    		sb.append(new StringBuilder("order by \"").append(columnCfg.getShortTitle()).append("\"").toString());
    	}else{
    		sb.append(new StringBuilder("order by ").append(columnCfg.getTableCode()).append(".").append(columnCfg.getCode()).toString());
    	}

		return sb.toString();
	}
    
	/**
	 * Formats a date column as text at minute or day precision. The Oracle and PostgreSQL branches
	 * use to_char patterns, and MySQL uses date_format.
	 */
	@Override
	public String getDateTimeSql(DataSource dataSource, String columnStr,
			boolean includeTime) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		// Unrecognised databases fall through to the unchanged column expression.
		if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
			if (includeTime){
				sb.append(new StringBuilder("to_char(").append(columnStr).append(",'YYYY-MM-DD HH24:MI')").toString());
			}else{
				sb.append(new StringBuilder("to_char(").append(columnStr).append(",'YYYY-MM-DD')").toString());
			}
		}else{
			if(dataSource.getName().toLowerCase().indexOf("sql server") >= 0){
				if (includeTime){
					// Style 120 gives yyyy-mm-dd hh:mi:ss; varchar(16) keeps yyyy-mm-dd hh:mi, and
					// varchar(10) keeps yyyy-mm-dd.
					sb.append(new StringBuilder("CONVERT(varchar(16),").append(columnStr).append(",120)").toString());
				}else{
					sb.append(new StringBuilder("CONVERT(varchar(10),").append(columnStr).append(",120)").toString());
				}
			}else if(dataSource.getName().toLowerCase().indexOf("mysql") >= 0){
				if (includeTime){
					sb.append(new StringBuilder("date_format(").append(columnStr).append(",'%Y-%m-%d %H:%i')").toString());
				}else{
					sb.append(new StringBuilder("date_format(").append(columnStr).append(",'%Y-%m-%d')").toString());
				}
			}else{
				sb.append(columnStr);
			}
			
		}

		return sb.toString();
	}
	
	/**
	 * Wraps the expression in to_date with a minute-precision pattern for Oracle and PostgreSQL,
	 * so '2021-05-10 08:30' is parsed as a date; every other database gets the expression
	 * unchanged.
	 */
	@Override
	public String getToDateTimeSql(DataSource dataSource, String columnStr)throws BusinessException  {
		StringBuilder sb = new StringBuilder();
		if (dataSource.getName().toLowerCase().indexOf("oracle") >= 0 || dataSource.getName().toLowerCase().indexOf("postgresql") >= 0) {
			sb.append(new StringBuilder("to_date(").append(columnStr).append(",'YYYY-MM-DD HH24:MI')").toString());
		}else{
			sb.append(columnStr);
		}

		return sb.toString();
	}

	/**
	 * Only a PostgreSQL name gets an explicit CAST to VARCHAR; every other database gets the
	 * expression unchanged.
	 */
	@Override
	public String getCastCharSql(DataSource dataSource, String columnStr)
			throws BusinessException {
		StringBuilder sb = new StringBuilder();
		if(dataSource.getName().toLowerCase().indexOf("postgresql") >= 0){
			sb.append(new StringBuilder("CAST( ").append(columnStr).append(" AS VARCHAR)").toString());
		}else{
			sb.append(columnStr);
		}
		return sb.toString();
	}
	
	/**
	 * The length argument plays no part in the text, so the output equals the two-argument form.
	 */
	@Override
	public String getCastCharSql(DataSource dataSource, String columnStr, int length)throws BusinessException {
		StringBuilder sb = new StringBuilder();
		if(dataSource.getName().toLowerCase().indexOf("postgresql") >= 0){
			sb.append(new StringBuilder("CAST( ").append(columnStr).append(" AS VARCHAR)").toString());
		}else{
			sb.append(columnStr);
		}
		return sb.toString();
	}
	
	/**
	 * Static form of the granularity formatter that takes a database name string instead of a
	 * DataSource. It matches the instance method for the Oracle and PostgreSQL names. It differs
	 * for SQL Server month and day, for the generic month and day, and through an extra branch for
	 * names containing "dm dbms".
	 */
	public static String getDateTimeSql(String dbName,String dateType, String columnStr) {
		StringBuilder sb = new StringBuilder();
		String year = ResourceUtil.getString("report.year");
        String month = ResourceUtil.getString("report.month");
        String quarter = ResourceUtil.getString("report.quarter");
		if (dbName.toLowerCase().indexOf("oracle") >= 0) {
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS VARCHAR2(10))||'").append(year).append("',' ')").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'").append(year).append("'||to_char(").append(columnStr).append(",'Q')||'").append(quarter).append("',' ')")
                        .toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'").append(year).append("'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0')||'").append(month).append("',' ')").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("nvl2(").append(columnStr).append(",CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10))||'-'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM ").append(columnStr).append(
                    ") AS VARCHAR2(10)),2,'0'),' ')").toString());
            }
        }
        else if (dbName.toLowerCase().indexOf("postgresql") >= 0) {
            
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("'||CAST(EXTRACT(QUARTER  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(quarter).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'").append(year).append("'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(") AS VARCHAR),2,'0')||'").append(month).append("' else ' ' end").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("case when ").append(columnStr).append(" is not null then CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS VARCHAR)||'-'||lpad(CAST(EXTRACT(MONTH  FROM ").append(columnStr).append(") AS VARCHAR),2,'0')||'-'||lpad(CAST(EXTRACT(DAY  FROM ").append(columnStr).append(") AS VARCHAR),2,'0') else ' ' end").toString());
            }
        }
        else if (dbName.toLowerCase().indexOf("sql server") >= 0) {
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(") as varchar) + '").append(year).append("'").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(") as varchar) + '").append(year).append("' + CAST(DATEPART(q,").append(columnStr).append(
                    ") as varchar) + '").append(quarter).append("'").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
                // Style 110 starts with the two-digit month and VARCHAR(2) keeps only that part,
                // so May 2021 renders as 2021-05.
                sb.append(new StringBuilder("CAST(DATEPART(yy,").append(columnStr).append(
                    ") as varchar) + '-' + CAST(CONVERT(VARCHAR(2),").append(columnStr)
                        .append(",110) as varchar) ").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
            	 // Style 120 cut to varchar(10) gives yyyy-mm-dd, which is zero-padded, unlike the
            	 // instance version.
            	 sb.append(new StringBuilder("convert(varchar(10),").append(columnStr).append(", 120)").toString());
            }
        } else if (dbName.toLowerCase().indexOf("dm dbms") >= 0) {
			if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
				// In MessageFormat a doubled single quote produces one literal quote, so this
				// yields to_char(col,'yyyy')||'<year label>'. Only the pattern is parsed; the
				// arguments are inserted as they are.
				sb.append(MessageFormat.format("to_char({0},''yyyy'')||''{1}''",
						columnStr, year));
			} else if (DateTypeEnum.quarter.getValue()
					.equalsIgnoreCase(dateType)) {

				// Quarter from to_char(...,'q') followed by the quarter label, for example
				// 2021<year label>2<quarter label>.
				sb.append(MessageFormat.format(
						"to_char({0},''yyyy'')||''{1}''||to_char({2},''q'')||''{3}''",
						columnStr, year, columnStr, quarter));
			} else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
				// The 'MM' pattern pads the month to two digits, so May gives 2021<year
				// label>05<month label>.
				sb.append(MessageFormat.format(
						"to_char({0},''yyyy'')||''{1}''||to_char({2},''MM'')||''{3}''",
						columnStr, year, columnStr, month));
			} else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
				sb.append(MessageFormat.format("to_char({0},''yyyy-mm-dd'')",
						columnStr));
			}
        }else {
            if (DateTypeEnum.year.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR FROM ").append(columnStr).append(") AS CHAR),'").append(year).append("')").toString());
            }
            else if (DateTypeEnum.quarter.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("CONCAT(CAST(EXTRACT(YEAR  FROM ").append(columnStr).append(") AS CHAR),'").append(year).append("',CAST(EXTRACT(QUARTER  FROM ").append(
                    columnStr).append(") AS CHAR),'").append(quarter).append("')").toString());
            }
            else if (DateTypeEnum.month.getValue().equalsIgnoreCase(dateType)) {
            	  // Uses a fixed DATE_FORMAT pattern with literal characters instead of the month
            	  // and year resource labels, and pads the month to two digits.
            	  sb.append(new StringBuilder("DATE_FORMAT(").append(columnStr).append(",'%Y年%m月')").toString());
            }
            else if (DateTypeEnum.day.getValue().equalsIgnoreCase(dateType)) {
                sb.append(new StringBuilder("DATE_FORMAT(").append(columnStr).append(",'%Y-%m-%d')").toString());
            }
        }
		return sb.toString();
	}
	
	/**
	 * Static form of the minute-or-day formatter, keyed on a database name string. For each
	 * database name it produces the same text as the instance method that takes includeTime.
	 */
	public static String getDateTimeSql(String dbName,String columnStr,boolean isTime) {
		StringBuilder sb = new StringBuilder();
		if (dbName.toLowerCase().indexOf("oracle") >= 0|| dbName.toLowerCase().indexOf("postgresql") >= 0) {
			if (isTime){
				sb.append(new StringBuilder("to_char(").append(columnStr).append(",'YYYY-MM-DD HH24:MI')").toString());
			}else{
				sb.append(new StringBuilder("to_char(").append(columnStr).append(",'YYYY-MM-DD')").toString());
			}
		}else{
			if (dbName.toLowerCase().indexOf("sql server") >= 0) {
				if (isTime){
					sb.append(new StringBuilder("CONVERT(varchar(16),").append(columnStr).append(",120)").toString());
				}else{
					sb.append(new StringBuilder("CONVERT(varchar(10),").append(columnStr).append(",120)").toString());
				}
			} else if (dbName.toLowerCase().indexOf("mysql") >= 0) {

				if (isTime){
					sb.append(new StringBuilder("date_format(").append(columnStr).append(",'%Y-%m-%d %H:%i')").toString());
				}else{
					sb.append(new StringBuilder("date_format(").append(columnStr).append(",'%Y-%m-%d')").toString());
				}
			}else{
				sb.append(columnStr);
			}
		}

		return sb.toString();
	}
}
