/*
 * Process-wide singleton that maps an event class's canonical name to the listeners registered for
 * it, kept in registration order. register creates the list on first use while holding the lock;
 * getListener returns the stored list or an empty one.
 */
package com.rentedex.ctp.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监听器注册表
 */
class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private byte[] lock = new byte[0];
    private Map<String, List<Listener>> listenerMap = new HashMap<String, List<Listener>>();

    private ListenerRegistry(){}

    public static final ListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * 获取所有监听
     * @return
     */
    public Map<String, List<Listener>> getAllListener(){
    	// A new map, but its values are the registry's own list objects, so list contents stay
    	// shared with the registry.
    	return new HashMap<String, List<Listener>>(listenerMap);
    }


    public List<Listener> getListener(Class<? extends Event> eventType) {
        String key = this.buildKey(eventType);
        List<Listener> listeners = listenerMap.get(key);

        // An event type with no registrations yields an immutable empty list rather than null.
        return (listeners==null) ? Collections.<Listener>emptyList() : listeners;
    }

    private String buildKey(Class<? extends Event> eventType){
    	return eventType.getCanonicalName();
    }

    public void register(Class<? extends Event> eventType, Listener listener)
    {
        String key = this.buildKey(eventType);
        List<Listener> list;

        synchronized(lock) {
            list = listenerMap.get(key);
            if(list == null) {
                list = new ArrayList<Listener>();
                listenerMap.put(key, list);
            }

            list.add(listener);
        }
    }
}
