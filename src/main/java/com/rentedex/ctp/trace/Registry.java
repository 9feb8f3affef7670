/*
 * Process-wide singleton that maps an action type to a RequestTrackingHandler and is filled
 * through RequestTracker.addHandler; registration is serialized on a private lock and the handlers
 * can be walked with a for-each loop.
 */
package com.rentedex.ctp.trace;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 主要用于扩展使用
 *
 */
class Registry implements Iterable<RequestTrackingHandler>{

	private static final Registry INSTANCE = new Registry();
	/**
	 * The empty array serves only as the monitor object for register.
	 */
	private byte[] mutex = new byte[0];
	private Map<Integer,RequestTrackingHandler> handlers = new HashMap<Integer, RequestTrackingHandler>();
	
	private Registry(){

	}
	public static final Registry getInstance(){
		return INSTANCE;
	}
	public void register(RequestTrackingHandler handler) throws BusinessException{
		int actionType = handler.getActionType();
		synchronized(mutex) {
			RequestTrackingHandler old = handlers.get(actionType);
			// A second handler for an action type already taken is rejected with a
			// BusinessException, and the first handler stays registered.
			if(old != null) {
				throw new  BusinessException("埋点监听类型重复，注册失败："+actionType+",已存在"+old.toString());
			}
			handlers.put(actionType, handler);
		}
	
	}

	@Override
	public Iterator<RequestTrackingHandler> iterator() {
		return handlers.values().iterator();
	}
}
