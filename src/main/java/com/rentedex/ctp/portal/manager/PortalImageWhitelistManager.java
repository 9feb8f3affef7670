package com.rentedex.ctp.portal.manager;


// generated-skeleton
public interface PortalImageWhitelistManager {

    void deleteWhitelist(Long arg0, Long arg1);

    void save(Long arg0, Long arg1);

}
