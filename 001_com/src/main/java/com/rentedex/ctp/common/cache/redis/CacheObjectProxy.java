/*
 * Wraps a CacheObject so that set and clear are also sent to RedisHandler under the object's group
 * and name, while reads and notifications go straight to the wrapped object.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheStatistics;

import java.io.Serializable;

public class CacheObjectProxy<E extends Serializable> implements CacheObject<E>{

	private CacheObject<E> origin = null;
	
	public CacheObjectProxy(CacheObject<E> origin){
		this.origin = origin;
		RedisHandler.initialize();
	}
	
	@Override
	public void set(E value) { 
	    // Skipped in portal mode once loading has finished. The Redis write below has no separate
	    // portal-mode check, so before loading finishes it is sent as well.
	    if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
	        return;
	    }
		origin.set(value);
		RedisHandler.setObject(origin.getGroup(), origin.getName(), value);
	}
	
	@Override
	public E get(){
		return origin.get();
	}
	
	@Override
	public void notifyUpdate(){
		origin.notifyUpdate();
	}
	
	@Override
	public String getGroup() {
		return origin.getGroup();
	}
	
	@Override
	public String getName() {
		return origin.getName();
	}

	@Override
	public int size() {
		return origin.size();
	}

	@Override
	public boolean isEmpty() {
		return origin.isEmpty();
	}
	
	@Override
	public void clear() {
	    if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            return;
        }
        origin.clear();
        // Runs after the local clear under the same guard as set.
        RedisHandler.clearObject(origin.getGroup(), origin.getName());
	}

	@Override
	public CacheStatistics getStatistics() {
		return origin.getStatistics();
	}
		
}
