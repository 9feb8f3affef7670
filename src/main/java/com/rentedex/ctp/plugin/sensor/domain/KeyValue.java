package com.rentedex.ctp.plugin.sensor.domain;

/**
 * 传感器结果中的一对键值（JSON 中为 k、v）。
 */
public class KeyValue {
	private String k;
	private String v;

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
