/*
 * Persistent row that ties a receiver id to a log id and a parallelism id, with no other state or
 * checks. Its constructors follow the same order as CtpSuperviseLog: set the id if one is given,
 * then call the empty initialize hook.
 */
package com.rentedex.ctp.common.supervise.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

public class CtpSuperviseReceiver extends BasePO implements Serializable {
    
	private Long _logId;
    private Long _parallelismId;
    private Long _receiver;

    public CtpSuperviseReceiver() {
        initialize();
    }

    public CtpSuperviseReceiver(Long _id) {
        setId(_id);
        initialize();
    }

    protected void initialize() {
    }
    
    public Long getLogId() {
        return this._logId;
    }

    public void setLogId(Long value) {
        this._logId = value;
    }
    
    public Long getParallelismId() {
        return this._parallelismId;
    }

    public void setParallelismId(Long value) {
        this._parallelismId = value;
    }
    
    public Long getReceiver() {
        return this._receiver;
    }

    public void setReceiver(Long value) {
        this._receiver = value;
    }

}
