/*
 * Reports disk space from SysStatusUtils.getDiskSpace() as JSON, unlike DiskSpaceSensor, which
 * calls getDiskSpaceTotal(); id, version and "kv" content type are constants.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

public class DiskSpaceSensorCurrent implements SensorIntf {

	/**
	 * Collect and send intervals both default to 300 and can be overwritten through the setters
	 * without validation.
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
		return JSONUtil.toJSONString(SysStatusUtils.getDiskSpace());
	}

	@Override
	public String getId() {
		return "diskSpaceSensorCurrent";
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
