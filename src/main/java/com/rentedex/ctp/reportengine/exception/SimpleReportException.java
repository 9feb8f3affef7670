/*
 * The base report exception on top of the business exception. It offers the same three constructor
 * forms: empty, i18n key with arguments, or a plain message.
 */
package com.rentedex.ctp.reportengine.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class SimpleReportException extends BusinessException {

  private static final long serialVersionUID = -3975438078016287360L;

  // skips capturing the stack trace
  @Override
  public Throwable fillInStackTrace() {    
    // super is never called, so getStackTrace on these exceptions returns an empty array.
    return this;
  }

  public SimpleReportException() {
    super();
    
  }

  public SimpleReportException(String i18nKey, Object ... i18nArgs) {
    super(i18nKey,i18nArgs);
  }
  public SimpleReportException(String message) {
    super(message);
  }

}
