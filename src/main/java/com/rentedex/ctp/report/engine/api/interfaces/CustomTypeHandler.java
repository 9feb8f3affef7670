/*
 * Contract for formatting a field value under a category, given a JSON string and the field bean.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.report.engine.api.bean.FieldBean;

public interface CustomTypeHandler {

    String getCategory();
    
    Object format(String jsonStr, FieldBean field, Object value);

}
