/*
 * Singleton registry that creates monitor buffers on first request by type key and caches them for
 * later calls.
 */
package com.rentedex.ctp.common.monitor;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorBufferPool {
	
	private ConcurrentHashMap<String,MonitorBuffer> pool = new ConcurrentHashMap<String,MonitorBuffer>();
	private static MonitorBufferPool instance=new MonitorBufferPool();
	public static MonitorBufferPool getInstance(){
		return instance;
	}
	private MonitorBufferPool(){
		
	}
	/**
	 * Only the duplicate-SQL type is recognised; any other key returns null on every call and is
	 * never stored.
	 */
	public MonitorBuffer getMonitorBuffer(String key){
		MonitorBuffer buf=pool.get(key);
		if(buf==null){
			if(key.compareTo(DuplicateSqlMonitorBuffer.BufferType_DuplicateSQL)==0){
				buf=DuplicateSqlMonitorBuffer.getInstnace();
			}
			
			// ConcurrentHashMap does not accept null values
			if(buf!=null){
				pool.put(key, buf);
			}
		}
		return buf;
	}
}
