/*
 * Records, per user id, the time a process template load started, in one static concurrent map
 * shared by all threads, so later checks can tell whether the two-minute limit has passed. Callers
 * put the start time first, then poll isTimeout, and remove the entry when done, since entries
 * otherwise stay.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 在此记录加载流程模板开始时间，用于判断是否超时
 * key:userId;value:startTime
 */
public class NodeReplaceControlUtil {
	private final static Log logger = CtpLogFactory.getLog(NodeReplaceControlUtil.class);
	@SuppressWarnings("unchecked")
	private static Map<Long,Long> invokeControlMap = new ConcurrentHashMap<Long,Long>();
	// 超时时间2分钟
	private static final long timeout = 1000 * 60 * 2;
	
	/**
	 * 记录开始时间
	 */
	public static void putInvokeControlMap(Long userId, Long invokeTime){
		invokeControlMap.put(userId, invokeTime);
	}

	public static Long getInvokeControlMap(Long userId){
		return invokeControlMap.get(userId);
	}
	
	/**
	 * 去除掉map中的记录
	 */
	public static void removeInvokeControlMap(Long userId){
		invokeControlMap.remove(userId);
	}
	
	/**
	 * 判断当前任务是否已超时
	 */
	public static boolean isTimeout(Long userId){
		Long myStartTime = invokeControlMap.get(userId);
		Long systemTime = System.currentTimeMillis();
		// A user with no recorded start is never timed out; e.g. start 1000 and now 121000 give
		// 120000 ms, exactly the limit, so the result is true.
		if(null != myStartTime && systemTime - myStartTime >= timeout){
			logger.info("流程模板查找超时了"+userId);
			return true;
		}
		return false;
	}
}
