/*
 * Callback that a ConfigEventSource invokes each time its event message is set.
 */
package com.rentedex.ctp.common.file.event;

import java.util.EventListener;

public interface ConfigEventListener extends EventListener {
    public void listen(ConfigEventObject eventObj);
}
