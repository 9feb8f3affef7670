/*
 * Declares how a single FormTableValueSign record is read, and how it is saved or updated, both by
 * write methods that take one entity.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormTableValueSign;

public interface FormTableValueSignDAO {
    FormTableValueSign select() throws BusinessException;
    void saveAllForceFlush(FormTableValueSign formTableValueSign) throws BusinessException;
    void updateAllForceFlush(FormTableValueSign formTableValueSign) throws BusinessException;
}
