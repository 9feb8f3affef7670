package com.rentedex.ctp.security.driver;

/**
 * 用于对接第三方加密机, 第三方加密机厂商可实现此接口
 */
public interface EncryptMachineDriver {

    /**
     * 返回当前厂商名称
     */
    String supplierName();

    /**
     * 判断加密机是否已经连接
     */
    boolean connect();

    /**
     * 加密机标识符
     */
    String id();
}
