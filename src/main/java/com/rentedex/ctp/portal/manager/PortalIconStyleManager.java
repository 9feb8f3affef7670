package com.rentedex.ctp.portal.manager;


// generated-skeleton
public interface PortalIconStyleManager {

    Object getPortalIconStyleById(long arg0);

}
