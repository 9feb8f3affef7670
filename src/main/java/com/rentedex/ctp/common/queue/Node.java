/*
 * Pairs a queued element with the tenant id that was current when it was enqueued. Two Nodes are
 * equal only when both their tenants and their targets match, and null matches only null.
 */
package com.rentedex.ctp.common.queue;

/**
 * 此类为队列数据结构中的基本元素，其中存储着未知目标类型的数据
 * 以及该数据的线程变量
 * 
 */

public class Node<E>{
	 public Node(E obj, String tenantId){
		 this.target = obj;
		 this.tenantId = tenantId;
	 }

	private E target;
	private String tenantId;
	
	public E getTarget() {
		return target;
	}
	
	public void setTarget(E target) {
		this.target = target;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj == null){
			return false;
		}
		if(obj instanceof Node){
			Node n = (Node)obj;
			// Two null tenants go on to the target check, a null against a non-null tenant fails,
			// and otherwise the strings must be equal.
			if(n.getTenantId() == null){
				if(this.getTenantId() == null){

				}else{
					return false;
				}
			}else{
				if(this.getTenantId() == null){
					return false;
				}else{
					if(!n.getTenantId().equals(this.getTenantId())){
						return false;
					}
				}
			}
			
			// Targets are compared in both directions, so null against a non-null value fails
			// either way, while two nulls pass.
			if(n.getTarget() != null){
				if(!n.getTarget().equals(this.getTarget())){
					return false;
				}
			}
			
			if(this.getTarget() != null){
				if(!this.getTarget().equals(n.getTarget())){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
}
