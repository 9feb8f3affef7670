/*
 * Event that carries a set of plugin strings plus a source object for the base Event. It stores
 * the set exactly as passed, so later changes by the caller show through getPlugins.
 */
package com.rentedex.ctp.common.plugin;

import com.rentedex.ctp.event.Event;

import java.util.Set;

public class PluginAddEvent extends Event {
    private static final long serialVersionUID = -8067913542742820467L;
    
    private final Set<String> plugins;
    
    public Set<String> getPlugins() {
        return plugins;
    }
    
    public PluginAddEvent(Set<String> plugins, Object source) {
        super(source);
        this.plugins = plugins;
    }
}
