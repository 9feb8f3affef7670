package com.rentedex.ctp.thread;

/**
 * 交给线程服务处理的一个请求（ExChangeQueue 中的一个节点）：请求号、数据和队列中的下一个。
 */
public class ThreadRequest {
	private final String id;
	private final Object data;
	private ThreadRequest next;

	public ThreadRequest(String id, Object data) {
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public Object getData() {
		return data;
	}

	public ThreadRequest getNext() {
		return next;
	}

	public void setNext(ThreadRequest next) {
		this.next = next;
	}
}
