/*
 * Orders CtpEnumBean objects by ascending sortnumber, so 3 comes before 5.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;

import java.util.Comparator;

/**
 * 按排序号比较元数据
 */
public class EnumComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		// If either argument is not a bean or has a null sort number, the result is 0 and the pair
		// is treated as equal.
		if (o1 instanceof CtpEnumBean && o2 instanceof CtpEnumBean) {
			Integer id1 = ((CtpEnumBean) o1).getSortnumber();
			Integer id2 = ((CtpEnumBean) o2).getSortnumber();
			if (id1 != null && id2 != null) {
				result = (id1 > id2 ? 1 : (id1 < id2 ? -1 : 0));
			}
		}
		return result;
	}
}
