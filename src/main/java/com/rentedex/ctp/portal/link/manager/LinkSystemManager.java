package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.portal.po.PortalLinkSystem;
import java.util.List;

public interface LinkSystemManager {

    void init();

    PortalLinkSystem selectLinkSystemWithOptions(Long linkSystemId);

    List<PortalLinkSystem> findAllLinkSystem(Long userId);

    /** All link systems, grouped (one list a group), for the portal api; doType picks which. */
    List<List<PortalLinkSystem>> findAllLinkSystem(int doType);

    List<PortalLinkSystem> findAllKnowledgeSystem(long userId, int size);

    List<PortalLinkSystem> findSysLinkSystemByCache(long userId);

    Long getLinkSystemETagDate();

    List<PortalLinkSystem> findLinkSystemBySize(Long userId, int size, Long categoryId);

    List<PortalLinkSystem> findSysLinkSystem(Long userId);

    PortalLinkSystem selectLinkSystemByUrl(String url);

}
