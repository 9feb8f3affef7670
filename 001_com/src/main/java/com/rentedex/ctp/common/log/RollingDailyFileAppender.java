/*
 * A Log4j 1 file appender that rolls the log over when the day changes or when its size is
 * reached. Before each event, subAppend compares lastCheck's day of the year with today's and
 * compares the writer's byte count with maxFileSize. Either one triggers rollOver. rollOver
 * renames the live file to a numbered, dated backup and reopens it, then moves backups more than a
 * day old into a folder named after their date. activateOptions and setFile seed lastCheck and the
 * byte count from the existing file, so both checks still hold after a restart.
 */
package com.rentedex.ctp.common.log;

import com.rentedex.ctp.util.Datetimes;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 按天或按MaxFileSize滚动的日志 说明：实现原理就是新建一个文件并且在原文件后加上日期和.N,
 * N值按已经存在的日志文件个数计算
 *
 */
public class RollingDailyFileAppender extends FileAppender {

	/**
	 * The SimpleDateFormat text is inserted into backup names. With this default it is a dot plus
	 * the date, eleven characters in all, which is the width rollOver reads back.
	 */
	private String datePattern = "'.'yyyy-MM-dd";
	
	/**
	 * That is 10 * 1024 * 1024 = 10485760 bytes, compared in subAppend with the bytes the
	 * CountingQuietWriter has counted.
	 */
	private long maxFileSize = 10 * 1024 * 1024;
	
	/**
	 * Its date names the backup in rollOver, and its day of the year decides the next day-change
	 * roll.
	 */
	private GregorianCalendar lastCheck = new GregorianCalendar();
	
	private int maxBackupDay = 10;//最多保留备份天数
	
	private static final Log LOG = CtpLogFactory.getLog(RollingDailyFileAppender.class);

	public RollingDailyFileAppender(){
	}
	
	/**
	 * Opens the file in append mode and runs activateOptions at once, so lastCheck and the byte
	 * count are ready before the first event.
	 */
	public RollingDailyFileAppender(Layout layout, String filename, String datePattern)
		throws IOException {
		super(layout, filename, true);
		this.datePattern = datePattern;
		activateOptions();
	}
	
	/**
	 *设置日志文件的最大size,单位：bytes
	 */
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
	
	/**
	 * The <b>DatePattern </b> takes a string in the same format as expected by
	 * {@link java.text.SimpleDateFormat}. This options determines the rollover schedule.
	 */
	public void setDatePattern(String pattern) {
		datePattern = pattern;
	}
	/** Returns the value of the <b>DatePattern </b> option. */
	public String getDatePattern() {
		return datePattern;
	}

    public int getMaxBackupDay() {
        return maxBackupDay;
    }

    /**
	 * 设置最大备份天数
	 */
    public void setMaxBackupDay(int maxBackupDay) {
        this.maxBackupDay = maxBackupDay;
    }

	/**
	 * Without this, lastCheck would keep its construction time, and a file last written yesterday
	 * would not roll on today's first event.
	 */
	public void activateOptions() {
		super.activateOptions();
		// 以已有日志文件的最后修改时间作为上次滚动检查时间
		File f = new File(fileName);
		if (f.exists()) {
			lastCheck.setTimeInMillis(f.lastModified());
		}
	}

	/**
	 * The writer must be a CountingQuietWriter, because setFile and subAppend cast qw to that
	 * type.
	 */
	protected void setQWForFiles(Writer writer) {
		this.qw = new CountingQuietWriter(writer, errorHandler);
	}
	/**
	 * In append mode the count starts at the file's current length, so a file already near
	 * maxFileSize still rolls on time.
	 */
	synchronized public void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
		if (append) {
			File f = new File(fileName);
			((CountingQuietWriter) qw).setCount(f.length());
		}
	}

	/**
	 * Example: base app.log, the default pattern, and backups .1 and .2 for lastCheck's date;
	 * getMaxFileNumber returns 2 and the target is app.log.<date>.3.log. The date comes from
	 * lastCheck, so the backup is named for the period being closed.
	 */
	private void rollOver() throws IOException {
		Date now = lastCheck.getTime();
		int maxFileNumber = getMaxFileNumber(now);//获取当前日志文件数
		File target = new File(fileName + Datetimes.format(now, datePattern) + "." + (maxFileNumber+1) + ".log");//新的备份日志
		this.closeFile();// keep windows happy.
		File file = new File(fileName);
		boolean rnSucc = file.renameTo(target);
		// 重命名失败时改为拷贝后删除
		if(!rnSucc) {
			try {
				FileUtils.copyFile(file,target);
				rnSucc = true;
				file.delete();
			} catch (IOException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		// If both rename and copy failed, the old content is still in place, so the file reopens
		// in append mode rather than truncating it.
		try {
			// This will also close the file. This is OK since multiple
			// close operations are safe.
			this.setFile(fileName, !rnSucc, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error(new Date() + " setFile(" + fileName + ", " + !rnSucc + ") call failed.", e);
		}
		
		// 将一天以前的备份文件移动到以日期命名的目录中
		final String fileNameOld = file.getName();
		File logDir = file.getParentFile();		
		// Selects names that begin with the base name and are longer than it, so the live file
		// itself is never picked.
		File[] logFiles = logDir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name){
				return name.startsWith(fileNameOld) && name.length() > fileNameOld.length();
			}
		});
		if(logFiles.length > 0){
			for(File logFile : logFiles){
				String logFileName = logFile.getName();
					// Reads the eleven characters after the base name and parses them with
					// datePattern. Text that will not parse throws into the catch below, and that
					// file stays where it is.
					String logFileDateStr = logFileName.substring(fileNameOld.length(), fileNameOld.length() + 11);
					try {
						Date logFileDate = Datetimes.parse(logFileDateStr, datePattern);
						// Moves only files dated more than 86400000 ms (24 hours) ago. A date
						// parses to midnight, so yesterday's backups qualify once today is past
						// midnight, while today's stay.
						if(System.currentTimeMillis() - logFileDate.getTime() > (1000 * 60 * 60 * 24)){
							// 此处存在一个因计算误差而错误移动日志文件的可能性,如日志生成位置 是20120201到20120301之间跨一个半天的情况,这种情况可能性较小
							File dereict = new File(logFile.getParent() + File.separator + logFileDateStr.substring(1));
							if (!dereict.exists()) {
								dereict.mkdirs();
							}

							File targetFile = new File(dereict.getAbsolutePath() + File.separator + logFile.getName());
							int i = 1;
							// If the name is taken, the last four characters (.log) are cut and
							// _1, _2, ... is appended until a free name is found, as in
							// app.log.<date>.3_1.log.
							while (targetFile.exists()) {
								String targetFileName = logFile.getName().substring(0, logFile.getName().length() - 4) + "_" + (i++) + ".log";
								targetFile = new File(dereict.getAbsolutePath() + File.separator + targetFileName);
							}
							rnSucc = logFile.renameTo(targetFile);
							if(!rnSucc) {
								// 或者再拷贝一次
								try {
									FileUtils.copyFile(logFile, targetFile);
									logFile.delete();
								} catch (IOException e) {
									LOG.error(e.getLocalizedMessage(), e);
								}
							}
						}
					} catch (Exception e) {
						LogLog.error(new Date() + "renameTo failed.", e);
					}
				}
		}
	}
	
	/*
	 * 返回指定日的备份日志的个数
	 */
	private int getMaxFileNumber(Date date) {
		// Probes .1, .2, ... and stops at the first missing number, returning how many came before
		// it. With no backups it returns 0, so a day's first backup is .1.
		final String d = Datetimes.format(date, datePattern);
		int number = 1;
		File target = null;
		while(true){
			target = new File(fileName + d + "." + number +".log");
			if(!target.exists()){
				break;
			}
			number++;
		}
		return number -1;
	}
	/*
		跨天或文件大小超过maxFileSize时先滚动日志再输出
	 */
	protected void subAppend(LoggingEvent event) {
		GregorianCalendar c = new GregorianCalendar();
		
		// Only the day of the year is compared, so the first event after midnight rolls even a
		// small file. lastCheck then becomes now.
		if (lastCheck.get(c.DAY_OF_YEAR) != c.get(c.DAY_OF_YEAR)){
			try {
				rollOver();
			} catch (Exception ioe) {
				LogLog.error(new Date() + "rollOver() failed.", ioe);
			}
			//记录新的rollover时间
			lastCheck = c;
		}else{
			//此处通过判断日志文件大小来rollover
			if(((CountingQuietWriter)qw).getCount() >= maxFileSize){
				try {
					rollOver();
				} catch (Exception ioe) {
					LogLog.error(new Date() + "rollOver() failed.", ioe);
				}
				lastCheck = c;
			}
		}
		// Writing comes after any roll, so the event lands in the fresh file.
		super.subAppend(event);
	}
}
