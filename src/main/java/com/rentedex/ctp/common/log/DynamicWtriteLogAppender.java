/*
 * Writes each event to a file named per event. outFileName is a MessageFormat pattern whose {0} is
 * filled with a tag chosen by type, and the inherited appender is switched to that file for the
 * write and then back. When no tag is found, the current file name is used as the pattern.
 */
package com.rentedex.ctp.common.log;

import java.text.MessageFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

public class DynamicWtriteLogAppender extends RollingDailyFileAppender {
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getOutFileName() {
		return outFileName;
	}

	public void setOutFileName(String outFileName) {
		this.outFileName = outFileName;
	}

	private String outFileName;

	private int type = 0;

	/**
	 * Synchronized so that the switch, write and restore of the shared file name cannot interleave
	 * between events. Restoring only sets the name again and does not reopen the file.
	 */
	private synchronized void apendLog(String fileName, LoggingEvent event) {
		try {
			String oldFileName = getFile();
			super.setFile(fileName);
			super.activateOptions();
			super.subAppend(event);
			super.setFile(oldFileName);
		} catch (Exception e) {
			LogLog.error("append log errro", e);
		}
	}

	@Override
	protected void subAppend(LoggingEvent event) {
		// type：0按appender名 1按子包首段 2按子包末段 3按类名 拆分为多个文件
		String outPutTagFile=null;
		if (getType() == 0) {
			outPutTagFile=getName();
		} else {
			String logName = event.getLoggerName();
			LocationInfo locationInfo = event.getLocationInformation();
			// Without location information, the logger name is used as the class name.
			String className = locationInfo != null ? locationInfo
					.getClassName() : logName;

			String simpleClassName = className.substring(className
					.lastIndexOf(".") + 1);

			if (getType() == 3) {
				outPutTagFile = simpleClassName;
			} else {
				// Types 1 and 2 remove the parent logger's name from the class name. Under the
				// root logger the whole class name is used.
				Category parentPogger=Logger.getLogger(logName).getParent();
				String parentLogName=parentPogger!=null?parentPogger.getName():logName;
			
				// Example: parent logger "com", class "com.a.b.C" gives "a.b.C", split into 3
				// segments. Type 1 takes "a" and type 2 takes "b". A single segment gives null.
				String subPackage = parentPogger == Logger.getRootLogger() ? className
						: className.replace(parentLogName, "").replaceFirst("\\.", "");

				String[] packStructure = subPackage.split("\\.");
				int structLenth = packStructure.length;
				if (getType() == 1) {
					outPutTagFile = structLenth > 1 ? packStructure[0] : null;
				} else {
					// Type 2 takes the segment just before the class name.
					outPutTagFile = structLenth > 1 ? packStructure[structLenth - 2]
							: null;
				}
			}
		}
		// Example: with outFileName "logs/{0}.log" and tag "a", the event goes to "logs/a.log".
		MessageFormat formatter =new MessageFormat(outPutTagFile==null?getFile():getOutFileName());
		
		apendLog(formatter.format(new String[]{outPutTagFile}), event);
	}
}
