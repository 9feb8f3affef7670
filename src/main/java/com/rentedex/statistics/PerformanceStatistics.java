/*
 * Records, for each thread name, the ordered list of operations reported while recording is on,
 * plus a count per operation type. Recording starts with start() and turns itself off 60 seconds
 * after the first entry, or earlier on stop(). The maps use insertion order, so threads and types
 * appear in the order first seen.
 */
package com.rentedex.statistics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PerformanceStatistics {	
	private static Map<String, List<ExecuteDescription>> executionMap = new LinkedHashMap<String, List<ExecuteDescription>>();
	private static Map<String, Map<Integer, Integer>> executionStatisticsMap = new LinkedHashMap<String, Map<Integer, Integer>>();
	private static boolean running = false;
	private static final long MAX_STATISTICS_TIME_MILLIS = 60000;
	private static long startTimeMillis;
	
	/**
	 * Suggested opType values; addExecution accepts any int.
	 */
	public static final int METHOD = 0;
	public static final int TRANSACTION = 1;
	public static final int SQL = 2;
	
	public synchronized static void clear() {
		executionMap.clear();
		executionStatisticsMap.clear();
	}
	
	public synchronized static void start() {
		running = true;
	}
	
	public synchronized static void stop() {
		running = false;
	}
	
	public static Map<String, List<ExecuteDescription>> getExecutionMap() {
		return executionMap;
	}

	public static Map<String, Map<Integer, Integer>> getExecutionStatisticsMap() {
		return executionStatisticsMap;
	}

	public synchronized static void addExecution(String threadName, int opType, Object message) {
		if(!running) {
			return;
		}
		// The window opens at the first entry into an empty map, so only clear() before start()
		// gives a fresh 60 seconds; otherwise the window still counts from the earlier run's first
		// entry.
		if(executionMap.size() == 0) {
			startTimeMillis = System.currentTimeMillis();
		}
		else if(System.currentTimeMillis() - startTimeMillis > MAX_STATISTICS_TIME_MILLIS) {
			// Once the window has passed, recording stops and this entry is dropped; start() must
			// be called again to resume.
			running = false;
			return;
		}
		
		if(!executionMap.containsKey(threadName)) {
			executionMap.put(threadName, new ArrayList<ExecuteDescription>());
			executionStatisticsMap.put(threadName, new LinkedHashMap<Integer, Integer>());
		}
		
		// The message is stored as its toString() text, so it must not be null.
		executionMap.get(threadName).add(new ExecuteDescription(opType, message.toString()));
		
		Map<Integer, Integer> statisticsMap = executionStatisticsMap.get(threadName);
		Integer count = statisticsMap.get(opType);
		if(count == null) {
			statisticsMap.put(opType, 1);
		}
		else {
			// The count for a type starts at 1 on first sight and then goes up by one per call.
			statisticsMap.put(opType, ++count);
		}
	}

	public static class ExecuteDescription {
		private int opType;
		private String description;
		public ExecuteDescription(int opType, String description) {
			this.opType = opType;
			this.description = description;
		}
		public int getOpType() {
			return opType;
		}
		public String getDescription() {
			return description;
		}
		
	}
}
