/*
 * Declares storage operations for QuotaContentPo records: single and batch save, lookup by one or
 * many ids, and deletion by entity, by entity list, by id list or by single id.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.QuotaContentPo;

import java.util.List;

public interface PortalQuotaContentDao {
    public void save(QuotaContentPo quotaContentPo);

    public void saveAll(List<QuotaContentPo> quotalist);

    public QuotaContentPo getById(Long id);

    public List<QuotaContentPo> getByIds(List<Long> particularRoleList);

    public void delete(QuotaContentPo vo);

    public void deleteAll(List<QuotaContentPo> vosList);

    public void deleteByIds(List<Long> IdList);

    public void delete(Long id);
}
