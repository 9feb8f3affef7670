/*
 * Spring application event that carries an object whose enum-item references are to be recorded,
 * together with the EnumReferenceDetailsManager that records them. The listener reads both from
 * the event and uses whichever manager the publisher supplied, so publisher and listener need not
 * share an injected manager.
 */
package com.rentedex.ctp.common.ctpenumnew.event;

import com.rentedex.ctp.common.ctpenumnew.manager.EnumReferenceDetailsManager;

import org.springframework.context.ApplicationEvent;

/**
 * @description：枚举项引用事件
 */
public class EnumReferenceEvent extends ApplicationEvent {

    private static final long serialVersionUID = -7418402211724382706L;

    /**
     * Payload handed to saveEnumReferenceDetails; a null value makes the listener skip the event.
     */
    private Object object;

    private EnumReferenceDetailsManager enumReferenceDetailsManager;

    public EnumReferenceEvent(Object source, Object object, EnumReferenceDetailsManager enumReferenceDetailsManager) {
        super(source);
        this.object = object;
        this.enumReferenceDetailsManager = enumReferenceDetailsManager;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public EnumReferenceDetailsManager getEnumReferenceDetailsManager() {
        return enumReferenceDetailsManager;
    }

    public void setEnumReferenceDetailsManager(EnumReferenceDetailsManager enumReferenceDetailsManager) {
        this.enumReferenceDetailsManager = enumReferenceDetailsManager;
    }

}
