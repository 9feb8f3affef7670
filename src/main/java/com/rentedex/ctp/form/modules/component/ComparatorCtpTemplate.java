/*
 * Orders CtpTemplate objects by modify date. The order is ascending by default, and reversed for
 * any non-blank sortType given to the constructor other than exactly "asc", so "ASC" or "desc"
 * both reverse it.
 */
package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.util.Strings;

import java.util.Comparator;
import java.util.Date;

public class ComparatorCtpTemplate implements Comparator<CtpTemplate> {
    
    public String sortType = "asc";
        
    public ComparatorCtpTemplate(String sortType){
        if(Strings.isNotBlank(sortType)){
            this.sortType = sortType;
        }
    }
    
    /**
     * A null template counts as having no date, and null dates rank below any real date. Ascending
     * order puts them first; reversed order puts them last.
     */
    public int compare(CtpTemplate o1, CtpTemplate o2) {
        int flag = 0;
        Date date1 = o1 == null ? null : o1.getModifyDate();
        Date date2 = o2 == null ? null : o2.getModifyDate();
        if (date1 == null) {
           flag = date2 == null ? 0 : -1;
        } else if (date2 == null) {
       	   flag = 1;
        } else if (date1.getTime() > date2.getTime()) {
       	   flag = 1;
        } else if (date1.getTime() < date2.getTime()) {
       	   flag = -1;
        } else {
       	   flag = 0;
        }
        return "asc".equals(sortType) ? flag : -1*flag;
    }

}
