package com.rentedex.ctp.portal.weather.quartz;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时刷新天气数据（WeatherAreaInfoManager.initWeatherData）的任务。
 */
public class WeatherJob extends TimerTask {

    private static final Log log = LogFactory.getLog(WeatherJob.class);

    @Override
    public void run() {
        try {
            WeatherAreaInfoManager manager = (WeatherAreaInfoManager) AppContext.getBean("weatherAreaInfoManager");
            if (manager != null) {
                manager.initWeatherData();
            }
        } catch (Exception e) {
            log.error("刷新天气数据出错", e);
        }
    }
}
