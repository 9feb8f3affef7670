/*
 * Lets a history payload render the text stored in the data column.
 */
package com.rentedex.ctp.monitor.histories;

public interface ISaveData
{
	String toSaveText( );
}
