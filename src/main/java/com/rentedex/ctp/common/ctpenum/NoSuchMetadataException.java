/*
 * Business exception for a metadata name that cannot be found; the name goes straight to
 * BusinessException's constructor.
 */
package com.rentedex.ctp.common.ctpenum;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class NoSuchMetadataException extends BusinessException
{
	private static final long serialVersionUID = 4321277056728684896L;

  public NoSuchMetadataException(String metadataName)
  {
    super(metadataName);
  }
}
