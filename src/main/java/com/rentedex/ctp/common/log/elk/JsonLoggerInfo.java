/*
 * One JSON log record, serialized by Jackson through its getters. Host name and IP are looked up
 * once per JVM. Thread name, thread id and timestamp are taken when the record is constructed, so
 * it must be built on the logging thread.
 */
package com.rentedex.ctp.common.log.elk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonLoggerInfo {

    private static Log log = LogFactory.getLog(JsonLoggerInfo.class);
    
    private static String hostName;
    private static String hostIp;
    
    static {
        // Each address byte is masked to 0-255 and joined with dots: a byte of -64 gives 192. If
        // the lookup fails, both host fields stay null.
        try {
            InetAddress inet = InetAddress.getLocalHost();
            hostName = inet.getHostName();
            byte[] bs = inet.getAddress();
            String ip = "";
            for (int i = 0; i < bs.length; i++) {
                if (i > 0)
                    ip += ".";
                ip += (bs[i] & 0xFF);
            }
            hostIp = ip;
        }catch(Exception e){}
    }
    
    private String message;
    private String level;
    private String loggerName;
    private String threadName;
    private String threadId;
    private String tenantId;
    private String module;
    private String env;
    private String logDate;
    
    public JsonLoggerInfo(String tenantId, String message, String level, 
            String loggerName, String env, String module){
        this.tenantId = tenantId;
        this.message = message;
        this.level = level;
        this.loggerName = loggerName;
        this.threadName = Thread.currentThread().getName();
        this.threadId = String.valueOf(Thread.currentThread().getId());
        this.module = module;
        this.env = env==null?"product":env;
        // A new SimpleDateFormat per record, because instances are not thread-safe. The time is
        // the construction time in the default time zone, not a time taken from the log event.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	this.logDate= df.format(new Date());
    }

    public String getMessage() {
        return message;
    }

    public String getLevel() {
        return level;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getTenantId() {
        return tenantId;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public String getHostIp() {
        return hostIp;
    }

    public String getModule() {
        return module;
    }
    
    public String getEnv() {
        return env;
    }

    /**
	 * @return the logDate
	 */
	public String getLogDate() {
		return logDate;
	}

	/**
	 * Jackson maps the getters to keys message, level, threadName, threadId, loggerName, tenantId,
	 * hostName, hostIp, module, env and logDate. If serialization fails, the error is logged and
	 * null is returned.
	 */
	@Override
    public String toString() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return null;
    }
}
