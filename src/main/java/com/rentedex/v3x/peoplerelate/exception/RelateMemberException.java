/*
 * Checked exception for member-related failures, whose four constructors pass straight through to
 * the matching Exception constructors.
 */
package com.rentedex.v3x.peoplerelate.exception;

public class RelateMemberException extends Exception {

    private static final long serialVersionUID = 1L;

    public RelateMemberException() {
        super();
    }

    public RelateMemberException(String message, Throwable cause) {
        super(message, cause);
    }

    public RelateMemberException(String message) {
        super(message);
    }

    public RelateMemberException(Throwable cause) {
        super(cause);
    }

}
