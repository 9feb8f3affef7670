/*
 * Process-wide singleton mapping event types, keyed by canonical class name, to their listeners in
 * registration order. register creates a key's list under a lock, and CopyOnWriteArrayList lets
 * readers iterate while registrations happen. Duplicate registrations are kept, so the same
 * listener added twice appears twice.
 */
package com.rentedex.ctp.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ListenerRegistry {
	private static final ListenerRegistry INSTANCE = new ListenerRegistry();

	/**
	 * Zero-length array used only as the monitor for register.
	 */
	private byte[] lock = new byte[0];

	private Map<String, List<Listener>> listenerMap = new ConcurrentHashMap<String, List<Listener>>();

	private ListenerRegistry() {
		super();
	}

	public static final ListenerRegistry getInstance() {
		return INSTANCE;
	}

	public Map<String, List<Listener>> getAllListener() {
		// Shallow copy: the map can be changed freely, but its lists are the live registry lists.
		return new HashMap<String, List<Listener>>(listenerMap);
	}

	public List<Listener> getListener(Class<? extends Event> eventType) {
		String key = buildKey(eventType);
		List<Listener> listeners = listenerMap.get(key);
		// Unknown types get an empty list; known types get the live list, not a copy.
		return listeners == null ? Collections.<Listener>emptyList() : listeners;
	}

	private String buildKey(Class<? extends Event> eventType) {
		return eventType.getCanonicalName();
	}

	public void register(Class<? extends Event> eventType, Listener listener) {
		String key = buildKey(eventType);
		// Makes the get-then-put atomic, so two first registrations for one type cannot each
		// create a list and lose one.
		synchronized (lock) {
			List<Listener> list = listenerMap.get(key);
			if (list == null) {
				list = new CopyOnWriteArrayList<Listener>();
				listenerMap.put(key, list);
			}
			list.add(listener);
		}
	}

}
