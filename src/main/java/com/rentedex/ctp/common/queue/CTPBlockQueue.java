/*
 * Backs the tenant-aware queue with a LinkedBlockingQueue of Nodes, either unbounded or with a
 * fixed capacity. The inherited non-blocking hooks forward straight to that queue. put, take and
 * the timed offer and poll wrap or unwrap Nodes with AppContext's tenant themselves and block as
 * the underlying queue does. Two extra locks make blocking producers take turns with each other,
 * and blocking consumers take turns with each other.
 */
package com.rentedex.ctp.common.queue;

import com.rentedex.ctp.common.AppContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 此类封装了线程安全的可指定容量的阻塞队列数据结构
 * 当队列为空时，对队列的take会导致线程的阻塞；当队列满时， 对队列的put会导致线程阻塞。
 * 
 */

public class CTPBlockQueue<E> extends AbstractCTPQueue<E>{

	/**
	 * Public access to the raw Node queue skips tenant wrapping and tenant switching.
	 */
	public LinkedBlockingQueue<Node<E>> queue;
	/**
	 * Held by take and the timed poll for their whole wait, so only one of them waits on the queue
	 * at a time; the untimed poll does not use it.
	 */
	private final ReentrantLock takeLock = new ReentrantLock();
	/**
	 * Held by put and the timed offer for their whole wait, so while one waits for space the
	 * others wait on this lock.
	 */
	private final ReentrantLock putLock = new ReentrantLock();
	public CTPBlockQueue(){
		this.queue = new LinkedBlockingQueue<Node<E>>();
	}
	
	public CTPBlockQueue(int capacity){
		// Once capacity Nodes are queued, offerNode returns false and add throws.
		this.queue = new LinkedBlockingQueue<Node<E>>(capacity);
	}
	
	@Override
	public int size() {
		return queue.size();
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public void clear() {
		queue.clear();
	}

	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException{
		final ReentrantLock putLock = this.putLock;
		// An interrupt while waiting for the lock ends the call with InterruptedException.
		putLock.lockInterruptibly();
		try {
			Node<E> node = new Node<E>(e, AppContext.getCurrentTenantId());
			// Returns false if no space frees up before the timeout.
			return queue.offer(node, timeout, unit);
		} finally {
			putLock.unlock();
		}
	}
	
	
	@Override
	protected boolean offerNode(Node<E> node) {
		return queue.offer(node);
	}


	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		final ReentrantLock takeLock = this.takeLock;
		takeLock.lockInterruptibly();
		try {
			Node<E> node = queue.poll(timeout, unit);
			// A null Node means the timeout passed with no element available.
			if(node == null){
				return null;
			}
			AppContext.setCurrentTenantId(node.getTenantId());
			return node.getTarget();
		} finally {
			takeLock.unlock();
		}
	}
	
	public E take() throws InterruptedException {
		final ReentrantLock takeLock = this.takeLock;
		takeLock.lockInterruptibly();
		try {
			Node<E> node = queue.take();
			if(node == null){
				return null;
			}
			AppContext.setCurrentTenantId(node.getTenantId());
			return node.getTarget();
		} finally {
			takeLock.unlock();
		}
	}
	
	public void put(E e) throws InterruptedException {
		final ReentrantLock putLock = this.putLock;
		putLock.lockInterruptibly();
		try {
			Node<E> node = new Node<E>(e, AppContext.getCurrentTenantId());
			// Blocks while the queue is full and keeps putLock held the whole time.
			queue.put(node);
		} finally {
			putLock.unlock();
		}
	}



	@Override
	protected Node<E> pollNode() {
		return queue.poll();
	}



	@Override
	protected Node<E> peekNode() {
		return queue.peek();
	}



	@Override
	protected Iterator<Node<E>> getIterator() {
		return queue.iterator();
	}


	@Override
	protected boolean removeNode(Node<Object> node) {
		return this.queue.remove(node);
	}


	@Override
	protected boolean containsNode(Node<Object> node) {
		return this.queue.contains(node);
	}


	@Override
	protected boolean containsAllNodes(Collection<?> c) {
		return this.queue.containsAll(c);
	}


	@Override
	protected boolean removeAllNodes(Collection<?> c) {
		return this.queue.removeAll(c);
	}


	@Override
	protected boolean retainAllNodes(Collection<?> c) {
		return this.queue.retainAll(c);
	}
}
