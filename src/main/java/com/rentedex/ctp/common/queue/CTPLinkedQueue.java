/*
 * Backs the tenant-aware queue with an unbounded, non-blocking ConcurrentLinkedQueue of Nodes. The
 * underlying offer always succeeds here, so add never throws for lack of space, and each hook
 * forwards directly to the underlying queue.
 */
package com.rentedex.ctp.common.queue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 此类封装了非阻塞的无界的线程安全的队列数据结构
 * 
 * 
 */

public class CTPLinkedQueue<E> extends AbstractCTPQueue<E>{
	
	/**
	 * Public access to the raw Node queue skips tenant wrapping and tenant switching.
	 */
	public Queue<Node<E>> queue;
	public CTPLinkedQueue(){
		this.queue = new ConcurrentLinkedQueue<Node<E>>();
		
	}
	
	@Override
	protected boolean offerNode(Node<E> node){
		return this.queue.offer(node);
	}

	@Override
	protected Node<E> peekNode() {
		return this.queue.peek();
	}

	@Override
	protected Node<E> pollNode() {
		return this.queue.poll();
	}

	@Override
	public int size() {
		// ConcurrentLinkedQueue walks its elements to count them, so this takes time proportional
		// to the length and can be off during concurrent changes.
		return this.queue.size();
	}

	@Override
	public boolean isEmpty() {
		return this.queue.isEmpty();
	}

	@Override
	protected Iterator<Node<E>> getIterator() {
		return this.queue.iterator();
	}

	@Override
	protected boolean removeNode(Node<Object> node) {
		// Matching goes through Node.equals, so the tenant must match as well as the element.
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

	@Override
	public void clear() {
		this.queue.clear();
	}
}
