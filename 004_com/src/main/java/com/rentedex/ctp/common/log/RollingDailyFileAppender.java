/*
 * A log4j file appender that rolls its file when the day of year changes or when the written byte
 * count reaches maxFileSize. Before each write, subAppend checks both conditions. rollOver renames
 * the current file to name + date + "." + next number + ".log" and reopens the original name
 * empty. It then moves rolled files next to it that are more than a day old into a subdirectory
 * named after their date. The byte count comes from the CountingQuietWriter set in setQWForFiles,
 * seeded from the file length in append mode.
 */
package com.rentedex.ctp.common.log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 修改log4j默认每天输出一个日志的功能
 */
public class RollingDailyFileAppender extends FileAppender {
	
	/**
	 * The date pattern. By default, the pattern is set to ".yyyy-MM-dd".
	 */
	private String datePattern = "'.'yyyy-MM-dd";
    
	/**
	 * Defaults to 10 MiB, that is 10*1024*1024 = 10,485,760 bytes.
	 */
	private long maxFileSize = 10*1024*1024;
	/**
	 * Holds the time of the last roll, or the file's last-modified time after activateOptions.
	 * Only its day of year is compared.
	 */
	private GregorianCalendar lastCheck = new GregorianCalendar();
	private SimpleDateFormat sdf; 
	private int maxBackupDay = 10; 
	


	public RollingDailyFileAppender() {
	}

	/**
	 * Instantiate a <code>RollingDailyFileAppender</code> and open the file
	 * designated by <code>filename</code>. The opened filename will become
	 * the output destination for this appender.
	 */
	public RollingDailyFileAppender(Layout layout, String filename,
			String datePattern) throws IOException {
		super(layout, filename, true);
		this.datePattern = datePattern;
		activateOptions();
	}
	
	public void setMaxFileSize( long maxFileSize ) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * The <b>DatePattern </b> takes a string in the same format as expected by
	 * {@link SimpleDateFormat}. It is used in the names of rolled files.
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

	public void setMaxBackupDay(int maxBackupDay) {
		this.maxBackupDay = maxBackupDay;
	}

	@Override
	public void activateOptions() {
		super.activateOptions();
		
		// Built from datePattern after the parent opens the file, so setDatePattern only takes
		// effect if it is called before activation.
		sdf = new SimpleDateFormat(datePattern);
		
		File f = new File(fileName);
        if(f.exists()) {
            // Seeding from the modification time makes a file last written yesterday roll on the
            // first write today.
            lastCheck.setTimeInMillis(f.lastModified());
        }		
	}
	
	protected void setQWForFiles(Writer writer) {
		// subAppend casts qw to this counting writer for the size check.
		this.qw = new CountingQuietWriter(writer, errorHandler);
	}

	
	/**
	 * 追加模式下按已有文件长度初始化写入计数.
	 */
	@Override
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
			throws IOException {
		// The fields this.bufferedIO and this.bufferSize are passed instead of the arguments.
		super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
		if (append) {
			File f = new File(fileName);
			((CountingQuietWriter) qw).setCount(f.length());
		}		
	}
	
	/**
	 * Rollover the current file to a new file.
	 */
	private void rollOver() throws IOException {
		Date now = lastCheck.getTime();
		int maxFileNumber = getMaxFileNumber(now);
		// Uses the date of lastCheck, which is the day being closed rather than today. Example:
		// with rolled files numbered 1 and 2 for that date, the new target gets number 3.
		File target  = new File(fileName + sdf.format(now)+ "." + (maxFileNumber+1) + ".log");
		
		this.closeFile();
		File file = new File(fileName);
		String fileNameOld = file.getName();
		// If the rename fails, copying keeps the content, and reopening with append false then
		// empties the original.
		boolean rnSucc = file.renameTo(target);     	
		if(!rnSucc){
			FileUtils.copyFile(file, target);
		}
		try {
			this.setFile(fileName,false,this.bufferedIO,this.bufferSize);
		}
		catch (IOException e) {
			LogLog.error(new Date() + " setFile(" + fileName + ", false) call failed.", e);
		}
		
		File logDir = file.getParentFile();		
		File[] logFiles = logDir.listFiles(new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String name) {
				if(name.startsWith(fileNameOld)
						&& name.length() > fileNameOld.length()){
					return true;
				}
				return false;						
			}
		});
		
		if(logFiles.length > 0){
			for(File logFile : logFiles){
				
				String logFileName = logFile.getName();		
				// Reads the 11 characters after the base name, which fits the default pattern: a
				// dot plus 10 date characters. The leading dot is dropped to name the directory.
				String logFileDateStr = logFileName.substring(fileNameOld.length(), fileNameOld.length() + 11);
				try {
					Date logFileDate = sdf.parse(logFileDateStr);
					
					// Files dated more than 24 hours before now move into that date's
					// subdirectory, with copy then delete used when the rename fails.
					if(System.currentTimeMillis() - logFileDate.getTime() > 24*3600*1000){
						
						File dereict =  new File(logFile.getParent() + File.separator + logFileDateStr.substring(1));
						if(!dereict.exists()){
							dereict.mkdirs();
						}
						
						rnSucc = logFile.renameTo(new File(dereict.getAbsolutePath() + File.separator + logFile.getName()));
						if(!rnSucc){
							FileUtils.copyFileToDirectory(logFile, dereict);
							logFile.delete();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogLog.error(new Date()+"renameTo failed.", e);
				}			
			}
		}
	}
	
	private int getMaxFileNumber(Date date){
		String d = sdf.format(date);
		int number = 1;
		// Counts up from 1 until a file is missing, and returns the last number that exists, or 0
		// when there is none.
		while(true){
			File target  = new File(fileName + d + "." + number + ".log");
			if(target.exists()){
				number ++;
			}else{
				return number - 1;
			}
		}
	}

	/**
	 * 每次写入前判断是否跨天或文件超过大小，满足则滚动日志文件
	 */
	@Override
	protected void subAppend(LoggingEvent event) {
		GregorianCalendar c = new GregorianCalendar();		
		// After a roll, lastCheck is set to now, so the next day boundary is detected against the
		// new day.
		if (lastCheck.get(Calendar.DAY_OF_YEAR) != c
				.get(Calendar.DAY_OF_YEAR)
				|| ((CountingQuietWriter) qw).getCount() >= maxFileSize) {
			try {
				rollOver();
			} catch (Exception ioe) {
				LogLog.error(new Date()+"rollOver() failed.", ioe);
			}
			lastCheck = c;
		}		
		super.subAppend(event);
	}	
	
}  // End of class.
