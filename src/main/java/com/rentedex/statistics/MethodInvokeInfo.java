/*
 * Holds the running totals for one method name: call count, summed and longest elapsed time, and
 * the start time of that longest call. Two infos are equal when they have the same method path.
 */
package com.rentedex.statistics;

public class MethodInvokeInfo {
	private String methodPath;
	private int invokeNum = 0;
	private long totalTime = 0;
	private long maxTime = 0;
	private long peakDateTime;
	
	public MethodInvokeInfo(String method) {
		this.methodPath = method;
	}

	public String getMethodPath() {
		return methodPath;
	}

	public int getInvokeNum() {
		return invokeNum;
	}

	public long getTotalTime() {
		return totalTime;
	}
	
	public synchronized void addOneInvoke(long invokeTime, long time) {
		this.totalTime += time;
		this.invokeNum++;
		if(time > this.maxTime) {
			this.maxTime = time;
			// Keeps the start of the slowest call; a tie with the current maximum does not replace
			// it.
			this.peakDateTime = invokeTime;
		}
	}

	public long getMaxTime() {
		return maxTime;
	}

	public long getPeakDateTime() {
		return peakDateTime;
	}
	
	public long getAverageTime() {
		// Integer division, for example totalTime 250 over 3 calls gives 83.
		return invokeNum == 0 ? 0 : totalTime/invokeNum;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof MethodInvokeInfo) {
			return ((MethodInvokeInfo)o).getMethodPath().equals(methodPath);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return methodPath.hashCode();
	}
}
