/*
 * Keeps requests in a synchronized singly linked FIFO: add appends at the tail, and get removes
 * from the head or returns null when empty.
 */
package com.rentedex.ctp.thread;

public class ExChangeQueue {
	private ThreadRequest head = null;
	private ThreadRequest tail = null;

	public synchronized void add(String id, Object data) {
		ThreadRequest body = new ThreadRequest(id, data);
		if (this.head == null) {
			this.head = body;
			tail = body;
		}
		else {
			tail.setNext(body);
			tail = body;
		}
	}

	public synchronized ThreadRequest get() {
		if (this.head == null) {
			return null;
		} else {
			ThreadRequest result = this.head;
			this.head = this.head.getNext();
			if (this.head == null) {
				// Clearing tail lets the next add restart the list at head.
				this.tail = null;
			}
			return result;
		}
	}

}
