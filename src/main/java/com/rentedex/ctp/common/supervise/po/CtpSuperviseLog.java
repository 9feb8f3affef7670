/*
 * Holds one supervise log entry as a persistent object: who sent it, a model code, its text, when
 * it was sent, the supervise record id it belongs to, and a type code. Both constructors end by
 * calling initialize, which is empty here, so a subclass that overrides it runs its code on every
 * construction.
 */
package com.rentedex.ctp.common.supervise.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

public class CtpSuperviseLog extends BasePO implements Serializable {
    
	private Long _sender;
    private Integer _model;
    private String _content;
    private Date _sendTime;
    private Long _superviseId;
    private Integer _type;

    public CtpSuperviseLog() {
        initialize();
    }

    /**
     * The id is set before initialize runs, so an override already sees it.
     */
    public CtpSuperviseLog(Long _id) {
        setId(_id);
        initialize();
    }

    protected void initialize() {
    }
    
	public Long getSender() {
        return this._sender;
    }

    public void setSender(Long value) {
        this._sender = value;
    }
    
    public Integer getModel() {
        return this._model;
    }

    public void setModel(Integer value) {
        this._model = value;
    }
    
    public String getContent() {
        return this._content;
    }

    public void setContent(String value) {
        this._content = value;
    }
    
    public Date getSendTime() {
        return this._sendTime;
    }

    public void setSendTime(Date value) {
        this._sendTime = value;
    }
    
    public Long getSuperviseId() {
        return this._superviseId;
    }

    public void setSuperviseId(Long value) {
        this._superviseId = value;
    }
    
    public Integer getType() {
        return this._type;
    }

    public void setType(Integer value) {
        this._type = value;
    }

}
