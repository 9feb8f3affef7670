package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 门户首页外部数据提供者接口
 */
public interface PortalForeignManager {

    /**
     * PC等有条件提供者获取的数据
     * @return 数据集合
     */
    List<Map<String, Map<String, String>>> getPendingConditionList() throws BusinessException;

    /**
     * M3有条件提供者获取的数据
     * @return 数据集合
     */
    List<Map<String, Map<String, String>>> getPendinPropertiesListForM3() throws BusinessException;



}
