/*
 * Declares the persistence operations for portal templates: a paged search, lookup by id, the
 * lowest-sorted template, switching the default template, and several list queries that filter on
 * update user, preset flag or layout.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PortalTemplateDao {

  	/**
     * 按名称、描述分页查询门户模板
     * @param fi 分页信息
     * @return fi 满足条件的模板分页信息
     * @throws BusinessException 业务异常
     */
    public FlipInfo selectPortalTemplate(FlipInfo fi, Map params) throws BusinessException;

    public PortalTemplate getPortalTemplate(long id);

    public PortalTemplate getFirstTemplate();

    /**
     * Makes the given id the default template.
     */
    public void updateTemplateDefault(long id);

    public List<PortalTemplate> selectScanTemplate();

    public List<PortalTemplate> selectAllTemplate() throws BusinessException;
    
    public List<PortalTemplate> getSystemInitPortalTemplateList() throws BusinessException;
    
    public List<PortalTemplate> getAllPortalLayoutList() throws BusinessException;

}
