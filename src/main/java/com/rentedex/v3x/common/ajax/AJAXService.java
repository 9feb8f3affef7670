package com.rentedex.v3x.common.ajax;

/**
 * Entry point a component implements to handle one AJAX call.
 */
public interface AJAXService
{

  // public methods -----------------------------------------------------------------

  /**
   * Processes the AJAX request sent to this component.
   * 
   * @param re AJAXRequest
   * @return AJAXResponse a response object containing the return value of the operation
   * @throws AJAXException on all errors
   */
  public AJAXResponse processRequest(AJAXRequest re) throws AJAXException;

}
