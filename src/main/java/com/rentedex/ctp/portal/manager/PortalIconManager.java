package com.rentedex.ctp.portal.manager;


// generated-skeleton
public interface PortalIconManager {

    void repairPortalIcon();

    int getIconCount();

}
