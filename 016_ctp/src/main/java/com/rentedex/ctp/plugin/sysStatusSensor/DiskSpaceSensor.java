/*
 * Reports total disk space as a JSON string through the SensorIntf contract: response() serialises
 * whatever SysStatusUtils.getDiskSpaceTotal() returns via JSONUtil, while id, version and the "kv"
 * content type are fixed.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * 监控 硬盘空间使用情况
 */
public class DiskSpaceSensor implements SensorIntf {

	/**
	 * Both intervals start at -1 and are replaced as-is by the setters, with no range check.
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
		return JSONUtil.toJSONString(SysStatusUtils.getDiskSpaceTotal());
	}

	@Override
	public String getId() {
		return "diskSpaceSensor";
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
