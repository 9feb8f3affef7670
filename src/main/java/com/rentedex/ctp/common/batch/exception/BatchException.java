package com.rentedex.ctp.common.batch.exception;

/**
 * A check of a batch operation (batch processing of collaborations) that did not pass; the message
 * says why.
 */
public class BatchException extends Exception {
    private static final long serialVersionUID = -2843196510384725301L;

    public BatchException(String message) {
        super(message);
    }
}
