/*
 * Orders controls in ascending order of getSort through Integer.compareTo, using one shared
 * instance. The private constructor and the holder class mean the instance is created on the first
 * getInstance call.
 */
package com.rentedex.cap4.form.bean.fieldCtrl;

import java.util.Comparator;

/**
 * desc:表单控件排序  
 *
 */
public class FormFieldCtrlComparator implements Comparator<FormFieldCtrl> {

    @Override
    public int compare(FormFieldCtrl ctrl1, FormFieldCtrl ctrl2) {
        // A control whose getSort returns null makes this throw NullPointerException.
        return ctrl1.getSort().compareTo(ctrl2.getSort());
    }
    
    private static class FormFieldCtrlComparatorHolder {
        private static final FormFieldCtrlComparator INSTANCE = new FormFieldCtrlComparator();
    }
    private FormFieldCtrlComparator(){
        
    }
    public static FormFieldCtrlComparator getInstance() {
        return FormFieldCtrlComparatorHolder.INSTANCE;
    }

}
