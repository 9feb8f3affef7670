package com.rentedex.apps.collaboration.event;

import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.event.Event;

/**
 * Fired when a collaboration is sent (its flow starts).
 */
public class CollaborationStartEvent extends Event {

    public CollaborationStartEvent(Object source) {
        super(source);
    }

    private Long summaryId;
    private CtpAffair affair;

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public CtpAffair getAffair() {
        return affair;
    }

    public void setAffair(CtpAffair affair) {
        this.affair = affair;
    }

}
