package com.rentedex.ctp.services;

/**
 * 
 * 应用系统返回结果集通用接口
 * @see com.rentedex.oainterface.common.OAInterfaceException
 * 
 *
 */
public interface ServiceResponse {
    /**
     * 返回应用系统方法调用的结果
     * @return
     */
    public long getResult();

    /**
     * 返回应用系统方法调用的错误码，=0没有错误
     * @return 错误号
     */
    public long getErrorNumber();

    /**
     * 返回应用系统方法调用的错误信息
     * @return  错误信息
     */
    public String getErrorMessage();
}
