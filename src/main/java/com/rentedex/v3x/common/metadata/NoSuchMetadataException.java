/*
 * Business exception that passes the missing metadata name as the only argument to the inherited
 * constructor.
 */
package com.rentedex.v3x.common.metadata;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 元数据不存在时，所抛出的异常
 * 
 *
 */
public class NoSuchMetadataException extends BusinessException {

	private static final long serialVersionUID = 4321277056728684896L;

    public NoSuchMetadataException(String metadataName){
    	super(metadataName);
    }
}
