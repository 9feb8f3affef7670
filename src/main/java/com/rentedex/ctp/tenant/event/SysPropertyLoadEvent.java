/*
 * Event whose Properties payload starts as null and is filled by the setter, so a listener must
 * expect null if the publisher never called it.
 */
package com.rentedex.ctp.tenant.event;

import com.rentedex.ctp.event.Event;

import java.util.Properties;

public class SysPropertyLoadEvent extends Event {

    private static final long serialVersionUID = -2606606272581157080L;
    private Properties properties;

    public SysPropertyLoadEvent(Object source) {
        super(source);
    }


    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
