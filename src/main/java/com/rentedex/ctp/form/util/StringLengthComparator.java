/*
 * Orders strings longest first, counting null or blank strings as length zero, through one lazily
 * created instance.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.util.Strings;

import java.util.Comparator;

public class StringLengthComparator implements Comparator<String>{
	
	private StringLengthComparator(){
		
	}
	
	private static StringLengthComparator comparator=null;
	
	public static StringLengthComparator getInstance(){
		if(comparator==null){
			comparator=new StringLengthComparator();
		}
		return comparator;
	}

	@Override
	public int compare(String o1, String o2) {
		Integer length1=0;
		if(Strings.isNotBlank(o1)){
			length1=o1.length();
		}
		Integer length2=0;
		if(Strings.isNotBlank(o2)){
			length2=o2.length();
		}
		
		// Comparing length2 to length1 reverses the order, so "abc" sorts before "a".
		return length2.compareTo(length1);
	}

}
