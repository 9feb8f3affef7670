/*
 * Handles EnumReferenceEvent by passing the event's non-null payload to the manager carried in the
 * same event; events with a null payload are ignored.
 */
package com.rentedex.ctp.common.ctpenumnew.listener;

import com.rentedex.ctp.common.ctpenumnew.event.EnumReferenceEvent;

import java.util.Objects;

import lombok.SneakyThrows;

import org.springframework.context.ApplicationListener;

/**
 * @description：枚举项监听事件
 */
public class EnumReferenceListener implements ApplicationListener<EnumReferenceEvent> {

    /**
     * Because of SneakyThrows, checked exceptions from the save are rethrown without being
     * declared.
     */
    @Override
    @SneakyThrows
    public void onApplicationEvent(EnumReferenceEvent enumReferenceEvent) {
        Object object = enumReferenceEvent.getObject();
        if (Objects.nonNull(object)) {
            enumReferenceEvent.getEnumReferenceDetailsManager().saveEnumReferenceDetails(object);
        }
    }

}
