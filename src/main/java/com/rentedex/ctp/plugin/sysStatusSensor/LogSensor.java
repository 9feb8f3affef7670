/*
 * Finds one day's log directory under SystemEnvironment's logs folder, groups its files by name
 * prefix, adds matching files from a sibling "logs" folder, then zips and uploads each group by
 * FTP. checkUpload only tests whether the date can be served and returns a message or null;
 * uploadLog repeats the same lookup before packaging. Today's logs are read from the logs root
 * itself, past days from a subfolder named by the date. getZipLogDir builds the underscore-joined
 * name that also becomes the FTP directory path.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.util.stream.Collectors;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.monitor.ftp.FtpClientUtil;
import com.rentedex.ctp.plugin.sensor.domain.Mailer;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogSensor {
	private static Log logger = LogFactory.getLog(LogSensor.class);
	/**
	 * Version token placed into every archive name by getZipLogDir.
	 */
	private String v = "V001";
	

	/**
	 * 验证是否可以上传日志
	 * @param logDateStr
	 * @return
	 */
	public String checkUpload(String logDateStr){
		String logDir = SystemEnvironment.getLogsFolder();
		File logRootDir = new File(logDir);
		File[] logDateDirArray = logRootDir.listFiles();
		//匹配日志目录
		String matchedDirName = null;
		// A directory counts only if its name equals logDateStr exactly, so "2012-1-1" does not
		// match a folder "2012-01-01".
		for(File file:logDateDirArray){
			if(file.isDirectory()){
				String dirName = file.getName();
				//如果日志Y-M-d命名目录与需要发送的日志时间相匹配
				if(dirName.equals(logDateStr)){
					matchedDirName = dirName;
				}
			}
		}
		//判断是否为today目录
		String todayStr = Datetimes.format(new Date(), "yyyy-MM-dd");
		// Today's date is accepted even without a dated subfolder, because uploadLog packages
		// today's logs straight from the root folder.
		if(todayStr.equals(logDateStr)){
			//匹配到的日志目录为today当前目录
			matchedDirName = todayStr;
		}
		//判断是否找到对应的日志目录
		if(matchedDirName == null){
			return "Sorry,Can't find log files you want.Please check!";
		}
		// null tells the caller upload may proceed; any non-null value is the user-facing message.
		return null;
	}
	/**
	 * 上传日志到主动发送至ftp服务器
	 * @param logDateStr 传过来的Y-M-d日期字符串来确定是哪天的日志
	 */
	public void uploadLog(String logDateStr) {
		String logDir = SystemEnvironment.getLogsFolder();
		File logRootDir = new File(logDir);
		File[] logDateDirArray = logRootDir.listFiles();
		//匹配日志目录
		String matchedDirName = null;
		for(File file:logDateDirArray){
			if(file.isDirectory()){
				String dirName = file.getName();
				//如果日志Y-M-d命名目录与需要发送的日志时间相匹配
				if(dirName.equals(logDateStr)){
					matchedDirName = dirName;
				}
			}
		}
		//判断是否为today目录
		String todayStr = Datetimes.format(new Date(), "yyyy-MM-dd");
		if(todayStr.equals(logDateStr)){
			//匹配到的日志目录为today当前目录
			matchedDirName = todayStr;
		}
		//判断是否找到对应的日志目录
		if(matchedDirName == null){
			// Nothing is packaged or uploaded when the date has no folder and is not today.
			logger.error("没有找到对应的日志文件目录:"+logDateStr);
			return;
		}
		//取得当前需要打包的匹配所有的日志文件目录
		File matchedDateLogDir = null;
		//区分当前需要打包的目录是否是当天的日志目录
		if(todayStr.equals(logDateStr)){
			//匹配当前日志
			matchedDateLogDir = logRootDir;
		}else{
			// Past days are read from the subfolder named after the date.
			matchedDateLogDir = new File(logRootDir,matchedDirName);
		}
		File[] logsArray = matchedDateLogDir.listFiles();
		//按日志类型分组的日志文件列表
		Map<String,List<File>> logTypeMap = new HashMap<String,List<File>>();
		for(File logFile:logsArray){
			if(logFile.isFile()){
				String logFileName = logFile.getName();
				//取得日志文件前缀
				String[] logFileNameArray = logFileName.split(".log");
				if(logFileNameArray.length>=1){
					String logType = logFileNameArray[0];
					// Files with the same prefix collect in one list, so "app.log" and "app.log.1"
					// are zipped together.
					if(!logTypeMap.keySet().contains(logType)){
						List<File> fileList = new ArrayList<File>();
						fileList.add(logFile);
						logTypeMap.put(logType, fileList);
					}else{
						logTypeMap.get(logType).add(logFile);
					}
				}
			}
		}
		//取得当前jvm下的webServer日志目录
		File webServerRoot = logRootDir.getParentFile();
		File tomcatLogDir = new File(webServerRoot,"logs");
		if(tomcatLogDir.exists() && tomcatLogDir.isDirectory()){
			File[] tomcatLogFiles = tomcatLogDir.listFiles();
			for(File tomcatLogFile:tomcatLogFiles){
				//匹配的文件名后缀
				String matchedFileName = "";
				//tomcat匹配到文件
				File matchedLogFile = null;
				if(tomcatLogFile.isFile()){
					//如果在tomcat日志文件目录下取得的是文件
					//取得日志文件名
					String tomcatLogFileName = tomcatLogFile.getName();
					String[] longNameArray = tomcatLogFileName.split("\\.");
					//不带日期后缀的日志文件
					if(longNameArray.length == 2){
						matchedLogFile = tomcatLogFile;
					}
					//当天日志文件名后缀
					matchedFileName ="."+logDateStr+".log";
					//规则为 ...Y-M-d.log
					if(tomcatLogFileName.endsWith(matchedFileName)){
						matchedLogFile =tomcatLogFile;
					}
					//将匹配到的tomcat日志文件放到同一个tomcatLog组里
					if(matchedLogFile != null){
						if(!logTypeMap.keySet().contains("tomcatLog")){
							List<File> fileList = new ArrayList<File>();
							fileList.add(matchedLogFile);
							logTypeMap.put("tomcatLog", fileList);
						}else{
							logTypeMap.get("tomcatLog").add(matchedLogFile);
						}				
					}
				}
			}
		}
		//按日志类型逐组压缩并上传
		Set<String> logTypeSet = logTypeMap.keySet();
		for(String logType:logTypeSet){
			List<File> logFilesList = logTypeMap.get(logType);
			//定义压缩后的文件名
			String zipFileName =logType+".log."+logDateStr+".zip";
			//定义ftp服务器上的目录名
			String zipLogDir = getZipLogDir(logType, logDateStr);
			//定义在ftp服务器上文件的zip压缩文件命名:log_用户编号_服务器编号_压缩类型_版本_年_月_日
			String zipFileNameOnFtp = zipLogDir+"_"+zipFileName;
			// The archive is written inside the directory being packaged, named with the full
			// underscore prefix so it is unique per group.
			File zipFile = new File(matchedDateLogDir,zipFileNameOnFtp);
			try {
				//压缩文件
				ZipUtil.zip(logFilesList.stream().map(lf -> (CtpAbstractFile) new CtpLocalFile(lf)).collect(Collectors.toList()), new CtpLocalFile(zipFile));
			} catch (Exception e) {
				logger.error(e,e.fillInStackTrace());
				logger.error("压缩文件时出错了");
				// A zip failure ends the whole method, so groups after the failing one are not
				// uploaded.
				return;
			}
			//在ftp服务器上存放日志zip的目录
			String ftpZipLogDir = zipLogDir.replaceAll("_", "/");
			// Upload errors are only logged and the finally block deletes the local archive either
			// way, so the loop moves on to the next group.
			try {
				//上传日志
				FtpClientUtil.uploadFileToServer(ftpZipLogDir+"/"+zipFileNameOnFtp, zipFile);
			} catch (Exception e) {
				logger.error(e,e.fillInStackTrace());
			}finally{
				//删除压缩文件
				zipFile.delete();
			}
		}

	}

	/**
	 * 生成压缩文件的命名
	 * @param logType
	 * @param logDateStr
	 * @return
	 */
	private String getZipLogDir(String logType,String logDateStr){	
		//logDate example 2012-1-1 or 2012-12-11
		String[] dateStrArray = logDateStr.split("-");
		//定义在ftp服务器上文件的zip压缩文件命名:log_用户编号_服务器编号_压缩类型_版本_年_月_日
		String yearStr =null;
		String monthStr = null;
		String fullDateStr = null;
		// Only a three-part date fills the fields, e.g. "2012-12-11" gives year "2012", month "12"
		// and "20121211"; otherwise they stay null and StringBuffer.append writes the text "null".
		if(dateStrArray.length == 3){
			//取出年,月,日
			fullDateStr = logDateStr.replaceAll("-", "");
			yearStr = dateStrArray[0];
			monthStr = dateStrArray[1];
		}
		StringBuffer buffer = new StringBuffer("log");
		// Customer and server numbers come from getOid and getSs1 of a fresh Mailer, appended as
		// returned.
		Mailer mailer = new Mailer();
		//用户标识
		String customerNo = mailer.getOid();
		buffer.append("_").append(customerNo);
		//服务器编号
		String serverNo = mailer.getSs1();
		buffer.append("_").append(serverNo);
		//压缩日志类型
		buffer.append("_").append(logType);
		//版本号
		buffer.append("_").append(v);
		buffer.append("_").append(yearStr);
		buffer.append("_").append(monthStr);
		buffer.append("_").append(fullDateStr);
		// Example result: log_<oid>_<ss1>_app_V001_2012_12_20121211, which uploadLog uses both as
		// archive prefix and, with slashes, as FTP directory.
		return new String(buffer);
	}

	
}
