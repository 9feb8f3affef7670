/*
 * Declares saving a grid preference map and a print preference map, each under a string id.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public interface CTPUserPreferenceManager
{
  public abstract void saveGridPreference(String paramString, Map paramMap)
    throws BusinessException;

  public abstract void savePrintPreference(String paramString, Map paramMap)
    throws BusinessException;
}
