/*
 * Event that pairs a plugin id with a Start or Stop state and a source object. Both fields are
 * fixed at construction, and their accessors are private to this class.
 */
package com.rentedex.ctp.common.plugin;

import com.rentedex.ctp.event.Event;

public class PluginChangeEvent extends Event {
	private static final long serialVersionUID = -6831315436442969898L;
	public enum PluginState{
		Start,Stop;
	}
	
	private final PluginState state;
	private final String pluginId;
	
	public PluginChangeEvent(String pluginId, PluginState state, Object source) {
		super(source);
		this.pluginId = pluginId;
		this.state = state;
	}
	
	private PluginState getState() {
		return this.state;
	}
	
	private String getPluginId() {
		return this.pluginId;
	}
}
