/*
 * Stores and looks up FormOperationEventBind records through DBAgent, keyed by a summary id and an
 * operation id.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormOperationEventBind;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 表单操作事件绑定信息
 *
 */
public class FormOperationEventBindDao {

    public void saveAll(List<FormOperationEventBind> formOperationEventBind) throws BusinessException {
        DBAgent.saveAll(formOperationEventBind);
    }

    /**
     * Looks up the binding for one summary and operation. If several rows match, the first one
     * returned is used, and null means none exists.
     */
    public FormOperationEventBind query(Long summaryId, Long operationId) throws BusinessException {
        String hql = "from FormOperationEventBind where summaryId=:summaryId and operationId=:operationId";
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("summaryId", summaryId);
        params.put("operationId", operationId);

        List<FormOperationEventBind> formOperationEventBindList = DBAgent.find(hql, params);

        if (!CollectionUtils.isEmpty(formOperationEventBindList)) {
            return formOperationEventBindList.get(0);
        }

        return null;
    }

    /**
     * Removes every binding of the summary with one bulk HQL statement and returns the count that
     * DBAgent.bulkUpdate gives back.
     */
    public int deleteBySummaryId(Long summaryId) throws BusinessException {
        String deletHQL = " delete from FormOperationEventBind where summaryId=? ";
        return DBAgent.bulkUpdate(deletHQL, new Object[]{summaryId});
    }

}
