/*
 * Declares code lookup from a request string, with the result given as an object or as text.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface CTPCodeManager
{
  public abstract Object select(String paramString)
    throws BusinessException;

  public abstract String selectCode(String paramString)
    throws BusinessException;
}
