/*
 * Business exception for SPI authentication; its constructors only forward an error code, optional
 * message parameters or a cause to BusinessException, and the no-argument form passes nothing.
 */
package com.rentedex.ctp.user.exception;

import com.rentedex.boot.exception.BusinessException;

public class SpiAuthContinueException extends BusinessException {

    public SpiAuthContinueException() {

    }

    public SpiAuthContinueException(String code) {
        super(code);
    }

    public SpiAuthContinueException(String code, String... params) {
        super(code, params);
    }

    public SpiAuthContinueException(String code, Throwable cause) {
        super(code, cause);
    }
}
