package com.rentedex.v3x.common.ajax;

/**
 * Returned by a service to hand back the result data.
 */
public interface AJAXResponse
{

  // public methods -----------------------------------------------------------------

  /**
   * Completes the AJAXService request with the given data.
   * 
   * @param data -
   *          the data to return
   * @throws AJAXException on all errors.
   */
  public void complete(String data) throws AJAXException;
}
