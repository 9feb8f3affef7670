/*
 * ServiceResponse with no setters, built only through static factories. The OAInterfaceException
 * factory sets result to -1 with the exception's code and user message; the code-and-message
 * factory leaves result at 0; the result factory sets just the result, and the no-argument one
 * gives result 0, error 0 and a null message.
 */
package com.rentedex.ctp.services;

import com.rentedex.oainterface.common.OAInterfaceException;

/**
 * 
 * 返回结果集的通用实现，返回结果如果{@code ServiceResponse#getResult()}是-1则是通用错误，具体错误信息使用
 * <br>{@code ServiceResponse#getErrorNumber()}可以得到编号
 * <br>{@code ServiceResponse#getErrorMessage()}可以得到具体错误
 * 
 * @see com.rentedex.ctp.services.ServiceResponse
 * @see com.rentedex.oainterface.common.OAInterfaceException
 *
 */
public class ServiceResponseImpl implements ServiceResponse {

    public static ServiceResponse getInstance(OAInterfaceException e) {
        return new ServiceResponseImpl(e);
    }

    public static ServiceResponse getInstance(long errNumber, String errMsg) {
        return new ServiceResponseImpl(errNumber, errMsg);
    }

    public static ServiceResponse getInstance(long result) {
        return  new ServiceResponseImpl(result);
    }
    public static ServiceResponse getInstance() {
        return new ServiceResponseImpl(0);
    }

    private long result;
    /**
     * Zero means no error; only the two error constructors change it, so getInstance(42) reports
     * result 42 with error 0.
     */
    private long errNumber = 0;
    private String errMsg;

    private ServiceResponseImpl(long result) {
        super();
        this.result = result;
    }

    private ServiceResponseImpl(long errNumber, String errMsg) {
        super();
        this.errNumber = errNumber;
        this.errMsg = errMsg;
    }

    private ServiceResponseImpl(OAInterfaceException e) {
        super();
        this.result = -1;
        this.errNumber = e.getErrcode();
        this.errMsg = e.getUserMsg();
    }

    @Override
    public long getResult() {
        return result;
    }

    @Override
    public String getErrorMessage() {
        return errMsg;
    }

    @Override
    public long getErrorNumber() {
        return errNumber;
    }

}
