/*
 * Runs a monitor type's collector once or on a repeating timer and writes each result as JSON to
 * its own log file. realTimeMonitor chooses the mode from period, and every run goes through
 * __doMonitor, which first compares dateLong with the current time. While that check holds, it
 * collects through MonitorFactory, serializes with fastjson and writes under
 * ApmType.monitorFilePath. Once the check fails, it calls TimerHolderPro.destroy instead.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.actuator.common.ApmType;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.MonitorFactory;
import com.rentedex.ctp.actuator.service.MonitorService;
import com.rentedex.ctp.actuator.util.DateTimeUtil;
import com.rentedex.ctp.actuator.util.TimerHolderPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorServiceImpl implements MonitorService {
	Logger log = LoggerFactory.getLogger(MonitorServiceImpl.class);

	@Override
	public int realTimeMonitor(final String monitorType, int period, long dateLong) {
		// Returns 1 when a run or timer was started and -1 when that threw. It returns 0 for
		// periods that are neither -1 nor positive, such as 0 or -5.
		int result = 0;
		try {
			if (period == -1) {/* 仅返回一次 */
				__doMonitor(monitorType, dateLong);
				result = 1;
			} else if (period >= 1) {
				TimerHolderPro.newTimer(new Runnable() {
					@Override
					public void run() {
						__doMonitor(monitorType, dateLong);
					}
				}, 0L, period * 1000L, false, monitorType);
				result = 1;
			}
		} catch (Exception e) {
			// Only the exception message is logged, and the caller sees -1.
			log.error(e.getMessage());
			result = -1;
		}
		return result;
	}

	private void __doMonitor(String monitorType, long dateLong) {
		// The cutoff is checked on every run, so a repeating timer is stopped from inside the run
		// once compareDate no longer holds, without the caller tracking time.
		if (DateTimeUtil.compareDate(dateLong, new Date().getTime())) {
			ServerResponse response = MonitorFactory.realTimeMonitorResult(monitorType);
			String jsonString = JSONObject.toJSONString(response);
			try {
				String path = ApmType.monitorFilePath;
				File mkdir = new File(path);
				if (!mkdir.exists()) {
					mkdir.mkdirs();
				}
				String dateStr = DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss");
				// The file name has second resolution. Two runs of one type within the same second
				// therefore share a name, and the later write replaces the earlier one because the
				// stream opens with append false.
				File file = new File(mkdir, monitorType + "_" + dateStr + ".log");
				// fos stays null if opening the stream throws, which is why close is guarded.
				Writer fos = null;
				try {
					fos = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
					StringBuffer sb = new StringBuffer(jsonString);
					fos.write(sb.toString());
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
			} catch (Exception e) {
				// A failed directory or file write is only logged, and the result of that run is
				// lost.
				log.error(e.getMessage());
			}
		} else {
			/* 停止定时任务 */
			TimerHolderPro.destroy();
		}
	}
}
