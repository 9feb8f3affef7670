/*
 * Event that carries a configuration group name and its raw configuration text to listeners; both
 * are set once in the constructor and only read afterwards.
 */
package com.rentedex.ctp.tenant.event;

import com.rentedex.ctp.event.Event;

public class NacosConfigChangeEvent extends Event {

    private String group;

	// 具体的nacos配置
	private String nacosConfig;

    public NacosConfigChangeEvent(Object source,String group, String nacosConfig) {
		super(source);
		this.group = group;
		this.nacosConfig = nacosConfig;
	}

	public String getGroup() {
		return group;
	}

	public String getNacosConfig() {
		return nacosConfig;
	}

}
