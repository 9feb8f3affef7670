/*
 * A log4j 1.x file appender that rolls its file when the calendar day changes or when the written
 * size reaches a limit, renaming the file to a numbered name for the day being closed. subAppend
 * checks both conditions before each write. rollOver renames and reopens the file, then moves
 * archived files from earlier days into per-day subdirectories. The byte count comes from the
 * CountingQuietWriter that setQWForFiles installs and that setFile seeds from the existing file
 * length.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.util.Datetimes;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.spi.LoggingEvent;

public class RollingDailyFileAppender extends FileAppender {
  private String datePattern = "'.'yyyy-MM-dd";
  private long maxFileSize = 1024 * 1024 * 10;
  private GregorianCalendar lastCheck = new GregorianCalendar();
  private int maxBackupDay = 10;

  private static final Log LOG = CtpLogFactory.getLog(RollingDailyFileAppender.class);
  public RollingDailyFileAppender() {
  }

  public RollingDailyFileAppender(Layout layout, String filename,
        String datePattern) throws IOException {
    super(layout, filename, true);
    this.datePattern = datePattern;
    activateOptions();
  }

  public void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public void setDatePattern(String pattern) {
    this.datePattern = pattern;
  }

  public String getDatePattern() {
    return datePattern;
  }

   public int getMaxBackupDay() {
	  return this.maxBackupDay;
   }
   public void setMaxBackupDay(int maxBackupDay) {
	  this.maxBackupDay = maxBackupDay;
   }

   /*
   * 以已有日志文件的修改时间作为上次检查时间
   */
  @Override
  public void activateOptions() {
    super.activateOptions();
    CtpLocalFile f = new CtpLocalFile(fileName);
    // Starting from the existing file's modification time makes a file left over from an earlier
    // day roll on the first event after a restart.
    if (f.exists()) {
      lastCheck.setTimeInMillis(f.lastModified());
    }
  }

  protected void setQWForFiles(Writer writer) {
    this.qw = new CountingQuietWriter(writer, errorHandler);
  }

  public synchronized void setFile(String fileName, boolean append,
      boolean bufferedIO, int bufferSize) throws IOException {
    super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
    // When appending, the counter starts at the current file length, so the size limit also covers
    // content written before the reopen.
    if(append) {
      CtpLocalFile f = new CtpLocalFile(fileName);
      ((CountingQuietWriter) this.qw).setCount(f.length());
    }
  }

  private void rollOver() throws IOException {
    // This uses the day stored in lastCheck, which is the day being closed; subAppend replaces it
    // only after this call.
    final Date now = this.lastCheck.getTime();
    int maxFileNumber = this.getMaxFileNumber(now);
    // With fileName "app.log" and the default pattern, if app.log.<day>.1.log and .2.log exist,
    // this target is app.log.<day>.3.log.
    CtpLocalFile target = new CtpLocalFile(this.fileName + Datetimes.format(now, this.datePattern) + "." + (maxFileNumber + 1) + ".log");
    this.closeFile();
    CtpLocalFile file = new CtpLocalFile(this.fileName);
    final String fileNameOld = file.getName();
    boolean rnSucc = file.renameTo(target);
    // If renaming fails, the file is copied and then deleted. If the copy also fails, rnSucc stays
    // false and the file is reopened in append mode below.
    if(!rnSucc) {
        try {
            FileUtils.copyFile(file, target);
            rnSucc = true;
            file.delete();
        } catch (IOException e) {
            LOG.error(e.getLocalizedMessage(),e);
        }
    }
    try {
      // Reopened without append once rolled, so the size counter restarts at zero.
      this.setFile(this.fileName, !rnSucc, this.bufferedIO, this.bufferSize);
    } catch (IOException e) {
      org.apache.log4j.helpers.LogLog.error(new Date() + " setFile(" + this.fileName + ", " + !rnSucc + ") call failed.", e);
    }
    CtpLocalFile logDir = file.getParentFile();
    CtpLocalFile[] logFiles = logDir.listFiles(new FilenameFilter(){

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(fileNameOld) && name.length() > fileNameOld.length();
        }
        
    });
    if(logFiles.length > 0) {
        for(CtpLocalFile logFile : logFiles) {
            final String logFileName = logFile.getName();
            // The 11 characters after the base name are the date part, for example ".yyyy-MM-dd"
            // with the default pattern. A shorter name or other text throws, and the catch below
            // logs it.
            final String logFileDateStr = logFileName.substring(fileNameOld.length(), fileNameOld.length()+11);
            try {
                Date logFileDate = Datetimes.parse(logFileDateStr, this.datePattern);
                // The parsed date is midnight of that day, so files from any earlier day are more
                // than 24 hours old once the current day has begun, while today's files stay.
                if(System.currentTimeMillis() - logFileDate.getTime() > 24*60*60*1000) {
                    CtpLocalFile dereict = new CtpLocalFile(logFile.getParent() + File.separator + logFileDateStr.substring(1));
                    if(!dereict.exists()) {
                        dereict.mkdirs();
                    }
                    CtpLocalFile targetFile = new CtpLocalFile(dereict.getAbsolutePath() + File.separator + logFile.getName());
                    int i = 1;
                    // Name clashes get _1, _2 and so on inserted before the trailing ".log".
                    while(targetFile.exists()) {
                        String targetFileName = logFile.getName().substring(0, logFile.getName().length()-4) + "_" + (i++) +".log";
                        targetFile = new CtpLocalFile(dereict.getAbsolutePath() + File.separator + targetFileName);
                    }

                    rnSucc = logFile.renameTo(targetFile);
                    if(!rnSucc) {
                        try {
                            FileUtils.copyFile(logFile,targetFile);
                            logFile.delete();
                        } catch (IOException e) {
                            LOG.error(e.getLocalizedMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
              org.apache.log4j.helpers.LogLog.error(new Date() + "renameTo failed.", e);
            }
        }
    }
  }
  private int getMaxFileNumber(Date date){
      String d = Datetimes.format(date, this.datePattern);
      int number = 1;
      CtpLocalFile target = null;
      while((target = new CtpLocalFile(this.fileName + d + "." + number + ".log")).exists()) {
          ++number;
      }
      // Returns the highest number in the unbroken run starting from 1, or 0 when no numbered file
      // exists for the date.
      return --number;
  }
  protected void subAppend(LoggingEvent event) {
    GregorianCalendar c = new GregorianCalendar();
    //如果天数增加了，或者文件大小超限了，就rollover,重新生成一个log文件
    if (this.lastCheck.get(Calendar.DAY_OF_YEAR) != c.get(Calendar.DAY_OF_YEAR) ||
            ((CountingQuietWriter) this.qw).getCount() >= this.maxFileSize) {
      try {
        this.rollOver();
      } catch (Exception ioe) {
        org.apache.log4j.helpers.LogLog.error(new Date() + "rollOver() failed.", ioe);
      }

      // lastCheck moves to now even when the roll fails, so a failed day-change roll is not
      // retried on the same day.
      this.lastCheck = c;
    }
    super.subAppend(event);
  }

}
