/*
 * Holds a design id and a member id, with an optional source object, together with a timeout and
 * the creation time in milliseconds. Field initializers run before any constructor body, so every
 * instance starts with a 60-second timeout and with current set to the moment it was built.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class ReportAccessPrivilege implements Serializable {

    private static final long serialVersionUID = 1L;

    public ReportAccessPrivilege() {
    }

    public ReportAccessPrivilege(Long designId, Long memberId) {
        this.designId = designId;
        this.memberId = memberId;
    }

    public ReportAccessPrivilege(Long designId, Long memberId, Object source) {
        this.designId = designId;
        this.memberId = memberId;
        this.source = source;
    }

    private Long designId;
    private Long memberId;
    private Object source;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Measured in timeUnit, so the defaults mean 60 seconds: TimeUnit.SECONDS.toMillis(60) is
     * 60000 ms. Changing the unit alone changes the length without touching this number.
     */
    private Long timeout = 60L;
    /**
     * Epoch milliseconds from System.currentTimeMillis.
     */
    private long current = System.currentTimeMillis();

    public Long getDesignId() {
        return designId;
    }

    public void setDesignId(Long designId) {
        this.designId = designId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

}
