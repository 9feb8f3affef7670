package com.rentedex.ctp.plugin.sensor.daemon;

import com.rentedex.ctp.plugin.sensor.domain.MessageQueue;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.LinkedList;
import java.util.Map;

public class CollectJob extends Thread {
	private Map.Entry<String, Map<String, SensorIntf>> entrys = null;

	public CollectJob(Map.Entry<String, Map<String, SensorIntf>> entry) {
		this.entrys = entry;
		super.setName("sensor-collect-" + this.entrys.getKey());
	}

	public void run() {
		SensorIntf sensor = null;
		long interval = 5;
		String sInterval = null;
		while (true) {		
			interval =  Long.parseLong(
						entrys.getKey());
			for (Map.Entry<String, SensorIntf> entry : entrys.getValue().entrySet()) {
				sensor = entry.getValue();
				sInterval = String.valueOf(sensor.sendInterval());
                LinkedList<String[]>  q = MessageQueue.getInstance().getIntervalQ(sInterval);
                if(q.size()<1000){
                	q.add(new String[]{sensor.getId(),sensor.getVersion(),sensor.getContentType(),sensor.response()});
                }else{
                	// queue is full: slow down collection
                	interval +=2;
                }

			}

			try {
				sleep(interval*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
