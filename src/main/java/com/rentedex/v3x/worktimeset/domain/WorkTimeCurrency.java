package com.rentedex.v3x.worktimeset.domain;

/**
 * 通用工作时间设置：上午上班时间，形如 "09:00"。
 */
public class WorkTimeCurrency {

	private String amWorkTimeBeginTime;

	public String getAmWorkTimeBeginTime() {
		return amWorkTimeBeginTime;
	}

	public void setAmWorkTimeBeginTime(String amWorkTimeBeginTime) {
		this.amWorkTimeBeginTime = amWorkTimeBeginTime;
	}
}
