/*
 * Keeps a long count behind a private lock so increments, decrements, resets and reads from
 * different threads do not interleave.
 */
package com.rentedex.ctp.util;

class Counter {
	private long size = 0L;

	public Counter(long maxSize) {
		size = 0L;
	}

	private byte[] mutex = new byte[0];

	public void decrease() {
		synchronized (mutex) {
			size--;
		}
	}

	public void increase() {
		synchronized (mutex) {
			size++;
		}
	}

	public void reset() {
		synchronized (mutex) {
			size = 0L;
		}
	}

	public long count() {
		synchronized (mutex) {
			return size;
		}
	}

}
