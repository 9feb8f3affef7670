package com.rentedex.apps.collaboration.event;

import com.rentedex.ctp.event.Event;

/**
 * Fired when a collaboration is revoked.
 */
public class CollaborationCancelEvent extends Event {

    public CollaborationCancelEvent(Object source) {
        super(source);
    }

    private Long summaryId;
    private String bodyType;

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

}
