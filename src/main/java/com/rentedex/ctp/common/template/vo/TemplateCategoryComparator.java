/*
 * Orders categories by sort number ascending, with a null sort counted as 0. Equal sort numbers
 * are ordered by create date ascending, and a null date comes before a non-null one. Two null
 * dates at the same sort compare as equal.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;

import java.util.Comparator;

public class TemplateCategoryComparator implements Comparator<CtpTemplateCategory> {

    @Override
    public int compare(CtpTemplateCategory o1, CtpTemplateCategory o2) {
        int sort1 = o1.getSort() == null ? 0 : o1.getSort().intValue();
        int sort2 = o2.getSort() == null ? 0 : o2.getSort().intValue();

        if (sort1 == sort2 && o1.getCreateDate() != null && o2.getCreateDate() != null) {
            long o1Date = o1.getCreateDate().getTime();
            long o2Date = o2.getCreateDate().getTime();
            // An explicit three-way comparison is used instead of subtracting the two long times,
            // which could overflow when converted to int.
            return o1Date < o2Date ? -1 : (o1Date == o2Date ? 0 : 1);
        } else if (sort1 == sort2 && o1.getCreateDate() == null && o2.getCreateDate() != null) {
            return -1;
        }else if(sort1 == sort2 && o1.getCreateDate() != null && o2.getCreateDate() == null){
        	return 1;
        } else {
            return sort1 < sort2 ? -1 : (sort1 == sort2 ? 0 : 1);
        }

    }

}
