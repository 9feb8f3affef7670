package com.rentedex.ctp.common.log;

import java.text.MessageFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Picks the file for each event and puts the appender name, the calling class or a package segment
 * into the {0} of outFileName.
 */
public class DynamicWtriteLogAppender extends RollingDailyFileAppender {

	// 0 以配置文件中的位置为基代输出日志;1-按第一级级包路径输出日志,2-按最后一级子包路径输出日志,如果同级目录有相同文件名将错误原来的日志文件;3-按类名输出;
	private int type = 0; 
	private String outFileName = null;
	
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
	
	/**
	 * Synchronized so that switching the file, writing and restoring the name for one event cannot
	 * interleave with another thread. setFile(String) only records the name, so each call reopens
	 * the file.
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

	/**
	 * 此方法根据包和类来生成日志文件名 
	 * 用法: 
	 * 在LOG4j中有如下配置(outFileName中的{0}被动态替换): <BR/>
	 * &lt;appender name="dailyRollingFile" class="com.rentedex.ctp.common.log.DynamicWtriteLogAppender"> <BR>
	 * &lt;param name="outFileName" value="d:/log/{0}.log" /> <BR/>
	 * &lt;param name="type" value="3" /> 生成方式定义 0 以配置文件中的位置为基代输出日志; 1-按第一级级包路径输出日志; 2-按最后一级子包路径输出日志;<BR/>
	 * 3-按类名输出 <BR/>
	 * &lt;param name="datePattern" value="'.'yyyy-MM-dd" /> <BR/>
	 * &lt;layout class="org.apache.log4j.PatternLayout"> <BR/>
	 * &lt;param name="ConversionPattern" value="%-4r %-5p %d{yyyy-MM-dd HH:mm:ssS} [%t] %c{2} %x - %m%n" /> <BR/>
	 * &lt;/layout> <BR/>
	 * 
	 */
	@Override
	protected void subAppend(LoggingEvent event) {
		String outPutTagFile = null; // 生成日志的路径名称

		if (getType() == 0) {// 按appender名称输出
			outPutTagFile = getName();
		} else {// 按包或类名输出
			String logName = event.getLoggerName(); // 获取logger的名称时见配置--com.rentedex.apps.timetask.TimeTaskThread

			LocationInfo locationInfo = event.getLocationInformation();
			String className = null != locationInfo ? locationInfo.getClassName() : logName; // 类名---com.rentedex.apps.timetask.TimeTaskThreadManager

			// Example: "com.a.b.Foo" gives "Foo". A name with no dot is kept whole, because
			// lastIndexOf returns -1.
			String simpleClassName = className.substring(className.lastIndexOf(".")+ 1); // 类名---TimeTaskThreadManager

			if (getType() == 3) {// 按类名输出
				outPutTagFile = simpleClassName;
			} else {
				Category parentPogger = Logger.getLogger(logName).getParent();// 获取父的logger,在配置文件中配置的
				String parentLogName = null != parentPogger ? parentPogger.getName() : logName; // 输出名称---com.rentedex.apps.timetask

				// Example: parent "com.a" and class "com.a.b.c.Foo" give "b.c.Foo". replace
				// removes every occurrence of the parent name, not just the prefix.
				String subPackage = className.replace(parentLogName, "").replaceFirst("\\.", ""); // 实际包路径
																							// ---thread

				String[] packStructure = subPackage.split("\\."); // 包转换成数组
				int structLenth = packStructure.length;
				if (getType() == 1) { // 按第一级级包路径输出
					// For "b.c.Foo", type 1 gives "b" and type 2 gives "c". A single
					// segment gives null, which falls back to the configured file.
					outPutTagFile = structLenth > 1 ? packStructure[0] : null;
				} else { // 按最后一级子包路径输出
					outPutTagFile = structLenth > 1 ? packStructure[structLenth - 2] : null;
				}
			}
		}

		// With no tag, the configured file path itself is used as the pattern. MessageFormat
		// treats quotes and braces in either path as syntax.
		MessageFormat formatter = new MessageFormat(null == outPutTagFile ? getFile() : getOutFileName());
		apendLog(formatter.format(new String[] { outPutTagFile }), event); // 替换文件名中占位符有效的路径
		
	}

}
