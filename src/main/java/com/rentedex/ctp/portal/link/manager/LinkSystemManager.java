package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.portal.po.PortalLinkSystem;
import java.util.List;

// generated-skeleton
public interface LinkSystemManager {

    void init();

    Object selectLinkSystemWithOptions(Long arg0);

    List<PortalLinkSystem> findAllLinkSystem(Long arg0);

    Object findAllKnowledgeSystem(long arg0, int arg1);

    Object findSysLinkSystemByCache(long arg0);

    Object getLinkSystemETagDate();

    List<PortalLinkSystem> findLinkSystemBySize(Long arg0, int arg1, Long arg2);

    List<PortalLinkSystem> findSysLinkSystem(Long arg0);

    Object selectLinkSystemByUrl(String arg0);

}
