/*
 * Data access contract for portal space definitions (PortalSpaceFix): paged listing, a single
 * space joined with its page, duplicate-name checks within an account, and reading or changing
 * child spaces by parent id.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface SpaceDao {

    public PortalSpaceFix selectSpaceFix(String pagePath);

    public FlipInfo selectSpace(FlipInfo fi, Map params);

    public Map selectSpaceById(long spaceId);

    public boolean checkDuplicateName(String spacename, Long spaceId, Long accountId);

    public PortalSpaceFix getSpaceFixById(Long spaceId);

    public List<PortalSpaceFix> getSpacesByParentId(Long parentId) throws BusinessException;

    public void updateSpaceStateByParentId(Long parentId, Integer state) throws BusinessException;
}
