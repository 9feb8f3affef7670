/*
 * Contract for event listeners: handle with mute may propagate any Throwable, the async and
 * enabled setters return a value, getUuid identifies the listener.
 */
package com.rentedex.ctp.event;

public interface Listener {
    public void handle(Event e, boolean mute) throws Throwable;

    public void handle(Event e) ;

    public boolean async() ;
    public boolean async(boolean async) ;

    public EventTriggerMode getMode();

    public boolean enabled(boolean enabled);
    /**
     * 是否可用
     * @return
     */
    public boolean isEnabled();

    public Long getUuid();

    public void clear();
}
