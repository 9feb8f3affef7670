/*
 * Declares a single operation that updates form data outside a workflow from a parameter map and
 * returns a result map.
 */
package com.rentedex.ctp.cap.api.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public interface CAPUnFormManager {
    /**
     * 数据中心更新数据
     * @param param
     * @return
     * @throws BusinessException
     */
    public Map<String,Object> updateUnFlowFormData (Map<String,Object> param) throws BusinessException;
}
