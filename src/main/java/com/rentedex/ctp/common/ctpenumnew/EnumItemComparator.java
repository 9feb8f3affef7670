/*
 * Orders CtpEnumItem objects by ascending sortnumber. Arguments that are not items, or that have
 * null sort numbers, compare as equal.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.Comparator;

public class EnumItemComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		if (o1 instanceof CtpEnumItem && o2 instanceof CtpEnumItem) {
			Long id1 = ((CtpEnumItem) o1).getSortnumber();
			Long id2 = ((CtpEnumItem) o2).getSortnumber();
			if (id1 != null && id2 != null) {
				// The > and < operators unbox the Long values, so values are compared, not
				// references.
				result = (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
			}
		}
		return result;
	}
}
