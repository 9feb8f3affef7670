/*
 * Holds a single listener and message; setEventMessage stores the message and then calls the
 * listener at once on the caller's thread, so register must come first, and a second register
 * replaces the first.
 */
package com.rentedex.ctp.common.file.event;

public class ConfigEventSource {
	
	private ConfigEventListener listener;
	
	private ConfigEventMessage eventMessage;
	
	public ConfigEventSource() {}
	public void register(ConfigEventListener listener){
		this.listener = listener;
	}
	private void notifyListener(){
		 listener.listen(new ConfigEventObject(this));
	}
	public void setEventMessage(ConfigEventMessage eventMessage) {
		this.eventMessage = eventMessage;
		notifyListener();
	}
	public ConfigEventMessage getEventMessage() {
		return eventMessage;
	}

}
