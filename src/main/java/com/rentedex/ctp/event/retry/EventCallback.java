/*
 * Callback contract that receives an event and a state when its processing completes.
 */
package com.rentedex.ctp.event.retry;

import com.rentedex.ctp.event.Event;

public interface EventCallback {
	
	void callback(Event event, int state);

}
