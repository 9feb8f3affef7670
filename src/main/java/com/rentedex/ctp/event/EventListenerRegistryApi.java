/*
 * Exposes the listener registry as a flat list of monitor items. Each item is an eventAndListener
 * entry pairing a registry key with one listener's toString, so an event with three listeners
 * yields three items.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.event.monitor.EventMonitorItem;
import com.rentedex.ctp.event.monitor.EventMonitorItemEnum;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EventListenerRegistryApi {

    public List<EventMonitorItem> list() {
        ListenerRegistry instance = ListenerRegistry.getInstance();
        Map<String, List<Listener>> allListener = instance.getAllListener();
        List<EventMonitorItem> eventMonitorItems = new LinkedList<>();
        // An event key with an empty listener list contributes no items.
        for (String s : allListener.keySet()) {
            List<Listener> listeners = allListener.get(s);
            for (Listener listener : listeners) {
                EventMonitorItem eventMonitorItem = new EventMonitorItem();
                eventMonitorItem.setItem(EventMonitorItemEnum.eventAndListener);
                eventMonitorItem.setEventName(s);
                eventMonitorItem.setListenerName(listener.toString());
                eventMonitorItems.add(eventMonitorItem);
            }
        }
        return eventMonitorItems;
    }

}
