package com.rentedex.ctp.portal.space.decorations;


// generated-skeleton
public interface PortalDecorationManager {

    Object getAllLayoutType();

}
