/*
 * Wraps a ConfigEventSource as the event given to listeners; getSource narrows the return type, so
 * listeners read the message without casting the source.
 */
package com.rentedex.ctp.common.file.event;

import java.util.EventObject;

public class ConfigEventObject extends EventObject {

	private static final long serialVersionUID = 6085691216138067085L;

	public ConfigEventObject(ConfigEventSource source) {
		super(source);
	}

	@Override
	public ConfigEventSource getSource() {
		return (ConfigEventSource) source;
	}

}
