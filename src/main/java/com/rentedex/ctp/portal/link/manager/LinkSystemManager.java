package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.portal.po.PortalLinkSystem;
import java.util.List;

public interface LinkSystemManager {

    void init();

    PortalLinkSystem selectLinkSystemWithOptions(Long arg0);

    List<PortalLinkSystem> findAllLinkSystem(Long arg0);

    /** All link systems, grouped (one list a group), for the portal api; doType picks which. */
    List<List<PortalLinkSystem>> findAllLinkSystem(int doType);

    List<PortalLinkSystem> findAllKnowledgeSystem(long arg0, int arg1);

    List<PortalLinkSystem> findSysLinkSystemByCache(long arg0);

    Long getLinkSystemETagDate();

    List<PortalLinkSystem> findLinkSystemBySize(Long arg0, int arg1, Long arg2);

    List<PortalLinkSystem> findSysLinkSystem(Long arg0);

    PortalLinkSystem selectLinkSystemByUrl(String arg0);

}
