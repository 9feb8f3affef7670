/*
 * Singleton store that groups SQL statements under a key and counts repeats of identical
 * statements. Class loading builds the single instance. Its constructor points the "sqlmonitor"
 * appender of the "monitor.sql" logger at a new file named with a timestamp, then deletes the old
 * file. getBuffer returns the live list that addBuffer changes.
 */
package com.rentedex.ctp.common.monitor;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.RollingDailyFileAppender;
import com.rentedex.ctp.util.UUIDGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class DuplicateSqlMonitorBuffer implements MonitorBuffer{
    private static final Log logger = LogFactory.getLog(DuplicateSqlMonitorBuffer.class);

    public static String BufferType_DuplicateSQL = "Monitor_DuplicateSQL";
	private Map<String , List<DuplicateSqlInfo>> buffer = new ConcurrentHashMap<String , List<DuplicateSqlInfo>>();

	private static DuplicateSqlMonitorBuffer instance = new DuplicateSqlMonitorBuffer();

	public static DuplicateSqlMonitorBuffer getInstnace(){
		return instance;
	}
	private DuplicateSqlMonitorBuffer() {
	    RollingDailyFileAppender appender = (RollingDailyFileAppender)Logger.getLogger("monitor.sql").getAppender("sqlmonitor");
	    try {
            String fileName = appender.getFile();
            // The last four characters of the current name are dropped and "_" + currentDateTime()
            // + ".log" is added. For example, "sql.log" becomes "sql_<timestamp>.log". This
            // assumes the name ends in ".log".
            appender.setFile(fileName.substring(0, fileName.length()-4)+"_"+UUIDGenerator.currentDateTime()+".log", true, false, appender.getBufferSize());
            // The file at the original path is deleted once logging has moved to the new file.
            CtpLocalFile f = new CtpLocalFile(fileName);
            if(f.exists()) {
                f.delete();
            }
        } catch (IOException e) {
            logger.error("切换日志文件时发生错误"+e);
        }
	}

    @Override
    public String getBufferType() {
        return BufferType_DuplicateSQL;
    }

    @Override
	public synchronized int addBuffer(String key,String... value){
		List<DuplicateSqlInfo> list = buffer.get(key);
		String[] values = value;
		if(list!=null){
			for(DuplicateSqlInfo info : list){
				// Comparing lengths first is a cheap filter; compareTo returning 0 then confirms
				// the texts match.
				if(info.getSqlInfo().length()==values[0].length()&&info.getSqlInfo().compareTo(values[0])==0){
					info.setDuplicateNumber(info.getDuplicateNumber()+1);
					return -1;
				}
			}
			list.add(new DuplicateSqlInfo(values[0], values[1]));
			return list.size();
		}else{
			list = new ArrayList<DuplicateSqlInfo>();
			list.add(new DuplicateSqlInfo(values[0], values[1]));
			buffer.put(key, list);
			return list.size();
		}

	}

	@Override
	public List<DuplicateSqlInfo> getBuffer(String key) {
		return buffer.get(key);
	}
}
