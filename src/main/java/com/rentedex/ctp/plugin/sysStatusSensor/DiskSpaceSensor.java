/*
 * Sensor that returns SysStatusUtils.getDiskSpaceTotal() as a JSON string under the id
 * diskSpaceSensor, version v1.0, content type kv. Its collect and send intervals both start at 30
 * and have setters.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

public class DiskSpaceSensor implements SensorIntf {

    private int cv = 30;

    private int sv = 30;

    public int collectInterval() {
	return cv;
    }

    public void setCollectInterval(int cv) {
	this.cv = cv;
    }

    public int sendInterval() {
	return sv;
    }

    public String response() {
	return JSONUtil.toJSONString(SysStatusUtils.getDiskSpaceTotal());
    }

    public String getId() {
	return "diskSpaceSensor";
    }

    public String getVersion() {
	return "v1.0";
    }

    public String getContentType() {
	return "kv";
    }

    public void setSendInterval(int i) {
	this.sv = i;
    }

}
