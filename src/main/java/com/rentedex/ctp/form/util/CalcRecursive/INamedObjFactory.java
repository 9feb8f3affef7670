/*
 * Builds the node for a given name from the shared context.
 */
package com.rentedex.ctp.form.util.CalcRecursive;

public interface INamedObjFactory<T> {
	INamedObj<T> create(String aName, T aContext);
}
