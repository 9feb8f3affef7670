package com.rentedex.ctp.report.collector.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 在线人数峰值：某日 (recordDate) 某个时间点 (timeQuantum，0~23 时) 的在线峰值 (peakValue)，
 * RptCollectorControlDaoImpl.loadOnlineData 按时间点取其平均。
 */
public class RPTOnlinePeak extends BasePO {

	private static final long serialVersionUID = 1L;

	/** 峰值 */
	private Integer peakValue;
	/** 统计时间点 */
	private Integer timeQuantum;
	/** 记录日期 */
	private Date recordDate;

	public Integer getPeakValue() {
		return peakValue;
	}

	public void setPeakValue(Integer peakValue) {
		this.peakValue = peakValue;
	}

	public Integer getTimeQuantum() {
		return timeQuantum;
	}

	public void setTimeQuantum(Integer timeQuantum) {
		this.timeQuantum = timeQuantum;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}
}
