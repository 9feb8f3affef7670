package com.rentedex.ctp.plugin.sensor.daemon;

import com.rentedex.ctp.plugin.sensor.domain.MessageQueue;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CollectJob extends Thread {

	private static Log logger = LogFactory.getLog(CollectJob.class);

	private Map.Entry<String, Map<String, SensorIntf>> entrys;
	private boolean runningFalg;

	public boolean isRunningFalg() {
		return runningFalg;
	}

	public void setRunningFalg(boolean runningFalg) {
		this.runningFalg = runningFalg;
	}
	
	public CollectJob(){	}
	
	public CollectJob(boolean runningFalg){
		this.runningFalg = runningFalg;
	}

	public CollectJob(Map.Entry<String, Map<String, SensorIntf>> entry) {
		this.entrys = entry;

		super.setName("sensor-collect-" + entrys.getKey());
	}

	@Override
	public void run() {
		SensorIntf sensor = null;
		long interval = 5;
		String sInterval = null;
		while (isRunningFalg()) {
			
			interval = Long.parseLong(entrys.getKey());
			logger.info("coolect begin:::" + interval);
			for (Map.Entry<String, SensorIntf> entry : entrys.getValue().entrySet()) {
				sensor = entry.getValue();
				sInterval = String.valueOf(sensor.sendInterval());
				LinkedList<String[]> q = MessageQueue.getInstance().getIntervalQ(sInterval);
				if (q.size() < 1000) {// 此处做限制，不允许队列大于1000
					q.add(new String[] { sensor.getId(), sensor.getVersion(),sensor.getContentType(), sensor.response() });
				} else {
					interval = interval + 2;
				}
			}
			try {
				sleep(interval * 1000);
			} catch (InterruptedException e) {
				logger.error(e, e.fillInStackTrace());
			}
		}
	}
}
