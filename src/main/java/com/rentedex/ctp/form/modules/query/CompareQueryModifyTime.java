/*
 * Orders query definitions by modification time, newest first, by comparing the second argument's
 * time with the first's. getInstance creates one shared instance on its first call and returns
 * that same instance afterwards.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.form.bean.FormQueryBean;

import java.util.Comparator;

/**
 * 类描述：按照修改时间倒序排列
 */
public class CompareQueryModifyTime implements Comparator<FormQueryBean> {

    @Override
    public int compare(FormQueryBean o1, FormQueryBean o2) {
        return o2.getModifyTime().compareTo(o1.getModifyTime());
    }
    
    private CompareQueryModifyTime() {
    	
    }
    
    private static CompareQueryModifyTime time = null;
    
    public static CompareQueryModifyTime getInstance() {
        if(time == null) {
        	time = new CompareQueryModifyTime();
        	return time;
        } else {
            return time;
        }
    }

}
