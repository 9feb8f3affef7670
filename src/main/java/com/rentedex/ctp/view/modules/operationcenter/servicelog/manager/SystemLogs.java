package com.rentedex.ctp.view.modules.operationcenter.servicelog.manager;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * Log query conditions: the log type and the start and end times, all kept as strings.
 */
public class SystemLogs extends BasePO implements Serializable {
	private static final long serialVersionUID = -5115297649837563749L;
	/**
	 * 日志类型
	 */
	private String logstype;
	/**
	 * 开始时间
	 */
	private String startime;
	/**
	 * 结束时间
	 */
	private String overtime;
	
	/**
	 * @param logstype the logstype to set
	 */
	public void setLogstype(String logstype) {
		this.logstype = logstype;
	}
	/**
	 * @return the logstype
	 */
	public String getLogstype() {
		return logstype;
	}
	/**
	 * @param startime the startime to set
	 */
	public void setStartime(String startime) {
		this.startime = startime;
	}
	/**
	 * @return the startime
	 */
	public String getStartime() {
		return startime;
	}
	/**
	 * @param overtime the overtime to set
	 */
	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}
	/**
	 * @return the overtime
	 */
	public String getOvertime() {
		return overtime;
	}

}
