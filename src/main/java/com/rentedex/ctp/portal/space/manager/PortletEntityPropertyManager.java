package com.rentedex.ctp.portal.space.manager;

import java.util.Map;

/**
 * 门户应用（portlet）实例的属性：按实例 id 保存的名称-值对；第 i 个栏目的属性名带后缀 :i。
 */
public interface PortletEntityPropertyManager {

    /**
     * 实例的全部属性
     */
    Map<String, String> getPropertys(Long entityId);

    /**
     * 实例中第 ordinal 个栏目的属性（去掉后缀）
     */
    Map<String, String> getPropertys(Long entityId, String ordinal);

    /**
     * 以 properties 替换实例的全部属性
     */
    void save(Long entityId, Map<String, String> properties);

    /**
     * 只替换实例中第 ordinal 个栏目的属性（properties 中名称带后缀 :ordinal 的）
     */
    void save(Long entityId, Map<String, String> properties, String ordinal);

    /**
     * 删除实例的全部属性
     */
    void deleteProperties(Long entityId);
}
