package com.rentedex.ctp.portal.api;


// generated-skeleton
public interface PortalSetInterfaceManager {

    PortalSetInterface getPortalSet(String arg0);

    void init();

}
