/*
 * Mutable pair of two public values, used to return both halves of a split.
 */
package com.rentedex.ctp.multiapp.host;

public class RTValue<T,G> 
{
	public RTValue()
	{		
	}
	public RTValue(T aValue1, G aValue2)
	{
		Value1 = aValue1;
		Value2 = aValue2;
	}
	public void clear()
	{
		Value1 = null;
		Value2 = null;
	}	
	public T Value1;
	public G Value2;
}
