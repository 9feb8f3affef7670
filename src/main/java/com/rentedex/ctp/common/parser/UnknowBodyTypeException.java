/*
 * Thrown by StrExtractor.getText when the body type matches none of its branches.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class UnknowBodyTypeException extends BusinessException {

    private static final long serialVersionUID = -6995302105549376221L;

    public UnknowBodyTypeException(String bodyType) {
    }

}
