package com.rentedex.ctp.portal.space.event;

import com.rentedex.ctp.portal.po.PortalSpaceFix;

// generated-skeleton
public class DeleteSpaceEvent {

    private PortalSpaceFix spaceFix;

    public PortalSpaceFix getSpaceFix() {
        return spaceFix;
    }

    public void setSpaceFix(PortalSpaceFix spaceFix) {
        this.spaceFix = spaceFix;
    }

}
