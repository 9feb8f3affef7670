package com.rentedex.ctp.product;

import com.rentedex.ctp.event.Event;

/**
 * 租户插件许可信息更新后由 CloudProductUtil 发出的事件。
 */
public class TenantPluginUpdateEvent extends Event {
	private static final long serialVersionUID = 1L;

	public TenantPluginUpdateEvent(Object source) {
		super(source);
	}
}
