/*
 * Holds the header fields of a sensor message: per-instance id, version and content type, plus a
 * customer id and node id kept in static fields shared by all instances. Both static values are
 * looked up once and then cached.
 */
package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.util.UUIDGenerator;

/**
 * <p>
 * 传感器消息的头部信息
 * </p>
 * 
 */
public class Mailer {
	/**
	 * 传感器的唯一标识编号
	 */
	private String id = null;
	/**
	 * 版本
	 */
	private String version = null;
	/**
	 * Content-Type
	 */
	private String contentType = null;
	/**
	 * 客户唯一编号
	 */
	private static String oid = null;
	/**
	 * 集群节点标志数据
	 */
	private static String nodeId = null;

	public String getSn() {
		return id;
	}

	public void setSn(String sn) {
		this.id = sn;
	}

	public String getV() {
		return version;
	}

	public void setV(String v) {
		this.version = v;
	}

	public String getCt() {
		return contentType;
	}

	public void setCt(String ct) {
		this.contentType = ct;
	}

	/**
	 * On first call the customer id is read from config "sensor_conf"/"customer_uuid"; if absent a
	 * new UUID is generated and written back, so later runs reuse it.
	 */
	public String getOid() {
		if (oid == null) {
			ConfigManager confm = (ConfigManager) AppContext.getBean("configManager");
			oid = confm.getConfigValue("sensor_conf", "customer_uuid");
			if (oid == null) {
				oid = UUIDGenerator.getUUID();
				confm.addConfigItem("sensor_conf", "customer_uuid", oid);
			}
		}

		return oid;
	}

	public void setOid(String oid) {
		Mailer.oid = oid;
	}

	/**
	 * The node id comes from the cluster host index and falls back to "s" when that is null; it is
	 * cached after the first call.
	 */
	public String getSs1() {
		if (nodeId == null) {
			nodeId = ClusterConfigBean.getInstance().getClusterHostIndex();
		}
		if (nodeId == null) {
			nodeId = "s";
		}
		return nodeId;
	}

	public void setNid(String nid) {
		Mailer.nodeId = nid;
	}
}
