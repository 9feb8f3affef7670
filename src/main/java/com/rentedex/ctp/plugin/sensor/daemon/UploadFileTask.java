package com.rentedex.ctp.plugin.sensor.daemon;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.plugin.sysStatusSensor.LogSensor;
import com.rentedex.ctp.util.Datetimes;

import java.util.Calendar;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 上传日志文件的job类
 */
public class UploadFileTask implements QuartzJob{
    public void execute(Map<String, String> param) {
        LogSensor logSensor = (LogSensor) AppContext.getBean("logSensor");
        String logDateStr = null;

        if (param == null || param.get("logDateStr") == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            logDateStr = Datetimes.format(c.getTime(), "yyyy-MM-dd");
        } else {
            logDateStr = param.get("logDateStr"); // 日期格式为 2016-01-02
        }

        if (logSensor != null && StringUtils.isNotBlank(logDateStr)) {
            logSensor.uploadLog(logDateStr);
        }
    }
}
