/*
 * Returns SysStatusUtils.status() serialised by JSONUtil as its response, with constant id,
 * version and "kv" content type for the sensor manager.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

public class SysStatusSensor implements SensorIntf{

	/**
	 * Both intervals default to 300, the same as DiskSpaceSensorCurrent, and the setters overwrite
	 * them unchecked.
	 */
	private int cv = 300;
	private int sv = 300;
	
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
		return JSONUtil.toJSONString(SysStatusUtils.status());
	}

	@Override
	public String getId() {
		return "sysStatusSensor";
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
