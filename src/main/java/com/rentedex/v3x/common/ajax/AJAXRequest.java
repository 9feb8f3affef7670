package com.rentedex.v3x.common.ajax;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One AJAX call: the service and method to run, their argument types and values, and the servlet
 * request and response.
 */
public interface AJAXRequest
{

  /**
   * Returns the service name.
   * 
   * @return String the service name
   */
  public String getServiceName();

  /**
   * Returns the method name.
   * 
   * @return String the method name
   */
  public String getMethodName();

  /**
   * Returns the types.
   * 
   * @return Class[] the types
   */
  @SuppressWarnings("unchecked")
  public Class[] getTypes();

  /**
   * Returns the values.
   * 
   * @return Object[] the values
   */
  public Object[] getValues();

  /**
   * Returns the HttpServletRequest associated with this request.
   * 
   * @return HttpServletRequest object
   */
  public HttpServletRequest getServletRequest();

  /**
   * Returns the HttpServletResponse associated with this request.
   * 
   * @return HttpServletResponse object
   */
  public HttpServletResponse getServletResponse();

}
