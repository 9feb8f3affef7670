/*
 * Declares whitelist storage keyed by image id: saving one or many entries, deleting the entry for
 * an image and usePrimary pair, listing every entry, and checking whether any entry exists for an
 * image.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalImageWhitelist;

import java.util.List;

/**
 * 移动门户白名单表生成和删除
 */
public interface PortalImageWhitelistDao {

    void save(PortalImageWhitelist portalImageWhitelist) throws BusinessException;

    void saveAll(List<PortalImageWhitelist> portalImageWhitelistList) throws BusinessException;

    void deleteWhitelist(Long imageId, Long usePrimary) throws BusinessException;

    List<PortalImageWhitelist> findAll() throws BusinessException;

    boolean existWhitelist(Long id) throws BusinessException;

}
