package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.portal.dao.PortalImageWhitelistDao;
import com.rentedex.ctp.portal.po.PortalImageWhitelist;
import java.util.List;

/**
 * Interface of PortalImageWhitelistManagerImpl, the implementation the program creates.
 */
public interface PortalImageWhitelistManager {

    void setFileSecurityManager(FileSecurityManager fileSecurityManager);

    void setPortalImageWhitelistDao(PortalImageWhitelistDao portalImageWhitelistDao);

    void init();

    void save(PortalImageWhitelist whiteList) throws BusinessException;

    void save(Long imageId, Long usePrimary) throws BusinessException;

    void deleteWhitelist(Long imgId, Long usePrimary) throws BusinessException;

    List<PortalImageWhitelist> findAll() throws BusinessException;

    boolean hasWhitelist(Long imageId) throws BusinessException;

    void saveAll(List<PortalImageWhitelist> whiteList) throws BusinessException;
}
