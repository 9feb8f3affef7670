/*
 * Static helpers. One builds, for the current database type, SQL that counts the columns of a
 * table with a given name. The other writes text to a UTF-8 file, creating its directory first.
 */
package com.rentedex.cap4.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class CapUtil {
   private static final Log logger = CtpLogFactory.getLog(CapUtil.class);
   public static final String DBTYPE_ORACLE = "oracle";
   public static final String DBTYPE_MYSQL = "mysql";
   /**
    * getExistFieldSql matches this by case-sensitive substring, unlike the other three types,
    * which are matched by equality.
    */
   public static final String DBTYPE_SQLSERVER = "server";
   public static final String DBTYPE_POSTGRESQL = "postgresql";

   /**
    * Returns an empty string when the type matches no branch; a null type passes the first two
    * checks and throws at contains. The jdbc argument is read only for MySQL, where the current
    * catalog becomes the schema filter.
    */
   public static String getExistFieldSql(JDBCAgent jdbc, String tableName, String columnName) throws SQLException {
      StringBuilder sql = new StringBuilder();
      String preSql = "select count(*) as c from ";
      String dbType = JDBCAgent.getDBType();
      String dbName;
      if ("mysql".equalsIgnoreCase(dbType)) {
         dbName = jdbc.getCatalog();
         sql.append(preSql).append("information_schema.columns where table_name = '").append(escapeSqlLiteral(tableName, true)).append("' ");
         sql.append("and table_schema = '").append(escapeSqlLiteral(dbName, true)).append("' ");
         sql.append("and column_name = '").append(escapeSqlLiteral(columnName, true)).append("' ");
      } else if ("oracle".equalsIgnoreCase(dbType)) {
         // Oracle's dictionary stores unquoted identifiers in upper case, so both names are
         // upper-cased in SQL to match.
         sql.append(preSql).append("user_tab_columns where table_name = upper('").append(escapeSqlLiteral(tableName, false)).append("') ");
         sql.append("and column_name = upper('").append(escapeSqlLiteral(columnName, false)).append("') ");
      } else if (dbType.contains("server")) {
         sql.append(preSql).append("syscolumns where id = object_id('").append(escapeSqlLiteral(tableName, false)).append("') ");
         sql.append("and name = '").append(escapeSqlLiteral(columnName, false)).append("'");
      } else if ("postgresql".equalsIgnoreCase(dbType)) {
         sql.append(preSql).append("information_schema.columns where table_name ='").append(escapeSqlLiteral(tableName, false)).append("' ");
         sql.append("and column_name = '").append(escapeSqlLiteral(columnName, false)).append("' ");
      }

      return sql.toString();
   }

   // Escapes a value for use inside a single-quoted SQL literal; MySQL also treats backslash as an escape character.
   private static String escapeSqlLiteral(String value, boolean escapeBackslash) {
      if (value == null) {
         return null;
      }
      // Example: O'Brien becomes O''Brien, and with backslash escaping a\b becomes a\\b. A null
      // value stays null, and StringBuilder then appends it as the text null.
      String escaped = escapeBackslash ? value.replace("\\", "\\\\") : value;
      return escaped.replace("'", "''");
   }

   /**
    * fileExt is used as the file name under baseDir, and an existing file is overwritten. If the
    * directory cannot be created, opening the stream fails and is reported through the not-found
    * branch.
    */
   public static void writeFile(String baseDir, String fileExt, String content) throws BusinessException {
      if (!(new File(baseDir)).exists()) {
         (new File(baseDir)).mkdirs();
      }

      File destFile = new File(baseDir, fileExt);
      OutputStream fout = null;
      PrintStream writer = null;

      try {
         fout = new FileOutputStream(destFile);
         writer = new PrintStream(fout, false, "UTF-8");
         // PrintStream does not throw on write errors, so only open and encoding failures become
         // BusinessException.
         writer.print(content);
         writer.flush();
      } catch (FileNotFoundException e) {
         logger.error(e.getMessage(), e);
         throw new BusinessException("写入文件异常，未找到文件：" + e.getMessage(), e);
      } catch (UnsupportedEncodingException e) {
         logger.error(e.getMessage(), e);
         throw new BusinessException("写入文件异常，不支持的编码：" + e.getMessage(), e);
      } finally {
         // Closing the PrintStream also closes fout; the second quiet close covers the case where
         // the PrintStream was never built.
         IOUtils.closeQuietly(writer);
         IOUtils.closeQuietly(fout);
      }

   }
}
