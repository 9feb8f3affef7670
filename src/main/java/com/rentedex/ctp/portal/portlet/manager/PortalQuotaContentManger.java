/*
 * Contract for quota content: exposes a map of quota categories, saves an ordered list of quota
 * property entries, and loads stored quota content by one id or by several ids.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;

import java.util.List;
import java.util.Map;

public interface PortalQuotaContentManger {

    public Map<String, BaseQuotaCategory> getQuotaCategoryMap();

    public void saveQuotaProperty(List<Map<String, Object>> propertyList) throws BusinessException;

    public QuotaContextBo getById(Long id);
    
    public List<QuotaContextBo> getByIds(List<Long> ids);

}
