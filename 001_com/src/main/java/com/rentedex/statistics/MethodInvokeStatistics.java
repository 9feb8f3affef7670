/*
 * Times method calls per thread and totals the results per method name across all threads.
 * startMethodInvoke stores a start timestamp in the calling thread's own map, and
 * finishMethodInvoke takes it back out, computes the elapsed milliseconds and folds them into one
 * shared MethodInvokeInfo per name. The two calls must be paired on the same thread with the same
 * name. The two getters take a snapshot of all infos, sorted in descending order by longest call
 * or by call count.
 */
package com.rentedex.statistics;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MethodInvokeStatistics {
	private static final Map<String, MethodInvokeInfo> methodInvokeMap = new ConcurrentHashMap<String, MethodInvokeInfo>();
	private static final Object synObj = new Object(); 
	private static final ThreadLocal<Map<String, Long>> methodRquestMap = new ThreadLocal<Map<String, Long>>();
	
	public static void startMethodInvoke(String method) {
		Map<String, Long> requestMap = methodRquestMap.get();
		if(requestMap == null) {
			requestMap = new HashMap<String, Long>();
			methodRquestMap.set(requestMap);
		}
		// A second start for the same name on this thread, before its finish, overwrites the first
		// timestamp, so only the latest start is timed.
		requestMap.put(method, System.currentTimeMillis());
	}
	
	public static void finishMethodInvoke(String method) {
		Map<String, Long> invokeMap = methodRquestMap.get();
		// A finish with no matching start on this thread is ignored.
		if(invokeMap == null || invokeMap.get(method) == null){
			return;
		}
		long startTime = invokeMap.get(method);
		invokeMap.remove(method);
		long timeConsume = System.currentTimeMillis() - startTime;
		
		MethodInvokeInfo invokeInfo;
		// The lock makes the check-then-create atomic, so two threads finishing the same new
		// method cannot each create an info and lose one's count.
		synchronized(synObj) {
			invokeInfo = methodInvokeMap.get(method);
			if(invokeInfo == null) {
				invokeInfo = new MethodInvokeInfo(method);
				methodInvokeMap.put(method, invokeInfo);
			}
		}
		// Done outside the lock because addOneInvoke synchronizes on the info itself.
		invokeInfo.addOneInvoke(startTime, timeConsume);
	}
		
	public static MethodInvokeInfo[] getSortedInvokes() {
		MethodInvokeInfo[] invodeInfos = new MethodInvokeInfo[methodInvokeMap.size()];
		int i = 0;
		for(Map.Entry<String, MethodInvokeInfo> entry : methodInvokeMap.entrySet()) {
			// The map can grow while it is being iterated, so the loop stops once the array sized
			// beforehand is full.
			if(i == invodeInfos.length)
				break;
			invodeInfos[i++] = entry.getValue();
		}
		// If entries were cleared during iteration, the unused tail slots are trimmed off.
		if(i < invodeInfos.length)
			invodeInfos = Arrays.copyOf(invodeInfos, i);
		Arrays.sort(invodeInfos, new Comparator<MethodInvokeInfo>(){

			@Override
			public int compare(MethodInvokeInfo o1, MethodInvokeInfo o2) {
				// Descending order: maxTime 50 against 20 gives -1, so 50 sorts first.
				return o1.getMaxTime() > o2.getMaxTime() ? -1 : o1.getMaxTime() < o2.getMaxTime() ? 1 : 0;
			}
			
		});
		return invodeInfos;
	}
	
	public static MethodInvokeInfo[] getSortedInvokeNums() {
		MethodInvokeInfo[] invodeInfos = new MethodInvokeInfo[methodInvokeMap.size()];
		int i = 0;
		for(Map.Entry<String, MethodInvokeInfo> entry : methodInvokeMap.entrySet()) {
			if(i == invodeInfos.length)
				break;
			invodeInfos[i++] = entry.getValue();
		}
		if(i < invodeInfos.length)
			invodeInfos = Arrays.copyOf(invodeInfos, i);
		Arrays.sort(invodeInfos, new Comparator<MethodInvokeInfo>(){
			@Override
			public int compare(MethodInvokeInfo o1, MethodInvokeInfo o2) {
				return o1.getInvokeNum() > o2.getInvokeNum() ? -1 : o1.getInvokeNum() < o2.getInvokeNum() ? 1 : 0;
			}			
		});
		return invodeInfos;
	}
	
	public static void clear() {
		// Only the shared totals are reset; each thread's pending start times stay.
		methodInvokeMap.clear();
	}
	
	public static void removeThreadLocal() {
		methodRquestMap.remove();
	}
}
