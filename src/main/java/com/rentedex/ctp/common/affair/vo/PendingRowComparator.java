/*
 * Orders pending rows by top time with the newest first, and rows without a top time last.
 */
package com.rentedex.ctp.common.affair.vo;

import com.rentedex.ctp.common.affair.bo.PendingRow;

import java.util.Comparator;

public class PendingRowComparator implements Comparator<PendingRow>{

	@Override
	public int compare(PendingRow o1, PendingRow o2) {
		
		if(o1.getTopTime() == null && o2.getTopTime() == null)
			return 0;
		if(null == o1.getTopTime())
			return 1;
		if(null == o2.getTopTime())
			return -1;


		long o1Date = o1.getTopTime().getTime();
		long o2Date = o2.getTopTime().getTime();
		// Reversed order: for times 2000 and 1000 it returns -1, so 2000 sorts first.
		return o1Date<o2Date?1:(o1Date==o2Date?0:-1);
	}

}
