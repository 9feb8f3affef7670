/*
 * An event carrying whether the master node is reachable, fired by the JGroups receiver's offline
 * watchdog.
 */
package com.rentedex.ctp.cluster.event;

import com.rentedex.ctp.event.Event;

public class SlaveStatusEvent extends Event {


    private boolean online;

    public SlaveStatusEvent(Object source) {
        super(source);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
