/*
 * A report exception for configuration errors. Each constructor passes its arguments unchanged to
 * the parent: none, an i18n key with format arguments, or a plain message.
 */
package com.rentedex.ctp.reportengine.design.bo.exception;

import com.rentedex.ctp.reportengine.exception.SimpleReportException;

public class ConfigErrorException extends SimpleReportException {
  private static final long serialVersionUID = 6526277718636836607L;

  public ConfigErrorException() {
    super();
  }

  public ConfigErrorException(String i18nKey, Object ... i18nArgs) {
    super(i18nKey,i18nArgs);
  }
  
  public ConfigErrorException(String message) {
    super(message);
  }

}
