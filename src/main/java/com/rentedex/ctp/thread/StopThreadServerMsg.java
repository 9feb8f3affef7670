/*
 * A marker with no data; servers stop when they dequeue an instance.
 */
package com.rentedex.ctp.thread;

public class StopThreadServerMsg {

	public StopThreadServerMsg() {
	}
}
