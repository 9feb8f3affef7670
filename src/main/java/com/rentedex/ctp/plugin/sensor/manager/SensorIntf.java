package com.rentedex.ctp.plugin.sensor.manager;

/**
 * 监控传感器：按采集间隔采集一次（response），按发送间隔把采集结果送出。
 * 间隔以秒计；SensorInit 取所有实现此接口的 bean，交 Task 按间隔分组。
 */
public interface SensorIntf {

	/** 采集间隔（秒） */
	int collectInterval();

	void setCollectInterval(int cv);

	/** 发送间隔（秒） */
	int sendInterval();

	void setSendInterval(int sv);

	/** 本次采集的结果（JSON 串） */
	String response();

	/** 传感器编号，控制指令按它找传感器 */
	String getId();

	String getVersion();

	/** 结果的类型，如 kv */
	String getContentType();
}
