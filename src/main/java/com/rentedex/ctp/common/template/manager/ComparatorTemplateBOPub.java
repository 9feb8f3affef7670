/*
 * Orders template categories by their sort number.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.template.vo.TemplateCategory;

import java.util.Comparator;

/**
 * 模板比较器排序
 *
 */
public class ComparatorTemplateBOPub implements Comparator<TemplateCategory> {
	/**
	 * Any value other than "asc" reverses the order.
	 */
	public String sortType = "asc";
	
	public int compare(TemplateCategory o1, TemplateCategory o2) {
    	TemplateCategory template0 = o1;
    	TemplateCategory template1 = o2;
    	
    	Integer sort1 = 0, sort2 = 0;
    	// A null category or a null sort counts as 0, so it sorts together with entries whose sort
    	// is 0.
    	if(null != template0) {
    		sort1 = template0.getSort() == null?0:template0.getSort().intValue();
    	}
    	if(null != template1) {
    		sort2 = template1.getSort() == null?0:template1.getSort().intValue();
    	}
    	
    	int flag = sort1.compareTo(sort2);
    	
    	// Example: sorts 3 and 5 give -1 under "asc" and 1 under "desc".
    	return "asc".equals(sortType) ? flag : -1 * flag;
    }
}
