package com.rentedex.ctp.plugin.sensor.domain;

/**
 * 一个线程池当前的线程数：名称、忙碌线程数（bz）、当前线程数（ct）。
 */
public class ThreadCurrent {
	private String name;
	private String bz;
	private String ct;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}
}
