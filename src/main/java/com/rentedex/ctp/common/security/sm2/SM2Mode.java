package com.rentedex.ctp.common.security.sm2;

/**
 * SM2加解密模式
 * 
 *
 */
public enum SM2Mode {

    /**
     * 采用C1C3C2模式加解密
     */
    C1C3C2,

    /**
     * 采用C1C2C3模式加解密
     */
    C1C2C3
}
