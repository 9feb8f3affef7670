/*
 * Declares the data-access lookups for link spaces: all spaces, the spaces reachable from a list
 * of access ids, and whether one space is reachable from them.
 */
package com.rentedex.ctp.portal.link.dao;

import com.rentedex.ctp.portal.po.PortalLinkSpace;

import java.util.List;

public interface LinkSpaceDao {
    // 查询可以访问的空间
    public List<PortalLinkSpace> getLinkSpacesCanAccess(List<Long> accessIds);

    // 判断用户可不可以查看空间id的链接
    public boolean isUseTheLinkSpace(List<Long> accessIds, Long spaceId);

    // 查询所有空间
    public List<PortalLinkSpace> getAllLinkSpaces();

    // 查询全部链接
    public List<PortalLinkSpace> getLinkSpaces();
}
