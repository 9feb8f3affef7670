/*
 * Contract for a node in the cycle search: a name, indexed children, and a hook that loads
 * children before they are read.
 */
package com.rentedex.ctp.form.util.CalcRecursive;

public interface INamedObj<T> {
	public String getName();
	public INamedObj<T> getChildByIndex(int aIndex);
	public int getChildCount();
	public void loadChildInfo(INamedObjFactory<T> aFactory, T aContext);
}
