/*
 * Persists and queries withholding rows through DBAgent using HQL on the FormWithholding entity,
 * keyed by summary id, form id, prewrite field name and record id. saveWithHolding builds a fresh
 * entity and hands it to saveOrUpdateWithHolding, which commits at once. selectSumValue totals the
 * stored values for one form field and record across all summaries.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormWithholding;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormWithHoldingDAOImpl implements FormWithHoldingDAO {

    @Override
    public int deleteWithHolding(long summaryId, long formId, String fieldName, long recordId) throws BusinessException {
        // Positional parameters bind in array order, so the four values must follow the order of
        // the placeholders; the result is the number of rows deleted.
        String sql = "delete from FormWithholding f where f.summaryId =? and f.formId=? and f.preparewriteFieldName=? and f.recordId=? ";
        return DBAgent.bulkUpdate(sql, new Object[] {summaryId, formId, fieldName, recordId});
    }

    @Override
    public List<FormWithholding> selectWithHolding(long summaryId) throws BusinessException {
        String sql = " from FormWithholding where summaryId=:summaryId";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("summaryId", summaryId);
        return DBAgent.find(sql, param);
    }

    @Override
    public void deleteWithHolding(List<FormWithholding> wList) throws BusinessException {
        DBAgent.deleteAll(wList);
    }

    @Override
    public void saveOrUpdateWithHolding(FormWithholding formWithHolding) throws BusinessException {
        // The commit follows each save, so every saveWithHolding call is committed on its own
        // rather than batched with other work.
        DBAgent.saveOrUpdate(formWithHolding);
        DBAgent.commit();
    }

    @Override
    public void saveWithHolding(long summaryId, long formId, String fieldName, long recordId, Object value) throws BusinessException {
        FormWithholding withHolding = new FormWithholding();
        withHolding.setNewId();
        withHolding.setSummaryId(summaryId);
        withHolding.setFormId(formId);
        withHolding.setPreparewriteFieldName(fieldName);
        withHolding.setRecordId(recordId);
        withHolding.setCreateDate(DateUtil.currentDate());
        withHolding.setCreateUserId(AppContext.currentUserId());
        // The value is converted through its text, so null becomes zero, and a value whose text is
        // not a decimal number makes BigDecimal throw NumberFormatException.
        withHolding.setWithholdingValue(new BigDecimal(value == null ? "0" : value.toString()));
        withHolding.setUpdateDate(DateUtil.currentDate());

        saveOrUpdateWithHolding(withHolding);
    }

    @Override
    public double selectSumValue(long formId, String fieldName, long recordId) throws BusinessException {
        String sql = "select sum(f.withholdingValue) as sumValue from FormWithholding f where f.formId=:formId and f.preparewriteFieldName=:fieldName and f.recordId=:recordId ";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formId", formId);
        params.put("fieldName", fieldName);
        params.put("recordId", recordId);

        // With no matching rows the SQL sum is null, so the first element is null and 0 is
        // returned; rows holding 1.5 and 2.5 give 4.0.
        List<?> list = DBAgent.find(sql, params);
        double sumValue = 0;
        if (list != null && list.size() > 0) {
            sumValue = Double.parseDouble(list.get(0) == null ? "0" : list.get(0).toString());
        }
        return sumValue;
    }
}
