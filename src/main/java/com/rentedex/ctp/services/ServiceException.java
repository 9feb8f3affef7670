/*
 * Service failure carrying a numeric error code and message; getMessage returns that stored
 * message instead of the superclass message, and the OAInterfaceException constructor also keeps
 * the exception as cause.
 */
package com.rentedex.ctp.services;

import com.rentedex.oainterface.common.OAInterfaceException;

/**
 * Oa服务异常
 */
public class ServiceException extends Exception {
    public ServiceException(OAInterfaceException e) {
        super(e);
        this.errcode = e.getErrcode();
        this.msg = e.getUserMsg();
    }

    private long errcode;
    private String msg;

    public long getErrorNumber() {
        return this.errcode;
    }

    @Override
    public String getMessage() {
        return this.msg;
    }

    public ServiceException(long errorNumber, String msg) {
        super();
        this.errcode = errorNumber;
        this.msg = msg;
    }

}
