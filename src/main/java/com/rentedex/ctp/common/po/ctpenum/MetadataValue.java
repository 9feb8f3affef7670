/*
 * A concrete subclass of AbstractMetadataValue that adds only a serial version id and a
 * no-argument constructor.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.ctpenumnew.AbstractMetadataValue;

public class MetadataValue extends AbstractMetadataValue
{
	
	private static final long serialVersionUID = 1410319443677586998L;
	public MetadataValue() {
		super();
	}

}
