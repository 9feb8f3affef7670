/*
 * Concrete AbstractMetadataValue subclass that adds only a fixed serialVersionUID.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.ctpenumnew.AbstractMetadataValue;

public class MetadataValue extends AbstractMetadataValue{

	private static final long serialVersionUID = 1410319443677586998L;

}
