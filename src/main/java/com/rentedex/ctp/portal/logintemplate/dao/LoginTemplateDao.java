/*
 * Declares the persistence operations on PortalLoginTemplate rows: paged listing, the first
 * template by sort order, lookup by id, marking the default, and listing all ids.
 */
package com.rentedex.ctp.portal.logintemplate.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface LoginTemplateDao {
    
    public FlipInfo selectTemplate(FlipInfo fi, Map params) throws BusinessException ;
    
    public PortalLoginTemplate getFirstTemplate();
    
    public PortalLoginTemplate getPortalLoginTemplate(long templateId);
    
    public void updateTemplateDefault(long templateId);
    
    public List<Long> findTemplateIds();

}
