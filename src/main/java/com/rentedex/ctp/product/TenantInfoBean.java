/*
 * Carries a license payload: a resource string and the body list of PluginInfo entries that the
 * TenantInfo constructor reads in order.
 */
package com.rentedex.ctp.product;

import java.util.List;

public class TenantInfoBean {

    private String resource;
    /**
     * 各个插件的许可证信息
     */
	private List<PluginInfo> body;

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public List<PluginInfo> getBody() {
		return body;
	}

	public void setBody(List<PluginInfo> body) {
		this.body = body;
	}

}
