/*
 * Sensor that returns SysStatusUtils.status() as a JSON string, under the id sysStatusSensor,
 * version v1.0, content type kv. The collect interval starts at 3 and the send interval at 60;
 * both have setters.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sensor.manager.SysStatusUtils;
import com.rentedex.ctp.util.json.JSONUtil;

public class SysStatusSensor implements SensorIntf {
    private int cv = 3;

    private int sv = 60;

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
	return JSONUtil.toJSONString(SysStatusUtils.status());
    }

    public String getId() {
	return "sysStatusSensor";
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
