/*
 * Starts and stops the sensor background jobs from the interval groups held by Task. autoDispatch
 * first handles sensors whose collect interval is "-1": each one's response is queued under its
 * send interval, and the "-1" send queue is drained at once in batches through
 * SentJob.sentMessage. It then starts one CollectJob per remaining collect group and one SentJob
 * per send group other than "-1", so Task.sortTask must have filled the maps beforehand. stop()
 * turns off every job's running flag and empties both job lists, so a later autoDispatch builds
 * fresh jobs.
 */
package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.plugin.sensor.daemon.CollectJob;
import com.rentedex.ctp.plugin.sensor.daemon.SentJob;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Dispatcher {
	private static Log logger = LogFactory.getLog(Dispatcher.class);
	private static Dispatcher dispatcher = new Dispatcher();
	private Collection<SentJob> sentjobs = new CopyOnWriteArrayList<SentJob>();
	private Collection<CollectJob> collectjobs = new CopyOnWriteArrayList<CollectJob>();


	
	/**
	 * 分派任务，一个任务处理多个传感器
	 */
	public void autoDispatch() {
		//启动收集任务
		logger.info("开启传感器进行信息的收集!");
	
		//采集间隔为-1的传感器立即采集一次并放入发送队列
		for (Map.Entry<String, Map<String, SensorIntf>> entryCollect : Task.getInstance().getCollectMap().entrySet()) {
			String entryKey = entryCollect.getKey();
			// Keys come from String.valueOf of an interval, so they parse as numbers; any
			// non-numeric key would throw NumberFormatException here.
			if(Long.parseLong(entryKey)==-1){
				String sInterval=String.valueOf("-1");
				for (Map.Entry<String, SensorIntf> entry : entryCollect.getValue().entrySet()) {
					SensorIntf sensor = entry.getValue();
					// The message goes to the queue of the sensor's send interval, not its collect
					// interval; only sensors that also send at "-1" are drained below, the rest
					// wait for the SentJob of their interval.
					sInterval = String.valueOf(sensor.sendInterval());
					LinkedList<String[]> q = MessageQueue.getInstance().getIntervalQ(sInterval);
					// Message layout shared with SentJob: id, version, content type, response.
					q.add(new String[]{sensor.getId(), sensor.getVersion(), sensor.getContentType(), sensor.response()});
				}
				
				//如果是-1的话，直接发送，注意，这里传送的是队列，非实时消息
				boolean popped = true;
				// popQ hands back at most 10 messages, so 23 queued messages go out as 10, 10 and
				// 3; an empty batch clears popped and ends the loop.
				while (popped && !MessageQueue.getInstance().getIntervalQ("-1").isEmpty()) {
					popped = false;
					for (String[] ma : MessageQueue.getInstance().popQ("-1")) {
						popped = true;
						new SentJob().sentMessage(ma);
					}
				}
			}			
		}
		//启动所有的collect任务
		startCollectTask();
		//启动发送任务
		startSendTask();
	}

	/**
	 * 停止主任务及其子任务
	 */
	public void stop() {
		logger.info("关闭监控类传感器");
		for (SentJob job : sentjobs) {
			job.setRunningFalg(false);
		}

		// Clearing the lists after the flags are off makes startSendTask and startCollectTask see
		// size 0 next time and build new jobs instead of reusing these.
		sentjobs.clear();

		for (CollectJob job : collectjobs) {
			job.setRunningFalg(false);
		}

		collectjobs.clear();
		//清除提交日志文件的定时任务
		if(QuartzHolder.hasQuartzJob("uploadLogFileToFtpAutoPerDay")){
			QuartzHolder.deleteQuartzJob("uploadLogFileToFtpAutoPerDay");
		}
	}

	/**
	 * 创建并启动发送任务，已存在时重新置为运行状态
	 */
	private synchronized void startSendTask() {
		// With jobs already present only their running flags are set again; no new groups from
		// Task's map are picked up in that case.
		if (sentjobs.size() == 0) {
			for (Map.Entry<String, Map<String, SensorIntf>> entryCollect : Task.getInstance().getSendMap().entrySet()) {
				String entryKey = entryCollect.getKey();
				if(Long.parseLong(entryKey)==-1){
					continue;
				}
				// Each SentJob is bound to one send interval key; "-1" has none because
				// autoDispatch sends that queue itself.
				SentJob job = new SentJob(entryCollect.getKey());
				sentjobs.add(job);
				job.setRunningFalg(true);
				job.start();
			}
		} else {

			for (SentJob job : sentjobs) {
				job.setRunningFalg(true);
			}
		}

	}

	/**
	 * 创建并启动采集任务，已存在时重新置为运行状态
	 */
	private synchronized void startCollectTask() {
		if (collectjobs.size() == 0) {
			for (Map.Entry<String, Map<String, SensorIntf>> entryCollect : Task.getInstance().getCollectMap().entrySet()) {
				String entryKey = entryCollect.getKey();
				if(Long.parseLong(entryKey)==-1){
					
					continue;
				}
				// The CollectJob receives the whole map entry, the interval key together with its
				// sensor group.
				CollectJob job = new CollectJob(entryCollect);
				collectjobs.add(job);
				job.setRunningFalg(true);
				job.start();
			}
		} else {

			for (CollectJob job : collectjobs) {
				job.setRunningFalg(true);
			}
		}

	}

	public static Dispatcher getInstance() {
		return dispatcher;
	}

	/**
	 * Replaces the instance that every later getInstance call returns.
	 */
	public static void setDispatcher(Dispatcher dispatcher) {
		Dispatcher.dispatcher = dispatcher;
	}

}
