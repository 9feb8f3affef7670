/*
 * Groups sensors by collect interval and by send interval, keyed by the interval's decimal string,
 * and keeps every sensor by its key in allSensor. sortTask fills the three maps; execute moves one
 * sensor between groups when a command changes its intervals. Dispatcher reads collectMap and
 * sendMap through the single shared instance to build its jobs.
 */
package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 负责管理监控类传感器的任务分配，传感器采集参数的更改等相关操作
 * </p>
 *
 */
public class Task {
	private static Task task = new Task();
	/**
	 * 以采集间隔为key存储被分配的监控传感器数据采集信息
	 */
	private Map<String, Map<String, SensorIntf>> collectMap = new HashMap<String, Map<String, SensorIntf>>();

	/**
	 * 以发送间隔时间为key的传感器发送任务列表
	 */
	private Map<String, Map<String, SensorIntf>> sendMap = new HashMap<String, Map<String, SensorIntf>>();

	/**
	 * 所有的传感器列表
	 */
	private Map<String, SensorIntf> allSensor = new HashMap<String, SensorIntf>();
	
	public static Task getInstance() {
		return task;
	}
	
	/**
	 * 按采集间隔和发送间隔对传感器进行分组
	 * @param sensorImps
	 */
	public void sortTask(Map<String, SensorIntf> sensorImps) {
		String cInterval = null;
		String sInterval = null;
		// Each sensor is placed in both its collect group and its send group; a sensor key seen
		// again replaces the earlier entry in allSensor and in its current groups, while any copy
		// left in a group for a different interval stays there.
		for (Map.Entry<String, SensorIntf> entry : sensorImps.entrySet()) {
			cInterval = String.valueOf(entry.getValue().collectInterval());
			sInterval = String.valueOf(entry.getValue().sendInterval());
			allSensor.put(entry.getKey(), entry.getValue());
			
			
			if (getCollectMap().get(cInterval) == null) {
				getCollectMap().put(cInterval, new HashMap<String, SensorIntf>());
			}
			getCollectMap().get(cInterval).put(entry.getKey(), entry.getValue());

			if (getSendMap().get(sInterval) == null) {
				getSendMap().put(sInterval, new HashMap<String, SensorIntf>());
			}
			getSendMap().get(sInterval).put(entry.getKey(), entry.getValue());
		}

	}
	/**
	 * 根据控制指令调整传感器的采集或发送间隔
	 * @param cmd
	 */
	public void execute(Command cmd) {
		// Commands without a sensor key, or naming a key absent from allSensor, are ignored.
		if (cmd == null || cmd.getSn() == null) {
			return;
		}

		SensorIntf sensor = allSensor.get(cmd.getSn());
		if (sensor == null) {
			return;
		}
		SensorIntf newSensor = null;
		
		// "c" and "b" take the collect branch; "s" and "b" take the send branch.
		if (cmd.getIt().equals("c") || cmd.getIt().equals("b")) {

			// The sensor is removed from the group of its current collect interval, then given the
			// parsed value of cv; the new group key is the cv text as given. A group emptied by
			// the move stays in the map.
			newSensor = collectMap.get(String.valueOf(sensor.collectInterval())).remove(cmd.getSn());
			newSensor.setCollectInterval(Integer.parseInt(cmd.getCv()));
			if (collectMap.get(cmd.getCv()) == null) {
				collectMap.put(cmd.getCv(), new HashMap<String, SensorIntf>());
			}

			collectMap.get(cmd.getCv()).put(cmd.getSn(), newSensor);
		}
		if (cmd.getIt().equals("s") || cmd.getIt().equals("b")) {

			// Same move on the send side, using sv; when both branches run, the collect change
			// happens first.
			newSensor = sendMap.get(String.valueOf(sensor.sendInterval())).remove(cmd.getSn());
			newSensor.setSendInterval(Integer.parseInt(cmd.getSv()));

			if (sendMap.get(cmd.getSv()) == null) {
				sendMap.put(cmd.getSv(), new HashMap<String, SensorIntf>());
			}
			sendMap.get(cmd.getSv()).put(cmd.getSn(), newSensor);

		}

	}

	public Map<String, Map<String, SensorIntf>> getCollectMap() {
		return collectMap;
	}

	public Map<String, Map<String, SensorIntf>> getSendMap() {
		return sendMap;
	}
}
