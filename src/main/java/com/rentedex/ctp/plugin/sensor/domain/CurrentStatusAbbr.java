package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CurrentStatusAbbr {
	private List<ThreadCurrent> threadsCt;
	private int threadCount;
	private int peakThreadCount;
	private int daemonThreadCount;
	private long totalStartedThreadCount;
	private long onlineUsersCount4PC = 0;// 当前在线人数
	private long onlineUsersCount4M1 = 0;// 当前在线人数
	private long onlineUsersCount4PCPeak = 0;// 在线峰值
	private long onlineUsersCount4M1Peak = 0;// 在线峰值
	
	private List<Map<String, String>> memGen = null;
	private List<Map<String, String>> gcInfo = null;
	private List<Map<String, String>> dbInfo = null;
	private long freePhysicalMemorySize = 0;
	private long freeSwapSpaceSize = 0;
	private long processCpuTime = 0;

	private long runTime = 0;
	private long sessionCount = 0;
	
	
	public List<Map<String, String>> getD_1() {
		return dbInfo;
	}

	public void setDbInfo(List<Map<String, String>> dbInfo) {
		this.dbInfo = dbInfo;
	}

	public List<Map<String, String>> getJ13() {
		return gcInfo;
	}

	public void setGcInfo(List<Map<String, String>> gcInfo) {
		this.gcInfo = gcInfo;
	}

	public List<Map<String, String>> getJ_1() {
		return memGen;
	}

	public void setMemGen(List<Map<String, String>> memGen) {
		this.memGen = memGen;
	}

	public int getT1() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getT3() {
		return peakThreadCount;
	}

	public void setPeakThreadCount(int peakThreadCount) {
		this.peakThreadCount = peakThreadCount;
	}

	public int getT2() {
		return daemonThreadCount;
	}

	public void setDaemonThreadCount(int daemonThreadCount) {
		this.daemonThreadCount = daemonThreadCount;
	}

	public long getT4() {
		return totalStartedThreadCount;
	}

	public void setTotalStartedThreadCount(long totalStartedThreadCount) {
		this.totalStartedThreadCount = totalStartedThreadCount;
	}

	public long getS3() {
		return processCpuTime;
	}

	public long getS1() {
		return freePhysicalMemorySize;
	}

	public void setFreePhysicalMemorySize(long freePhysicalMemorySize) {
		this.freePhysicalMemorySize = freePhysicalMemorySize;
	}

	public long getS2() {
		return freeSwapSpaceSize;
	}

	public void setFreeSwapSpaceSize(long freeSwapSpaceSize) {
		this.freeSwapSpaceSize = freeSwapSpaceSize;
	}

	public void setProcessCpuTime(long processCpuTime) {
		this.processCpuTime = processCpuTime;
	}

	public String getCt() {
		return Datetimes.formatDatetime(new Date());
	}

	public long getW1() {
		return onlineUsersCount4PC;
	}

	public void setOnlineUsersCount4PC(long onlineUsersCount4PC) {
		this.onlineUsersCount4PC = onlineUsersCount4PC;
	}

	public long getW3() {
		return onlineUsersCount4M1;
	}

	public void setOnlineUsersCount4M1(long onlineUsersCount4M1) {
		this.onlineUsersCount4M1 = onlineUsersCount4M1;
	}

	public List<ThreadCurrent> getT_5() {
		return threadsCt;
	}

	public void setThreadsCt(List<ThreadCurrent> currentThreadCount4Http) {
		this.threadsCt = currentThreadCount4Http;
	}

	public long getW2() {
		return onlineUsersCount4PCPeak;
	}

	public void setOnlineUsersCount4PCPeak(long onlineUsersCount4PCPeak) {
		this.onlineUsersCount4PCPeak = onlineUsersCount4PCPeak;
	}

	public long getW4() {
		return onlineUsersCount4M1Peak;
	}

	public void setOnlineUsersCount4M1Peak(long onlineUsersCount4M1Peak) {
		this.onlineUsersCount4M1Peak = onlineUsersCount4M1Peak;
	}

	public long getS4() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public long getW10() {
		return sessionCount;
	}

	public void setSessionCount(long sessionCount) {
		this.sessionCount = sessionCount;
	}
}
