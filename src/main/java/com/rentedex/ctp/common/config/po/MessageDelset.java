package com.rentedex.ctp.common.config.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * The old setting of how many messages a user keeps and for how many days (read once, when the
 * performance settings are first stored).
 */
public class MessageDelset extends BasePO implements Serializable {
    private static final long serialVersionUID = 3187425301569734820L;

    private long messageCount;
    private long messageDay;

    public long getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public long getMessageDay() {
        return messageDay;
    }

    public void setMessageDay(long messageDay) {
        this.messageDay = messageDay;
    }
}
