/*
 * Base node that keeps a name and a child list, which subclasses fill in loadChildInfo. Until
 * fList is set, getChildCount returns 0 and getChildByIndex returns null. Indexes at or past the
 * end also return null.
 */
package com.rentedex.ctp.form.util.CalcRecursive;

import java.util.ArrayList;

public abstract class NamedObj<T> implements INamedObj<T> {
	
	protected ArrayList<INamedObj<T>> fList;
	protected String fName;
	
	public NamedObj(String aName)
	{
		fName = aName;
	}
	
	public final String getName()
	{
		return fName;
	}
	
	public final void setName(String aName)
	{
		fName = aName;
	}
	
	public final INamedObj<T> getChildByIndex(int aIndex)
	{
		if (fList == null)
			return null;
		
		if (aIndex >= fList.size())
			return null;
		
		return fList.get(aIndex);
	}
	
	public final int getChildCount()
	{
		if (fList == null)
			return 0;
		
		return fList.size();
	}
	
}
