/*
 * Service-level link space lookups that take a user id instead of access ids, add a lookup by id,
 * and declare BusinessException on every operation.
 */
package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalLinkSpace;

import java.util.List;

public interface LinkSpaceManager {
    // 判断用户可不可以查看空间id的链接
    public boolean isUseTheLinkSpace(Long userId, Long spaceId) throws BusinessException;

    // 根据id查找对应的对象
    public PortalLinkSpace findLinkSpaceById(Long id) throws BusinessException;

    // 查询可以访问的空间
    public List<PortalLinkSpace> findLinkSpacesCanAccess(Long userId) throws BusinessException;

    // 查询全部链接
    public List<PortalLinkSpace> findAllLinkSpaces() throws BusinessException;
}
