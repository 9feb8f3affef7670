/*
 * Contract for turning enum reference records into detail objects and saving them. It also
 * supplies default range and category values that implementers may override.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.constants.ReferenceCategoryEnum;
import com.rentedex.ctp.common.constants.ReferenceRangeEnum;
import com.rentedex.ctp.common.ctpenumnew.po.EnumReferenceDetails;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumReference;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.List;

public interface EnumReferenceDetailsManager {
    List<EnumReferenceDetails> getEnumReferenceDetails(List<CtpEnumReference> refs) throws BusinessException;


    /**
     * Takes Object, so an argument of any type compiles; the implementation decides what it
     * accepts.
     */
    void saveEnumReferenceDetails(Object details) throws BusinessException;

    default Integer getRange(){
        return ReferenceRangeEnum.CAP4.getKey();
    }

    /**
     * Builds a one-element list holding the FORM_CLEAN key, using the backport Collections class
     * rather than java.util.
     */
    default List<Integer> getCategory(){
        return Collections.singletonList(ReferenceCategoryEnum.FORM_CLEAN.getKey());
    }
}
