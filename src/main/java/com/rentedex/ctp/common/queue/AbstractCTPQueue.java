/*
 * Implements java.util.Queue over Node wrappers that pair each element with a tenant id. offer
 * wraps the element with the caller's current tenant from AppContext and passes the Node to the
 * subclass storage hooks. poll, peek and the iterator's next unwrap the Node and, as a side
 * effect, set AppContext's current tenant to the one stored with it. remove(Object), contains and
 * the bulk methods wrap their arguments with the current tenant, so a match needs Node.equals to
 * agree on both tenant and target.
 */
package com.rentedex.ctp.common.queue;

import com.rentedex.ctp.common.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * 
 * 此抽象类封装了以Node为顶层数据结构的队列
 * 增加：
 * 1、只需要在增加的时候，将节点的kv赋值即可。无需关注如何将对象转储到Node以及获取线程变量的问题；
 * 2、获取的时候，自动切换Node的线程变量，将数据和线程变量一一对应起来；
 * 
 * 
 */

public abstract class AbstractCTPQueue<E> implements Queue<E>{

	@Override
	public boolean add(E e) {
		if(this.offer(e)){
			return true;
		}
		// When offer returns false, for example in a bounded subclass at capacity, add throws
		// instead.
		throw new IllegalStateException("Queue full");
	}

	
	@Override
	public boolean offer(E e) {
		String tenantId = AppContext.getCurrentTenantId();
		Node<E> node = new Node<E>(e, tenantId);
		return this.offerNode(node);
	}


	@Override
	public E remove() {
		// A stored null element also comes back as null here, so it is reported as an empty queue.
		E item = poll();
		if(item != null){
			return item;
		}
		throw new NoSuchElementException();
	}


	@Override
	public E poll() {
		Node<E> node = this.pollNode();
		if(node != null){
			String tenantId = node.getTenantId();
			// Restores the tenant that was current when the element was offered, so the code that
			// follows in this thread runs under that tenant.
			AppContext.setCurrentTenantId(tenantId);
			return node.getTarget();
		}else{
			return null;
		}
	}


	@Override
	public E element() {
		E item = peek();
		if(item != null){
			return item;
		}
		throw new NoSuchElementException();
	}


	@Override
	public E peek() {
		Node<E> node = this.peekNode();
		if(node != null){
			String tenantId = node.getTenantId();
			// peek switches the tenant too, even though the element stays in the queue.
			AppContext.setCurrentTenantId(tenantId);
			return node.getTarget();
		}else{
			return null;
		}
	}


	protected abstract boolean offerNode(Node<E> node);
	protected abstract Node<E> pollNode();
	protected abstract Node<E> peekNode();

	@Override
	public Iterator<E> iterator() {
		return new RentedexIterator(this.getIterator());
	}

	protected abstract Iterator<Node<E>> getIterator();

	/**
	 * Wraps the subclass's Node iterator, unwrapping each element and switching to its tenant in
	 * the same way poll does.
	 */
	private class RentedexIterator implements Iterator<E>{
		private Iterator<Node<E>> it;
		public RentedexIterator(	Iterator<Node<E>> itr){
			this.it = itr;
		}
		@Override
		public boolean hasNext() {
			return this.it.hasNext();
		}

		@Override
		public E next() {
			Node<E> node = it.next();
			if(node != null){
				AppContext.setCurrentTenantId(node.getTenantId());
				return node.getTarget();
			}else{
				return null;
			}
		}

		@Override
		public void remove() {
			this.it.remove();
		}

	}


	@Override
	public boolean addAll(@SuppressWarnings("unchecked") Collection<? extends E> c) {
		// Adding a queue to itself is refused, as the Collection contract requires.
		if (c == this){
			throw new IllegalArgumentException();
		}
		if(c == null){
			return false;
		}
		// Each element goes through add, so if the queue fills partway through, add throws and the
		// elements already added stay in the queue.
		for(Object obj : c){
			this.add((E)obj);
		}
		return true;
	}


	@Override
	public boolean remove(Object o) {
		String tenantId = AppContext.getCurrentTenantId();
		// Only an element offered under the same tenant matches; for example, "a" offered under t1
		// is not removed when this is called under t2.
		Node<Object> node = new Node<Object>(o, tenantId);
		return this.removeNode(node);
	}
	
	protected abstract boolean removeNode(Node<Object> node);
	
	@Override
	public boolean contains(Object o) {
		String tenantId = AppContext.getCurrentTenantId();
		Node<Object> node = new Node<Object>(o, tenantId);
		return this.containsNode(node);
	}
	
	protected abstract boolean containsNode(Node<Object> node);
	
	
	@Override
	public boolean containsAll(Collection<?> c) {
		if(c == null){
			return false;
		}
		String tenantId = AppContext.getCurrentTenantId();
		// Every element of c gets the same current tenant, so elements stored under another tenant
		// count as absent.
		List<Node> ls = this.convertToNodeList(c, tenantId);
		return this.containsAllNodes(ls);
	}
	
	protected abstract boolean containsAllNodes(Collection<?> c);

	@Override
	public boolean removeAll(Collection<?> c) {
		if(c == null){
			return false;
		}
		String tenantId = AppContext.getCurrentTenantId();
		List<Node> ls = this.convertToNodeList(c, tenantId);
		return this.removeAllNodes(ls);
	}
	
	protected abstract boolean removeAllNodes(Collection<?> c);

	@Override
	public boolean retainAll(Collection<?> c) {
		if(c == null){
			return false;
		}
		String tenantId = AppContext.getCurrentTenantId();
		List<Node> ls = this.convertToNodeList(c, tenantId);
		return this.retainAllNodes(ls);
	}
	
	protected abstract boolean retainAllNodes(Collection<?> c);
	
	
	/**
	 * Builds Nodes that the subclass's bulk operations compare against stored Nodes through
	 * Node.equals.
	 */
	private List<Node> convertToNodeList(Collection<?> c, String tenantId){
		List<Node> ls = new ArrayList<Node>();
		for(Object obj :  c){
			Node<Object> node = new Node<Object>(obj, tenantId);
			ls.add(node);
		}
		return ls;
	}


	/**
	 * 此方法无意义
	 */
	@Deprecated
	@Override
	public Object[] toArray() {
		return null;
	}


	/**
	 * 此方法无意义
	 */
	@Deprecated
	@Override
	public <T> T[] toArray(T[] a) {
		return null;
	}
	
}
