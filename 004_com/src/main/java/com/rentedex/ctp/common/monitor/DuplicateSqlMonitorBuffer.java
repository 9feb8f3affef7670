/*
 * Singleton buffer that groups SQL statements under a key and counts how often each identical
 * statement is added. Building the single instance first points the "sqlmonitor" appender of the
 * "monitor.sql" logger at a new timestamped file. MonitorBufferPool hands out this instance for
 * the duplicate-SQL buffer type.
 */
package com.rentedex.ctp.common.monitor;

import com.rentedex.ctp.common.log.RollingDailyFileAppender;
import com.rentedex.ctp.util.UUIDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DuplicateSqlMonitorBuffer implements MonitorBuffer {
	public static String BufferType_DuplicateSQL="Monitor_DuplicateSQL";
	
	/**
	 * Maps each key to the statements seen under it, one entry per distinct SQL text.
	 */
	private Map<String, List<DuplicateSqlInfo>> buffer = new ConcurrentHashMap<String, List<DuplicateSqlInfo>>();
	private static DuplicateSqlMonitorBuffer instance = new DuplicateSqlMonitorBuffer();
	public static DuplicateSqlMonitorBuffer getInstnace(){
		return instance;
	}
	private DuplicateSqlMonitorBuffer(){
		RollingDailyFileAppender rollingDailyFileAppender = (RollingDailyFileAppender)Logger.getLogger("monitor.sql").getAppender("sqlmonitor");
		String tmpFileName="";
		try {
			tmpFileName=rollingDailyFileAppender.getFile();
			// Drops the last four characters of the current name and adds "_", the current
			// date-time and ".log", e.g. "sql.log" becomes "sql_<datetime>.log"; the file under
			// the old name is then deleted.
			rollingDailyFileAppender.setFile(tmpFileName.substring(0, tmpFileName.length()-4)+"_"+UUIDGenerator.currentDateTime()+".log", true, false, rollingDailyFileAppender.getBufferSize());
			File file = new File(tmpFileName);
			if(file.exists()){
				file.delete();
			}
		} catch (IOException e) {
			System.out.println("切换日志文件时发生错误"+e);
		}
		
	}

	@Override
	public String getBufferType() {
		return BufferType_DuplicateSQL;
	}

	@Override
	public synchronized int addBuffer(String key, String ...value) {
		List<DuplicateSqlInfo> dsList=buffer.get(key);
		if(dsList!=null){
			for(DuplicateSqlInfo sqlInfo:dsList){
				// The length test is a cheap prefilter; the texts match only when compareTo also
				// returns 0.
				if(sqlInfo.getSqlInfo().length()==value[0].length()&&sqlInfo.getSqlInfo().compareTo(value[0])==0){
					sqlInfo.setDuplicateNumber(sqlInfo.getDuplicateNumber()+1);
					return -1;
				}
			}
			dsList.add(new DuplicateSqlInfo(value[0], value[1]));
		}else{
			dsList=new ArrayList<DuplicateSqlInfo>();
			dsList.add(new DuplicateSqlInfo(value[0], value[1]));
			buffer.put(key, dsList);
		}
		return dsList.size();
	}

	@Override
	public List<DuplicateSqlInfo> getBuffer(String key) {
		return buffer.get(key);
	}

}
