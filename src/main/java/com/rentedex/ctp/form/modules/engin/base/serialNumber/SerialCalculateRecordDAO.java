/*
 * Declares persistence operations for FormSerialCalculateRecord rows: batch save and delete of
 * given record lists, and lookups by form id together with one form data id or a list of them.
 */
package com.rentedex.ctp.form.modules.engin.base.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;

import java.util.List;

public interface SerialCalculateRecordDAO {
    void saveAll(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException;

    void delAll(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException;

    List<FormSerialCalculateRecord> selectAllByFormData(Long formId, Long formDataId) throws BusinessException;

    List<FormSerialCalculateRecord> selectAllSerialNumberByFormData(Long formId, List<Long> formDataIds) throws BusinessException;
}
