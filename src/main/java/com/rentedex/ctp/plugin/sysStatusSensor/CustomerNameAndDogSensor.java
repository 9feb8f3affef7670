/*
 * Serialises SysStatusUtils.getCustomerNameAndDogNo() to JSON as its response and exposes a fixed
 * id, version and "kv" content type through SensorIntf.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

public class CustomerNameAndDogSensor implements SensorIntf{
	/**
	 * Defaults of 1800 for both intervals are the largest among these sensors; setCollectInterval
	 * and setSendInterval replace them unchecked.
	 */
	private int cv = 1800;
	private int sv = 1800;
	
	@Override
	public int collectInterval() {
		
		return cv;
	}

	@Override
	public int sendInterval() {
		return sv;
	}

	@Override
	public String response() {
		return JSONUtil.toJSONString(SysStatusUtils.getCustomerNameAndDogNo());
	}

	@Override
	public String getId() {
		return "customerNameAndDogSensor";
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
	public void setCollectInterval(int cv) {
		this.cv = cv;
	}

	@Override
	public void setSendInterval(int sv) {
		this.sv = sv;
	}

}
