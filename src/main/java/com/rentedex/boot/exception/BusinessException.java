package com.rentedex.boot.exception;

/**
 * A failure of a business rule, named by a code with the values that fill its message.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String code;

    private String[] params;

    public BusinessException() {
        super();
    }

    public BusinessException(String code) {
        super(code);
        this.code = code;
    }

    public BusinessException(String code, String... params) {
        super(code);
        this.code = code;
        this.params = params;
    }

    public BusinessException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String[] getParams() {
        return params;
    }
}
