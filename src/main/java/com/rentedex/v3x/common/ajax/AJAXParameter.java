package com.rentedex.v3x.common.ajax;

/**
 * A parameter passed to an AJAX service, consisting of a value and its type.
 */

public interface AJAXParameter
{

  // public methods -----------------------------------------------------------------

  /**
   * Gets the value.
   * 
   * @return Object the value
   */
  public Object getValue();

  /**
   * Returns the type of the AJAXParameter to be used when marshalling/unmarshalling its value.
   * 
   * @return Class type
   */
  @SuppressWarnings("unchecked")
  public Class getClassName();

}
