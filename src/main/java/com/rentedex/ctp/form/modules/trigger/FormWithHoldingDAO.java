/*
 * Declares persistence operations for FormWithholding records, which are addressed by a long group
 * id together with a master id, a trigger id and a formula or field string. Besides saving,
 * selecting and deleting them, it exposes a double-valued sum for a group, formula and master id.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormWithholding;

import java.util.List;

public interface FormWithHoldingDAO {

    public int deleteWithHolding(long groupId, long masterId, String formula, long triggerId) throws BusinessException;

    public List<FormWithholding> selectWithHolding(long groupId) throws BusinessException;

    public void deleteWithHolding(List<FormWithholding> wList) throws BusinessException;

    public void saveWithHolding(long groupId, long masterId, String field, long triggerId, Object data) throws BusinessException;

    public void saveOrUpdateWithHolding(FormWithholding fwh) throws BusinessException;

    public double selectSumValue(long groupId, String formula, long masterId) throws BusinessException;

}
