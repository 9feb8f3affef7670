package com.rentedex.ctp.plugin.sensor.domain;

/**
 * 监控端发来的控制指令（JSON）：sn 传感器编号；it 调整哪个间隔（c 采集、s 发送、b 两者）；
 * cv 新的采集间隔；sv 新的发送间隔。由 Task.execute 执行。
 */
public class Command {
	private String sn;
	private String it;
	private String cv;
	private String sv;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIt() {
		return it;
	}

	public void setIt(String it) {
		this.it = it;
	}

	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}
}
