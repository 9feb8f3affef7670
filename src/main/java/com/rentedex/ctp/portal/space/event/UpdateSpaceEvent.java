package com.rentedex.ctp.portal.space.event;

import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import java.util.List;

// generated-skeleton
public class UpdateSpaceEvent {

    private PortalSpaceFix spaceFix;
    private List<PortalSpaceSecurity> spaceSecurities;

    public PortalSpaceFix getSpaceFix() {
        return spaceFix;
    }

    public void setSpaceFix(PortalSpaceFix spaceFix) {
        this.spaceFix = spaceFix;
    }

    public List<PortalSpaceSecurity> getSpaceSecurities() {
        return spaceSecurities;
    }

    public void setSpaceSecurities(List<PortalSpaceSecurity> spaceSecurities) {
        this.spaceSecurities = spaceSecurities;
    }

}
