/*
 * A contract for categories that expose an Integer key and a description.
 */
package com.rentedex.ctp.common.constants;

public interface ReferenceCategory {
	public Integer getKey();
	public String getDesc();
}
