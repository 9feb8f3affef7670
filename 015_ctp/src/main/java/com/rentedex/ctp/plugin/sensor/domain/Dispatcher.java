package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.plugin.sensor.daemon.CollectJob;
import com.rentedex.ctp.plugin.sensor.daemon.SentJob;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.Map;

public class Dispatcher {
	private static Dispatcher dispatcher = new Dispatcher();
	public void autoDispatch(){
		this.startCollectTask();
		this.startSendTask();
	}
	private void startSendTask() {
		for(Map.Entry<String,Map<String,SensorIntf>> entryCollect:Task.getInstance().getSendMap().entrySet()){
			new SentJob(entryCollect.getKey()).start();
		}
	}
		
	private void startCollectTask() {
		for(Map.Entry<String,Map<String,SensorIntf>> entryCollect:Task.getInstance().getCollectMap().entrySet()){
			new CollectJob(entryCollect).start();
		}
	}
	public static Dispatcher getInstance() {
		return dispatcher;
	}
	public static void setDispatcher(Dispatcher dispatcher) {
		Dispatcher.dispatcher = dispatcher;
	}

}
