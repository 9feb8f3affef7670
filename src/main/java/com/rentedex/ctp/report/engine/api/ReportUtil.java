/*
 * Streams an Apache POI workbook to an HTTP response as a file download and converts values of
 * LONG or INTEGER fields to Java Long or Integer. The download picks the file extension from the
 * workbook class and logs failures instead of throwing them.
 */
package com.rentedex.ctp.report.engine.api;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.util.FileUtil;

import java.io.OutputStream;
import java.math.BigDecimal;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportUtil {

  private static Log logger = CtpLogFactory.getLog(ReportUtil.class);

  public static void downloadExcel(Workbook excel, String title, HttpServletResponse response) {

    ServletOutputStream stream = null;
    try {
      // The output stream is fetched before the null check, so a null workbook raises
      // IllegalArgumentException inside the try. The catch logs it, and the caller sees no
      // exception.
      stream = response.getOutputStream();
      if (excel == null) {
        throw new IllegalArgumentException();
      }
      // The same content type is sent for both formats and only the extension differs: .xlsx for
      // XSSF and streaming SXSSF workbooks, .xls otherwise.
      response.setContentType("application/vnd.ms-excel");
      String targetName = "";
      if (excel instanceof XSSFWorkbook || excel instanceof SXSSFWorkbook) {
        targetName = FileUtil.getDownloadFileName(AppContext.getRawRequest(), title + ".xlsx");
        response.setHeader("Content-disposition", "attachment;" + targetName);
      } else {
        targetName = FileUtil.getDownloadFileName(AppContext.getRawRequest(), title + ".xls");
        response.setHeader("Content-disposition", "attachment;" + targetName);
      }

      excel.write((OutputStream) stream);
      excel.close();
      stream.flush();
    } catch (Throwable e) {
      // 客户端中断下载时不记录错误
      if ("ClientAbortException".equals(e.getClass().getSimpleName())) {
        // Matching by simple class name recognises the container's abort exception without
        // importing its class, so a client that cancels the download leaves no log entry.
        return;
      } else
        logger.error("导出excel出现致命错误！", e);
    } finally {
      // Runs on every path, including the early return; closeQuietly swallows close errors and
      // accepts a null stream.
      IOUtils.closeQuietly((OutputStream) stream);
    }

  }

  /**
   * A null value, or any field type other than LONG and INTEGER, returns the value unchanged;
   * field must be non-null whenever value is.
   */
  public static Object getRealValue(FieldBean field, Object value) {
    Object realValue = value;
    if (value != null && (ReportConstants.FieldType.LONG.getKey().equals(field.getDbType())
        || ReportConstants.FieldType.INTEGER.getKey().equals(field.getDbType()))) {
      // Only LONG and INTEGER values are parsed, so a non-numeric string of those types throws
      // NumberFormatException. longValue and intValue drop the fraction, so 12.9 gives 12 and
      // -12.9 gives -12. intValue keeps only the low 32 bits of larger numbers.
      BigDecimal bigDecimal = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());

      if (ReportConstants.FieldType.LONG.getKey().equals(field.getDbType())) {
        realValue = bigDecimal.longValue();
      } else if (ReportConstants.FieldType.INTEGER.getKey().equals(field.getDbType())) {
        realValue = bigDecimal.intValue();
      }
    }
    return realValue;

  }

}
