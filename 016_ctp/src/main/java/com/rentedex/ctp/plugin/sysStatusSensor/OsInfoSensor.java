/*
 * Serialises the result of SysStatusUtils.getOsJvmInfo() to JSON on each response() call and
 * exposes fixed id, version and "kv" content type to the sensor manager.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * 监测机器内存 CPU占用情况
 */
public class OsInfoSensor implements SensorIntf {

	/**
	 * Intervals default to -1 like DiskSpaceSensor; the setters store any value given, unchecked.
	 */
	private int cv = -1;
	private int sv = -1;

	@Override
	public int collectInterval() {
		return cv;
	}

	@Override
	public void setCollectInterval(int cv) {
		this.cv = cv;
	}

	@Override
	public int sendInterval() {
		return sv;
	}

	@Override
	public String response() {
		return JSONUtil.toJSONString(SysStatusUtils.getOsJvmInfo());
	}

	@Override
	public String getId() {
		return "osInfoSensor";
	}

	@Override
	public String getVersion() {
		return "v1.0";
	}

	@Override
	public String getContentType() {
		return "kv";
	}

	@Override
	public void setSendInterval(int sv) {
		this.sv = sv;
	}

}
